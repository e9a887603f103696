/*
 * Collects a feedback text and a contact entry, checks them on the UI thread, then sends them as
 * JSON in a SOAP request on a worker thread and shows the server's reply as a toast. A submit
 * click reads both fields and calls validateForm, which writes submitStatus; only when it is "1"
 * does the click open a progress dialog and start UIHandler. UIHandler builds a RequestObject from
 * the stored family profile plus the two fields, sends it through call(), and posts only the
 * reply's message to uiHandler. uiHandler runs on the main thread, closes the dialog and shows
 * that message.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Feedback extends CommonActivity {
	private TextView mTitleView;
	private EditText view_feedback_content_edit;
	private EditText view_feedback_contact_edit;
	private Button view_submit;
	/**
	 * Result of the latest validateForm run: "1" when the form passed, "2" when a hint toast was
	 * shown. It is rewritten on every submit and read right after.
	 */
	private String submitStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViews();
		setListener();
		ActivityManager.getInstance().addActivity(this);
	}

	private void findViews() {
		// The decor view is used to look up the header's back button, which just finishes this
		// screen.
		View view = getWindow().getDecorView();

		view_feedback_content_edit = (EditText) findViewById(R.id.feedback_content_edit);
		view_feedback_contact_edit = (EditText) findViewById(R.id.feedback_contact_edit);
		view_submit = (Button) findViewById(R.id.adviceSubmit);

		mTitleView = (TextView) findViewById(R.id.header_title_name);
		mTitleView.setText(R.string.title_feedback);
		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setListener() {
		view_submit.setOnClickListener(submitListener);
	}

	/**
	 * Builds one hint line per problem. Empty content gets one hint, content of 1 to 9 characters
	 * gets a different one, and an empty contact adds another. For example, content "abc" with an
	 * empty contact gives two lines in a single toast.
	 */
	private void validateForm(String feedback_content, String feedback_contact) {
		StringBuilder suggest = new StringBuilder();
		Log.d(this.toString(), "feedback_validate");

		if (feedback_content.length() < 1)
			suggest.append(getText(R.string.suggust_feedback_content) + "\n");
		else {
			if (feedback_content.length() < 10) {
				suggest.append(getText(R.string.suggust_feedbackNotLessThanTen)
						+ "\n");
			}
		}

		if (feedback_contact.length() < 1)
			suggest.append(getText(R.string.suggust_feedback_contact) + "\n");

		if (suggest.length() > 0) {
			// subSequence drops the trailing newline of the last hint line.
			Toast.makeText(this, suggest.subSequence(0, suggest.length() - 1),
					Toast.LENGTH_SHORT).show();
			submitStatus = "2";
		} else {
			// 1: 正常(没有提示语)
			submitStatus = "1";
		}
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		public void onClick(View v) {
			String feedback_content = view_feedback_content_edit.getText()
					.toString();
			String feedback_contact = view_feedback_contact_edit.getText()
					.toString();

			// When checkNetworkState returns false, validation is skipped and nothing is sent.
			if (checkNetworkState()) {
				validateForm(feedback_content, feedback_contact);
				if (submitStatus.equals("1")) {
					// The dialog is cancelable and is closed in uiHandler once the reply arrives.
					proDialog = ProgressDialog.show(Feedback.this,
							getString(R.string.connecting),
							getString(R.string.connectAndWait), true, true);
					Thread uiThread = new Thread(new UIHandler());
					uiThread.start();
				}
			}
		}

	};

	/**
	 * Sends one SOAP 1.0 request whose only property, "json", carries the payload. The endpoint is
	 * the stored base URL plus serverUrl, and the SOAP action is the base URL plus the method
	 * name. A transport exception, or a reply body that is not a SoapObject, yields a JsonInfo
	 * with result "0" and the notConnectServer text. Otherwise the first property of the reply is
	 * parsed as JsonInfo.
	 */
	private JsonInfo call(String json) {
		String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);

		String nameSpace = getString(R.string.nameSpace);
		String methodName = getString(R.string.ws_feedback);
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

	/**
	 * Runs off the main thread. It reads the edit fields again instead of reusing the values that
	 * were validated.
	 */
	class UIHandler implements Runnable {
		public void run() {
			FamilyObject vo = getSharedPreferences();
			String feedback_content = view_feedback_content_edit.getText()
					.toString();
			String feedback_contact = view_feedback_contact_edit.getText()
					.toString();

			RequestObject ro = new RequestObject();
			ro.setTel(vo.getTel());
			ro.setPeoplecode(vo.getPeoplecode());
			ro.setFeedbackinfo(feedback_content);
			ro.setContact(feedback_contact);
			ro.setCantoncode(vo.getCantoncode());

			String json = JsonUtil.objectToJson(ro);
			JsonInfo ji = call(json);

			Log.d(this.toString(), "validateUI");

			// Only the message text is forwarded; the result code in ji is not looked at here.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", ji.getMsg());
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			proDialogClose();
			String msg_ = msg.getData().getString("msg_");
			Toast.makeText(Feedback.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};

}
