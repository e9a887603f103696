/*
 * Tests the news, policy and help screens and the background news notifications for a logged-in
 * person. List screens are filled through filledList and tapped to get the detail intent. page
 * builds the detail web screen, takes the URL its WebView loaded, fetches that URL from the stub
 * server and checks the page contains the expected title. The service test starts MessageService
 * with a FamilyObject in the msg_ extra, waits for its notifications, and follows the news
 * notification's tap intent to the same page check.
 */
package com.ld.activity.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;
import com.ld.task.MessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

	@Before
	public void logIn() {
		login("13900000002", "P2308030011", "230803001001", "李四", "230803");
	}


	/** The URL the page screen loads, after checking that the server answers it with the title. */
	private static String page(Class<? extends Activity> screen, Intent intent, String title) throws Exception {
		WebView web = (WebView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
		// Only the last loaded URL is read, so a screen that loads several pages is checked on its
		// final one.
		String url = shadowOf(web).getLastLoadedUrl();
		// Fetching the URL proves the server actually serves a page there, not just that the
		// screen built the expected string.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains(title));
		}
		return url;
	}

	@Test
	public void newsListOpensTheNewsPage() throws Exception {
		NewsPublic news = Robolectric.buildActivity(NewsPublic.class).setup().get();
		ListView list = filledList(news, R.id.newsListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("门诊统筹报销比例调整", ((TextView) list.getChildAt(1).findViewById(R.id.new_title)).getText().toString());
		// Row 1 is the item whose page has id 12, so the tap position and the page id in the
		// expected URL must match.
		shadowOf(list).performItemClick(1);
		Intent tap = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsPublicWebView.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/xnh/news?id=12", page(NewsPublicWebView.class, tap, "门诊统筹报销比例调整"));
	}

	@Test
	public void policyListOpensThePolicyPage() throws Exception {
		PolicyPublic policies = Robolectric.buildActivity(PolicyPublic.class).setup().get();
		ListView list = filledList(policies, R.id.policyListView);
		assertEquals("佳木斯市卫生局", ((TextView) list.getChildAt(0).findViewById(R.id.createman)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent tap = shadowOf(policies).getNextStartedActivity();
		// Row 0 of the policy list leads to the page with id 31.
		assertEquals("http://127.0.0.1:18080/xnh/policy?id=31", page(PolicyPublicWebView.class, tap, "佳木斯市新农合补偿方案"));
	}

	@Test
	public void helpLoadsTheHelpPage() throws Exception {
		assertEquals("http://127.0.0.1:18080/xnh/help.html", page(HelpInfo.class, new Intent(), "使用帮助"));
	}

	@Test
	public void countyWithoutNewsShowsNoData() {
		// The second login overwrites the stored person with a canton that has no news, so the
		// list ends in the no-data toast.
		login("13900000001", "P1508020011", "150802001001", "张三", "150402");
		Robolectric.buildActivity(NewsPublic.class).setup();
		assertEquals("没有查询到数据", waitForToast());
	}

	@Test
	public void serviceNotifiesTheStoredPersonsNewsAndATapShowsIt() throws Exception {
		FamilyObject vo = new FamilyObject();
		vo.setTel("13900000002");
		vo.setPeoplecode("P2308030011");
		vo.setCantoncode("230803");
		// The person travels in the msg_ extra, and one startCommand runs one pass of the service.
		Robolectric.buildService(MessageService.class, new Intent().putExtra("msg_", vo)).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notifications asynchronously, so the test waits until both exist
		// before reading them.
		waitUntil(() -> shadowOf(manager).size() == 2);
		// The news notification is posted under id 12, the same number as the news page it opens.
		Notification news = shadowOf(manager).getNotification(12);
		assertEquals("门诊统筹报销比例调整", shadowOf(news).getContentText().toString());
		// The saved intent of the content intent is what a tap on the notification would start.
		Intent tap = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(NewsPublicMsg.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/xnh/news?id=12", page(NewsPublicMsg.class, tap, "门诊统筹报销比例调整"));
		List<Notification> all = shadowOf(manager).getAllNotifications();
		assertEquals(2, all.size());
	}
}
