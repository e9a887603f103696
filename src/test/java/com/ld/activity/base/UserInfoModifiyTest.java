/*
 * Tests the profile screen for a stored person. It shows the stored name, medical card number and
 * phone, and its right title button opens unbinding. submit sets the county button text and clicks
 * save. The server decides whether a county is accepted, and only an accepted one replaces the
 * stored canton code.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoModifiyTest extends AppTest {
	private UserInfoModifiy screen;

	@Before
	public void open() {
		login("13900000002", "P2308030011", "230803001001", "李四", "230803");
		screen = Robolectric.buildActivity(UserInfoModifiy.class).setup().get();
	}

	private void submit(String county) {
		((Button) screen.findViewById(R.id.canton_county)).setText(county);
		screen.findViewById(R.id.userInfoModifySubmit).performClick();
	}

	@Test
	public void showsTheStoredPersonAndOpensUnbinding() {
		assertEquals("李四", ((TextView) screen.findViewById(R.id.login_name)).getText().toString());
		assertEquals("230803001001", ((TextView) screen.findViewById(R.id.login_xnhID)).getText().toString());
		assertEquals("13900000002", ((TextView) screen.findViewById(R.id.login_phone)).getText().toString());
		screen.getWindow().getDecorView().findViewById(R.id.title_imgbtn_right).performClick();
		assertEquals(PhoneUnBinding.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void acceptedCountyIsSaved() {
		submit("前进区");
		assertEquals("修改成功", waitForToast());
		// The accepted county's code replaces the 230803 stored at login.
		assertEquals("230804", prefs().getString("LD_XNH_CANTONCODE", ""));
	}

	@Test
	public void refusedCountyIsNotSaved() {
		// The picker's placeholder text is sent as a county and refused, so the stored code stays
		// unchanged.
		submit("请选择城市");
		assertEquals("请选择正确的市县", waitForToast());
		assertEquals("230803", prefs().getString("LD_XNH_CANTONCODE", ""));
	}
}
