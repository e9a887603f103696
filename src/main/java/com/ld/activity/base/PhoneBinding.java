/*
 * Lets the user request an SMS verification code and then bind a new phone number, sending each
 * request as JSON inside a SOAP call on a worker thread. Each button first runs validateForm,
 * which sets the shared checkFlag that both the listener and pbHandler read. Worker results come
 * back as Messages carrying a "msg_" string to one of two Handlers, which show it as a toast.
 * After a successful bind, the new number is saved to preferences and Navigation opens three
 * seconds later.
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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @description 手机修改验证
 *
 */
public class PhoneBinding extends CommonActivity {
	private EditText et_phone;
	private EditText et_verificationCode;
	private Button bt_verificationCode;
	private Button bt_phoneBinding;
	/**
	 * Result of the latest validateForm: "1" when every checked field is filled, "2" otherwise;
	 * null until the first validation.
	 */
	private String checkFlag;
	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_binding);
		findViewsById();
		initView();
		setListener();
		checkNetworkState();
		ActivityManager.getInstance().addActivity(this);
	}

	private void findViewsById() {
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_verificationCode = (EditText) this.findViewById(R.id.et_verificationCode);
		bt_verificationCode = (Button) this.findViewById(R.id.bt_verificationCode);
		bt_phoneBinding = (Button) this.findViewById(R.id.bt_phoneBinding);
		mTitleView = (TextView) this.findViewById(R.id.header_title_name);
	}

	private void initView() {
		mTitleView.setText(R.string.title_phone_binding);
	}

	private void setListener() {
		ImageButton backBtn = (ImageButton) this.getWindow().getDecorView().findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_verificationCode.setOnClickListener(verificationCodeLstener);
		bt_phoneBinding.setOnClickListener(phoneBindingLstener);
	}

	private View.OnClickListener verificationCodeLstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phoneNumber = et_phone.getText().toString().trim();
			// Only the phone field is checked here, so an empty code field does not block the SMS
			// request.
			validateForm(true, false, phoneNumber, "");
			if (checkFlag.equals("1")) {
				if (checkNetworkState()) {
					Thread mcThread = new Thread(new vcHandler());
					mcThread.start();
				}
			}
		}
	};

	private View.OnClickListener phoneBindingLstener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phoneNumber = et_phone.getText().toString().trim();
			String verificationCode = et_verificationCode.getText().toString().trim();
			validateForm(true, true, phoneNumber, verificationCode);
			// Both fields must be filled before the bind thread starts; pbHandler checks checkFlag
			// again when it runs.
			if (checkFlag.equals("1")) {
				if (checkNetworkState()) {
					Thread mcThread = new Thread(new pbHandler());
					mcThread.start();
				}
			}
		}
	};

	/**
	 * Each flag turns on the empty check for one field. Every failure appends its message plus a
	 * newline, and the last newline is cut off before the toast. For example, with both flags on
	 * and both fields empty, the toast shows two lines and checkFlag becomes "2".
	 */
	private void validateForm(boolean ptFlag, boolean vcFlag, String phoneNumber, String verificationCode) {
		StringBuilder suggest = new StringBuilder();
		Log.d(this.toString(), "validate");
		if (ptFlag) {
			if (phoneNumber.length() < 1) {
				suggest.append(getText(R.string.suggust_phoneNotEmpty) + "\n");
			}
		}
		if (vcFlag) {
			if (verificationCode.length() < 1) {
				suggest.append(getText(R.string.suggust_verificationCodeNotEmpty) + "\n");
			}
		}
		if (suggest.length() > 0) {
			checkFlag = "2";
			Toast.makeText(PhoneBinding.this, suggest.subSequence(0, suggest.length() - 1), Toast.LENGTH_SHORT).show();
		} else {
			checkFlag = "1";
		}
	}

	/**
	 * Calls the SMS web method. The endpoint is the stored web-service URL followed by the
	 * serverUrl string, and the SOAP action is that URL followed by the method name. The JSON text
	 * goes in a single "json" property of a SOAP 1.0 envelope, and on success the first property
	 * of the response body is returned as the JSON reply.
	 */
	private String sendSmsRequest(String json) {
		String result = "";
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_send_sms);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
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
		result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		return result;
	}

	/**
	 * Same SOAP call as sendSmsRequest, aimed at the register-bind method instead.
	 */
	private String registerBindRequest(String json) {
		String result = "";
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_register_bind);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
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
		result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
		return result;
	}

	class pbHandler implements Runnable {

		/**
		 * Builds the bind request from the phone number and code on screen plus identity fields of
		 * the stored FamilyObject. Nothing is sent when the stored phone number is null or
		 * checkFlag is no longer "1".
		 */
		public void run() {

			String phoneNumber = et_phone.getText().toString().trim();
			String verificationCode = et_verificationCode.getText().toString().trim();
			FamilyObject vo = getSharedPreferences();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			String name = vo.getName();
			String familycode = vo.getFamilycode();
			String idcard = vo.getIdcard();
			String xnhId = vo.getXnhId();
			System.out.println("----------------1---1------------"+xnhId);
			System.out.println("----------------1---1------------"+name);
			System.out.println("----------------1---1------------"+cantoncode);
			System.out.println("----------------1---1------------"+peoplecode);
			System.out.println("----------------1---1------------"+vo.getTel());

			if (vo.getTel() != null && checkFlag.equals("1")) {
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
				String result = registerBindRequest(json);
				// The reply is parsed into JsonInfo; this includes the "0" reply built on a failed
				// call. Result "1" means the bind succeeded.
				JsonInfo ji = (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);
				Log.d(this.toString(), "validateLogin");
				if (ji.getResult().equals("1")) {
					// The new number is stored, with "n" in the remaining fields, before the
					// switch to Navigation is scheduled.
					saveSharePreferences(phoneNumber, "n", "n", "n", "n", "n", "n", "n");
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
							intent.setClass(PhoneBinding.this, Navigation.class);
							intent.putExtras(bundle);
							startActivity(intent);
							proDialogClose();
							timer.cancel();
						}
					};
					// The server message is shown at once, while the switch to Navigation waits
					// 3000 ms on the Timer thread. The task cancels its own Timer, so that thread
					// ends after one run.
					timer.schedule(task, 3000);
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msg_", ji.getMsg());
					message.setData(bundle);
					pbMessageHandler.sendMessage(message);
				}
			}
		}
	}

	class vcHandler implements Runnable {

		/**
		 * Sends only the phone number to the SMS method and forwards the server message, whether
		 * the request succeeded or not, to the vcHandler Handler.
		 */
		public void run() {
			String phoneNumber = et_phone.getText().toString().trim();
			RequestObject ro = new RequestObject();
			ro.setTel(phoneNumber);
			String json = JsonUtil.objectToJson(ro);
			String result = sendSmsRequest(json);
			JsonInfo ji = (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", ji.getMsg());
			message.setData(bundle);
			// Here vcHandler names the Handler field, not this class: when a simple name is used
			// as an expression, a variable in scope takes precedence over a type name.
			vcHandler.sendMessage(message);
		}
	}

	/**
	 * Made with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to that thread's looper. Results posted from worker threads are shown there as a long
	 * toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler vcHandler = new Handler() {
		public void handleMessage(Message msg) {
			String msgText = msg.getData().getString("msg_");
			Toast.makeText(PhoneBinding.this, msgText, Toast.LENGTH_LONG).show();
		}
	};

	@SuppressLint("HandlerLeak")
	Handler pbMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			String msgText = msg.getData().getString("msg_");
			Toast.makeText(PhoneBinding.this, msgText, Toast.LENGTH_SHORT).show();
		}
	};
}
