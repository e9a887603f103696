/*
 * Tests the registration form with no login in place. Setup stores the stub server's base URL in
 * preferences before building the screen, and submit fills ID card, password, confirmation and
 * medical card number, then clicks register. One test checks the local validation messages and the
 * clear button. The other registers with a SIM line number and then queries the login service
 * directly to prove the new person is bound to that phone.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.util.CantonAPI;
import com.ld.util.WebServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
	private Register screen;

	@Before
	public void open() {
		prefs().edit().putString("LD_XNH_WEBSERICE_URL", server.baseUrl()).commit();
		screen = Robolectric.buildActivity(Register.class).setup().get();
	}

	private void submit(String idcard, String password, String again, String xnhId) {
		((EditText) screen.findViewById(R.id.registerUserName)).setText(idcard);
		((EditText) screen.findViewById(R.id.registerPassword)).setText(password);
		((EditText) screen.findViewById(R.id.registerPasswordConfirm)).setText(again);
		((EditText) screen.findViewById(R.id.xnhID)).setText(xnhId);
		screen.findViewById(R.id.registerSubmit).performClick();
	}

	@Test
	public void validationMessages() {
		// Every check fails at once, and the messages are joined by newlines in field order,
		// including the mismatch between the empty password and its confirmation.
		submit("", "", "abcdef", "");
		assertEquals("用户名不能为空\n密码不能为空\n两次输入的密码不一致\n合作医疗证号不能为空", ShadowToast.getTextOfLatestToast());
		// Only the minimum password length of six fails here.
		submit("230881198206066666", "abc", "abc", "230881001002");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.registerClear).performClick();
		assertEquals("", ((EditText) screen.findViewById(R.id.registerUserName)).getText().toString());
	}

	@Test
	public void registrationBindsTheSimPhoneAndOpensLogin() {
		Context app = RuntimeEnvironment.getApplication();
		// The shadow telephony manager supplies a SIM line number, and the login check below
		// expects that number as the new person's phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000044");
		((Spinner) screen.findViewById(R.id.canton_county)).setSelection(CantonAPI.getItem("230881"));
		submit("230881198206066666", "123456", "123456", "230881001002");
		assertEquals("注册成功", waitForToast());
		assertEquals(Login.class.getName(), waitForStart(screen).getComponent().getClassName());
		// Calls the login service with the same path and method name the app uses, so the check
		// reads the server's state rather than screen text.
		String login = new WebServiceUtil().call("{\"uid\":\"13900000044\",\"cantoncode\":\"230881\"}",
				server.baseUrl() + "services/XnhService", "ns", "ws_login_check", "a");
		// Result 4 together with the registered person's name means the login service now knows
		// the SIM phone in that canton; on failure the whole reply is the assertion message.
		assertTrue(login, login.contains("\"result\":\"4\"") && login.contains("孙丽"));
	}
}
