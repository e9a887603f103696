/*
 * Lets a signed-in user change the county tied to the account, and offers a route to unbind the
 * phone number. Saved family data fills the name, account and phone fields. The county button
 * opens a picker whose choice comes back through onActivityResult. Submitting shows a progress
 * dialog and runs SubmitHandler on a worker thread. That thread sends a SOAP request through call
 * and hands the reply message to submitHandler on the main thread, where the dialog closes and a
 * toast shows the message.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.ActivityManager;
import com.ld.util.CantonAPI;
import com.ld.util.JsonUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UserInfoModifiy extends CommonActivity {
	
	private Button 		view_submit;			// 修改提交按钮
	private Button		view_county;			// 市县选择按钮
	private TextView 	view_userName;			// 用户姓名
	private TextView 	view_xnhID;				// xnh账号
	private TextView 	view_phone;				// 手机号码
	
	private TextView 	mTitleView;				// 标题名称
	private TextView	rTitleView;				// 标题右侧文本
	
	/**
	 * Passed to startActivityForResult and checked again in onActivityResult, so a result that
	 * comes back under any other request code is ignored.
	 */
	int REQUEST_CODE	= 0;					// 启动活动唯一代码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_modify);
		
		// findViews must run before setListener, because setListener attaches listeners to the
		// buttons that findViews looks up.
		findViews();							// 绑定页面元素
		setListener();							// 设置监听器
		
		/** 把当前activity添加到堆栈管理集合中,以便于全局结束 */
		ActivityManager.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化页面元素
	 */
	private void findViews() {
		FamilyObject vo	= getSharedPreferences();
		String userName = vo.getName();
		String xnhID	= vo.getXnhId();
		String phone	= vo.getTel();
		
		View view 		= getWindow().getDecorView();			// 获取视图
		view_county		= (Button) findViewById(R.id.canton_county);
		view_submit 	= (Button) findViewById(R.id.userInfoModifySubmit);
		mTitleView		= (TextView)findViewById(R.id.header_title_name_both);
		rTitleView		= (TextView) findViewById(R.id.title_txv_right_text);
		view_userName 	= (TextView) findViewById(R.id.login_name);
		view_xnhID 		= (TextView) findViewById(R.id.login_xnhID);
		view_phone 		= (TextView) findViewById(R.id.login_phone);
		view_userName.setText(userName);
		view_xnhID.setText(xnhID.trim());
		view_phone.setText(phone);
		
		// With no saved county name, the button keeps the text from the layout. That text is also
		// what SubmitHandler later passes through CantonAPI as the county.
		if (vo.getCantonname() != null && !vo.getCantonname().equals("")) {
			view_county.setText(vo.getCantonname());
		}
		
		mTitleView.setText(R.string.title_user_info_modify);
		rTitleView.setText(R.string.general_unbinding);
		/** 返回按钮 */
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 解绑电话号码 */
		ImageButton pweBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_right);
		// Opens PhoneUnBinding only when checkNetworkState passes; otherwise the tap does nothing
		// here.
		pweBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNetworkState()) {
					Intent intent = new Intent(UserInfoModifiy.this, PhoneUnBinding.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		view_submit.setOnClickListener(submitListener);
		view_county.setOnClickListener(selectCantonListener);
	}
	
	/**
	 * 修改信息提交监听器
	 */
	private OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkNetworkState()) {
				// The dialog is indeterminate and cancelable and is kept in the inherited
				// proDialog field. submitHandler closes it through proDialogClose once the reply
				// arrives.
				proDialog = ProgressDialog.show(UserInfoModifiy.this, getString(R.string.connecting), getString(R.string.connectAndWait), true, true);
				Thread submitThread = new Thread(new SubmitHandler());
				submitThread.start();
			}
		}
	};
	
	/**
	 * 选择市县监听器
	 */
	private OnClickListener selectCantonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserInfoModifiy.this, CitiesActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	};
	
	/**
	 * 子线程提交方法
	 */
	class SubmitHandler implements Runnable {
		public void run() {
			FamilyObject vo	= getSharedPreferences();
			String phone	= vo.getTel();
			String peoplecode	= vo.getPeoplecode();
			// The county is read from the button's current text, so a choice made in the picker is
			// sent even though it is not yet saved. CantonAPI.getCantoncode turns that text into
			// the code placed in the request.
			String cantoncode	= view_county.getText().toString();
			
			RequestObject ro = new RequestObject();
			ro.setTel(phone);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(CantonAPI.getCantoncode(cantoncode));

			String json = JsonUtil.objectToJson(ro);					// 把对象转换为Json字符串
			JsonInfo ji = call(json);									// 调用WebSerive获得返回值

			// Only a result of "1" stores the new county code locally. Any other result, including
			// the "0" that call returns when the server cannot be reached, leaves preferences
			// unchanged, yet the message is still shown.
			if (ji.getResult().equals("1")) {
				saveSharePreferences("n", "n", "n", "n", "n", "n", ro.getCantoncode(), "n");		// 将市县id保存到SharePreferences里面
			}
			
			/** 将返回信息发送给UI线程 */
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", ji.getMsg());
			message.setData(bundle);
			// The Bundle carries only the reply text under the "msg_" key, which the handler reads
			// back.
			submitHandler.sendMessage(message);
		}
	}
	
	/**
	 * 显示提交结果
	 */
	@SuppressLint("HandlerLeak")
	Handler submitHandler = new Handler(){
		/**
		 * 获取数据显示出来
		 */
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with the no-argument constructor while the activity is created
			// on the main thread, so this runs on the main thread and may close the dialog and
			// show a Toast.
			proDialogClose();
			String msg_ 			= msg.getData().getString("msg_");
			Toast.makeText(UserInfoModifiy.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 调用webService
	 * @param json
	 * @return JsonInfo
	 */
	private JsonInfo call(String json) {
		// The base URL comes from preferences. The endpoint appends the serverUrl resource to it,
		// while the SOAP action appends the method name; for example, base B and method M give the
		// action "BM".
		String webserviceUrl	= getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace		= getString(R.string.nameSpace);
		String methodName		= getString(R.string.ws_userInfo_modify);
		String endPoint			= webserviceUrl + getString(R.string.serverUrl);
		String soapAction		= webserviceUrl + methodName;

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		// The whole request travels as one string parameter named "json".
		rpc.addProperty("json", json);
		
		// 定义soap版本和请求时webService的编码方式
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		try {
			transport.call(soapAction, envelope);	// 调用WebSerive
		} catch (Exception e) {
			e.printStackTrace();
			// Any transport failure becomes result "0" with a cannot-connect message, so
			// SubmitHandler skips the save and shows that message.
			return new JsonInfo("0", getString(R.string.notConnectServer));
		}
		// A fault in place of the reply body is reported the same way.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return new JsonInfo("0", getString(R.string.notConnectServer));
		}

		// The first child of the response body is taken as the JSON reply and mapped onto
		// JsonInfo.
		String result = ( (SoapObject) envelope.bodyIn).getProperty(0).toString();	// 获得webService返回信息
		JsonInfo ji = (JsonInfo)JsonUtil.jsonToBean(result, JsonInfo.class);
		return ji;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled picker, or a result with no extras, leaves the button text as it was.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				view_county.setText(extras.getString("intent_county"));
			}
		}
	}
}
