/*
 * Lists the family members that a webservice returns for the uid and cantoncode in the launching
 * intent, then checks the member the user picks. onCreate starts a UIHandler thread, which calls
 * call1 and posts the raw JSON to uiHandler; uiHandler fills voList and binds the adapter on the
 * main thread. Tapping a row saves that member to preferences. RegHandler then reads the member
 * back, calls call2 and posts a JsonInfo to regHandler, which routes by result code. SOAP calls
 * run on worker threads, and views change only in the handlers.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.FamilyListAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FamilyList extends CommonActivity {
	
	/**
	 * Set by RegHandler on its worker thread from preferences; the click listener and uiHandler
	 * use their own local objects.
	 */
	private FamilyObject vo;
	private ListView mListView;
	private TextView mTitleView;
    private TextView lTitleView;
	/**
	 * Created before the fetch thread starts and before the adapter, so the adapter and uiHandler
	 * share this one list.
	 */
	private List<FamilyObject> voList;
	private FamilyListAdapter adapter;
	@SuppressLint("HandlerLeak")
    Handler regHandler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	JsonInfo ji = (JsonInfo) msg.getData().getSerializable("msg_");
		    	// "4" saves the returned tel and peoplecode and opens Navigation; because the
		    	// other arguments are "n", the other stored fields stay unchanged.
		    	if (ji.getResult().equals("4")) {
		    		// 将返回的信息保存到SharedPreferences
		    		saveSharePreferences(ji.getTel(), ji.getPeoplecode(), "n", "n", "n", "n", "n", "n");
		    		Intent intent =  new Intent(FamilyList.this,Navigation.class); 
		    		FamilyList.this.startActivity(intent);
		    	} else if(ji.getResult().equals("5")) {
		    		Toast.makeText(FamilyList.this, ji.getMsg(), Toast.LENGTH_LONG).show();
		    	} else {
		    		Intent intent = new Intent(FamilyList.this, PhoneBinding.class);
					FamilyList.this.startActivity(intent); 
		    	}
			}
	    };
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// This is "" when call1 could not get a SOAP response.
					String result = msg.getData().getString("msg_");
					System.out.println(result);
					List<?> l = new ArrayList<Object>();
					try {
						// If parsing throws, Login is opened, and l keeps its empty list, so the
						// no-data toast below also shows.
						l = JsonUtil.jsonToList(result);
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(FamilyList.this,Login.class); 
						FamilyList.this.startActivity(intent);
					}
					if (l.size()!=0) {
						LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();
						for(int i=0;i<l.size();i++){
							FamilyObject vo = new FamilyObject();
							// Each element must be a Gson LinkedTreeMap; any other type throws
							// here, and the outer catch closes the dialog and opens Login.
							ltm = (LinkedTreeMap<String, String>) l.get(i);
							vo.setXnhId(ltm.get("xnhId"));
							vo.setIdcard(ltm.get("idcard"));
							vo.setPeoplecode(ltm.get("peoplecode"));
							vo.setFamilycode(ltm.get("familycode"));
							vo.setName(ltm.get("name"));
							vo.setCantoncode(ltm.get("cantoncode"));
							System.out.println("-=========================="+vo.getName());
							voList.add(vo);
						}
						// The adapter is bound only after every row has been appended to the
						// shared voList.
						mListView.setAdapter(adapter);
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.noQueryData),Toast.LENGTH_LONG).show();
					}
					// The dialog closes on both the data and the no-data paths.
					proDialogClose();

				} catch (Exception e) {
					// Any exception in the block closes the dialog and returns the user to Login.
					proDialogClose();
					Intent intent = new Intent(FamilyList.this,Login.class); 
		    		FamilyList.this.startActivity(intent); 
				}
			}
	    };

	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_list);
		initViews();
		ActivityManager.getInstance().addActivity(this);
	}


	/* 
	 * 查找控件
	 * */
	private void initViews(){
		View view = getWindow().getDecorView();
		voList = new ArrayList<FamilyObject>();
		mListView = (ListView)findViewById(R.id.familyListView);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
        lTitleView = (TextView) findViewById(R.id.title_txv_left_text);
        // Without a network, checkNetworkState has already shown its toast; no dialog is shown and
        // the list stays empty.
        if (checkNetworkState()) {
			// The last two arguments make the dialog indeterminate and cancelable; uiHandler
			// closes it.
			proDialog = ProgressDialog.show(this, getString(R.string.connecting),
					getString(R.string.connectAndWait), true,true);
			// The thread starts before the adapter is created, but uiHandler runs on the main
			// thread only after onCreate returns, so by then the adapter is set.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
        }
		adapter = new FamilyListAdapter(this,voList);
		// 点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
            	// arg2 is the tapped row's position in voList.
            	if (checkNetworkState()) {
            		FamilyObject vo = new FamilyObject();
    				vo.setCantoncode(voList.get(arg2).getCantoncode());
    				vo.setFamilycode(voList.get(arg2).getFamilycode());
    				vo.setIdcard(voList.get(arg2).getIdcard());
    				vo.setName(voList.get(arg2).getName());
    				vo.setXnhId(voList.get(arg2).getXnhId());
    				vo.setPeoplecode(voList.get(arg2).getPeoplecode());
    				// Phone "n" keeps the stored phone, and "" clears the stored status. The save
    				// comes before RegHandler starts because that thread reads these values back.
    				saveSharePreferences("n",vo.getPeoplecode(), vo.getIdcard(), vo.getXnhId(),vo.getFamilycode(), vo.getName(), vo.getCantoncode(), "");
					Thread regThread = new Thread(new RegHandler());
					regThread.start();
            	}
			}
		});
		lTitleView.setText(R.string.general_logon);
		mTitleView.setText(R.string.title_people_list );
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the person fields and the status, keeps the phone and cantoncode ("n"),
				// and then opens Login.
				saveSharePreferences("n","", "", "", "", "", "n", "");
				Intent intent = new Intent();
				intent.setClass(FamilyList.this, Login.class);
				FamilyList.this.startActivity(intent);
			}
		});
	}
	/**
	 * Worker that sends the chosen member to the ws_register_check service. tel is the intent's
	 * uid only when the loginStatus extra is "4"; for example, uid "x" with status "4" sends tel
	 * "x", and any other status sends "".
	 */
	class RegHandler implements Runnable{
		@Override
		public void run() {
			// 取出传入的参数
			Intent receiveIntent = getIntent(); 
			String uid = receiveIntent.getStringExtra("uid");
			String loginStatus = receiveIntent.getStringExtra("loginStatus");
			// Reads the peoplecode and xnhId that the row click has just saved.
			vo = getSharedPreferences();
			RequestObject ro = new RequestObject();
			ro.setPeoplecode(vo.getPeoplecode());
			ro.setXnhId(vo.getXnhId());
			if (loginStatus != null && loginStatus.equals("4")) {
				ro.setTel(uid);
			} else {
				ro.setTel("");
			}
			String json = JsonUtil.objectToJson(ro);
			String result = call2(json);
			// The reply is parsed on the worker thread, and only the resulting JsonInfo is handed
			// to regHandler.
			JsonInfo ji = (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg_", ji);
			message.setData(bundle);
			regHandler.sendMessage(message);
		}
	}
	/**
	 * Worker that sends the intent's uid and cantoncode to the family-list service and posts the
	 * raw reply text to uiHandler.
	 */
	class UIHandler implements Runnable{
		@Override
		public void run() {
			// 取出传入的参数
			Intent receiveIntent = getIntent(); 
			String uid = receiveIntent.getStringExtra("uid");
			String cantoncode =  receiveIntent.getStringExtra("cantoncode");
			RequestObject ro = new RequestObject();
			ro.setUid(uid);
			ro.setCantoncode(cantoncode);
			String json = JsonUtil.objectToJson(ro);
			String result = call1(json);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}
	
	/**
	 * The endpoint is the stored base URL plus serverUrl, and the SOAP action is the base URL plus
	 * the method name. The JSON goes in a single "json" property of a SOAP 1.0 envelope, and the
	 * reply's first property is returned.
	 */
	private String call2(String json) {
		
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace=getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_register_check);
		String endPoint= webserviceUrl+getString(R.string.serverUrl);
		String soapAction= webserviceUrl+methodName;
		SoapObject rpc=new SoapObject(nameSpace,methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut=rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport=new HttpTransportSE(endPoint);
		try {
			// Exceptions are only printed; whether the call worked is decided from bodyIn below.
			transport.call(soapAction,envelope);
		} catch (Exception e){
			e.printStackTrace();
		}
		// A failed call or a fault reads as result "5", so regHandler shows the notConnectServer text.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return JsonUtil.objectToJson(new JsonInfo("5", getString(R.string.notConnectServer)));
		}
		// The first property of the response body carries the JSON reply.
		String result = (((SoapObject)envelope.bodyIn).getProperty(0).toString());
		
		return result;
	}
	
	/**
	 * Same request shape as call2 but for ws_family_list; it returns "" instead of a fallback
	 * JsonInfo when no response arrives.
	 */
	private String call1(String json) {
		String result = "";
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace=getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_family_list);
		String endPoint= webserviceUrl+getString(R.string.serverUrl);
		String soapAction= webserviceUrl+methodName;
		SoapObject rpc=new SoapObject(nameSpace,methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut=rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport=new HttpTransportSE(endPoint);
		
		try {
			transport.call(soapAction,envelope);
		} catch (Exception e){
			e.printStackTrace();
		}
		// The "" returned here reaches uiHandler, which then tries to parse it as a list.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return result;
		}
		SoapObject object = (SoapObject) envelope.bodyIn;
	    // getProperty(0) throws on an empty response; the catch keeps result as "".
	    try {
	    	result = object.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so this list screen
		// stays alive; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


}
