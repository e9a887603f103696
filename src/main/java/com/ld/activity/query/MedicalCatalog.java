/*
 * Collects a drug-catalog search term and a category, checks the term on a worker thread, and then
 * either opens MedicalCatalogSearch with both values or shows a warning toast. Each press of the
 * search button starts a new mcHandler runnable. That runnable calls validateForm, which writes
 * the shared checkStatus field, and then reads checkStatus to choose a branch. A warning travels
 * as a Message whose Bundle holds the text under "msg_", and the mcHandler Handler field shows it.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.util.ActivityManager;
import com.ld.util.RadioAPI;

/**
 * 新农合-社区医院-药品目录查询模块页面初始化.
 *
 */
public class MedicalCatalog extends CommonActivity {

	// 声明控件
	private EditText et_searchName; // 输入框

	private Button bt_searchButton; // 查询按钮

	private RadioGroup rg_label;

	private TextView mTitleView;

	/**
	 * Result code of the last validateForm call: "1" means the term passes, "2" means it is empty
	 * and "3" means it has one character. It stays null until the first check.
	 */
	private String checkStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.medical_catalog);

		// 初始化控件id
		findViewsById();

		// 初始化控件
		initView();

		// 监听器
		setListener();

		// The return value is ignored here. The search listener calls it again and starts the
		// worker only when it returns true.
		checkNetworkState();

		ActivityManager.getInstance().addActivity(this);

	}

	private void findViewsById() {

		et_searchName = (EditText) findViewById(R.id.et_searchName);
		bt_searchButton = (Button) findViewById(R.id.bt_searchButton);

		// title栏目
		mTitleView = (TextView) findViewById(R.id.header_title_name);

		// 单选按钮
		rg_label = (RadioGroup) findViewById(R.id.rg_label);

	}

	private void initView() {
		mTitleView.setText(R.string.title_xnh_catalog);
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

		// Works on trimmed text, so "  a " has length 1 and gets "3", while "ab" gets "1".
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

			// Stays null when no radio button is checked, and that null is still passed on as the
			// itemType extra.
			String itemType = null;

			for (int i = 0; i < rg_label.getChildCount(); i++) {
				RadioButton r = (RadioButton) rg_label.getChildAt(i);
				if(r.isChecked()){
					// The category code is looked up from the checked button's label text rather
					// than from its id.
					itemType = RadioAPI.getItemType(r.getText().toString());
					break;
				}
			}
			
			// 表单验证
			validateForm(searchName);

			// 判断是否合格
			if (checkStatus.equals("1")) {
				// 查询结果子窗口

				Intent intent = new Intent();
				intent.setClass(MedicalCatalog.this, MedicalCatalogSearch.class);
				intent.putExtra("searchName", searchName);
				intent.putExtra("itemType", itemType);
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
				// This name resolves to the Handler field, not to this Runnable class of the same
				// name, so the toast is shown through that Handler.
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

			Toast.makeText(MedicalCatalog.this, msg_, Toast.LENGTH_SHORT).show();
		}
	};

}
