/*
 * Lets a user unbind the stored phone number in two server round trips. The code button asks the
 * web service to send a verification code to the phone shown, and the unbind button sends that
 * code together with the stored family record. Each button first runs validateForm, which leaves
 * its verdict in the shared checkFlag field ("1" passes, "2" fails), and only then starts a worker
 * thread. Each worker builds a RequestObject, serialises it to JSON, posts it over SOAP through
 * call1 or call2, and hands the server message to a Handler so the toast shows on the main thread.
 * A successful unbind blanks the stored record and opens Login three seconds later.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 解绑手机号定义的Activity类
 * 
 */
public class PhoneUnBinding extends CommonActivity {

	private TextView mTitleView;

	/**
	 * et_phone is filled from the stored record in initView, and both listeners and both workers
	 * read its current text, trimmed.
	 */
	private EditText et_phone;
	private EditText et_verificationCode;

	private Button bt_verificationCode;
	private Button bt_phoneUnBinding;
	private TextView tv_name;

	/** 判断校验信息、网络等信息的结果 */
	private String checkFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_unbinding);

		// Views must be found before initView and setListener touch them, so this order of calls
		// is required.
		findViewsById();
		initView();
		setListener();
		checkNetworkState();

		// 将创建的Activity保存到一个动态数组中
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * findViewsById - 根据id为控件对象赋值
	 * 
	 */
	private void findViewsById() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);

		bt_verificationCode = (Button) findViewById(R.id.bt_verificationCode);
		bt_phoneUnBinding = (Button) findViewById(R.id.bt_phoneUnBinding);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
	}

	/**
	 * initView - 初始化控件
	 * 
	 */
	private void initView() {
		// The no-argument getSharedPreferences returns the stored FamilyObject, so the name and
		// phone fields start with the currently bound identity.
		FamilyObject vo = getSharedPreferences();
		mTitleView.setText(R.string.title_phone_unbinding);
		tv_name.setText(vo.getName());
		et_phone.setText(vo.getTel());
		// Focus goes to the code field because the phone is already filled in.
		et_verificationCode.setFocusable(true);
		et_verificationCode.requestFocus();
	}

	/**
	 * setListener - 为界面中的按钮设置监听
	 * 
	 */
	private void setListener() {

		// The back button lives in the shared title bar, so it is looked up through the decor
		// view; it only finishes this activity.
		ImageButton backBtn = (ImageButton) getWindow().getDecorView()
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_verificationCode.setOnClickListener(verificationCodeLstener);
		bt_phoneUnBinding.setOnClickListener(phoneBindingLstener);
	}

	/**
	 * verificationCodeLstener - 验证码发送的监听
	 * 
	 */
	private View.OnClickListener verificationCodeLstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the phone is checked for this button: verificationCodeFlag is false and the
			// code is passed as an empty string.
			String phoneNumber = et_phone.getText().toString().trim();
			// 对验证信息进行验证
			validateForm(true, false, phoneNumber, "");
			// 调用webservice，发送验证码信息
			if (checkFlag.equals("1") && checkNetworkState()) {
				// The && short-circuits, so the network is checked only after validation set
				// checkFlag to "1"; the SOAP call then runs off the main thread.
				Thread mcThread = new Thread(new vcHandler());
				mcThread.start();
			}
		}
	};

	/**
	 * phoneBindingLstener - 手机号解绑的监听
	 * 
	 */
	private View.OnClickListener phoneBindingLstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phoneNumber = et_phone.getText().toString().trim();
			String verificationCode = et_verificationCode.getText().toString()
					.trim();
			// 对验证信息进行验证
			validateForm(true, true, phoneNumber, verificationCode);

			// 调用webservice，进行解绑手机号验证
			if (checkFlag.equals("1") && checkNetworkState()) {
				// Both fields must be non-empty to get here; pbHandler re-reads both fields and
				// checkFlag on its own thread.
				Thread mcThread = new Thread(new pbHandler());
				mcThread.start();
			}
		}
	};

	/**
	 * validateForm - 对页面输入的验证信息进行验证
	 * 
	 */
	private void validateForm(boolean phoneFlag, boolean verificationCodeFlag,
			String phone, String verificationCode) {
		// Each failing rule appends its message plus a newline, and the final newline is cut
		// before the toast. Example: empty phone and empty code give "A\nB\n", shown as "A\nB".
		// checkFlag is rewritten on every call, so the latest click decides it.
		StringBuilder suggest = new StringBuilder();
		Log.d(toString(), "validate");
		if (phoneFlag) {
			if (phone.length() < 1) {
				suggest.append(getText(R.string.suggust_phoneNotEmpty) + "\n");
			}
		}
		if (verificationCodeFlag) {
			if (verificationCode.length() < 1) {
				suggest.append(getText(R.string.suggust_verificationCodeNotEmpty)
						+ "\n");
			}
		}
		if (suggest.length() > 0) {
			checkFlag = "2";
			Toast.makeText(this, suggest.subSequence(0, suggest.length() - 1),
					Toast.LENGTH_SHORT).show();
		} else {
			checkFlag = "1";
		}
	}

	/**
	 * 与服务器端进行交互(与服务器端进行WebService交互)
	 * 
	 * @param json
	 *            - 由客户端传递的参数，生成json格式的字符串，然后传送到服务端，并执行相对应的方法
	 * @return 返回包含处理结果信息的String字符串
	 */
	private String call1(String json) {
		String webserviceUrl = getSharedPreferences(
				CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_send_sms);
		// The endpoint is the stored base URL plus serverUrl, and the SOAP action is the base URL
		// plus the method name.
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;

		// The request body is one property named "json" holding the serialised RequestObject, sent
		// in a SOAP 1.0 envelope to the SMS-sending method.
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			// Exceptions are only printed, so control falls through to the bodyIn check below.
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault reads as result "0" with the notConnectServer text.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return JsonUtil.objectToJson(new JsonInfo("0", getString(R.string.notConnectServer)));
		}
		// The reply's first property, as a string, is the JSON that vcHandler parses into
		// JsonInfo.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		return result;
	}

	/**
	 * 与服务器端进行交互(与服务器端进行WebService交互)
	 * 
	 * @param json
	 *            - 由客户端传递的参数，生成json格式的字符串，然后传送到服务端，并执行相对应的方法
	 * @return 返回包含处理结果信息的String字符串
	 */
	private String call2(String json) {
		String webserviceUrl = getSharedPreferences(
				CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		// Same exchange as call1, but against the unbind method named by ws_register_unbind.
		String methodName = getString(R.string.ws_register_unbind);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;

		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault reads as result "0" with the notConnectServer text.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return JsonUtil.objectToJson(new JsonInfo("0", getString(R.string.notConnectServer)));
		}
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		return result;
	}

	/**
	 * Worker that requests the code; it reports the server message whatever result code comes
	 * back.
	 */
	class vcHandler implements Runnable {

		@Override
		public void run() {
			// 获得页面输入的手机号码
			String phoneNumber = et_phone.getText().toString().trim();

			RequestObject ro = new RequestObject();
			ro.setTel(phoneNumber);
			String json = JsonUtil.objectToJson(ro);
			// 调用webservice，并返回执行结果
			String result = call1(json);
			// A connection failure arrives here as the JSON built in call1, so ji still carries a
			// message to show.
			JsonInfo ji = (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", ji.getMsg());
			message.setData(bundle);
			// PhoneUnBinding.this.vcHandler names the Handler field, not this nested class of the
			// same name; sendMessage queues the toast for the main thread.
			PhoneUnBinding.this.vcHandler.sendMessage(message);
		}
	}

	/**
	 * Created during activity construction with no Looper argument, so it is bound to the main
	 * thread and can show toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler vcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String msg_ = bundle.getString("msg_");
			Toast.makeText(PhoneUnBinding.this, msg_, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Sends the phone, the code and the stored identity fields to the unbind method. Both branches
	 * report the server message through pbMessageHandler.
	 */
	class pbHandler implements Runnable {

		@Override
		public void run() {
			// 获得页面输入的手机号码，验证码信息
			String phoneNumber = et_phone.getText().toString().trim();
			String verificationCode = et_verificationCode.getText().toString()
					.trim();
			// 获取本地存储信息
			FamilyObject vo = getSharedPreferences();
			// The identity fields come from the stored record, not the form; only the phone and
			// the code are typed by the user.
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			String name = vo.getName();
			String familycode = vo.getFamilycode();
			String idcard = vo.getIdcard();
			String xnhId = vo.getXnhId();

			// 根据校验结果来确定是否进行webservice交互
			if (checkFlag.equals("1")) {
				// checkFlag is read again here; if a later click failed validation meanwhile, it
				// holds "2" and nothing is sent or reported.
				RequestObject ro = new RequestObject();
				ro.setTel(phoneNumber);
				ro.setPeoplecode(peoplecode);
				ro.setName(name);
				ro.setIdcard(idcard);
				ro.setXnhId(xnhId);
				ro.setFamilycode(familycode);
				ro.setCantoncode(cantoncode);
				ro.setVerificationCode(verificationCode);

				String json = JsonUtil.objectToJson(ro);
				String result = call2(json);
				JsonInfo ji = (JsonInfo) JsonUtil.jsonToBean(result,
						JsonInfo.class);
				Log.d(toString(), "validateLogin");
				// 判断执行结果
				if (ji.getResult().equals("1")) {
					// 更新本地存储
					saveSharePreferences("", "", "", "", "", "", "", "");
					// Result "1" means the server unbound the phone; the stored record has just
					// been blanked with eight empty strings before the message is queued.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msg_", ji.getMsg());
					message.setData(bundle);
					pbMessageHandler.sendMessage(message);

					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {

							Intent intent = new Intent();
							Bundle bundle = new Bundle();

							intent.setClass(PhoneUnBinding.this, Login.class);
							intent.putExtras(bundle);
							startActivity(intent);
							proDialogClose();
							// Cancelling ends the Timer's background thread once its single task
							// has run.
							timer.cancel();
						}
					};
					// Runs the task after 3000 ms on the Timer's own thread. The toast message
					// from pbMessageHandler is queued before Login starts.
					timer.schedule(task, 3000);
				} else {
					// Any result other than "1", including the "0" from a failed connection, only
					// shows the message and keeps the stored record.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msg_", ji.getMsg());
					message.setData(bundle);
					pbMessageHandler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Same main-thread toast as vcHandler but with LENGTH_SHORT; both unbind branches report
	 * through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler pbMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String msg_ = bundle.getString("msg_");
			Toast.makeText(PhoneUnBinding.this, msg_, Toast.LENGTH_SHORT)
					.show();
		}
	};

}
