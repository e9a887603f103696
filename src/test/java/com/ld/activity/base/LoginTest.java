/*
 * Exercises the login screen from input to the next screen. submit fills the phone field,
 * optionally sets the county button text and clicks login. Each test then checks where control
 * goes: navigation for a bound phone, the family list for a family phone, or a toast for an
 * unknown phone, an empty form or no network. Successful logins are also checked for what was
 * written to shared preferences. The last test walks the county picker round trip through
 * CitiesActivity and back by an activity result.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ld.activity.AppTest;
import com.ld.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	private Login submit(String phone, String county) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText(phone);
		// A null county leaves the button at its default text, which is how the empty-form test
		// gets the county hint.
		if (county != null) {
			((Button) login.findViewById(R.id.canton_county)).setText(county);
		}
		login.findViewById(R.id.loginSubmit).performClick();
		return login;
	}

	@Test
	public void boundPhoneOpensNavigationAndSavesThePerson() {
		Intent next = waitForStart(submit("13900000001", "临河区"));
		assertEquals(Navigation.class.getName(), next.getComponent().getClassName());
		// A bound login persists phone, person code, canton code, canton name and the service base
		// URL, which later screens read back.
		assertEquals("13900000001", prefs().getString("LD_XNH_PHONE", ""));
		assertEquals("P1508020011", prefs().getString("LD_XNH_PEOPLECODE", ""));
		assertEquals("150802", prefs().getString("LD_XNH_CANTONCODE", ""));
		assertEquals("临河区", prefs().getString("LD_XNH_CANTONNAME", ""));
		assertEquals(server.baseUrl(), prefs().getString("LD_XNH_WEBSERICE_URL", ""));
	}

	@Test
	public void familyPhoneOpensFamilyList() {
		Intent next = waitForStart(submit("13900000002", "向阳区"));
		assertEquals(FamilyList.class.getName(), next.getComponent().getClassName());
		// The family list receives the phone as uid and the canton code as extras rather than from
		// stored values.
		assertEquals("13900000002", next.getStringExtra("uid"));
		assertEquals("230803", next.getStringExtra("cantoncode"));
	}

	@Test
	public void unknownPhoneShowsTheServersMessage() {
		submit("13911111111", "向阳区");
		assertEquals("该手机号码未登记", waitForToast());
	}

	@Test
	public void emptyFormShowsHints() {
		submit("", null);
		assertEquals("用户名不能为空\n请选择所在市县", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineShowsNoNetwork() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// With no active network the screen refuses locally, so the toast is read without waiting
		// and no activity may be started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Login login = submit("13900000001", "临河区");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void countyPickerReturnsTheTappedCounty() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.canton_county).performClick();
		// The county button starts the picker for a result; the same intent builds the picker and
		// later carries the result back.
		Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
		CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.id_area);
		// Taps the last row, and the expected county text shows which name that row holds.
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// The picker and login screen are built separately, so the picker's result intent is
		// handed to the login screen by hand.
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("富锦市", ((Button) login.findViewById(R.id.canton_county)).getText().toString());
	}
}
