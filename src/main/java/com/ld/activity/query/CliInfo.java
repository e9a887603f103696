/*
 * Shows the summary of one clinic visit, picked by the "cliId" intent extra: date, hospital, total
 * fee, insured fee, self-paid fee and family-account balance. initData starts UIHandler on a
 * worker thread, which builds a request from saved family data, calls the SOAP service through
 * call and posts the JSON reply to uiHandler on the main thread. uiHandler maps the reply onto
 * CliObject and either fills the six fields or shows a no-data toast. The right header button
 * opens CliDetailQuery with the same visit id.
 */
package com.ld.activity.query;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.CliObject;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;
import com.ld.util.JsonUtil;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CliInfo extends CommonActivity{
	
	/**
	 * Written by UIHandler on the worker thread from the "cliId" extra; nothing else in this class
	 * reads it.
	 */
	private String 		uid;
	
	private TextView 	mTitleView;				// 标题名称
	private TextView	rTitleView;				// 标题栏明细
	private TextView 	tv_cli_hosDate;			// 日期
	private TextView 	tv_cli_hosName;			// 名称
	private TextView 	tv_cli_totalFee;		// 总费用
	private TextView 	tv_cli_compFee;			// 保险金额
	private TextView 	tv_cli_selfFee;			// 自费金额
	private TextView	tv_cli_familyAccount;	// 家庭账户余额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cli_info);
		
		// Views must be bound before initData, which sets the header texts and starts the request
		// whose reply fills those views.
		initViews();		// 初始化页面元素
		initData();			// 初始化数据
		setListener();		// 设置监听器
	}
	
	private void initViews() {
		tv_cli_hosDate 		= (TextView) findViewById(R.id.tv_cli_hosDate);
		tv_cli_hosName 		= (TextView) findViewById(R.id.tv_cli_hosName);
		tv_cli_totalFee 	= (TextView) findViewById(R.id.tv_cli_totalFee);
		tv_cli_compFee 		= (TextView) findViewById(R.id.tv_cli_compFee);
		tv_cli_selfFee 		= (TextView) findViewById(R.id.tv_cli_selfFee);
		tv_cli_familyAccount	= (TextView) findViewById(R.id.tv_cli_familyAccount);
		mTitleView			= (TextView)findViewById(R.id.header_title_name_both);
		rTitleView			= (TextView)findViewById(R.id.title_txv_right_text);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mTitleView.setText(R.string.title_xnh_cli_info);
		rTitleView.setText(R.string.general_detail);
		
		if (this.checkNetworkState()) {
			// The dialog is indeterminate and cancelable. uiHandler closes it through
			// proDialogClose whether or not data was found.
			proDialog = ProgressDialog.show(CliInfo.this, getString(R.string.connecting), getString(R.string.connectAndWait), true, true);
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		/** 设置监听器 */
		View view 		= getWindow().getDecorView();										// 获取视图
		
		/** 返回按钮 */
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		// 关闭页面
			}
		});
		
		/** 就诊详细 */
		ImageButton detailBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_right);
		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CliInfo.this, CliDetailQuery.class);
				// Forwards the visit id unchanged, so the detail screen queries the same visit.
				intent.putExtra("cliId", getIntent().getStringExtra("cliId"));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 子线程
	 */
	class UIHandler implements Runnable {
		@Override
		public void run() {
			Intent receiveIntent	= getIntent();
			uid						= receiveIntent.getStringExtra("cliId");
			FamilyObject vo			= getSharedPreferences();
			String tel				= vo.getTel();
			String peoplecode		= vo.getPeoplecode();
			String cantoncode		= vo.getCantoncode();
			
			RequestObject ro 		= new RequestObject();
			ro.setUid(uid);
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);
			
			String json = JsonUtil.objectToJson(ro);					// 把对象转换为Json字符串
			String result = call(json);
			Message message = new Message();
			Bundle bundle	= new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			CliObject co = (CliObject)JsonUtil.jsonToBean(result, CliObject.class);
			
			// A reply whose result field is null is read as the visit record. Any result value,
			// such as the "0" that call builds when the server is unreachable, means no data.
			if (co.getResult() == null) {
				tv_cli_hosDate.setText(co.getClidate());
				tv_cli_hosName.setText(co.getHosname());
				tv_cli_totalFee.setText(co.getAllfee());
				tv_cli_compFee.setText(co.getFactfee());
				tv_cli_selfFee.setText(co.getSelffee());
				tv_cli_familyAccount.setText(co.getFamilyaccount());
			} else {
				Toast.makeText(CliInfo.this, getString(R.string.noQueryData), Toast.LENGTH_SHORT).show();			
			}
			
			proDialogClose();
		}
	};
	
	/**
	 * 获取就医人详细信息
	 * @param json
	 * @return
	 */
	private String call(String json) {
		String webserviceUrl	= getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
		String nameSpace		= getString(R.string.nameSpace);
		// Built the same way as CliDetailQuery.call, except that the method name comes from the
		// ws_cli_query resource.
		String methodName		= getString(R.string.ws_cli_query);
		String endPoint			= webserviceUrl + getString(R.string.serverUrl);
		String soapAction		= webserviceUrl + methodName;
		
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		rpc.addProperty("json", json);
		
		// 定义soap版本和请求时webService的编码方式
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(endPoint);
		
		try {
			// Exceptions are only logged; the body check below then decides what is returned.
			transport.call(soapAction, envelope);	// 调用WebSerive
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed call or a fault gives a reply with result set, which shows as no data.
		if (!(envelope.bodyIn instanceof SoapObject)) {
			return JsonUtil.objectToJson(new JsonInfo("0", getString(R.string.notConnectServer)));
		}
		// The first child of the response body is the JSON text describing one visit.
		String result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();	// JSON返回数据
		System.out.println("============="+result);
		return result;
	}
	
}
