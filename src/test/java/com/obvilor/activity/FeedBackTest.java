/*
 * Drives the feedback screen against the test server. Each test reaches FeedBack through the home
 * screen's more tab, types into the text box and presses OK. It then checks the toast, whether the
 * screen closes, and the one line the server stored, which starts with the sender's name or the
 * guest label.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends ServerTest {

	@Test
	public void loggedInFeedbackIsStoredAndScreenCloses() throws Exception {
		TestApp.login(server, "u10001");
		FeedBack feedBack = open();
		((EditText) feedBack.findViewById(R.id.txt_info)).setText("希望增加更多期限的产品");
		feedBack.findViewById(R.id.btn_ok).performClick();
		TestApp.waitForToast("反馈信息提交成功！");
		// Success finishes the screen, and the server keeps the sender's display name, a
		// full-width colon and the text; logging in by id u10001 is shown as demo.
		assertTrue(feedBack.isFinishing());
		assertEquals(Arrays.asList("demo：希望增加更多期限的产品"), server.feedback());
	}

	@Test
	public void emptyIsRefusedAndGuestsSendWithoutUser() throws Exception {
		FeedBack feedBack = open();
		// An empty box is refused with a toast right away, so no wait is needed, and the screen
		// stays open for the second attempt.
		feedBack.findViewById(R.id.btn_ok).performClick();
		assertEquals("输入意见与建议！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedBack.isFinishing());

		((EditText) feedBack.findViewById(R.id.txt_info)).setText("页面很清楚");
		feedBack.findViewById(R.id.btn_ok).performClick();
		TestApp.waitForToast("反馈信息提交成功！");
		assertEquals(Arrays.asList("游客：页面很清楚"), server.feedback());
	}

	/** Opens FeedBack from the more tab of the home screen. */
	private FeedBack open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_tabbar_gd).performClick();
		main.findViewById(R.id.layout_freeback).performClick();
		// The click on the feedback row must have queued FeedBack as the home screen's next
		// started activity, and its intent builds the screen here.
		return Robolectric.buildActivity(FeedBack.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}
}
