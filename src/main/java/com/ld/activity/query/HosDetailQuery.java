/*
 * Shows a table of line items for the one record whose id arrives in the "hosId" extra, with a
 * header row and each row scrolling sideways in step with the others. If the network check passes,
 * onCreate opens a progress dialog and starts a worker thread. That thread builds a JSON request
 * from stored user fields plus the id, sends it as a SOAP call and posts the reply string to
 * uiHandler on the main thread. The handler parses the reply into a list, copies ten reply fields
 * per entry into row maps in datas, then attaches ScrollAdapter or shows a no-data toast, and
 * closes the dialog. The header's scroll view and every scroll view inflated for a row are kept in
 * mHScrollViews, so onScrollChanged can move them all to one horizontal offset.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.ld.scroll.HosQueryScrollView;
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

public class HosDetailQuery extends CommonActivity {

	private ListView mListView;
	private TextView mTitleView;// 标题
	public HorizontalScrollView mTouchView;
	/**
	 * Holds the header scroll view first, then one per inflated row; addHViews reads the last
	 * entry's offset to line up each new row.
	 */
	protected List<HosQueryScrollView> mHScrollViews = new ArrayList<HosQueryScrollView>();
	/**
	 * Row maps keyed by the adapter's from names; the adapter is built on this same list, and only
	 * uiHandler fills it, on the main thread.
	 */
	private List<Map<String, String>> datas;
	private SimpleAdapter adapter;

	protected View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Toast.makeText(HosDetailQuery.this, ((TextView) v).getText(),
					Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_list_detail);
		initViews();

		ActivityManager.getInstance().addActivity(this);
	}

	private void initViews() {
		datas = new ArrayList<Map<String, String>>();
		final HosQueryScrollView headerScroll = (HosQueryScrollView) super
				.findViewById(R.id.hos_item_scroll_title);
		View v = this.getWindow().getDecorView();
		mHScrollViews.add(headerScroll);
		mListView = (ListView) findViewById(R.id.hos_scroll_list);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		
		// With no network, no thread starts and no dialog opens, so datas stays empty and the list
		// never gets an adapter.
		if (this.checkNetworkState()) {
		// 开启线程
			proDialog = ProgressDialog.show(HosDetailQuery.this,
					getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);
			// The SOAP call blocks, so it runs off the main thread; its result comes back only
			// through uiHandler.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		

		// from[i] fills to[i] by index: index 0 is the title column, then nine data columns.
		// getView walks both arrays by the length of to, so they must stay the same length.
		adapter = new ScrollAdapter(this, datas, R.layout.hos_list_detail_item,
				new String[] { "item_title1", "item_data1", "item_data2",
						"item_data3", "item_data4", "item_data5", "item_data6",
						"item_data7", "item_data8", "item_data9" },
				new int[] { R.id.hos_item_title1, R.id.hos_item_data1,
						R.id.hos_item_data2, R.id.hos_item_data3,
						R.id.hos_item_data4, R.id.hos_item_data5,
						R.id.hos_item_data6, R.id.hos_item_data7,
						R.id.hos_item_data8, R.id.hos_item_data9 });
		mTitleView.setText(R.string.title_xnh_hos_detail);

		// backBtn点击事件
		ImageButton backBtn = (ImageButton) v
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HosDetailQuery.this.finish();
			}
		});

	}

	/**
	 * If the last registered view sits at, say, scrollX 120, the new row is scrolled to 120 as
	 * well, so it lines up with the rows already shown; at 0 nothing is posted.
	 */
	public void addHViews(final HosQueryScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			HosQueryScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				// The scroll is posted to the main thread's queue and runs later rather than at
				// once, while the freshly inflated row is still being set up in getView.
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
	 * Each row keeps its target views in a View[] set as its tag, so a recycled row skips
	 * findViewById.
	 */
	class ScrollAdapter extends SimpleAdapter {
		private Context context;
		private List<? extends Map<String, ?>> datas;
		private int res;
		private String[] from;
		private int[] to;

		public ScrollAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Only newly inflated rows are registered. Recycled rows already have their scroll
			// view in mHScrollViews, so the list grows with the number of inflated rows, not with
			// the number of data rows.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(res, null);
				addHViews((HosQueryScrollView) v
						.findViewById(R.id.hos_item_scroll));
				int len = to.length;

				View[] holder = new View[len];
				for (int i = 0; i < len; i++) {
					holder[i] = v.findViewById(to[i]);
				}
				v.setTag(holder);
			}

			// holders[i] pairs with from[i] by index, and every target view is cast to TextView.
			View[] holders = (View[]) v.getTag();
			int len = holders.length;
			for (int i = 0; i < len; i++) {
				Object value = datas.get(position).get(from[i]);	// a field missing from the reply shows empty
				((TextView) holders[i]).setText(value != null ? value.toString() : "");
			}
			return v;
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; it reads the reply under the key "msg_" that UIHandler sets.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			System.out.println("==========================" + result);
			List<?> l = new ArrayList<Object>();
			// If parsing throws, Login is started, but the method carries on with the empty list,
			// so the no-data toast also shows and the dialog still closes.
			try {
				// 转换
				l = JsonUtil.jsonToList(result);

			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(HosDetailQuery.this, Login.class);
				HosDetailQuery.this.startActivity(intent);
			}
			// Each entry is a Gson LinkedTreeMap; a key missing from an entry gives null, which
			// getView shows as empty text.
			if (l.size() != 0) {
				LinkedTreeMap<String, String> co = null;
				for (int i = 0; i < l.size(); i++) {
					co = (LinkedTreeMap<String, String>) l.get(i);
					Map<String, String> data = new HashMap<String, String>();
					data.put("item_title1", co.get("itemname"));
					data.put("item_data1", co.get("payfee"));
					data.put("item_data2", co.get("itemrate"));
					data.put("item_data3", co.get("allfee"));
					data.put("item_data4", co.get("itemprice"));
					data.put("item_data5", co.get("itemnum"));
					data.put("item_data6", co.get("feetype"));
					data.put("item_data7", co.get("itemdosage"));
					data.put("item_data8", co.get("nrdl"));
					data.put("item_data9", co.get("createtime"));
					// Rows are appended; nothing here clears datas first.
					datas.add(data);
				}

				// The adapter is attached only after rows exist, so the list shows nothing until a
				// non-empty reply arrives.
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(HosDetailQuery.this.getApplicationContext(),
						getString(R.string.noQueryData), Toast.LENGTH_LONG)
						.show();
			}

			HosDetailQuery.this.proDialogClose();
		}
	};

	/**
	 * Runs on the worker thread. It puts the "hosId" extra and the stored tel, peoplecode and
	 * cantoncode into one request, serializes it to JSON and calls the service. It then hands the
	 * reply to the main thread in a Message whose bundle key "msg_" must match the key
	 * handleMessage reads.
	 */
	class UIHandler implements Runnable {

		@Override
		public void run() {
			String uid = HosDetailQuery.this.getIntent().getStringExtra(
					"hosId");
			FamilyObject vo = HosDetailQuery.this.getSharedPreferences();
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setUid(uid);
			String json = JsonUtil.objectToJson(ro);
			String result = HosDetailQuery.this.call(json);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			HosDetailQuery.this.uiHandler.sendMessage(message);
		}
	}

	// 进行调用WebService前的准备工作
	private String call(final String json) {
		// The endpoint is the stored service URL plus serverUrl, and the SOAP action is the same
		// URL plus the method name; the JSON goes in one property named "json" inside a SOAP 1.0
		// envelope.
		String webserviceUrl = HosDetailQuery.this
				.getSharedPreferences(CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_hos_detail);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// 把Json的值传过去供WebService取得
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);

		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		// 调用
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault gives "", which the handler takes as no list.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return "";
		}

		// The first property of the reply body holds the JSON text that handleMessage parses.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		return result;
	}

	/**
	 * Every registered view except mTouchView smooth-scrolls to (l, t); mTouchView is skipped, so
	 * the view reporting the change is not driven back to its own offset.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (HosQueryScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
