/*
 * A login screen where the user types an account number and picks a county from CitiesActivity,
 * whose choice comes back in onActivityResult. Submit validates both fields and then, when online,
 * starts LoginHandler on a worker thread. LoginHandler maps the county name to a canton code and
 * fetches that canton's webservice base URL from an XML list. It stores that URL, since call()
 * reads it from preferences, and then sends the SOAP login check. Result "0" is shown as a toast
 * via loginHandler, "4" stores the returned profile and opens Navigation, and any other value
 * opens FamilyList. The back key sends the task to the background instead of closing.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.ActivityManager;
import com.ld.util.CantonAPI;
import com.ld.util.JsonUtil;
import com.ld.util.ParseXMLDoc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("HandlerLeak")
public class Login extends CommonActivity {
	private static final int MENU_EXIT = 0;
	private static final int MENU_ABOUT = 1;

	private EditText view_userName;
	private Button view_county;
	/**
	 * Same scheme as in the feedback screen: "1" when validation passed, "2" when hints were
	 * shown.
	 */
	private String regStatus;
	private Button view_loginSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewsById();
		initView();
		setListener();
		ActivityManager.getInstance().addActivity(this);
	}

	/**
	 * Tags the CitiesActivity request so onActivityResult can match its result.
	 */
	int REQUEST_CODE = 0;

	private void findViewsById() {
		view_userName = (EditText) findViewById(R.id.loginUserNameEdit);

		view_county = (Button) findViewById(R.id.canton_county);

		view_loginSubmit = (Button) findViewById(R.id.loginSubmit);

	}

	/**
	 * Prefills the form from the stored profile. The county button shows the stored canton name
	 * only when a stored canton code exists.
	 */
	private void initView() {
		FamilyObject vo = getSharedPreferences();
		if (vo.getTel() != null && !vo.getTel().equals("")) {
			view_userName.setText(vo.getTel());
		}
		if (vo.getCantoncode() != null && !vo.getCantoncode().equals("")) {
			view_county.setText(getSharedPreferences(SHARE_XNH_CANTONNAME));
		}
	}

	private void validateForm(String userName, String cantonName) {
		StringBuilder suggest = new StringBuilder();
		Log.d(this.toString(), "validate");

		if (userName.length() < 1)
			suggest.append(getText(R.string.suggust_userName) + "\n");

		// The button's label is compared with its placeholder text, so a county that was never
		// picked counts as empty.
		if (cantonName.length() < 1 || cantonName.equals("请选择城市"))
			suggest.append(getText(R.string.suggust_selectCounty) + "\n");

		if (suggest.length() > 0) {
			Toast.makeText(this, suggest.subSequence(0, suggest.length() - 1),
					Toast.LENGTH_SHORT).show();
			regStatus = "2";
		} else {
			// 1: 正常(没有提示语)
			regStatus = "1";
		}
	}

	/**
	 * Same SOAP exchange as in the feedback screen but with the ws_login_check method. Network
	 * failures come back as result "0" with the notConnectServer text.
	 */
	private JsonInfo call(String json) {
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_login_check);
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
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return new JsonInfo("0", getString(R.string.notConnectServer));
		}
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();

		return (JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class);
	}

	private void setListener() {
		view_loginSubmit.setOnClickListener(submitListener);
		view_county.setOnClickListener(selectCantonListener);
	}

	private View.OnClickListener selectCantonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Login.this, CitiesActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	};

	private View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			String userName = view_userName.getText().toString();
			String cantonName = view_county.getText().toString();

			validateForm(userName, cantonName);
			// Validation runs before the network check here, so hints appear even when offline.
			if (regStatus.equals("1")) {
				if (checkNetworkState()) {
					proDialog = ProgressDialog.show(Login.this,
							getString(R.string.connecting),
							getString(R.string.connectAndWait), true, true);
					Thread loginThread = new Thread(new LoginHandler());
					loginThread.start();
				}
			}
		}

	};

	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			proDialogClose();
			String msg_ = msg.getData().getString("msg_");
			Toast.makeText(Login.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};

	class LoginHandler implements Runnable {
		@SuppressWarnings("rawtypes")
		public void run() {
			String userName = view_userName.getText().toString();
			// The button's label holds the county name; CantonAPI turns it into the code sent to
			// the server.
			String cantoncode = view_county.getText().toString();

			RequestObject ro = new RequestObject();
			ro.setUid(userName);
			ro.setCantoncode(CantonAPI.getCantoncode(cantoncode));

			// The URL must be stored before call(), which builds its endpoint from it. If the
			// lookup throws, the previously stored URL is kept.
			try {
				saveSharePreferences(SHARE_XNH_WEBSERICE_URL,
						getWebserviceUrl(ro.getCantoncode()));
				System.out.println("=-============url=========="
						+ getWebserviceUrl(ro.getCantoncode()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String json = JsonUtil.objectToJson(ro);
			JsonInfo ji = call(json);

			Log.d(this.toString(), "validateLogin");

			String loginStatus = ji.getResult();
			// The county name is saved whatever the login result is, so initView shows it next
			// time.
			saveSharePreferences(SHARE_XNH_CANTONNAME, cantoncode);
			if (loginStatus.equals("0")) { // 异常情况
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg_", ji.getMsg());
				message.setData(bundle);
				loginHandler.sendMessage(message);
			} else if (loginStatus.equals("4")) { // 只有一个家庭成员的情况
				// Saves the returned profile under the entered uid. Index later reads the stored
				// tel to skip this screen.
				saveSharePreferences(ro.getUid(), ji.getPeoplecode(),
						ji.getIdcard(), ji.getXnhId(), "n", ji.getName(),
						ji.getCantoncode(), "n");
				Intent intent = new Intent(Login.this, Navigation.class);
				startActivity(intent);
				// The progress dialog is closed only after the next screen has been started.
				proDialogClose();
			} else {// 多个家庭成员列表或添加家庭成员的情况
				Intent intent = new Intent();
				intent.setClass(Login.this, FamilyList.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", ro.getUid());
				bundle.putString("cantoncode", ro.getCantoncode());
				bundle.putString("loginStatus", loginStatus);
				intent.putExtras(bundle);
				startActivity(intent);
				proDialogClose();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_EXIT, 0, getText(R.string.MENU_EXIT));
		menu.add(0, MENU_ABOUT, 0, getText(R.string.MENU_ABOUT));
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {
		// Exit finishes only this activity.
		case MENU_EXIT:
			finish();
			break;
		case MENU_ABOUT:
			alertAbout();
			break;
		}
		return true;
	}

	private void alertAbout() {
		// The OK button has an empty handler, so it only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.MENU_ABOUT)
				.setMessage(R.string.aboutInfo)
				.setPositiveButton(R.string.ok_label,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}
						}).show();
	}

	// 获取websercieurl
	private String getWebserviceUrl(String cantoncode) throws Exception {
		getAssets();
		HttpURLConnection conn = null;
		try {
			String url = getString(R.string.webserviceUrl);
			URL myUrl = new URL(url);
			conn = (HttpURLConnection) myUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Without the list the stored address stays as it is.
			if (conn.getResponseCode() != 200)
				return getSharedPreferences(SHARE_XNH_WEBSERICE_URL);

			conn.connect();
			InputStream is = conn.getInputStream();
			String str = this.read(is);

			return ParseXMLDoc.xmlElements(str, cantoncode);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}

		return getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
	}

	// 定义一个方法,对指定的流对象进行读取into内存区,然后转成字符串返回
	private String read(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int len = is.read(buffer);
			if (len == -1) {
				break;
			}
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		return new String(data, "utf-8");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back is consumed and moves the task to the background instead of finishing; other keys
		// get the default handling.
		case KeyEvent.KEYCODE_BACK: // 按回退键不关闭，后台运行
			this.moveTaskToBack(true);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK reply to REQUEST_CODE updates the county label, using the
		// "intent_county" extra.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				view_county.setText(extras.getString("intent_county"));
			}
		}
	}

}
