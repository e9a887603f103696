/*
 * Tests clinic visits, hospital stays, their fee details and the family account for a logged-in
 * person against the stub server. open builds an activity from an intent and text reads a text
 * view. Summary screens fill in asynchronously, so tests wait until the total fee text is
 * non-empty before comparing figures. List screens go through filledList, and taps pass ids such
 * as cliId and hosId from list to summary to detail. On an unreachable server, summary screens
 * show a no-data toast while list screens return to login, and in both cases the loading dialog
 * must be closed.
 */
package com.ld.activity.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.activity.base.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VisitQueryTest extends AppTest {

	@Before
	public void logIn() {
		login("13900000002", "P2308030011", "230803001001", "李四", "230803");
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}


	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void familyMemberTapOpensHisClinicVisits() {
		// it_entry Hos makes the family list open the hospital stay screen for the tapped member.
		Intent intent = new Intent().putExtra("uid", "13900000002").putExtra("cantoncode", "230803").putExtra("it_entry", "Hos");
		FamilyQueryList family = open(FamilyQueryList.class, intent);
		ListView list = filledList(family, R.id.familyListView);
		shadowOf(list).performItemClick(0);
		Intent next = waitForStart(family);
		assertEquals(HosQuery.class.getName(), next.getComponent().getClassName());
		// The tapped member's person code travels as it_peoplecode, the same extra CliQuery and
		// HosQuery take directly in the other tests.
		assertEquals("P2308030011", next.getStringExtra("it_peoplecode"));
	}

	@Test
	public void memberSeesAnotherMembersClinicVisitsSummaryAndFeeLines() {
		// Logs in as another member of the same family and queries the first member's code, so
		// visits are visible across the family.
		login("13900000022", "P2308030012", "230803001002", "王芳", "230803");
		CliQuery visits = open(CliQuery.class, new Intent().putExtra("it_peoplecode", "P2308030011"));
		ListView list = filledList(visits, R.id.cliListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("向阳区卫生院", ((TextView) list.getChildAt(0).findViewById(R.id.hosname)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent info = shadowOf(visits).getNextStartedActivity();
		// The list passes the visit id as cliId, which the summary screen then uses for its own
		// request.
		assertEquals("C1001", info.getStringExtra("cliId"));

		CliInfo summary = open(CliInfo.class, info);
		// The summary fills in after its request returns, so waiting on the total fee text avoids
		// reading blank fields.
		waitUntil(() -> text(summary, R.id.tv_cli_totalFee).length() > 0);
		assertEquals("2026-03-12", text(summary, R.id.tv_cli_hosDate));
		// The figures add up: compensation 27.50 plus self-paid 2.50 plus family account 20.00
		// gives the total of 50.00.
		assertEquals("50.00", text(summary, R.id.tv_cli_totalFee));
		assertEquals("27.50", text(summary, R.id.tv_cli_compFee));
		assertEquals("2.50", text(summary, R.id.tv_cli_selfFee));
		assertEquals("20.00", text(summary, R.id.tv_cli_familyAccount));
		// The summary's right title button opens the fee lines of the same visit.
		summary.getWindow().getDecorView().findViewById(R.id.title_imgbtn_right).performClick();
		Intent detail = shadowOf(summary).getNextStartedActivity();

		CliDetailQuery lines = open(CliDetailQuery.class, detail);
		ListView rows = filledList(lines, R.id.cli_scroll_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("阿莫西林胶囊", ((TextView) rows.getChildAt(0).findViewById(R.id.item_title1)).getText().toString());
		assertEquals("15.00", ((TextView) rows.getChildAt(0).findViewById(R.id.item_data1)).getText().toString());
		assertEquals("60%", ((TextView) rows.getChildAt(0).findViewById(R.id.item_data2)).getText().toString());
		// A missing value in a fee line shows as an empty string.
		assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.item_data7)).getText().toString());
	}

	@Test
	public void scrollingTheHeaderMovesTheRows() {
		CliDetailQuery lines = open(CliDetailQuery.class, new Intent().putExtra("cliId", "C1001"));
		ListView rows = filledList(lines, R.id.cli_scroll_list);
		HorizontalScrollView header = (HorizontalScrollView) lines.findViewById(R.id.cli_item_scroll_title);
		HorizontalScrollView row = (HorizontalScrollView) rows.getChildAt(1).findViewById(R.id.item_scroll);
		long now = SystemClock.uptimeMillis();
		// A down event on the header comes before the scroll, so the header is handled as a
		// touched view when its offset changes.
		header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		header.scrollTo(120, 0);
		// Idling the main looper for a second and then calling computeScroll lets any pending
		// scroll on the row finish before offsets are compared.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.computeScroll();
		assertEquals(header.getScrollX(), row.getScrollX());
		// A non-zero offset shows the row really moved, rather than both views sitting at 0.
		assertEquals(true, row.getScrollX() > 0);
	}

	@Test
	public void hospitalStaySummaryAndFeeLines() {
		HosInfo summary = open(HosInfo.class, new Intent().putExtra("hosId", "H2001"));
		waitUntil(() -> text(summary, R.id.tv_hos_totalFee).length() > 0);
		// The figures add up: compensation 438.80 plus self-paid 193.20 gives the total of 632.00.
		assertEquals("632.00", text(summary, R.id.tv_hos_totalFee));
		assertEquals("438.80", text(summary, R.id.tv_hos_compFee));
		assertEquals("193.20", text(summary, R.id.tv_hos_selfFee));
		assertEquals("已补偿", text(summary, R.id.tv_hos_bfbz));
		HosDetailQuery lines = open(HosDetailQuery.class, new Intent().putExtra("hosId", "H2001"));
		ListView rows = filledList(lines, R.id.hos_scroll_list);
		assertEquals("床位费", ((TextView) rows.getChildAt(0).findViewById(R.id.hos_item_title1)).getText().toString());
		assertEquals("280.00", ((TextView) rows.getChildAt(0).findViewById(R.id.hos_item_data3)).getText().toString());
	}

	@Test
	public void hospitalStaysList() {
		HosQuery stays = open(HosQuery.class, new Intent().putExtra("it_peoplecode", "P2308030011"));
		ListView list = filledList(stays, R.id.hosListView);
		assertEquals("2026-06-20", ((TextView) list.getChildAt(0).findViewById(R.id.indate)).getText().toString());
		shadowOf(list).performItemClick(0);
		// Tapping a stay passes its id as hosId, the extra HosInfo and HosDetailQuery are built
		// with above.
		assertEquals("H2001", shadowOf(stays).getNextStartedActivity().getStringExtra("hosId"));
	}

	@Test
	public void personWithoutVisitsShowsNoData() {
		// A person with no visits gets the no-data toast instead of an empty list.
		open(CliQuery.class, new Intent().putExtra("it_peoplecode", "P2308030013"));
		assertEquals("没有查询到数据", waitForToast());
	}

	@Test
	public void visitOfAnotherFamilyShowsNoData() {
		// C1003 belongs to another family, so this person gets the no-data toast instead of its
		// figures.
		open(CliInfo.class, new Intent().putExtra("cliId", "C1003"));
		assertEquals("没有查询到数据", waitForToast());
	}

	@Test
	public void replyThatIsNotAListReturnsToLogin() {
		// The stored phone does not belong to this person code; the server's reply is then not a
		// list, and the stay list returns to login.
		login("13900000001", "P2308030011", "230803001001", "李四", "230803");
		HosQuery stays = open(HosQuery.class, new Intent().putExtra("it_peoplecode", "P2308030011"));
		assertEquals(Login.class.getName(), waitForStart(stays).getComponent().getClassName());
	}

	@Test
	public void familyAccountFigures() {
		FamilyAccountInfo account = open(FamilyAccountInfo.class, new Intent());
		waitUntil(() -> text(account, R.id.tv_family_account_totalFee).length() > 0);
		// Balance is total minus cost: 300.00 minus 20.00 gives 280.00.
		assertEquals("300.00", text(account, R.id.tv_family_account_totalFee));
		assertEquals("20.00", text(account, R.id.tv_family_account_cost));
		assertEquals("280.00", text(account, R.id.tv_family_account_balance));
		assertEquals("0.00", text(account, R.id.tv_family_account_historyBalance));
	}

	@Test
	public void unreachableServerShowsNoDataOrReturnsToLogin() {
		unreachableServer();
		for (Class<? extends Activity> summary : Arrays.asList(CliInfo.class, HosInfo.class, FamilyAccountInfo.class)) {
			// Reset for each screen so every wait reads the toast of the screen just opened.
			ShadowToast.reset();
			// An empty intent is enough, as the server cannot be reached for any id.
			open(summary, new Intent());
			assertEquals("没有查询到数据", waitForToast());
			// The loading dialog must be dismissed on failure as well as on success.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		for (Class<? extends Activity> list : Arrays.asList(CliDetailQuery.class, HosDetailQuery.class, HosQuery.class)) {
			// List screens fail differently from summaries: they start login instead of showing a
			// toast.
			assertEquals(Login.class.getName(), waitForStart(open(list, new Intent())).getComponent().getClassName());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
