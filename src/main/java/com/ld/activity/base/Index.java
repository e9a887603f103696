/*
 * A splash screen that waits two seconds on a background thread and then decides where to go. With
 * a network, a second thread compares the installed versionName with the version returned by
 * UpdataInfoService. If they match, or the lookup throws, it goes straight to the main UI. If they
 * differ, msg is set to "1" and posted to uiHandler, which offers an update dialog. Without a
 * network, loadMainUI runs at once. The msg field is written by the worker thread and then sent
 * inside the Message bundle.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ld.activity.CommonActivity;
import com.ld.activity.LocalApp;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.UpdataInfo;
import com.ld.update.UpdataInfoService;
import com.ld.util.ActivityManager;

/**
 * @info ------------ APK更新 --------------
 * */
public class Index extends CommonActivity {
	private static final String TAG = "Main";
	private UpdataInfo info;
	private LocalApp app;
	private String versiontext;
	/**
	 * "1" means the versions differ and "0" means fetching the update info failed. It stays null
	 * when the versions match.
	 */
	private String msg;

	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("msg_");
			// A null result, which happens when versions match and loadMainUI has already run,
			// shows nothing; only "1" opens the dialog.
			if (result != null) {
				if (result.equals("1")) {
					Log.i(TAG, "弹出来升级对话框");
					showUpdateDialog();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		app = (LocalApp)getApplication();
		versiontext = getVersion();
		new Thread() {
			public void run() {
				super.run();
				try {

					sleep(2000);
					// Looper.prepare gives this background thread a message queue, and Looper.loop
					// then keeps the thread running to process it.
					Looper.prepare();
					if (checkNetworkState()) {
						Thread uiThread = new Thread(new UIHandler());
						uiThread.start();
					} else {
						// 没有网络，直接进入主页面
						loadMainUI();
					}
					Looper.loop();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActivityManager.getInstance().addActivity(this);
	}

	/*
	 * 提示版本更新
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Index.this);
		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		// Download opens AppUpdateActivity, sets the application's download flag and closes this
		// screen. Cancel finishes and ends the whole process.
		builder.setPositiveButton("下载", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(Index.this, AppUpdateActivity.class);
				startActivity(it);
				app.setDownload(true);
				finish();
			}
		}).setNegativeButton("取消", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				System.exit(0);
			}
		});
		builder.show();
	}

	/*
	 * 从服务器获取xml解析并进行比对版本号
	 */
	private void isNeedUpdate() {
		try {
			info = new UpdataInfoService(this).getUpdataInfo(R.string.updateUrl);
			String version = info.getVersion(); // 版本号
			// Exact string equality, so any difference (for example "1.0.2" installed against
			// "1.0.3" on the server, or the reverse) counts as an update.
			if (versiontext.equals(version)) {
				Log.i(TAG, "版本相同,无需升级, 进入主界面");
				loadMainUI();
			} else {
				Log.i(TAG, "版本不同,需要升级");
				msg = "1";

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "获取更新信息异常, 进入主界面");
			msg = "0";
			loadMainUI();
		}
	}

	@SuppressWarnings("rawtypes")
	private void loadMainUI() {
		// 如果已经存在记忆，直接进入主页面
		FamilyObject vo = getSharedPreferences();
		Intent intent = new Intent();

		// A non-empty stored tel means a remembered login. That case opens Navigation with uid,
		// cantoncode and loginStatus "4"; any other case opens Login.
		if (vo.getTel() != null && !vo.getTel().equals("")) {
			intent.setClass(Index.this, Navigation.class);
			intent.putExtra("uid", vo.getTel());
			intent.putExtra("cantoncode", vo.getCantoncode());
			intent.putExtra("loginStatus", "4");
		} else {
			intent.setClass(Index.this, Login.class);
		}

		startActivity(intent);
		finish();
	}

	// 获取当前版本号
	private String getVersion() {
		// Returned when the package lookup fails. It will not equal a server version, so the
		// update dialog would be offered.
		String version="版本号未知";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	class UIHandler implements Runnable {

		@Override
		public void run() {
			isNeedUpdate();

			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg_", msg);
			message.setData(bundle);
			uiHandler.sendMessage(message);
		}

	}
}
