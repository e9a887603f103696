/*
 * Robolectric checks of the launcher screen. With no stored phone it shows the index drawable and
 * then starts Login; with a stored phone and canton code it starts Navigation and passes the phone
 * as "uid". Both tests wait through AppTest because the next screen starts after onCreate returns.
 */
package com.ld.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ld.activity.base.Index;
import com.ld.activity.base.Login;
import com.ld.activity.base.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@Test
	public void launcherShowsSplashThenLoginWhenNoUpdateInfo() throws Exception {
		// Resolving the launch intent through the package manager checks that the manifest
		// declares Index as the launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ld.activity");
		assertEquals(Index.class.getName(), launch.getComponent().getClassName());
		Index index = Robolectric.buildActivity(Index.class, launch).setup().get();
		// The splash is the first child of the content frame, identified by the drawable resource
		// it was created from.
		ImageView splash = (ImageView) ((ViewGroup) index.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.index, shadowOf(splash.getDrawable()).getCreatedFromResId());
		Intent next = AppTest.waitForStart(index);
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void rememberedPhoneGoesStraightToNavigation() {
		AppTest.prefs().edit().putString("LD_XNH_PHONE", "13900000001").putString("LD_XNH_CANTONCODE", "150802").commit();
		Intent next = AppTest.waitForStart(Robolectric.buildActivity(Index.class).setup().get());
		assertEquals(Navigation.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", next.getStringExtra("uid"));
	}
}
