/*
 * Lists the records of the person whose peoplecode arrives in the "it_peoplecode" extra, with tel
 * and cantoncode taken from stored preferences. After a network check, a worker thread sends the
 * request as a SOAP call and posts the reply to uiHandler. The handler parses the reply into a
 * list, turns each entry into a HosObject holding hosId, indate and hosname, adds them to hList
 * and attaches HosQueryAdapter. Tapping a row opens HosInfo with that row's hosId, which HosInfo
 * passes on to HosDetailQuery.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.base.Login;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.HosObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.HosQueryAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 住院记录列表
 * 
 */
public class HosQuery extends CommonActivity {
	private ListView mListView;
	private TextView mTitleView;// 标题
	/**
	 * Backs the adapter and the click listener; the clicked position is used directly as an index
	 * into it.
	 */
	private List<HosObject> hList;
	private HosQueryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hos_list_index);
		initViews();

		ActivityManager.getInstance().addActivity(this);
	}

	private void initViews() {
		View v = this.getWindow().getDecorView();
		hList = new ArrayList<HosObject>();
		mListView = (ListView) findViewById(R.id.hosListView);
		mTitleView = (TextView) findViewById(R.id.header_title_name);

		// With no network, no dialog opens and no thread starts, so the list stays without an
		// adapter.
		if (this.checkNetworkState()) {
			// 开启线程
			proDialog = ProgressDialog.show(HosQuery.this,
					getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);

			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}

		// Built on the still-empty hList; it is attached only after uiHandler has filled the list.
		adapter = new HosQueryAdapter(this, hList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the clicked position; hList.get(arg2) picks that row's record.
				String hosId = hList.get(arg2).getHosId();
				System.out.println("=====hosId====" + hosId);
				Intent intent = new Intent(HosQuery.this, HosInfo.class);
				intent.putExtra("hosId", hosId);
				HosQuery.this.startActivity(intent);
			}
		});
		mTitleView.setText(R.string.title_xnh_hos_list);

		// backBtn点击事件
		ImageButton backBtn = (ImageButton) v
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HosQuery.this.finish();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Reads the reply under the key "msg_" that UIHandler sets.
			String result = msg.getData().getString("msg_");
			List<?> l = new ArrayList<Object>();
			try {
				// 转换
				l = JsonUtil.jsonToList(result);

			} catch (Exception e) {
				e.printStackTrace();
				// 跳转到Login画面
				Intent intent = new Intent(HosQuery.this, Login.class);
				HosQuery.this.startActivity(intent);
			}
			if (l.size() != 0) {
				LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();
				for (int i = 0; i < l.size(); i++) {
					HosObject vo = new HosObject();
					// Each entry is a Gson LinkedTreeMap; only three keys are read, and a missing
					// key leaves that field null.
					ltm = (LinkedTreeMap<String, String>) l.get(i);
					vo.setHosId(ltm.get("hosId"));
					vo.setIndate(ltm.get("indate"));
					vo.setHosname(ltm.get("hosname"));
					hList.add(vo);
				}

				// Nothing clears hList before this, so rows are appended to whatever it already
				// holds.
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(HosQuery.this.getApplicationContext(),
						getString(R.string.noQueryData), Toast.LENGTH_LONG)
						.show();
			}

			HosQuery.this.proDialogClose();
		}

	};

	// 进行调用WebService前的准备工作
	private String call(final String json) {
		// The endpoint is the stored service URL plus serverUrl, and the action is the same URL
		// plus the method name; the JSON travels in one "json" property of a SOAP 1.0 envelope.
		String webserviceUrl = HosQuery.this
				.getSharedPreferences(CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_hos_list);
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

		// The first property of the reply body holds the JSON list text.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		return result;
	}

	/**
	 * Runs on the worker thread. Unlike HosInfo and HosDetailQuery, it takes peoplecode from the
	 * intent extra rather than from preferences, and it sets no uid. The reply goes to the main
	 * thread under the bundle key "msg_".
	 */
	class UIHandler implements Runnable {

		@Override
		public void run() {
			FamilyObject vo = HosQuery.this.getSharedPreferences();
			String tel = vo.getTel();
			String cantoncode = vo.getCantoncode();
			Intent receiveIntent = HosQuery.this.getIntent();
			String peoplecode = receiveIntent.getStringExtra("it_peoplecode");
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			String json = JsonUtil.objectToJson(ro);
			String result = HosQuery.this.call(json);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			HosQuery.this.uiHandler.sendMessage(message);
		}
	}

}
