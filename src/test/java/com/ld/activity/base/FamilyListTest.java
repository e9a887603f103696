/*
 * Drives FamilyList against the test server. Setup stores the server address, opens the screen for
 * a phone with loginStatus "2" and waits until the background load sets the adapter. The tests tap
 * rows and check where each member leads: an unbound one to PhoneBinding with its peoplecode
 * stored, a bound one to Navigation with its phone stored, and an unknown one to the server's
 * toast. Back and an unknown phone lead to Login, and an unreachable server gives the connection
 * toast and starts nothing.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyListTest extends AppTest {
	private FamilyList screen;
	private ListView list;

	@Before
	public void open() {
		prefs().edit().putString("LD_XNH_WEBSERICE_URL", server.baseUrl()).commit();
		Intent intent = new Intent().putExtra("uid", "13900000002").putExtra("cantoncode", "230803").putExtra("loginStatus", "2");
		screen = Robolectric.buildActivity(FamilyList.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.familyListView);
		waitUntil(() -> list.getAdapter() != null);
	}

	private Intent tap(int position) {
		shadowOf(list).performItemClick(position);
		// The next screen is awaited rather than read at once, because it can start only after the
		// tap's server reply arrives.
		return waitForStart(screen);
	}

	@Test
	public void listsTheFamily() {
		assertEquals(3, list.getAdapter().getCount());
		// populateItems lays out the rows, so getChildAt returns real row views.
		shadowOf(list).populateItems();
		assertEquals("王芳", ((TextView) list.getChildAt(1).findViewById(R.id.list_view_people_name)).getText().toString());
	}

	@Test
	public void unboundMemberGoesToPhoneBinding() {
		assertEquals(PhoneBinding.class.getName(), tap(0).getComponent().getClassName());
		assertEquals("P2308030011", prefs().getString("LD_XNH_PEOPLECODE", ""));
	}

	@Test
	public void boundMemberSavesItsPhoneAndOpensNavigation() {
		assertEquals(Navigation.class.getName(), tap(1).getComponent().getClassName());
		assertEquals("13900000022", prefs().getString("LD_XNH_PHONE", ""));
	}

	@Test
	public void unknownMemberShowsTheServersMessage() {
		((FamilyObject) list.getAdapter().getItem(2)).setXnhId("000");
		shadowOf(list).performItemClick(2);
		assertEquals("没有该参合人员的信息", waitForToast());
	}

	@Test
	public void backClearsThePersonAndOpensLogin() {
		screen.getWindow().getDecorView().findViewById(R.id.title_imgbtn_left).performClick();
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The default "x" tells a value cleared to empty apart from a key that was never written.
		assertEquals("", prefs().getString("LD_XNH_PEOPLECODE", "x"));
	}

	@Test
	public void unknownPhoneReturnsToLogin() {
		Intent intent = new Intent().putExtra("uid", "13911111111").putExtra("cantoncode", "230803");
		assertEquals(Login.class.getName(),
				waitForStart(Robolectric.buildActivity(FamilyList.class, intent).setup().get()).getComponent().getClassName());
	}

	@Test
	public void unreachableServerOnTapShowsTheMessage() {
		// The address is replaced after the list has loaded, so only the tap's request fails.
		unreachableServer();
		shadowOf(list).performItemClick(0);
		assertEquals("无法连接服务器，请稍后再试", waitForToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
