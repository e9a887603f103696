/*
 * Loads and shows the drug-catalog rows for the term and category passed in by MedicalCatalog.
 * initViews starts a UIHandler thread that builds a RequestObject from stored personal data and
 * the intent extras, sends it as JSON through call to a SOAP service, and posts the reply string
 * to uiHandler. uiHandler parses the reply into three-column rows, fills datas and attaches the
 * ScrollAdapter. Each row has a horizontal scroll view registered in mHScrollViews, so
 * onScrollChanged can move the header and every row to one offset.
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
import com.ld.scroll.MedicalCatalogSearchScrollView;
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

/**
 * 新农合-社区医院-药品目录查询子画面.
 *
 */
public class MedicalCatalogSearch extends CommonActivity {

	// 标题名称
	private TextView mTitleView;

	// 数据集合
	private ListView mListView;
	private SimpleAdapter adapter;
	/**
	 * Rows for the list, each mapping item_data1 to item_data3 to name, rate and memo. Only
	 * uiHandler fills it, and ScrollAdapter reads it.
	 */
	List<Map<String, String>> datas;
	/**
	 * Holds the header scroll view first, then one scroll view per inflated row. The shown code
	 * only ever adds to it.
	 */
	protected List<MedicalCatalogSearchScrollView> mHScrollViews = new ArrayList<MedicalCatalogSearchScrollView>();
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(MedicalCatalogSearch.this,
					((TextView) v).getText(), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 滚动监听.
	 */
	public HorizontalScrollView mTouchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.medical_catalog_search);

		initViews();

		ActivityManager.getInstance().addActivity(this);

	}

	/**
	 * 初始化页面.
	 */
	private void initViews() {

		datas = new ArrayList<Map<String, String>>();

		MedicalCatalogSearchScrollView headerScroll = (MedicalCatalogSearchScrollView) findViewById(R.id.medical_catalog_item_scroll_title);

		// 标题名称
		View view = this.getWindow().getDecorView();
		
		// Registered first, so addHViews can copy the header's offset to rows created later.
		mHScrollViews.add(headerScroll);

		// 加载药品目录列表
		mListView = (ListView) findViewById(R.id.medical_catalog_scroll_list);

		mTitleView = (TextView) findViewById(R.id.header_title_name);

		// Without a network no thread starts and no dialog opens, but the adapter and back button
		// are still set up.
		if (checkNetworkState()) {

			// 显示等待框
			proDialog = ProgressDialog.show(this,
					getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);

			// 查询默认值
			Thread uiThread = new Thread(new UIHandler());
			// The adapter is created after this start, but it is attached only in uiHandler. That
			// handler runs on the main thread after initViews has returned, so the adapter already
			// exists by then.
			uiThread.start();
		}

		// 数据绑定
		adapter = new ScrollAdapter(this, datas,
				R.layout.medical_catalog_search_item, new String[] { "item_data1",
						"item_data2", "item_data3" }, new int[] { R.id.item_data1,
						R.id.item_data2, R.id.item_data3 });

		this.mTitleView.setText(R.string.title_xnh_catalog);

		// 返回按钮
		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MedicalCatalogSearch.this.finish();
			}
		});

	}

	/**
	 * 添加横向滚动视图，并同步到当前滚动位置.
	 */
	public void addHViews(final MedicalCatalogSearchScrollView hScrollView) {
		// Copies the offset of the most recently added view. For example, when that view sits at
		// scrollX 120, the new row is also scrolled to 120. The scroll is posted to the list so
		// that it runs on a later pass of the main thread, not while getView is still building the
		// row.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MedicalCatalogSearchScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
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
	 * 滚动监听.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (MedicalCatalogSearchScrollView scrollView : mHScrollViews) {
			// Skips the view held in mTouchView, which is left to its own scrolling.
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * 自定义适配器.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Only a newly inflated row registers its scroll view and builds its holder. A
			// recycled row already has its holder in its tag.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(res, null);
				addHViews((MedicalCatalogSearchScrollView) v
						.findViewById(R.id.medical_catalog_item_scroll));
				final View[] holder = new View[to.length];
				for (int i = 0; i < to.length; i++) {
					View tv = v.findViewById(to[i]);
					holder[i] = tv;
				}
				v.setTag(holder);
			}
			View[] holders = (View[]) v.getTag();
			// The holder follows the order of to, and from has the same order, so index i pairs
			// each item_dataN key with its TextView.
			for (int i = 0, len = holders.length; i < len; i++) {
				Object value = datas.get(position).get(from[i]);	// a field missing from the reply shows empty
				((TextView) holders[i]).setText(value != null ? value.toString() : "");
			}
			return v;
		}
	}

	// handler子线程
	class UIHandler implements Runnable {

		@Override
		public void run() {
			// 建立调用服务
			String json = null;

			// 获取跳转页面传值
			Intent receiveIntent = getIntent();

			// 获取查询药品名称
			String uid = receiveIntent.getStringExtra("searchName");

			// 获取药品分类
			String itemType = receiveIntent.getStringExtra("itemType");

			// 获取个人信息
			FamilyObject vo = getSharedPreferences();
			// Stored personal data goes into the request alongside the search term, which is sent
			// as uid.
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();

			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setUid(uid);

			ro.setItemType(itemType);

			// 对象->json
			json = JsonUtil.objectToJson(ro);

			// 调用相应服务
			String result = call(json);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			// The reply goes to the main thread, because the list and the dialog are changed
			// there.
			uiHandler.sendMessage(message);
		}
	}

	// 服务调用
	private String call(String json) {

		String result;

		// 指定WebService的命名空间和调用的方法名
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_medical_catalog_query);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		// Both the endpoint and the action start from the stored service address. The action adds
		// the method name, and the endpoint adds the server path.
		String soapAction = webserviceUrl + methodName;

		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// 设置参数
		rpc.addProperty("json", json);

		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);

		try {
			// 调用WebService
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed call or a fault gives "", which uiHandler takes as no list.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return "";
		}

		// 如果只是简单的字符串类型，直接返回即可
		SoapObject object = (SoapObject) envelope.bodyIn;

		// 取出返回的json值
		result = object.getProperty(0).toString();

		return result;

	}

	// handler 更新UI
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String result = bundle.getString("msg_");

			// Starts empty, so when parsing throws, p stays empty and the no-data toast follows
			// the Login screen.
			List p = new ArrayList();

			try {
				// json转换
				p = JsonUtil.jsonToList(result);

			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(MedicalCatalogSearch.this,
						Login.class);
				startActivity(intent);
			}

			if (p.size() != 0) {

				LinkedTreeMap<String, String> ltm;

				for (int i = 0; i < p.size(); i++) {

					// Gson yields each JSON object as a LinkedTreeMap. Its itemname, rate and memo
					// values are copied into the three columns.
					ltm = (LinkedTreeMap<String, String>) p.get(i);

					// 生成动态数组，加入数据
					Map<String, String> data = new HashMap<String, String>();
					data.put("item_data1", ltm.get("itemname"));
					data.put("item_data2", ltm.get("rate"));					
					data.put("item_data3", ltm.get("memo"));
					datas.add(data);
				}
				
				// ListView添加list
				mListView.setAdapter(adapter);
				
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.noQueryData), Toast.LENGTH_LONG)
						.show();
			}

			// 查询以后进度条关闭
			proDialogClose();

		}
	};

}
