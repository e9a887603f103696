/*
 * Tests binding a phone for a person who has none stored. Setup logs in with an empty phone, opens
 * the binding screen and types the new number, and bind enters a code and clicks bind. Codes come
 * from sendCode against the stub server, and results are read from toasts, the stored phone and
 * the next started activity.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.ld.activity.AppTest;
import com.ld.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest extends AppTest {
	private PhoneBinding screen;

	@Before
	public void open() {
		login("", "P2308030013", "230803001003", "李小明", "230803");
		screen = Robolectric.buildActivity(PhoneBinding.class).setup().get();
		((EditText) screen.findViewById(R.id.et_phone)).setText("13900000033");
	}

	private void bind(String code) {
		((EditText) screen.findViewById(R.id.et_verificationCode)).setText(code);
		screen.findViewById(R.id.bt_phoneBinding).performClick();
	}

	@Test
	public void emptyCodeShowsHint() {
		bind("");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		String code = sendCode(screen, "13900000033");
		// Any code other than the one sent is wrong, whatever value the server issued.
		bind(code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码不正确", waitForToast());
		// A refused code must leave the stored phone empty.
		assertEquals("", prefs().getString("LD_XNH_PHONE", ""));
	}

	@Test
	public void rightCodeBindsSavesThePhoneAndOpensNavigation() {
		bind(sendCode(screen, "13900000033"));
		assertEquals("绑定成功", waitForToast());
		Intent next = waitForStart(screen);
		assertEquals(Navigation.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000033", prefs().getString("LD_XNH_PHONE", ""));
	}

	@Test
	public void unreachableServerShowsTheMessage() {
		unreachableServer();
		screen.findViewById(R.id.bt_verificationCode).performClick();
		assertEquals("无法连接服务器，请稍后再试", waitForToast());
		// Resets between the two buttons so the second wait cannot pick up the toast left by the
		// code request.
		ShadowToast.reset();
		bind("123456");
		assertEquals("无法连接服务器，请稍后再试", waitForToast());
	}
}
