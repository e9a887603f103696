/*
 * Background service that polls a SOAP web service for messages and posts one notification for
 * each. onCreate starts a worker thread, and onStartCommand stores the FamilyObject whose phone,
 * people code and canton code form the request. The thread alternates between a 10-second wait
 * followed by a fetch and a 24-hour wait. Each fetched item's id becomes the notification id and
 * rides in the Intent that opens NewsPublicMsg. onDestroy stops the loop through a volatile flag
 * and an interrupt.
 */
package com.ld.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.internal.LinkedTreeMap;
import com.ld.activity.R;
import com.ld.activity.query.NewsPublicMsg;
import com.ld.activity.vo.FamilyObject;
import com.ld.activity.vo.RequestObject;
import com.ld.util.JsonUtil;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MessageService extends Service {

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	/**
	 * Replaced on every start command; read only inside getServerMessage.
	 */
	private FamilyObject vo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initNotifiManager();
		messageThread = new MessageThread();
		// Set before start so the loop condition already holds when run begins.
		messageThread.isRunning = true;
		messageThread.start(); // 开启线程
	}

	@Override
	public void onDestroy() {
		// The interrupt ends the current wait, and the loop then sees isRunning false.
		messageThread.isRunning = false;
		messageThread.interrupt();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// getServerMessage reads tel, peoplecode and cantoncode from this object, so the starting
		// intent must carry a FamilyObject under "msg_". After the system restarts the service it
		// delivers that intent again.
		vo = (FamilyObject) intent.getSerializableExtra("msg_");
		return Service.START_REDELIVER_INTENT;
	}

	private void initNotifiManager() { // 初始化Manager
		messageNotificatioManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		messageNotification = new Notification(); // 实例化Notification
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText = "农合消息";
		// The OR adds the sound bit and keeps any other default bits, whereas flags below is
		// overwritten.
		messageNotification.defaults |= Notification.DEFAULT_SOUND;
		messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Each cycle sleeps 10 s, fetches and notifies, then sleeps 86,400 s (24 × 60 × 60) before
	 * resetting to the short wait.
	 */
	class MessageThread extends Thread { // 发布消息线程
		public volatile boolean isRunning = true;
		int count = 0;
		long longSet = 10; // 默认10秒执行
		/**
		 * The wait is 10 × 1000 = 10,000 ms; long arithmetic keeps the 24-hour value, 86,400,000
		 * ms, exact.
		 */
		long execMsgTimeIntervalSet = longSet * 1000; // 毫秒

		
		@Override
		public void run() {
			while (isRunning) {
				try {
					if(count==0){
						System.out.println("------------10秒后将执行服务-------------");
						execMsgTimeIntervalSet = longSet * 1000; // 毫秒
						Thread.sleep(execMsgTimeIntervalSet);
						String serverMessage = getServerMessage();
						// Each element is expected to be a Gson LinkedTreeMap carrying "id" and
						// "title". A failed call yields "[]", so nothing is shown.
						List<?> list = JsonUtil.jsonToList(serverMessage);
						LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();
						for (int i = 0; i < list.size(); i++) {
							ltm = (LinkedTreeMap<String, String>) list.get(i);
							showNotification(ltm.get("id"), ltm.get("title"));
						}
						// Moves the next pass into the 24-hour branch.
						count++;
					}else if(count>0){
						System.out.println("------------24小时后再次执行服务准备-------------");
						longSet = 24 * 60 * 60; // 24小时后执行
						execMsgTimeIntervalSet = longSet * 1000; // 毫秒
						Thread.sleep(execMsgTimeIntervalSet);
						// Restores both values so the next pass fetches again after 10 s.
						count = 0; longSet = 10;
					}else{
						messageThread.isRunning = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during the 10-second wait moves the loop on to the 24-hour
					// branch; after onDestroy, isRunning is false and the loop ends instead.
					count++;
				}
			}
		}
	}

	/**
	 * uid must parse as an int. It is both the notification id, so a repeated uid replaces the
	 * earlier notification, and the PendingIntent request code.
	 */
	private void showNotification(String uid, String title) {
		messageNotification.when = System.currentTimeMillis();
		messageIntent = new Intent(this, NewsPublicMsg.class); // 点击执行intent
		messageIntent.putExtra("uid", uid);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A distinct request code per uid keeps a separate PendingIntent per message, because
		// Intents that differ only in extras would match one existing PendingIntent.
		messagePendingIntent = PendingIntent.getActivity(this, Integer.parseInt(uid), messageIntent, 0);
		messageIntent = new Intent(this, NewsPublicMsg.class);
		// Rebuilt with the Builder, keeping the timestamp set at the top.
		messageNotification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("农合消息")
				.setContentTitle("农合消息").setContentText(title).setContentIntent(messagePendingIntent)
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setWhen(messageNotification.when).build();
		messageNotificatioManager.notify(Integer.parseInt(uid), messageNotification); // 发送通知
	}

	/**
	 * Requires onStartCommand to have stored vo; only its tel, peoplecode and cantoncode are sent.
	 */
	public String getServerMessage() {
		RequestObject ro = new RequestObject();
		ro.setTel(vo.getTel());
		ro.setPeoplecode(vo.getPeoplecode());
		ro.setCantoncode(vo.getCantoncode());
		String json = JsonUtil.objectToJson(ro);
		String result = call(json);
		return result;
	}

	private String call(String json) {
		// Default returned whenever the call or the reply parsing throws. For example, a fault
		// reply makes the SoapObject cast fail, and the outer catch leaves "[]".
		String result = "[]";
		// 调用webservice方法，并将调用结果作为字符串返回
		String nameSpace, methodName, serverUrl, soapAction,webserviceUrl;
		try {
			SharedPreferences preferences = getSharedPreferences("LD_SHARE_XNH_TAG", Activity.MODE_PRIVATE);
			webserviceUrl = preferences.getString("LD_XNH_WEBSERICE_URL", "");   
			nameSpace = this.getString(R.string.nameSpace);
			methodName = this.getString(R.string.ws_news_list);
			// The endpoint is the stored base URL followed by the serverUrl resource; the SOAP
			// action is the same base followed by the method name.
			serverUrl = webserviceUrl+this.getString(R.string.serverUrl);
			soapAction = webserviceUrl+methodName;
			SoapObject rpc = new SoapObject(nameSpace, methodName);
			rpc.addProperty("json", json); // 给方法传入参数

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = rpc;

			envelope.setOutputSoapObject(rpc);

			HttpTransportSE transport = new HttpTransportSE(serverUrl);
			try {
				transport.call(soapAction, envelope);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SoapObject sb = (SoapObject) envelope.bodyIn;
			// Only the first property of the reply body is used, as text.
			result = sb.getProperty(0).toString();
		} catch (Exception e) {
		}
		return result;
	}

}
