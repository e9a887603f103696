/*
 * Shows the list of public notices and opens NewsPublicWebView for a tapped notice. initViews
 * starts a UIHandler thread that sends stored personal data as JSON through call to a SOAP
 * service, then posts the reply string to uiHandler. uiHandler turns each JSON object into a
 * NewsObject and appends it to noList, which the adapter and the click listener share. It then
 * attaches the adapter and closes the dialog.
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
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.NewsObject;
import com.ld.activity.vo.RequestObject;
import com.ld.adapter.NewsPublicAdapter;
import com.ld.util.ActivityManager;
import com.ld.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 新农合-与公共卫生-公告.
 *
 */
public class NewsPublic extends CommonActivity{
	
	// 标题名称
	private TextView mTitleView;

	// 数据集合
	private ListView mListView;
	private NewsPublicAdapter adapter;
	/**
	 * Shared by the adapter and the click listener, so a tapped list position is also an index
	 * into this list.
	 */
	private List<NewsObject> noList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_public);
		
		initViews();
		
		ActivityManager.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化页面.
	 */
	private void initViews() {
		
		// 标题名称
		View view = this.getWindow().getDecorView();	

		noList = new ArrayList<NewsObject>();

		// 加载新闻公告列表
		mListView = (ListView) findViewById(R.id.newsListView);
		
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		
		// 查询默认值
		if (checkNetworkState()) {
			
			// 显示等待框
			proDialog = ProgressDialog.show(this, getString(R.string.connecting),
					getString(R.string.connectAndWait), true, true);

			// 查询默认值
			Thread uiThread = new Thread(new UIHandler());
			uiThread.start();
		}
		
		// 数据动态绑定
		adapter = new NewsPublicAdapter(NewsPublic.this, this.noList);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 新闻详细子页面入口.
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped position, and that notice's id is passed on as the uid extra.
				String uid = noList.get(arg2).getId();
			
				Intent intent = new Intent(NewsPublic.this,
						NewsPublicWebView.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}

		});

		this.mTitleView.setText(R.string.title_xnh_news);

		// 返回按钮
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewsPublic.this.finish();
			}
		});

	}
	
	// handler子线程
	class UIHandler implements Runnable {

		@Override
		public void run() {
			// 建立调用服务
			String json = null;

			// 获取个人信息
			FamilyObject vo = getSharedPreferences();
			// The request carries only the stored personal data; no search term is sent.
			String tel = vo.getTel();
			String peoplecode = vo.getPeoplecode();
			String cantoncode = vo.getCantoncode();

			RequestObject ro = new RequestObject();
			ro.setTel(tel);
			ro.setPeoplecode(peoplecode);
			ro.setCantoncode(cantoncode);

			// 对象->json
			json = JsonUtil.objectToJson(ro);

			// 调用相应服务
			String result = call(json);

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", result);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}
	}

	// handler 更新UI
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String result = bundle.getString("msg_");
			
			System.out.println("======result=============sssss=====" + result);

			// Stays empty if parsing throws, so a failed parse opens Login and also shows the
			// no-data toast.
			List p = new ArrayList();

			try {
				// json转换
				p = JsonUtil.jsonToList(result);

			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent(NewsPublic.this,
						Login.class);
				startActivity(intent);
			}

			if (p.size() != 0) {

				LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();

				for (int i = 0; i < p.size(); i++) {

					// Creates a new NewsObject for each element. Its five fields are copied by
					// key, so any key missing from the reply leaves that field null.
					NewsObject vo = new NewsObject();
					
					ltm = (LinkedTreeMap<String, String>) p.get(i);

					vo.setId(ltm.get("id"));
					vo.setTitle(ltm.get("title"));
					vo.setCreateman(ltm.get("createman"));
					vo.setStartdate(ltm.get("startdate"));
					vo.setEnddate(ltm.get("enddate"));
					
					NewsPublic.this.noList.add(vo);
				}
				
				// ListView添加list
				mListView.setAdapter(adapter);
				
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.noQueryData), Toast.LENGTH_LONG)
						.show();
			}

			// 查询以后进度条关闭
			proDialogClose();

		}
	};
	
	// 服务调用
	private String call(String json) {

		// 服务调用失败时返回空列表
		String result = "[]";

		// Any exception in this block is swallowed by the outer catch and result stays "[]". This
		// includes a null reply body or one that is not a SoapObject, since both make the cast or
		// getProperty throw.
		try {
			// 指定WebService的命名空间和调用的方法名
			String webserviceUrl = getSharedPreferences(SHARE_XNH_WEBSERICE_URL);
			String nameSpace = getString(R.string.nameSpace);
			String methodName = getString(R.string.ws_news_list);
			String endPoint = webserviceUrl + getString(R.string.serverUrl);
			// The action is the stored address plus the method name, while the endpoint adds the
			// server path from resources.
			String soapAction = webserviceUrl + methodName;

			SoapObject rpc = new SoapObject(nameSpace, methodName);

			// 设置参数
			rpc.addProperty("json", json);

			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE transport = new HttpTransportSE(endPoint);

			try {
				// 调用WebService
				transport.call(soapAction, envelope);
			} catch (Exception e) {
				// A failed transport call is only logged. The code still goes on to read bodyIn,
				// which the outer catch covers.
				e.printStackTrace();
			}

			// 如果只是简单的字符串类型，直接返回即可
			SoapObject object = (SoapObject) envelope.bodyIn;

			// 取出返回的json值
			result = object.getProperty(0).toString();
		} catch (Exception e) {
		}

		return result;

	}
}
