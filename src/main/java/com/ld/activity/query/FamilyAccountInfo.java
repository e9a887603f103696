/*
 * Fetches the signed-in household's account figures (total, cost, balance, history balance) and
 * writes them into four text views. onCreate binds the views, then initData starts a worker thread
 * running UIHandler when the network check passes, then setListener wires the back button.
 * UIHandler sends tel, peoplecode, cantoncode and xnhId from stored login data through a SOAP call
 * and posts the reply under msg_ to uiHandler, which maps it to a FamilyAccountObject on the main
 * thread.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyAccountObject;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.JsonUtil;

public class FamilyAccountInfo extends CommonActivity{
	private TextView tv_family_account_totalFee;
	private TextView tv_family_account_cost;
	private TextView tv_family_account_balance;
	private TextView tv_family_account_historyBalance;
	private TextView mTitleView;
	/**
	 * 主界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_account);
		// initViews must come first: initData sets mTitleView, and uiHandler writes into the text
		// views it finds.
		initViews();
		initData();
		setListener();
	}
	/**
	 * 绑定控件
	 */
	private void initViews() {
		tv_family_account_totalFee=(TextView)findViewById(R.id.tv_family_account_totalFee);
		tv_family_account_cost=(TextView)findViewById(R.id.tv_family_account_cost);
		tv_family_account_balance=(TextView)findViewById(R.id.tv_family_account_balance);
		tv_family_account_historyBalance=(TextView)findViewById(R.id.tv_family_account_historyBalance);
		mTitleView = (TextView)findViewById(R.id.header_title_name);
	}
	
	/**
	 * 加载数据
	 */
	private void initData() {
		mTitleView.setText(R.string.title_xnh_account);
		//检测网络状态
		if(checkNetworkState()){
			proDialog = ProgressDialog.show(FamilyAccountInfo.this,getString(R.string.connecting)
					, getString(R.string.connectAndWait),true,true);  
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
	}

	/**  返回上一页
	 */
	private void setListener() {
		ImageButton backBtn = (ImageButton)getWindow().getDecorView().findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	/**
	 * 消息返回接收
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			String result = bd.getString("msg_");
			System.out.println("=========result====="+result);
			//json转bean
			FamilyAccountObject fao = (FamilyAccountObject)JsonUtil.jsonToBean(result,FamilyAccountObject.class);
			// Only a null result field counts as data; otherwise the four views are left untouched
			// and the no-data toast shows instead.
			if(fao.getResult()==null){
				tv_family_account_totalFee.setText(fao.getFamilyaccount());
				tv_family_account_cost.setText(fao.getPay());
				tv_family_account_balance.setText(fao.getBalance());
				tv_family_account_historyBalance.setText(fao.getHistoryBalance());
			}else{
				Toast.makeText(FamilyAccountInfo.this, getString(R.string.noQueryData),
						Toast.LENGTH_LONG).show();
			}
			proDialogClose();
		};
	};
	/**
	 * 查询户账户信息
	 * @param json
	 * @return
	 */
	private String call(String json) {
		
		String webserviceUrl = this.getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = this.getString(R.string.nameSpace);
		String methodName = this.getString(R.string.ws_family_account_query);
		
		// The endpoint appends the serverUrl string to the stored base URL, and the SOAP action
		// appends the method name to that same base.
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
			// A transport error is only printed; the reply check below then replaces the missing
			// body with a JSON object, so uiHandler gets that object rather than an empty string.
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed call or a fault gives a reply with result set, which shows as no data.
		if (!(envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject)) {
			return JsonUtil.objectToJson(new JsonInfo("0", getString(R.string.notConnectServer)));
		}
		// 获取返回的数据
		org.ksoap2.serialization.SoapObject bodyIn = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
		// 获取返回的结果
		String result = bodyIn.getProperty(0).toString();
		return result;
	}
	
	class UIHandler implements Runnable{  
		/**
		 * Runs on the worker thread; unlike CliQuery, every request value, including peoplecode
		 * and xnhId, comes from the stored login data rather than the intent.
		 */
		public void run() {
			FamilyObject vo = getSharedPreferences();
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();//目前放入的是登录者的
			String cantoncode = vo.getCantoncode();
			String xnhId = vo.getXnhId();
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setXnhId(xnhId);
			String json = JsonUtil.objectToJson(ro);
			//得到方法返回的数据
			String result = call(json);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			// Posting hands the reply to the main thread, where uiHandler may touch the views.
			uiHandler.sendMessage(message);
		}
	}
}
