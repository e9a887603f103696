/*
 * Drives Robolectric's main looper by hand: after each setup it idles the looper, then polls every
 * 100 ms for the next started activity, and it stops the server in finally, even when a screen
 * fails.
 */
package com.ld.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the phone: Robolectric plays Android. It starts the stand-in server, launches the
 * app from its manifest's MAIN/LAUNCHER intent, follows each activity the app starts, prints each
 * screen's name, saves a PNG of it under target/screens/, and stops where the app waits for the
 * user (no new activity for 6 s).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		XnhServer server = XnhServer.start();
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			for (int screen = 1; intent != null; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				String name = activity.getClass().getSimpleName();
				File png = new File("target/screens", screen + "-" + name + ".png");
				save(activity.getWindow().getDecorView(), png);
				System.out.println("screen " + screen + ": " + name + " (" + png + ")");
				intent = null;
				for (long end = System.currentTimeMillis() + 6000; intent == null && System.currentTimeMillis() < end;) {
					Thread.sleep(100);
					shadowOf(Looper.getMainLooper()).idle();
					intent = shadowOf(activity).getNextStartedActivity();
				}
			}
			System.out.println("the app waits for the user");
		} finally {
			server.stop();
		}
	}

	private static void save(View view, File png) throws Exception {
		png.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
