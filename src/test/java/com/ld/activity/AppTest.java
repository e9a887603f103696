/*
 * Shared base for Robolectric screen tests. It starts one test server before each test class and
 * stops it afterwards, and its polling helpers run the main looper so that Handler messages from
 * the screens' worker threads get delivered. Its SharedPreferences helpers write the keys the app
 * reads for its service address and logged-in person. Subclasses call the waits after triggering
 * an action, all on the test thread.
 */
package com.ld.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.ld.stub.XnhServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: a stand-in server on fresh data for each test class, waits for the
 * screens' threads and handlers, and a stored logged-in person.
 */
public abstract class AppTest {
	/**
	 * Static, so one instance serves every test of a class; tests read its baseUrl and the SMS
	 * codes it recorded.
	 */
	protected static XnhServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = XnhServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}


	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round first drains posted main-looper work, so messages sent by worker threads
			// are handled before the check; the 50 ms sleep gives those threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Intent waitForStart(Activity activity) {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep what it polled; getNextStartedActivity consumes
		// the intent, so a second call sees the next one.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The screen's list once its adapter is set and its rows are laid out. */
	public static ListView filledList(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		waitUntil(() -> list.getAdapter() != null);
		// A further 100 ms of looper time lets posted layout work create the rows after the
		// adapter appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	public static String waitForToast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the screen's 获取验证码 button and gives the code that the stand-in's SMS gateway sent to tel. */
	public static String sendCode(Activity screen, String tel) {
		// Clearing toasts before and after keeps an earlier message from satisfying waitForToast.
		ShadowToast.reset();
		screen.findViewById(R.id.bt_verificationCode).performClick();
		assertEquals("验证码已发送到" + tel, waitForToast());
		ShadowToast.reset();
		return server.smsCodes.get(tel);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LD_SHARE_XNH_TAG", Context.MODE_PRIVATE);
	}

	/** Points the stored web-service address at a port where nothing listens. */
	public static void unreachableServer() {
		prefs().edit().putString("LD_XNH_WEBSERICE_URL", "http://127.0.0.1:1/xnh/").commit();
	}

	/** Stores a logged-in person as Login and FamilyList would. */
	public static void login(String tel, String peoplecode, String xnhId, String name, String cantoncode) {
		// Also points the service address at the running server, so later requests reach it.
		prefs().edit().putString("LD_XNH_WEBSERICE_URL", server.baseUrl()).putString("LD_XNH_PHONE", tel)
				.putString("LD_XNH_PEOPLECODE", peoplecode).putString("LD_XNH_XNHID", xnhId).putString("LD_XNH_NAME", name)
				.putString("LD_XNH_CANTONCODE", cantoncode).commit();
	}
}
