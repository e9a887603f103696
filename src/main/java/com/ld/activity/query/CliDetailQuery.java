/*
 * Lists the itemized charges of one clinic visit, chosen by the "cliId" intent extra, in a table
 * whose header and rows scroll sideways together. On create, a worker thread running UIHandler
 * builds the request from saved family data, calls the SOAP service through call and posts the
 * JSON string to uiHandler on the main thread. uiHandler turns each JSON object into a ten-column
 * map in datas and attaches ScrollAdapter to the list. Every header and row scroll view is kept in
 * mHScrollViews, and onScrollChanged moves them all to the same offset.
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
import android.view.View.OnClickListener;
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
import com.ld.scroll.CliQueryScrollView;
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

public class CliDetailQuery extends CommonActivity {
	
	private ListView mListView;				// 明细列表
	private TextView mTitleView;			// 标题文本
	/**
	 * This is the scroll view that is the source of the current scroll, and onScrollChanged skips
	 * it. Nothing in this class assigns it, so while it is null every registered view is moved.
	 */
	public HorizontalScrollView mTouchView;
	
	/**
	 * The header is added first. Rows are appended by addHViews as ScrollAdapter inflates them,
	 * and recycled rows are not added again.
	 */
	protected List<CliQueryScrollView> mHScrollViews = new ArrayList<CliQueryScrollView>();		// 需要同步滚动的HorizontalScrollView
	private SimpleAdapter adapter;			// 适配器
	/**
	 * Shared with the adapter, which reads it by position. uiHandler fills it before setting the
	 * adapter on the list.
	 */
	private List<Map<String, String>> datas;	// Array列表显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cli_list_detail);
		
		initViews();
		
		ActivityManager.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initViews() {
		datas = new ArrayList<Map<String,String>>();
		
		/** 标题布局 */
		CliQueryScrollView headerScroll	= (CliQueryScrollView) findViewById(R.id.cli_item_scroll_title);
		View view 		= getWindow().getDecorView();					// 获取视图
		
		mHScrollViews.add(headerScroll);
		
		// 链表显示列表
		mListView 		= (ListView) findViewById(R.id.cli_scroll_list);
		/** 标题名称 */
		mTitleView 		= (TextView) findViewById(R.id.header_title_name);
		
		// Starting the thread before the adapter exists works because the reply is handled on the
		// main thread, which cannot run uiHandler until onCreate returns. Without a network,
		// nothing is loaded and no dialog appears.
		if (checkNetworkState()) {
			proDialog = ProgressDialog.show(CliDetailQuery.this, getString(R.string.connecting), getString(R.string.connectAndWait), true, true);
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		
		// 设置适配器
		adapter = new ScrollAdapter(this, datas, R.layout.cli_list_detail_item, 
				new String[]{"item_title1", 
							 "item_data1", 
							 "item_data2", 
							 "item_data3",
							 "item_data4",
							 "item_data5",
							 "item_data6",
							 "item_data7",
							 "item_data8",
							 "item_data9"},
				new int[]{R.id.item_title1, 
						  R.id.item_data1,
						  R.id.item_data2,
						  R.id.item_data3,
						  R.id.item_data4,
						  R.id.item_data5,
						  R.id.item_data6,
						  R.id.item_data7,
						  R.id.item_data8,
						  R.id.item_data9});
		
		mTitleView.setText(R.string.title_xnh_cli_detail);
		
		/** 返回按钮 */
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * A SimpleAdapter whose rows are built by hand, so that each new row's scroll view joins the
	 * sync list. It keeps its own references to the data, layout and from/to arrays. from and to
	 * must have the same length, and each id in to must be a TextView, because getView pairs
	 * from[i] with the view found for to[i].
	 */
	class ScrollAdapter extends SimpleAdapter {
		private List<? extends Map<String, ?>> datas;		// 返回的是List数据列表
		private int res;
		private String[] from;
		private int[] to;
		private Context context;
		
		public ScrollAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
			this.datas = data;
			this.res = resource;
			this.from = from;
			this.to = to;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (null == convertView) {
				// Only freshly inflated rows are registered with addHViews and given a holder; a
				// recycled row already has both.
				v = LayoutInflater.from(context).inflate(res, null);
				CliQueryScrollView item = (CliQueryScrollView) v.findViewById(R.id.item_scroll);
				//将每一行的HorizontalScrollView放入HorizontalScrollView链表中。
				addHViews(item);
				
				// The holder caches the cell views in the order of to, so the lookups by id happen
				// once per inflated row rather than on every bind.
				final View[] holder = new View[to.length];
				for (int i = 0; i < to.length; i++) {
					View tv = v.findViewById(to[i]);					// 获得每个标题
					holder[i] = tv;										// 直接添加Holder
				}
				v.setTag(holder);
			} else {	// 复用已有的行视图
				v = convertView;
			}
			
			View[] holder = (View[]) v.getTag();
			
			int len = holder.length;
			// For example, a row map holding only item_title1 = "X" shows X in the first cell and
			// empty text in the other nine.
			for (int i = 0; i < len; i++) {
				Object value = datas.get(position).get(from[i]);	// a field missing from the reply shows empty
				((TextView) holder[i]).setText(
						value != null ? value.toString() : "");		// 内容显示每个标题下面的值
			}
			
			return v;
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			List<?> l = new ArrayList<Object>();

			try {
				// On a parse failure the Login screen is opened and l stays the empty list, so the
				// no-data toast also shows and the dialog still closes.
				l = JsonUtil.jsonToList(result);
			} catch (Exception e) {

				e.printStackTrace();
				Intent intent = new Intent(CliDetailQuery.this, Login.class);
				startActivity(intent);

			}
			if (l.size() != 0) {
				for (int i = 0; i < l.size(); i++) {
					// Each element is cast to a string map, so every element must be a JSON
					// object. A key absent from it maps to null, which ScrollAdapter shows as
					// empty.
					LinkedTreeMap<String, String> co = (LinkedTreeMap<String, String>) l.get(i);
					
					Map<String, String> data	= new HashMap<String, String>();
					
					// Reply keys map to columns in the order of the adapter's from array: itemname
					// fills the title cell, then payfee through createtime fill data cells 1 to 9.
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
					
					datas.add(data);
				}
				mListView.setAdapter(adapter);			// 用于设置列表显示内容
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.noQueryData), Toast.LENGTH_LONG).show();
			}
			proDialogClose();
		}
	};
	
	class UIHandler implements Runnable {
		@Override
		public void run() {
			Intent receiveIntent	= getIntent();
			// The visit id comes from the extra that CliInfo puts under "cliId".
			String uid				= receiveIntent.getStringExtra("cliId");
			FamilyObject vo			= getSharedPreferences();
			String tel				= vo.getTel();
			String peoplecode		= vo.getPeoplecode();
			String cantoncode		= vo.getCantoncode();
			
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setUid(uid);
			
			String json = JsonUtil.objectToJson(ro);					// 把对象转换为Json字符串
			String result = call(json);
			Message message = new Message();
			Bundle bundle	= new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}
	
	//将当前的HorizontalScrollView添加到List中
	public void addHViews(final CliQueryScrollView hScrollView){
		// The offset is copied from the last registered view, either the header or an earlier row,
		// all of which onScrollChanged keeps in step.
		if(!mHScrollViews.isEmpty()){
			int size	 = mHScrollViews.size();
			final int scrollX = mHScrollViews.get(size-1).getScrollX();
			//新加入的行滚动到当前位置
			if(scrollX != 0){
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
	
	//滚动时同步其余的HorizontalScrollView
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		 // Each registered view, the header included, is smooth-scrolled to the new offset (l, t).
		 for(CliQueryScrollView scrollView : mHScrollViews){
			 // 防止重复滑动
			 if(mTouchView != scrollView)
				 scrollView.smoothScrollTo(l, t);
		 }
	}
	
	private String call(String json) {
		String webserviceUrl	= getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace		= getString(R.string.nameSpace);
		String methodName		= getString(R.string.ws_cli_detail);
		String endPoint			= webserviceUrl + getString(R.string.serverUrl);
		String soapAction		= webserviceUrl + methodName;

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		// 定义soap版本和请求时webService的编码方式
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		try {
			// Exceptions are only logged; the body check below then decides what is returned.
			transport.call(soapAction, envelope);	// 调用WebSerive
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault gives "", which uiHandler takes as no list.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return "";
		}

		// The first child of the response body holds the JSON array text that uiHandler parses
		// into rows.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();	// JSON返回数据

		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
