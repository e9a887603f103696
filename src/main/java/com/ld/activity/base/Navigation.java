/*
 * Shows the main menu as a grid of icons and opens a query, info or settings screen for each
 * tapped cell. The images, the item list and a layout variant all come from the canton code in the
 * stored FamilyObject. onCreate fills the grid, wires the title-bar logout and profile buttons,
 * may start the message service, and registers the activity with ActivityManager. The click
 * listener builds a new Intent for each tap from the stored FamilyObject and from the
 * navigationType read in onCreate. The back key sends the task to the background instead of
 * closing the screen.
 */
package com.ld.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.query.FamilyAccountInfo;
import com.ld.activity.query.FamilyQueryList;
import com.ld.activity.query.HelpInfo;
import com.ld.activity.query.MedicalCatalog;
import com.ld.activity.query.NewsPublic;
import com.ld.activity.query.PolicyDisease;
import com.ld.activity.query.PolicyPublic;
import com.ld.activity.vo.FamilyObject;
import com.ld.util.ActivityManager;
import com.ld.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 主页面导航
 *
 */
public class Navigation extends CommonActivity {
	private GridView mGridView;
	private TextView mTitleView;
	private TextView lTitleView;
	private TextView rTitleView;

	/**
	 * Initial icon set; onCreate replaces both this array and itemName with the lists from Tools
	 * for the canton code before either is read.
	 */
	private int[] imageRes = { R.drawable.cli,R.drawable.hos, R.drawable.policy_disease,R.drawable.catalog,R.drawable.policy,R.drawable.msg,R.drawable.account,R.drawable.feedback,R.drawable.about };
	private String[] itemName = { "门诊查询", "住院查询", "疾病查询", "目录查询", "政策公示", "消息通知", "家庭账户","建议反馈","关于软件" };
	/**
	 * Set in onCreate from Tools.getNavigationInt; a value of 1 sends the seventh cell to HelpInfo
	 * instead of FamilyAccountInfo.
	 */
	private  int navigationType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		
		mGridView = (GridView) findViewById(R.id.MyGridView);
		mTitleView = (TextView) findViewById(R.id.header_title_name_both);
		lTitleView = (TextView) findViewById(R.id.title_txv_left_text);
		rTitleView = (TextView) findViewById(R.id.title_txv_right_text);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		FamilyObject vo = getSharedPreferences();
		imageRes = Tools.setNavigationImageList(vo.getCantoncode());
		itemName = Tools.setNavigationList(vo.getCantoncode());
		navigationType = Tools.getNavigationInt(vo.getCantoncode());
		// The loop is bounded by the name count but indexes imageRes, so the image list from Tools
		// must be at least as long as the name list. Only the image key is mapped to
		// ItemImageView, so the adapter binds images alone.
		int length = itemName.length;
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImageView", imageRes[i]);
			data.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.navigation_item, new String[] { "ItemImageView" },
				new int[] { R.id.ItemImageView });
		mGridView.setAdapter(simpleAdapter);
		mGridView.setOnItemClickListener(new GridViewItemOnClick());
		lTitleView.setText(R.string.general_logout);
		rTitleView.setText(R.string.general_user_info_modify);
		mTitleView.setText(R.string.title_navigation);
		View view = this.getWindow().getDecorView();
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout stores "n" and empty strings through saveSharePreferences before opening
				// Login, so the stored values are overwritten before the next screen reads them.
				saveSharePreferences("n", "", "", "", "", "", "n", "");
				Intent intent = new Intent();
				intent.setClass(Navigation.this, Login.class);
				startActivity(intent);
			}
		});
		
		ImageButton rBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_right);
		rBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Navigation.this,UserInfoModifiy.class);
				startActivity(intent);
			}
		});
		
		initMsgTask();
		ActivityManager.getInstance().addActivity(this);

	}
	
	/**
	 * Does nothing unless isNeedNotify reports true.
	 */
	private void initMsgTask(){
		if (isNeedNotify()){
			FamilyObject vo = getSharedPreferences();
			Intent intent = new Intent();
			intent.putExtra("msg_", vo);
			intent.setAction("com.ld.task.MSG_SERVICE");
			// The notify date is written before the service starts. The service is started by
			// action within this package (Android 5+ refuses a service intent without one) and
			// receives the stored FamilyObject under the "msg_" key.
			intent.setPackage(getPackageName());
			putNotifyDate();
			startService(intent);
		}
	}

	public class GridViewItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap does nothing while checkNetworkState reports no connection.
			if (checkNetworkState()) {
				boolean skip = false;
				FamilyObject vo = getSharedPreferences();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				try {
					// Positions follow the default itemName order noted in the case comments.
					// Cases 0 and 1 open the same FamilyQueryList and differ only in it_entry, Cli
					// or Hos; both pass the stored phone number as uid along with the canton code.
					switch (position) {

					case 0:// 门诊查询
						bundle.putString("uid", vo.getTel());
						bundle.putString("cantoncode", vo.getCantoncode());
						bundle.putString("it_entry", "Cli");
						intent.putExtras(bundle);
						intent.setClass(Navigation.this, FamilyQueryList.class);
						break;
					case 1:// 住院查询
						bundle.putString("uid", vo.getTel());
						bundle.putString("cantoncode", vo.getCantoncode());
						bundle.putString("it_entry", "Hos");
						intent.putExtras(bundle);
						intent.setClass(Navigation.this, FamilyQueryList.class);
						break;
					case 2:// 疾病查询
						intent.setClass(Navigation.this, PolicyDisease.class);
						break;
					case 3:// 目录查询
						intent.setClass(Navigation.this, MedicalCatalog.class);
						break;
					case 4:// 政策公示
						intent.setClass(Navigation.this, PolicyPublic.class);
						break;
					case 5:// 消息通知
						intent.setClass(Navigation.this, NewsPublic.class);
						break;
					case 6:// 家庭账户	
						if(navigationType==1){
							intent.setClass(Navigation.this, HelpInfo.class);
						}else{
							intent.setClass(Navigation.this, FamilyAccountInfo.class);
						}


						break;
					case 7:// 建议反馈
						intent.setClass(Navigation.this, Feedback.class);
						break;
					case 8:// 关于软件
						intent.setClass(Navigation.this, AboutSoft.class);
						break;
					// A position without a case leaves the Intent with no target class.
					default:
						break;
					}
					if (!skip) {
						startActivity(intent);
					}
				} catch (Exception e) {
					// Any exception in the switch or in startActivity is printed and reported with
					// the notDevelop toast instead of propagating.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), Navigation.this.getString(R.string.notDevelop), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the ACTION_DOWN of the back key is handled. moveTaskToBack(true) keeps this
		// activity alive in the background, and returning true stops the default handling that
		// would finish it.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			moveTaskToBack(true);
			result= true;
		}else{
			result =super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
