/*
 * Covers the update check and the download. Index compares the server's version with the app's and
 * either goes on to login or shows an update dialog. The dialog's positive button opens
 * AppUpdateActivity, which downloads the package and starts the installer on the saved file. Each
 * test sets the server version before Index is built. The last test stops the shared stub server
 * and restarts it in finally, so later tests still have one.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ld.activity.AppTest;
import com.ld.stub.XnhServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	@Test
	public void sameVersionGoesOnToLogin() {
		// The version matches the app's, so no dialog appears and Index goes straight on to login.
		server.setVersion("1.0");
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		assertEquals(Login.class.getName(), waitForStart(index).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		server.setVersion("1.1");
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		// The dialog appears only after the version check answers, so the test polls for it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = waitForStart(index);
		assertEquals(AppUpdateActivity.class.getName(), download.getComponent().getClassName());

		AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, download).setup().get();
		Intent install = waitForStart(update);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream served = new URL(server.baseUrl() + "xnh.apk").openStream()) {
			// The installed file must match the served file byte for byte, which shows the
			// download wrote the whole body.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	@Test
	public void unreachableServerShowsAMessageAndInstallsNothing() throws Exception {
		server.stop();
		try {
			AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
			assertEquals("无法连接服务器，请稍后再试", waitForToast());
			assertNull(shadowOf(update).getNextStartedActivity());
		} finally {
			// Without this restart every later test in the run would find no server.
			server = XnhServer.start();
		}
	}
}
