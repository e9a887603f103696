/*
 * Lists the disease policies that match an optional search name and opens PolicyDiseaseLevel for
 * the one tapped. initViews shows a progress dialog and starts a worker thread that sends the
 * stored family record and the "searchName" extra as JSON to a SOAP method through call. uiHandler
 * receives the reply on the main thread and turns each JSON object's name and type into a
 * PolicyDiseaseObject in voList. It then attaches PolicyDiseaseAdapter, which is bound to that
 * same list. A tap passes the chosen item's type and name as the "type" and "name" extras.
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
import com.ld.activity.vo.PolicyDiseaseObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.PolicyDiseaseAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PolicyDiseaseList extends CommonActivity {

	private PolicyDiseaseAdapter adapter;
	private ListView mListView;
	private TextView mTitleView;
	/**
	 * One list is shared by the adapter, uiHandler, which fills it, and the click listener, which
	 * reads it by position.
	 */
	private List<PolicyDiseaseObject> voList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.policy_disease_list_index);
		initViews();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	*
	*	<p>描 述:初始化View</p>
	*/
	private void initViews() {
		//获取部分View
		View view = getWindow().getDecorView();
		voList = new ArrayList<PolicyDiseaseObject>();
		//获取ListView和Title
		mListView = (ListView) findViewById(R.id.policyDiseaseListView);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		//判断网络是否成功
		if (checkNetworkState()) {
			proDialog = ProgressDialog.show(this, getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);
			// The adapter is built after this thread starts; that is fine because handleMessage
			// cannot run on the main thread until initViews returns.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		//声明Adapter(ListView)
		adapter = new PolicyDiseaseAdapter(PolicyDiseaseList.this, voList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes voList directly, which holds because the list has no header
				// views and the adapter wraps voList itself.
				String uid = voList.get(position).getType();
				String name = voList.get(position).getName();
				Intent intent = new Intent(PolicyDiseaseList.this,PolicyDiseaseLevel.class);
				// These keys must match what PolicyDiseaseLevel reads: "type" becomes its uid and
				// "name" its heading.
				intent.putExtra("type", uid);
				intent.putExtra("name", name);
				startActivity(intent);
			}
			
		});
		mTitleView.setText(R.string.title_xnh_disease_list);
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	/**
	 * Runs on the main thread. An empty or failed reply leads to the no-data toast, and the dialog
	 * is closed either way.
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
				e.printStackTrace();
				// After opening Login, execution goes on with the empty list, so the no-data toast
				// is also shown.
				Intent intent = new Intent(PolicyDiseaseList.this,Login.class);				
				startActivity(intent);
			}
			if (list.size() != 0) {
				LinkedTreeMap<String,String> ltm = new LinkedTreeMap<String,String>();
				for (int i = 0; i < list.size(); i++) {
					PolicyDiseaseObject vo = new PolicyDiseaseObject();
					// Each element must be a JSON object; name and type are read as strings and
					// may be null if absent.
					ltm = (LinkedTreeMap<String, String>) list.get(i);
					vo.setName(ltm.get("name"));
					vo.setType(ltm.get("type"));
					voList.add(vo);
				}
				// The adapter is set only after voList is filled, so the list first appears
				// complete.
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.noQueryData), Toast.LENGTH_LONG).show();
			}
			proDialogClose();
		}
	};

	class UIHandler implements Runnable {
		@Override
		public void run() {
			Intent intent = getIntent();
			// The extra is null when the caller did not set it, and it is passed on as the
			// request's name unchanged.
			String searchName = intent.getStringExtra("searchName");
			FamilyObject vo = getSharedPreferences();
			System.out.println("=========="+"4444"+"============" + vo.getPeoplecode());
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			RequestObject ro = new RequestObject();
			ro.setName(searchName);
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			String json = JsonUtil.objectToJson(ro);
			String result = call(json);		// call为调用WebService
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Same SOAP 1.0 exchange as the level screen but with the ws_disease_list method. The reply's
	 * first property is returned as text, or "" when no SoapObject came back.
	 */
	private String call(String json) {
		final String xnhWebserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		final String NAMESPACE = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_disease_list);
		final String URL = xnhWebserviceUrl+ getString(R.string.serverUrl);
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
		result = obj.getProperty(0).toString();
		return result;
	}

}
