/*
 * Collects a search term, checks its length on a worker thread, and then either opens
 * PolicyDiseaseList with it or shows a warning toast. Each press of search starts a new mcHandler
 * runnable, which calls validateForm to set the shared checkStatus and then branches on it.
 * Warning text is sent under "msg_" in a Message to the mcHandler Handler field, which shows it.
 */
package com.ld.activity.query;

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
import com.ld.util.ActivityManager;

/**
 * 新农合-新农合政策-重特大疾病医疗救助工作方案.
 *
 */
public class PolicyDisease extends CommonActivity{
	
	// 声明控件
	private EditText et_searchName; // 输入框

	private Button bt_searchButton; // 查询按钮

	private TextView mTitleView;

	/**
	 * Set by validateForm: "1" means the term is valid, "2" means it is empty and "3" means it is
	 * a single character. It is null until the first check.
	 */
	private String checkStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.policy_disease);

		// 初始化控件id
		findViewsById();

		// 初始化控件
		initView();

		// 监听器
		setListener();

		// The result is ignored here. The search listener checks the network again before starting
		// the worker.
		checkNetworkState();

		ActivityManager.getInstance().addActivity(this);

	}

	private void findViewsById() {

		et_searchName = (EditText) findViewById(R.id.et_searchName);
		bt_searchButton = (Button) findViewById(R.id.bt_searchButton);

		// title栏目
		mTitleView = (TextView) findViewById(R.id.header_title_name);

	}

	private void initView() {
		mTitleView.setText(R.string.title_xnh_disease);
	}

	// 监听
	private void setListener() {

		ImageButton backBtn = (ImageButton) getWindow().getDecorView()
				.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		bt_searchButton.setOnClickListener(searchLstener);

	}

	// 查询监听
	private View.OnClickListener searchLstener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			if (checkNetworkState()) {
				// 建立handler查询子线程
				Thread mcThread = new Thread(new mcHandler());
				mcThread.start();
			}
		}
	};

	/**
	 * validate the form
	 *
	 * @param searchName
	 */
	private void validateForm(String searchName) {

		Log.d(toString(), "validate");

		// Length is taken from the trimmed text, so "   " gets "2" and "x" gets "3".
		if (searchName.length() < 1) {
			checkStatus = "2";
		} else if (searchName.length() < 2) {
			checkStatus = "3";
		} else {
			checkStatus = "1";
		}

	}

	// handler查询子线程
	class mcHandler implements Runnable {

		@Override
		public void run() {

			// 取得输入值
			String searchName = et_searchName.getText().toString().trim();

			// 表单验证
			validateForm(searchName);

			// 判断是否合格
			if (checkStatus.equals("1")) {
				// 查询结果子窗口

				Intent intent = new Intent();
				// Only the term is passed on; no category extra is sent.
				intent.setClass(PolicyDisease.this, PolicyDiseaseList.class);
				intent.putExtra("searchName", searchName);
				startActivity(intent);

			} else {

				Message message = new Message();
				String msg = "";

				if (checkStatus.equals("2")) {
					msg = getText(R.string.contentCannotBeEmpty).toString();
				} else if (checkStatus.equals("3")) {
					msg = getText(R.string.contentCannotLessThan).toString();
				}
				Bundle bundle = new Bundle();
				bundle.putString("msg_", msg);
				message.setData(bundle);
				// This names the Handler field, not the runnable class of the same name. The
				// message carries the text to the main thread for the toast.
				mcHandler.sendMessage(message);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mcHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			String msg_ = bundle.getString("msg_");

			Toast.makeText(PolicyDisease.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};
	
}
