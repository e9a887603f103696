/*
 * Shows a progress screen while a background thread fetches the update description, streams the
 * APK it names into the app's external files directory and reports back through a main-thread
 * Handler. The worker does not touch views itself; it posts Messages carrying a code in what, a
 * percentage in arg1 and text under "msg_". The Handler then moves the bar, opens the package
 * installer on the saved path, or shows a toast and closes. The cancel button and the worker share
 * the volatile cancelled flag, which stops the copy loop and suppresses the finish message.
 */
package com.ld.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.activity.vo.UpdataInfo;
import com.ld.update.UpdataInfoService;
import com.ld.util.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APK下载: downloads the APK that the update information names, with its progress on screen,
 * saves it and hands it to the installer.
 */
public class AppUpdateActivity extends CommonActivity {
	/**
	 * Values of Message.what; handleMessage treats every code other than the first two as a
	 * failure.
	 */
	private static final int DOWNLOAD_PROGRESS = 0;
	private static final int DOWNLOAD_FINISH = 1;
	private static final int DOWNLOAD_FAILURE = 2;

	private ProgressBar progressBar;
	private TextView currentPos;
	/**
	 * Written by the cancel button on the main thread and read by the download thread, so volatile
	 * makes the write visible to the loop.
	 */
	private volatile boolean cancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		progressBar = (ProgressBar) findViewById(R.id.progressbar1);
		currentPos = (TextView) findViewById(R.id.currentPos);
		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				finish();
			}
		});
		// Network access stays off the main thread, and results come back only through send().
		Thread downloadThread = new Thread(new DownloadHandler());
		downloadThread.start();
		ActivityManager.getInstance().addActivity(this);
	}

	@SuppressLint("HandlerLeak")
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Null for progress messages, the saved file path on finish and the error text on
			// failure.
			String msg_ = msg.getData().getString("msg_");
			if (msg.what == DOWNLOAD_PROGRESS) {
				progressBar.setProgress(msg.arg1);
				currentPos.setText(msg.arg1 + "%");
			} else if (msg.what == DOWNLOAD_FINISH) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type routes the intent to the installer for the file
				// the worker saved.
				intent.setDataAndType(Uri.fromFile(new File(msg_)), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(AppUpdateActivity.this, msg_, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * Called from the worker; sendMessage queues the message on the Handler's main looper, and the
	 * "msg_" key matches what handleMessage reads.
	 */
	private void send(int what, int progress, String text) {
		Message message = new Message();
		message.what = what;
		message.arg1 = progress;
		Bundle bundle = new Bundle();
		bundle.putString("msg_", text);
		message.setData(bundle);
		downloadHandler.sendMessage(message);
	}

	class DownloadHandler implements Runnable {
		@Override
		public void run() {
			try {
				// The update XML is fetched again to get the APK url; a failure here, in the
				// connection or in the copy lands in the catch below.
				UpdataInfo info = new UpdataInfoService(AppUpdateActivity.this).getUpdataInfo(R.string.updateUrl);
				HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				conn.setConnectTimeout(5000);
				// -1 when the server sends no Content-Length, and progress is then reported as 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(getExternalFilesDir(null), getString(R.string.apkName));
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int count = 0;
				int len;
				// cancelled is checked before each read, so a cancel stops the copy after at most
				// one more 4096-byte chunk.
				while (!cancelled && (len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					// Percentage from bytes so far: 1,000,000 of 4,000,000 bytes gives 1000000 *
					// 100 / 4000000 = 25.
					send(DOWNLOAD_PROGRESS, length > 0 ? count * 100 / length : 0, null);
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel no message is sent, because the activity has already finished;
				// the partly written file stays where it is.
				if (!cancelled) {
					send(DOWNLOAD_FINISH, 100, file.getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every exception becomes the same not-connected text, shown as a toast before the
				// screen closes.
				send(DOWNLOAD_FAILURE, 0, getString(R.string.notConnectServer));
			}
		}
	}
}
