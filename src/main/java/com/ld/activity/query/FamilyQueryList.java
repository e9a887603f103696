/*
 * Lists the people returned for the uid and cantoncode in the launching intent, and on a tap
 * forwards the chosen person's peoplecode to another screen. initViews starts a worker thread
 * running UIHandler, which sends the request through call1 and posts the reply under msg_ to
 * uiHandler. uiHandler parses it into voList on the main thread and attaches the adapter. A tap
 * copies the peoplecode into tvo and starts RegHandler on another thread, which picks CliQuery,
 * HosQuery or Login from the it_entry extra and starts it.
 */
package com.ld.activity.query;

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
import com.ld.activity.base.Login;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.FamilyListAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyQueryList extends CommonActivity {
	
	/**
	 * list的适配器
	 */
	private FamilyListAdapter adapter;
	/**
	 * 接收到的对象
	 */
	private FamilyObject vo;
	/**
	 * 前来传递的对象
	 */
	private FamilyObject tvo;
	/**
	 * 建立list,其参数为FamilyObject
	 */
	private List<FamilyObject> voList;
	/**
	 * 显示的list对象
	 */
	private ListView mListView;
	private TextView mTitleView;
	private TextView lTitleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除Title 必须在setContentView之前执行
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_list);
		//初始化宿主
		initViews();
		 //添加Activity到堆栈
		ActivityManager.getInstance().addActivity(this);
		 
	}

	/**
	 * 初始化宿主
	 */
	private void initViews() {
		View view = this.getWindow().getDecorView();
		// Shared by uiHandler, which fills it, the adapter built on it, and the click listener,
		// which reads it by row position.
		voList = new ArrayList<FamilyObject>();
		mListView = (ListView) findViewById(R.id.familyListView);
		mTitleView = (TextView)findViewById(R.id.header_title_name);
		lTitleView = (TextView)findViewById(R.id.title_txv_left_text);
		//检测网络状态
		if(checkNetworkState()){
			proDialog = ProgressDialog.show(FamilyQueryList.this,getString(R.string.connecting)
					, getString(R.string.connectAndWait),true,true);  
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		// Assigning it after the thread starts still precedes its use, since uiHandler runs on the
		// main thread and cannot handle the reply before onCreate returns.
		adapter = new FamilyListAdapter(this, voList);
		//给列表添加监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				
				// Taps do nothing when the network check fails.
				if(checkNetworkState()){
					FamilyObject vo = new FamilyObject();
					vo.setCantoncode(voList.get(arg2).getCantoncode());
					vo.setFamilycode(voList.get(arg2).getFamilycode());
					vo.setIdcard(voList.get(arg2).getIdcard());
					vo.setName(voList.get(arg2).getName());
					vo.setXnhId(voList.get(arg2).getXnhId());
					vo.setPeoplecode(voList.get(arg2).getPeoplecode());
					// Of the six fields copied into vo, only peoplecode is carried into tvo and on
					// to the next screen.
					tvo = new FamilyObject();
					tvo.setPeoplecode(vo.getPeoplecode());
					Thread regThread = new Thread(new RegHandler());
					regThread.start();
				}

			}
		});
		mTitleView.setText(R.string.title_people_list);
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}

	/**
	 * 线程
	 */
	class UIHandler implements Runnable {
		public void run() {
			//获得用户编码用于登录信息
			Intent receiveIntent = getIntent();
			// uid and cantoncode are read from the extras of the intent that opened this screen.
			String uid = receiveIntent.getStringExtra("uid");
			//获得市级别的编码用于请求登录人所属州市的户
			String cantoncode = receiveIntent.getStringExtra("cantoncode");
			
			RequestObject ro = new RequestObject();
			ro.setUid(uid);
			ro.setCantoncode(cantoncode);
			//将class转换为Json
			String json = JsonUtil.objectToJson(ro);
			//WebService
			String result = call1(json);
			//对象 	与ui的连接
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			//将值放进Message中
			message.setData(bundle);
			//传送到UIHandler
			uiHandler.sendMessage(message);
		}
	}
	/**
	 * 点击跳转
	 *
	 */
	class RegHandler implements Runnable {
		public void run() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// CliQuery's request takes its peoplecode from this key.
			bundle.putString("it_peoplecode", tvo.getPeoplecode());
			intent.putExtras(bundle);
			// The launching intent must carry an it_entry extra: getString gives null when it is
			// absent, and equals on null throws. Cli opens CliQuery, Hos opens HosQuery, and any
			// other value opens Login.
			if(getIntent().getExtras().getString("it_entry").equals("Cli")){
				intent.setClass(FamilyQueryList.this, CliQuery.class);
			}else if(getIntent().getExtras().getString("it_entry").equals("Hos")){
				intent.setClass(FamilyQueryList.this, HosQuery.class);
			}else{
				intent.setClass(FamilyQueryList.this, Login.class);
			}
			
			startActivity(intent);
		}
	}

	/**
	 *  获得登录人员的所有信息
	 * @param json
	 * @return
	 */
	private String call1(String json) {
		//XNH地址
		String webserviceUrl = this.getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = this.getString(R.string.nameSpace);
		String methodName = this.getString(R.string.ws_family_list);
		
		// With stored base URL B, the endpoint is B followed by the serverUrl string and the SOAP
		// action is B followed by the method name.
		String endPoint = webserviceUrl + this.getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		org.ksoap2.serialization.SoapObject rpc = new org.ksoap2.serialization.SoapObject(nameSpace,methodName);// 指定WebService的命名空间和调用的方法名
		rpc.addProperty("json", json);// 设置需调用WebService接口需要传入的参数
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		org.ksoap2.serialization.SoapSerializationEnvelope envelope = 
				new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(endPoint);
		// 调用WebService
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call, a fault or a reply with no properties all come back as an empty string.
		if (!(envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject)) {
			return "";
		}
		// 获取返回的数据
		org.ksoap2.serialization.SoapObject bodyIn = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
		// 获取返回的结果
		String result = null;
		try {
			result = bodyIn.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
		}
	//提示信息对象
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The outer try sends any exception while handling the reply, such as a list element
			// that is not a map, to Login after calling proDialogClose.
			try{
				Bundle bd = msg.getData();
				//得到返回的值
				String result = bd.getString("msg_");
				System.out.println(result);
				//JSON字符串转成List
				List<?> l = new ArrayList<Object>();
				//判断是否回话超时
				try {
					// A parse failure starts Login without returning: l stays empty, so the
					// no-data toast also shows.
					l=JsonUtil.jsonToList(result);
				}catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(FamilyQueryList.this, Login.class);
					startActivity(intent);
				}
				if(l.size()!=0){
					Object temp = new LinkedTreeMap<String, String>();
					
					for (int i = 0; i < l.size(); i++) {
						//初始化vo
						FamilyObject vo = new FamilyObject();
						//第i个
						temp = l.get(i);
						@SuppressWarnings("unchecked")
						LinkedTreeMap<String, String> ltm = (LinkedTreeMap<String, String>) temp;
						vo.setXnhId(ltm.get("xnhId"));
						vo.setIdcard(ltm.get("idcard"));
						vo.setPeoplecode(ltm.get("peoplecode"));
						vo.setFamilycode(ltm.get("familycode"));
						vo.setName(ltm.get("name"));
						vo.setCantoncode(ltm.get("cantoncode"));
						System.out.println("-=========================="+vo.getName());
						//放入voList中
						voList.add(vo);
					}
					//放入list中
					mListView.setAdapter(adapter);
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.noQueryData),
							Toast.LENGTH_LONG).show();
				}
				proDialogClose();
			}catch (Exception e) {
				proDialogClose();
				Intent intent = new Intent(FamilyQueryList.this, Login.class);
				startActivity(intent);
			}
	
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key handled after finishing this screen; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FamilyQueryList.this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
