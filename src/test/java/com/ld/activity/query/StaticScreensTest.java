/*
 * Builds the about screen and the business insurance screen with no login or server and checks the
 * title each shows in the shared header text view; the class does not extend AppTest, so it needs
 * none of that setup.
 */
package com.ld.activity.query;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ld.activity.R;
import com.ld.activity.base.AboutSoft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.header_title_name)).getText().toString();
	}

	@Test
	public void aboutAndBusinessInsuranceShowTheirTitles() {
		assertEquals("关于软件", title(Robolectric.buildActivity(AboutSoft.class).setup().get()));
		assertEquals("商业保险", title(Robolectric.buildActivity(BusinessInsurance.class).setup().get()));
	}
}
