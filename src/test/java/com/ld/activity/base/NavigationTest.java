/*
 * Checks the main menu grid after a stored login. open saves a person with a chosen canton code
 * and builds the screen, tap clicks a grid cell and returns the started activity, and icon reads
 * the drawable id kept in the adapter's row map under ItemImageView. The canton code decides the
 * menu, so cell 6 is compared across two cantons. Further tests cover the once-a-day news service
 * start and the title bar's profile and logout buttons.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.activity.query.FamilyAccountInfo;
import com.ld.activity.query.FamilyQueryList;
import com.ld.activity.query.HelpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {

	private Navigation open(String cantoncode) {
		login("13900000002", "P2308030011", "230803001001", "李四", cantoncode);
		return Robolectric.buildActivity(Navigation.class).setup().get();
	}

	private Intent tap(Navigation screen, int position) {
		GridView grid = (GridView) screen.findViewById(R.id.MyGridView);
		shadowOf(grid).performItemClick(position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private int icon(Navigation screen, int position) {
		GridView grid = (GridView) screen.findViewById(R.id.MyGridView);
		// Adapter items are maps, and the cast relies on the ItemImageView value being an Integer
		// resource id.
		return (Integer) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("ItemImageView");
	}

	@Test
	public void jiamusiGridOpensClinicsAndTheFamilyAccount() {
		Navigation screen = open("230803");
		// Canton 230803 gets nine cells, with clinic queries at cell 0 and the family account at
		// cell 6.
		assertEquals(9, ((GridView) screen.findViewById(R.id.MyGridView)).getAdapter().getCount());
		Intent cli = tap(screen, 0);
		assertEquals(FamilyQueryList.class.getName(), cli.getComponent().getClassName());
		// it_entry tells the shared family list which query it leads to: Cli here, Hos in the
		// visit tests.
		assertEquals("Cli", cli.getStringExtra("it_entry"));
		assertEquals(R.drawable.account, icon(screen, 6));
		assertEquals(FamilyAccountInfo.class.getName(), tap(screen, 6).getComponent().getClassName());
	}

	@Test
	public void innerMongoliaGridShowsHelpInPlaceOfTheAccount() {
		Navigation screen = open("150802");
		// Canton 150802 swaps the account cell for help at the same position, so the cells after
		// it keep their indices.
		assertEquals(R.drawable.help, icon(screen, 6));
		assertEquals(HelpInfo.class.getName(), tap(screen, 6).getComponent().getClassName());
		assertEquals(Feedback.class.getName(), tap(screen, 7).getComponent().getClassName());
	}

	@Test
	public void startsTheNewsServiceOnceADay() {
		Navigation screen = open("230803");
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals("com.ld.task.MSG_SERVICE", service.getAction());
		// A second Navigation built in the same test starts no service, so the start is remembered
		// once it has happened that day.
		assertNull(shadowOf(Robolectric.buildActivity(Navigation.class).setup().get()).getNextStartedService());
	}

	@Test
	public void logoutClearsThePersonAndOpensLogin() {
		Navigation screen = open("230803");
		View decor = screen.getWindow().getDecorView();
		decor.findViewById(R.id.title_imgbtn_right).performClick();
		assertEquals(UserInfoModifiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The left title button logs out; the default x proves the person code was written as an
		// empty string rather than removed, while the phone is kept.
		decor.findViewById(R.id.title_imgbtn_left).performClick();
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("LD_XNH_PEOPLECODE", "x"));
		assertEquals("13900000002", prefs().getString("LD_XNH_PHONE", ""));
	}
}
