/*
 * Shows the levels of one disease policy as a two-column list whose rows scroll sideways together
 * with a header row. initViews reads the policy name and its type key from the launching Intent.
 * If the network is up, it starts a worker thread that builds a JSON request from the stored
 * family record and sends it to a SOAP web service through call. The reply string comes back to
 * the main thread through uiHandler, which turns each JSON object's rank and remark into a row map
 * in datas and attaches ScrollAdapter. Each inflated row's horizontal scroll view is registered in
 * mHScrollViews, and onScrollChanged moves all but mTouchView to the same offset.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.base.Login;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.RequestObject;
import com.ld.scroll.PolicyDiseaseLevelScrollView;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PolicyDiseaseLevel extends CommonActivity {

	private ListView mListView;
	/**
	 * The header scroll view is added first in initViews, then one entry for each row view that
	 * ScrollAdapter inflates; reused row views are not added again.
	 */
	protected List<PolicyDiseaseLevelScrollView> mHScrollViews = new ArrayList<PolicyDiseaseLevelScrollView>();
	private TextView mTitleView, tv_policy_disease_name;
	/**
	 * Compared by reference in onScrollChanged so that the view it points at is not scrolled
	 * again; this class itself never assigns it.
	 */
	public HorizontalScrollView mTouchView;
	// 显示内容的列表
	List<Map<String, String>> datas;
	private SimpleAdapter adapter;
	/**
	 * Holds the "type" extra, not a user id; it is sent as the request's uid.
	 */
	private String uid;
	private String name;

	/**
	 * Casts the clicked view to TextView, so it may only be attached to TextViews or their
	 * subclasses.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(PolicyDiseaseLevel.this, ((TextView) v).getText(),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_disease_level);
		initViews();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	*
	*	<p>描 述:初始化View</p>
	*/
	private void initViews() {
		//获取Intent和View
		Intent receiveIntent = getIntent();
		name = receiveIntent.getStringExtra("name");
		// PolicyDiseaseList puts the chosen policy's type under "type" and its name under "name".
		uid = receiveIntent.getStringExtra("type");
		datas = new ArrayList<Map<String, String>>();
		PolicyDiseaseLevelScrollView headerScroll = (PolicyDiseaseLevelScrollView) findViewById(R.id.policy_disease_item_scroll_title);
		View view = getWindow().getDecorView();
		mHScrollViews.add(headerScroll);
		//获取ListView和Title
		mListView = (ListView) findViewById(R.id.policy_disease_scroll_list);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		tv_policy_disease_name = (TextView) findViewById(R.id.policy_disease_name);
		tv_policy_disease_name.setText(name);
		//判断网络状态,可用时启动线程
		if (checkNetworkState()) {
			proDialog = ProgressDialog.show(this,getString(R.string.connecting), getString(R.string.connectAndWait), true, true);
			// The adapter is created after this thread starts, and that order is fine:
			// handleMessage runs on the main thread and cannot run before initViews and onCreate
			// return.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		//声明 SimpleAdapter（ListView）
		adapter = new ScrollAdapter(this, datas,
				R.layout.policy_disease_level_item,
				new String[] { "item_data1", "item_data2" }, new int[] { R.id.item_data1,R.id.item_data2});
		//Title赋值
		mTitleView.setText(R.string.title_xnh_disease_describe);
		//返回按钮
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * A new row copies the offset of the most recently registered view. For example, if that view
	 * sits at scrollX 120, the new row is moved to 120. At offset 0 nothing is posted, because a
	 * fresh row already starts there.
	 */
	public void addHViews(final PolicyDiseaseLevelScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			PolicyDiseaseLevelScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				// Posted through the list's queue so the scroll runs after getView has returned
				// and the row is attached.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
	
	/**
	 * Takes the new offset from whichever view reports the change and applies it to every other
	 * registered view. smoothScrollTo animates the move rather than jumping.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (PolicyDiseaseLevelScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	class ScrollAdapter extends SimpleAdapter {

		private Context context;
		private List<? extends Map<String, ?>> datas;
		private int res;
		private String[] from;
		private int[] to;

		public ScrollAdapter(Context context,List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(res, null);
				// Registration happens only on fresh inflation, so each row view is in
				// mHScrollViews once and keeps its offset when reused.
				addHViews((PolicyDiseaseLevelScrollView) v
						.findViewById(R.id.policy_disease_level_item_scroll));
				final View[] holders = new View[to.length];
				for (int i = 0; i < to.length; i++) {
					View tv = v.findViewById(to[i]);
					holders[i] = tv;
				}
				// The tag caches the views for the ids in "to", in the same order, so reused rows
				// skip findViewById.
				v.setTag(holders);

			}
			// A key of from that the row map lacks, or holds as null, shows empty.
			View[] holders = (View[]) v.getTag();
			int len = holders.length;
			// from[i] fills the view for to[i]; both arrays need at least holders.length entries.
			// For example, the row {item_data1: "1", item_data2: "x"} puts "1" in R.id.item_data1
			// and "x" in R.id.item_data2.
			for (int i = 0; i < len; i++) {
				Object value = datas.get(position).get(from[i]);
				((TextView) holders[i]).setText(value != null ? value.toString() : "");
			}
			return v;
		}
	}
	/**
	 * Runs on the worker thread so the blocking SOAP call stays off the main thread. Its only
	 * output is the message sent to uiHandler.
	 */
	class UIHandler implements Runnable {
		@Override
		public void run() {
			FamilyObject vo = getSharedPreferences();
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setUid(uid);
			String json = JsonUtil.objectToJson(ro);
			String result = call(json);		// call为调用WebService
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			// The result string travels under "msg_", the key handleMessage reads.
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views and datas.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			List list = new ArrayList();
			try {
				list = JsonUtil.jsonToList(result);// 由于返回的数据为json格式,将其转化为list对象
			} catch (Exception e) {
				// On a parse failure the Login screen is opened, and list stays empty, so the
				// no-data toast below is shown as well.
				e.printStackTrace();
				Intent intent = new Intent(PolicyDiseaseLevel.this,Login.class);
				startActivity(intent);
			}
			if (list.size() != 0) {
				for (int i = 0; i < list.size(); i++) {
					// Gson yields LinkedTreeMap for JSON objects; each element must be an object
					// whose rank and remark are strings.
					LinkedTreeMap<String, String> ltm = (LinkedTreeMap<String, String>) list.get(i);
					Map<String, String> data = new HashMap<String, String>();
					data.put("item_data1", ltm.get("rank"));
					data.put("item_data2", ltm.get("remark"));
					// Rows are appended, never cleared, so each reply adds to what is already
					// listed.
					datas.add(data);
				}
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.noQueryData), Toast.LENGTH_LONG).show();
			}
			// The progress dialog is closed on both the data branch and the empty branch.
			proDialogClose();
		}
	};

	private String call(String json) {
		final String xnhWebserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		final String NAMESPACE = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_disease_policy);
		final String URL = xnhWebserviceUrl + getString(R.string.serverUrl);
		// The endpoint is the stored base plus serverUrl, while the SOAP action is the same base
		// plus the method name.
		final String SOAP_ACTION = xnhWebserviceUrl + methodName;
		String result = null;
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(URL);
		try {
			transport.call(SOAP_ACTION, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault gives "", which uiHandler takes as no list.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return "";
		}
		SoapObject obj = (SoapObject) envelope.bodyIn;
		// The service's answer is taken as the first property of the response body, as text.
		result = obj.getProperty(0).toString();
		return result;
	}
	
}
