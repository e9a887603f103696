/*
 * Lists published policies and opens PolicyPublicWebView for the one tapped. initViews shows a
 * progress dialog and starts a worker thread that sends the stored family record as JSON to a SOAP
 * method through call. uiHandler, on the main thread, reads each JSON object's id, title,
 * createman and createtime into a PolicyObject in poList and then attaches PolicyPublicAdapter
 * over that same list. A tap passes the item's id under the "uid" extra.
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
import com.ld.activity.vo.PolicyObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.PolicyPublicAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
*
*	<p>描 述:政策发布 列表页</p>
*/
public class PolicyPublic extends CommonActivity {

	private PolicyPublicAdapter adapter;
	private ListView mListView;
	private TextView mTitleView;
	/**
	 * Filled by uiHandler and read by the click listener; the adapter wraps this same list.
	 */
	private List<PolicyObject> poList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.policy_public);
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
		poList = new ArrayList<PolicyObject>();
		//获取ListView和Title
		mListView = (ListView) findViewById(R.id.policyListView);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		//判断网络是否成功
		if (checkNetworkState()) {
			proDialog = ProgressDialog.show(this, getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);
			// Safe to start before the adapter exists, since the reply is handled on the main
			// thread only after initViews returns.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		//声明Adapter(ListView)
		adapter = new PolicyPublicAdapter(PolicyPublic.this, poList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The policy's id is what the next screen receives as "uid".
				String uid = poList.get(position).getId();

				Intent intent = new Intent(PolicyPublic.this,PolicyPublicWebView.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
			
		});
		mTitleView.setText(R.string.title_xnh_policy);
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	/**
	 * Main-thread consumer of the worker's result. A parse failure opens Login and falls through
	 * to the no-data toast; the dialog is closed in every case.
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
				Intent intent = new Intent(PolicyPublic.this,Login.class);				
				startActivity(intent);
			}
			if (list.size() != 0) {
				LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();
				for (int i = 0; i < list.size(); i++) {
					PolicyObject vo = new PolicyObject();
					// Each element must be a JSON object; the four fields are read as strings and
					// are null when absent.
					ltm = (LinkedTreeMap<String, String>) list.get(i);
					vo.setId(ltm.get("id"));
					vo.setTitle(ltm.get("title"));
					vo.setCreateman(ltm.get("createman"));
					vo.setCreatetime(ltm.get("createtime"));
					poList.add(vo);
				}
				mListView.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.noQueryData), Toast.LENGTH_LONG).show();
			}
			proDialogClose();
		}
	};

	/**
	 * Unlike the disease screens, the request carries only tel, peoplecode and cantoncode, with no
	 * uid or name.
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
	 * Starts from "[]", an empty JSON array, and keeps it whenever any step in the try block
	 * throws, so the caller sees no data instead of an exception.
	 */
	private String call(String json) {
		String result = "[]";
		try{
			final String xnhWebserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
			final String NAMESPACE = getString(R.string.nameSpace);
			String methodName = getString(R.string.ws_policy_list);
			final String URL = xnhWebserviceUrl + getString(R.string.serverUrl);
			final String SOAP_ACTION = xnhWebserviceUrl + methodName;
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
			// If bodyIn is null, getProperty throws; if bodyIn is not a SoapObject, the cast
			// throws. Both go to the outer catch and leave result at "[]".
			SoapObject obj = (SoapObject) envelope.bodyIn;
			result = obj.getProperty(0).toString();
		}catch(Exception e){
		}
		return result;
	}

}
