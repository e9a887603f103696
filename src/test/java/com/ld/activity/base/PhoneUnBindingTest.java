/*
 * Tests unbinding the stored phone of a logged-in person. Setup stores a person with a phone and
 * opens the unbinding screen, and unbind enters a code and clicks the unbind button. Codes come
 * from sendCode against the stub server. A success must clear both the phone and the person code
 * and return to login, and every failure keeps the stored phone.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneUnBindingTest extends AppTest {
	private PhoneUnBinding screen;

	@Before
	public void open() {
		login("13900000022", "P2308030012", "230803001002", "王芳", "230803");
		screen = Robolectric.buildActivity(PhoneUnBinding.class).setup().get();
	}

	private void unbind(String code) {
		((EditText) screen.findViewById(R.id.et_verificationCode)).setText(code);
		screen.findViewById(R.id.bt_phoneUnBinding).performClick();
	}

	@Test
	public void emptyCodeShowsHint() {
		// The name shown comes from the person stored in setup.
		assertEquals("王芳", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
		unbind("");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		String code = sendCode(screen, "13900000022");
		unbind(code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码不正确", waitForToast());
		assertEquals("13900000022", prefs().getString("LD_XNH_PHONE", ""));
	}

	@Test
	public void rightCodeClearsTheLoginAndOpensLogin() {
		unbind(sendCode(screen, "13900000022"));
		assertEquals("解绑成功", waitForToast());
		assertEquals(Login.class.getName(), waitForStart(screen).getComponent().getClassName());
		// The default x makes sure both keys were written as empty strings rather than removed.
		assertEquals("", prefs().getString("LD_XNH_PHONE", "x"));
		assertEquals("", prefs().getString("LD_XNH_PEOPLECODE", "x"));
	}

	@Test
	public void unreachableServerShowsTheMessage() {
		unreachableServer();
		screen.findViewById(R.id.bt_verificationCode).performClick();
		assertEquals("无法连接服务器，请稍后再试", waitForToast());
		// Reset so the second waitForToast reads the unbind toast, not the one left by the code
		// request.
		ShadowToast.reset();
		unbind("123456");
		assertEquals("无法连接服务器，请稍后再试", waitForToast());
		// A failed unbind must leave the stored phone as it was.
		assertEquals("13900000022", prefs().getString("LD_XNH_PHONE", ""));
	}
}
