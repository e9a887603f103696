/*
 * Drives the feedback screen and the FeedbackAction helper against the stub server, always with a
 * person already stored. The screen tests fill both text fields and click submit, while the last
 * test calls sendFeedbackMessage directly. Server-backed results are checked through waitForToast
 * and the last entry the server recorded in server.feedbacks.
 */
package com.ld.activity.base;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ld.activity.AppTest;
import com.ld.activity.R;
import com.ld.util.FeedbackAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTest {
	private Feedback screen;

	@Before
	public void open() {
		login("13900000002", "P2308030011", "230803001001", "李四", "230803");
		screen = Robolectric.buildActivity(Feedback.class).setup().get();
	}

	private void submit(String content, String contact) {
		((EditText) screen.findViewById(R.id.feedback_content_edit)).setText(content);
		((EditText) screen.findViewById(R.id.feedback_contact_edit)).setText(contact);
		screen.findViewById(R.id.adviceSubmit).performClick();
	}

	@Test
	public void tooShortShowsHint() {
		// Both fields fail the local checks, so both hints arrive in one toast joined by a
		// newline; no server call is made, so the toast is read without waiting.
		submit("太慢", "");
		assertEquals("反馈内容不能少于10个字\n联系方式不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptedFeedbackShowsTheServersMessage() {
		submit("查询门诊明细时加载比较慢，希望改进", "13900000002");
		assertEquals("感谢您的反馈", waitForToast());
		assertEquals("查询门诊明细时加载比较慢，希望改进", server.feedbacks.get(server.feedbacks.size() - 1).get("feedbackinfo"));
	}

	@Test
	public void feedbackActionReportsWhatTheServiceSaid() {
		FeedbackAction action = new FeedbackAction(RuntimeEnvironment.getApplication());
		// A return of 0 means the service accepted the feedback; blank content and an unreachable
		// server both give 1.
		assertEquals(0, action.sendFeedbackMessage("希望增加住院费用的提醒功能", "13900000002"));
		assertEquals("13900000002", server.feedbacks.get(server.feedbacks.size() - 1).get("tel"));
		assertEquals(1, action.sendFeedbackMessage(" ", "13900000002"));
		unreachableServer();
		assertEquals(1, action.sendFeedbackMessage("希望增加住院费用的提醒功能", "13900000002"));
	}
}
