/*
 * Shows the summary of the one record named by the "hosId" extra, and opens HosDetailQuery for
 * that same id from the title's right button. onCreate finds the views, sets the titles, starts
 * the worker thread after a network check and then wires the two buttons. The worker sends a JSON
 * request through a SOAP call and posts the reply to uiHandler. The handler parses the reply into
 * a HosObject, fills six text views when its result field is null or else toasts no data, then
 * closes the progress dialog.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.HosObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.JsonUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HosInfo extends CommonActivity {
	private TextView mTitleView;// 标题
	private TextView rTitleView;// 标题右侧文字信息
	private TextView tv_hos_inDate, tv_hos_hosName, tv_hos_totalFee,
			tv_hos_compFee, tv_hos_selfFee, tv_hos_bfbz;
	/**
	 * Written by the worker thread in UIHandler.run from the "hosId" extra.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_info);
		initViews();
		// initData sets text on the title views, so initViews must run first. The reply reaches
		// uiHandler only after onCreate returns, so the six text views are always found before it
		// writes to them.
		initData();
		setListener();
	}

	private void initViews() {
		tv_hos_inDate = (TextView) super.findViewById(R.id.tv_hos_inDate);
		tv_hos_hosName = (TextView) super.findViewById(R.id.tv_hos_hosName);
		tv_hos_totalFee = (TextView) super.findViewById(R.id.tv_hos_totalFee);
		tv_hos_compFee = (TextView) super.findViewById(R.id.tv_hos_compFee);
		tv_hos_selfFee = (TextView) super.findViewById(R.id.tv_hos_selfFee);
		tv_hos_bfbz = (TextView) super.findViewById(R.id.tv_hos_bfbz);
		mTitleView = (TextView) super
				.findViewById(R.id.header_title_name_both);
		rTitleView = (TextView) super.findViewById(R.id.title_txv_right_text);
	}

	private void initData() {
		mTitleView.setText(R.string.title_xnh_hos_info);
		rTitleView.setText(R.string.general_detail);

		// With no network, no dialog opens and no request is made, so the fields keep the text the
		// layout gives them.
		if (this.checkNetworkState()) {
			// 开启线程
			proDialog = ProgressDialog.show(HosInfo.this,
					getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}

	}

	private void setListener() {
		View v = this.getWindow().getDecorView();
		// backBtn点击事件
		ImageButton backBtn = (ImageButton) v
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HosInfo.this.finish();
			}
		});
		// detailBtn点击事件
		ImageButton detailBtn = (ImageButton) v
				.findViewById(R.id.title_imgbtn_right);
		detailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HosInfo.this, HosDetailQuery.class);
				// Passes on the same "hosId" this screen received, so the detail screen queries
				// the same record.
				intent.putExtra("hosId", getIntent().getStringExtra("hosId"));
				HosInfo.this.startActivity(intent);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			// The reply is parsed straight into a HosObject; a reply whose result field is set
			// takes the no-data branch.
			HosObject ho = (HosObject) JsonUtil.jsonToBean(result, HosObject.class);
			if (ho.getResult() == null) {
				tv_hos_inDate.setText(ho.getIndate());
				tv_hos_hosName.setText(ho.getHosname());
				tv_hos_totalFee.setText(ho.getAllfee());
				tv_hos_compFee.setText(ho.getFactfee());
				tv_hos_selfFee.setText(ho.getSelffee());
				tv_hos_bfbz.setText(ho.getBfbz());
			} else {
				Toast.makeText(HosInfo.this,
						HosInfo.this.getString(R.string.noQueryData),
						Toast.LENGTH_SHORT).show();
			}
			// The dialog closes on both branches.
			HosInfo.this.proDialogClose();
		}
	};

	/**
	 * Runs on the worker thread.
	 */
	class UIHandler implements Runnable {

		@Override
		public void run() {
			// Runs on the worker thread; it builds the same request as HosDetailQuery, with the
			// "hosId" extra as uid.
			Intent receiveIntent = HosInfo.this.getIntent();
			uid = receiveIntent.getStringExtra("hosId");
			FamilyObject vo = HosInfo.this.getSharedPreferences();
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();
			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			ro.setUid(uid);
			String json = JsonUtil.objectToJson(ro);
			String result = HosInfo.this.call(json);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			HosInfo.this.uiHandler.sendMessage(message);
		}
	}

	// 进行调用WebService前的准备工作
	private String call(final String json) {
		// This call blocks on the network and is called only from the worker thread.
		String webserviceUrl = HosInfo.this
				.getSharedPreferences(CommonActivity.SHARE_XNH_WEBSERICE_URL);
		String nameSpace = getString(R.string.nameSpace);
		// Only the method name differs from the calls in HosQuery and HosDetailQuery; the endpoint
		// and action are built the same way.
		String methodName = getString(R.string.ws_hos_query);
		String endPoint = webserviceUrl + getString(R.string.serverUrl);
		String soapAction = webserviceUrl + methodName;
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// 把Json的值传过去供WebService取得
		rpc.addProperty("json", json);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);

		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);

		// 调用
		try {
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed call or a fault gives a reply with result set, which shows as no data.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			// Unlike HosQuery and HosDetailQuery, which return "", this returns a JSON object. Its
			// notConnectServer text is never shown, since handleMessage shows only the no-data
			// toast.
			return JsonUtil.objectToJson(new JsonInfo("0", getString(R.string.notConnectServer)));
		}

		// The first property of the reply body holds the JSON text.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0)
				.toString();
		return result;
	}

}
