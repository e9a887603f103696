/*
 * Loads and lists one person's records, each carrying cliId, clidate and hosname, and opens
 * CliInfo for the row tapped. When the network check passes, initViews shows a progress dialog and
 * starts a worker thread running UIHandler. UIHandler builds a request from stored login data plus
 * the it_peoplecode intent extra, sends it as JSON through a SOAP call and posts the raw reply
 * under the key msg_ to uiHandler. uiHandler parses the reply on the main thread into coList,
 * which the adapter and the click listener share, and then attaches the adapter.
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
import com.ld.activity.vo.CliObject;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.CliQueryAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CliQuery extends CommonActivity{
	private ListView mListView;
	private TextView mTitleView;
	/**
	 * Created empty in initViews and filled only by uiHandler; the adapter wraps this same list
	 * and the click listener indexes it by row position, so rows and entries must stay in the same
	 * order.
	 */
	private List<CliObject> coList;
	private CliQueryAdapter adapter ;
	//提示信息对象
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			//服务器返回值
			String result = bd.getString("msg_");
			//JSON字符串转成List
			List<?> l = new ArrayList<Object>();
			// A parse failure starts Login but does not return: l stays the empty list, so the
			// no-data toast also shows and proDialogClose still runs.
			try{
				l=JsonUtil.jsonToList(result);
			}catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(CliQuery.this, Login.class);
				startActivity(intent);
			}
			if(l.size()!=0){
				Object temp = new LinkedTreeMap<String, String>();
				for (int i = 0; i < l.size(); i++) {
					CliObject vo = new CliObject();
					temp = l.get(i);
					@SuppressWarnings("unchecked")
					LinkedTreeMap<String, String> ltm = (LinkedTreeMap<String, String>) temp;
					vo.setCliId(ltm.get("cliId"));
					vo.setClidate(ltm.get("clidate"));
					vo.setHosname(ltm.get("hosname"));
					coList.add(vo);
				}
				// The adapter is attached only once data has arrived, so the list shows nothing
				// until then.
				mListView.setAdapter(adapter);
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.noQueryData),
						Toast.LENGTH_LONG).show();
			}
			proDialogClose();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除Title 必须在setContentView之前执行
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cli_list_index);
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
		coList = new ArrayList<CliObject>();
		mListView = (ListView) findViewById(R.id.cliListView);
		mTitleView = (TextView)findViewById(R.id.header_title_name);
		//检测网络状态
		if(checkNetworkState()){
			proDialog = ProgressDialog.show(CliQuery.this,getString(R.string.connecting)
					, getString(R.string.connectAndWait),true,true);  
			// The SOAP call runs on its own thread because Android does not allow network access
			// on the main thread; its result comes back through uiHandler.
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		// Assigning it after the thread starts still precedes its use, since uiHandler runs on the
		// main thread and cannot handle the reply before onCreate returns.
		adapter = new CliQueryAdapter(this, coList);
		//给列表添加监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//得到传递过来的CliId并保存在CliId中
				String cliId = coList.get(arg2).getCliId();
				Intent intent = new Intent(CliQuery.this, CliInfo.class);
				intent.putExtra("cliId", cliId);
				startActivity(intent);

			}
		});
		mTitleView.setText(R.string.title_xnh_cli_list);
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
		/**
		 * Runs on the worker thread: tel and cantoncode come from the stored login data,
		 * peoplecode from the it_peoplecode extra that FamilyQueryList puts in the launching
		 * intent.
		 */
		public void run() {
			//从本地配置文件中获得登录人员的信息
			FamilyObject vo = getSharedPreferences();
			String tel = vo.getTel();
			String cantoncode = vo.getCantoncode();
			//peoplecode来自FamilyQueryList   it_peoplecode
			String peoplecode = getIntent().getStringExtra("it_peoplecode");
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			//将class转换为Json
			String json = JsonUtil.objectToJson(ro);
			//WebService
			String result = call(json);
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
	 * 调用WebService查询就诊列表
	 * @param json
	 * @return
	 */
	private String call(String json) {
		//XNH地址
		String webserviceUrl = this.getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		//获得命名空间
		String nameSpace = this.getString(R.string.nameSpace);
		//方法名
		String methodName = this.getString(R.string.ws_cli_list);
		// Endpoint and SOAP action share the stored base URL: with base B, the endpoint is B
		// followed by the serverUrl string and the action is B followed by the method name.
		String endPoint = webserviceUrl + this.getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		org.ksoap2.serialization.SoapObject rpc = new org.ksoap2.serialization.SoapObject(nameSpace,
				methodName);// 指定WebService的命名空间和调用的方法名
		rpc.addProperty("json", json);// 设置需调用WebService接口需要传入的参数
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
		org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(
				org.ksoap2.SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(endPoint);
		// 调用WebService
		try {
			// A transport error is only printed; the check below then turns the missing reply into
			// an empty string.
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!(envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject)) {
			return "";
		}
		// 获取返回的数据
		org.ksoap2.serialization.SoapObject bodyIn = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
		// 获取返回的结果
		String result = null;
		try {
			// A reply with no properties throws on index 0 and is also turned into an empty
			// string.
			result = bodyIn.getProperty(0).toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}return result;
	}
}
