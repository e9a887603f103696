/*
 * Tests the disease policy search and the medical catalogue search for a logged-in person. search
 * types into the shared search field, clicks search and, when the trimmed text has at least two
 * characters, waits for the result screen's intent; shorter text is rejected locally and returns
 * null. cell reads a text view inside a visible list row. Result screens are built from those
 * intents or from hand-made extras, filled through filledList and checked row by row. The last
 * test shows that a failed server call on any of these lists sends the user back to login.
 */
package com.ld.activity.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.activity.base.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	@Before
	public void logIn() {
		login("13900000002", "P2308030011", "230803001001", "李四", "230803");
	}

	private static Intent search(Activity screen, String text) {
		// Clears earlier toasts so a waitForToast after this search sees only its own message.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_searchName)).setText(text);
		screen.findViewById(R.id.bt_searchButton).performClick();
		// Follows the screen's two-character rule so the helper never waits for an activity that
		// will not start; a blank or one-character search returns null.
		return text.trim().length() < 2 ? null : waitForStart(screen);
	}


	private static String cell(ListView list, int row, int id) {
		// getChildAt only covers rows that have been laid out, so row must be a visible one.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void diseaseSearchChecksItsInput() {
		PolicyDisease screen = Robolectric.buildActivity(PolicyDisease.class).setup().get();
		// A single space counts as empty because the input is trimmed.
		search(screen, " ");
		assertEquals("查询内容不能为空", waitForToast());
		search(screen, "肾");
		assertEquals("查询内容不能少于两个字", waitForToast());
		assertEquals("慢性", search(screen, "慢性").getStringExtra("searchName"));
	}

	@Test
	public void diseaseListAndLevels() {
		PolicyDiseaseList list = Robolectric.buildActivity(PolicyDiseaseList.class, new Intent().putExtra("searchName", "慢性")).setup().get();
		ListView diseases = filledList(list, R.id.policyDiseaseListView);
		assertEquals(2, diseases.getAdapter().getCount());
		assertEquals("慢性阻塞性肺病", cell(diseases, 1, R.id.policy_disease_name));
		shadowOf(diseases).performItemClick(0);
		Intent chosen = shadowOf(list).getNextStartedActivity();
		// The first disease row passes its code D01 as type to the level screen.
		assertEquals("D01", chosen.getStringExtra("type"));

		// The level screen is built from the very intent the list started, so it sees the same
		// extras.
		PolicyDiseaseLevel level = Robolectric.buildActivity(PolicyDiseaseLevel.class, chosen).setup().get();
		assertEquals("慢性肾功能衰竭", ((TextView) level.findViewById(R.id.policy_disease_name)).getText().toString());
		ListView levels = filledList(level, R.id.policy_disease_scroll_list);
		assertEquals(2, levels.getAdapter().getCount());
		assertEquals("二级", cell(levels, 1, R.id.item_data1));
		assertEquals("住院治疗按80%报销，年度封顶15万元", cell(levels, 1, R.id.item_data2));
	}

	@Test
	public void diseaseSearchWithoutMatchShowsNoData() {
		Robolectric.buildActivity(PolicyDiseaseList.class, new Intent().putExtra("searchName", "感冒")).setup();
		assertEquals("没有查询到数据", waitForToast());
	}

	@Test
	public void catalogueSearchPassesTheCheckedItemType() {
		MedicalCatalog screen = Robolectric.buildActivity(MedicalCatalog.class).setup().get();
		// With no type radio checked, itemType is not put at all, so the extra reads as null
		// rather than an empty string.
		assertNull(search(screen, "阿莫西林").getStringExtra("itemType"));
		((RadioButton) screen.findViewById(R.id.rb_drugRadio)).setChecked(true);
		assertEquals("1", search(screen, "阿莫西林").getStringExtra("itemType"));
		((RadioButton) screen.findViewById(R.id.rb_diagnosesRadio)).setChecked(true);
		assertEquals("2", search(screen, "阿莫西林").getStringExtra("itemType"));
	}

	private ListView catalogue(String itemType) {
		// A one-character search works here because the result screen is built directly, skipping
		// the search screen's length check.
		Intent intent = new Intent().putExtra("searchName", "阿").putExtra("itemType", itemType);
		return filledList(Robolectric.buildActivity(MedicalCatalogSearch.class, intent).setup().get(), R.id.medical_catalog_scroll_list);
	}

	@Test
	public void catalogueSearchFiltersDrugsAndTreatments() {
		ListView drugs = catalogue("1");
		assertEquals(2, drugs.getAdapter().getCount());
		assertEquals("阿司匹林肠溶片", cell(drugs, 1, R.id.item_data1));
		assertEquals("60%", cell(drugs, 1, R.id.item_data2));
		assertEquals("", cell(drugs, 1, R.id.item_data3));
		ListView treatments = catalogue("2");
		assertEquals(1, treatments.getAdapter().getCount());
		assertEquals("限住院", cell(treatments, 0, R.id.item_data3));
		// A null itemType applies no filter: the two drugs plus the one treatment make three rows.
		assertEquals(3, catalogue(null).getAdapter().getCount());
	}

	@Test
	public void unreachableServerReturnsToLogin() {
		unreachableServer();
		Intent intent = new Intent().putExtra("searchName", "慢性").putExtra("type", "D01");
		// One intent carries the extras for all three screens, and each must react to the
		// unreachable server by starting login.
		for (Class<? extends Activity> screen : Arrays.asList(PolicyDiseaseList.class, PolicyDiseaseLevel.class, MedicalCatalogSearch.class)) {
			assertEquals(Login.class.getName(), waitForStart(Robolectric.buildActivity(screen, intent).setup().get()).getComponent().getClassName());
		}
	}
}
