/*
 * Collects registration details, checks them on the main thread, and sends them to the binding web
 * service on a worker thread. validateForm records its verdict in the shared regStatus field ("1"
 * passes, "2" fails), and submit goes ahead only when it passes and the network check succeeds,
 * showing a progress dialog first. RegHandler builds a RequestObject from the form, the county
 * spinner and the device's own phone number, sends it through call, and overwrites regStatus with
 * the server result. regHandler closes the dialog and toasts the message on the main thread; on
 * result "1" a timer opens Login three seconds later.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.ActivityManager;
import com.ld.util.CantonAPI;
import com.ld.util.JsonUtil;
import com.ld.util.SIMCardInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Register extends CommonActivity {

	/**
	 * Menu item ids that onCreateOptionsMenu adds and onMenuItemSelected switches on.
	 */
	private static final int MENU_ABOUT = 1;
	private static final int MENU_EXIT = 0;
	
	private TextView mTitleView;
	
	private EditText view_userName;
	private EditText view_password;
	private Spinner view_city;
	private Spinner	view_county;
	private EditText view_xnhID;	
	private EditText view_passwordConfirm;
	private Button view_submit;
	private Button view_clearAll;

	/** 判断注册校验信息、网络等信息的结果 */
	private String regStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		findViews();
		setListener();
		
		ActivityManager.getInstance().addActivity(this);
	}

	private void findViews() {
		// The decor view is kept so the title bar's back button can be looked up below.
		View view = getWindow().getDecorView();
		view_userName = (EditText) findViewById(R.id.registerUserName);
		view_password = (EditText) findViewById(R.id.registerPassword);
		view_xnhID = (EditText) findViewById(R.id.xnhID);
		view_city = (Spinner) findViewById(R.id.canton_city);
		view_county = (Spinner) findViewById(R.id.canton_county);
		view_passwordConfirm = (EditText) findViewById(R.id.registerPasswordConfirm);
		view_submit = (Button) findViewById(R.id.registerSubmit);
		view_clearAll = (Button) findViewById(R.id.registerClear);
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		
		// City and county spinners list fixed string arrays from resources; RegHandler reads the
		// county's selected text.
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
				R.array.city, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view_city.setAdapter(adapter1);

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
				R.array.county, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view_county.setAdapter(adapter2);
		
		mTitleView.setText(R.string.title_register);
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register.this.finish();
			}
		});
	}

	private void setListener() {
		view_submit.setOnClickListener(submitListener);
		view_clearAll.setOnClickListener(clearListener);
	}

	/**
	 * submitListener - 添加用户注册的监听
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userName = view_userName.getText().toString();
			String password = view_password.getText().toString();
			String passwordConfirm = view_passwordConfirm.getText().toString();
			String xnhID = view_xnhID.getText().toString();

			// 对用户的注册信息进行验证
			validateForm(userName, password, passwordConfirm, xnhID);
			// The && means the network is checked only after validation passes. The dialog is
			// stored in the inherited proDialog so that regHandler and the timer task can close
			// it.
			if(regStatus.equals("1")&&checkNetworkState()){
				proDialog = ProgressDialog.show(Register.this,
						getString(R.string.connecting),
						getString(R.string.connectAndWait), true, true);
				Thread loginThread = new Thread(new RegHandler());
				loginThread.start();
			}
		}
	};

	/**
	 * clearListener - 清除注册页面的监听
	 */
	private View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearForm();
		}
	};
	
	/**
	 * validateForm - 对页面输入的注册信息进行验证
	 * 
	 */
	private void validateForm(String userName, String password,
			String password2, String xnhID) {
		// Example: password "abc" with confirm "abc" gives only the less-than-six message. An
		// empty password with confirm "x" gives both the empty and the not-same messages, because
		// the length rule is in an else-if but the equality check is not. Only the first
		// password's length is compared against six.
		StringBuilder suggest = new StringBuilder();
		Log.d(toString(), "validate");
		if (userName.length() < 1) {
			suggest.append(getText(R.string.suggust_userName) + "\n");
		}
		if (password.length() < 1 || password2.length() < 1) {
			suggest.append(getText(R.string.suggust_passwordNotEmpty) + "\n");
		} else if (password.length() < 6) {
			suggest.append(getText(R.string.suggust_passwordNotLessThanSix)
					+ "\n");
		}
		if (!password.equals(password2)) {
			suggest.append(getText(R.string.suggest_passwordNotSame) + "\n");
		}
		if(xnhID.length()<1){
			suggest.append(getText(R.string.suggust_xnhIDNotEmpty) + "\n");
		}
		// The last newline is cut before the toast; regStatus is set on every call.
		if (suggest.length() > 0) {
			Toast.makeText(this, suggest.subSequence(0, suggest.length() - 1),
					Toast.LENGTH_SHORT).show();
			regStatus = "2";
		} else {
			regStatus = "1";
		}
	}

	/**
	 * 与服务器进行交互(与服务器端进行WebService交互)
	 * 
	 * @param json
	 *            - 由客户端传递的参数，生成json格式的字符串，然后传送到服务端，并执行相对应的方法
	 * @return 返回JsonInfo对象
	 */
	private JsonInfo call(String json) {
		// Unlike the calls in PhoneUnBinding, this returns the parsed JsonInfo directly and
		// returns early when the transport throws.
		String webserviceUrl = getSharedPreferences(
				CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_register_bind);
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
			return new JsonInfo("0", getString(R.string.notConnectServer));
		}
		// A reply that is not a SoapObject, such as a fault, gives the same result "0" with the
		// notConnectServer text.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return new JsonInfo("0", getString(R.string.notConnectServer));
		}
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		// The reply's first property is JSON parsed into JsonInfo; RegHandler treats result "1" as
		// success.
		return (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);
	}

	/**
	 * clearForm - 清除注册页面中输入的所有的信息
	 */
	private void clearForm() {
		// Only the four text fields are cleared; the spinners keep their selection, and focus
		// returns to the user name.
		view_userName.setText("");
		view_password.setText("");
		view_passwordConfirm.setText("");
		view_xnhID.setText("");
		view_userName.requestFocus();
	}
	
	/**
	 * onCreateOptionsMenu - 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.MENU_EXIT);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.MENU_ABOUT);
		return true;
	}

	/**
	 * onMenuItemSelected - menu菜单选择项中动作的监听
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Always returns true, including for ids it does not handle.
		switch (item.getItemId()) {
		case MENU_EXIT:
			finish();
			break;
		case MENU_ABOUT:
			alertAbout();
			break;
		}
		return true;
	}

	/**
	 * alertAbout - 版权信息的提示
	 */
	private void alertAbout() {
		new AlertDialog.Builder(this).setTitle(R.string.MENU_ABOUT)
				.setMessage(R.string.aboutInfo)
				.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {

					}
				}).show();
	}

	class RegHandler implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread and reads the form's current text again, so edits made
			// after submit are what get sent.
			SIMCardInfo siminfo = new SIMCardInfo(getApplicationContext());
			String userName = view_userName.getText().toString();
			String password = view_password.getText().toString();
			String xnhID= view_xnhID.getText().toString();
			String cantoncode = view_county.getSelectedItem().toString();
			// The phone is read from the SIM through SIMCardInfo, not typed by the user.
			String tel = siminfo.getNativePhoneNumber();
			
			RequestObject ro = new RequestObject();
			// The user-name field is sent as the idcard, and CantonAPI turns the county's display
			// text into a code.
			ro.setIdcard(userName);
			ro.setPassword(password);
			ro.setXnhId(xnhID);
			ro.setCantoncode(CantonAPI.getCantoncode(cantoncode));
			ro.setTel(tel);

			String json=JsonUtil.objectToJson(ro);
			JsonInfo ji=call(json);
			Log.d(toString(), "validateReg");
			// regStatus is replaced by the server result; the next submit re-validates before it
			// is read again.
			regStatus = ji.getResult();
			if(regStatus.equals("1")){
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg_", ji.getMsg());
				message.setData(bundle);
				regHandler.sendMessage(message);
				
				// After 3000 ms the Timer thread opens Login and closes the progress dialog;
				// regHandler has already queued the message toast.
				Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					@Override
					public void run() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(Register.this, Login.class);
						
						intent.putExtras(bundle);
						startActivity(intent);
						proDialogClose();
					}
				};
				timer.schedule(task, 3000);
			} else {
				// Any other result, including "0" for a failed connection, only reports the
				// message.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg_", ji.getMsg());
				message.setData(bundle);
				regHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built during activity construction with no Looper argument, so it runs on the main thread;
	 * it closes the progress dialog before showing the toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proDialogClose();
			Bundle bundle = msg.getData();
			String msg_ = bundle.getString("msg_");
			Toast.makeText(Register.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};
}
