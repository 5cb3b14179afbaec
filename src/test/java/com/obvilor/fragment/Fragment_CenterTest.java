/*
 * Robolectric tests of MainActivity's tab switching, judged by the fragment in center_frame and
 * the title text. They use MainActivityTest's start, started and answerDialog helpers. When logged
 * out, the account tab must send the user to Login while the invest tab stays, and the more tab's
 * rows must open their screens. When logged in, the account fragment opens, and logging out
 * through its confirmation dialog brings back the invest tab.
 */
package com.obvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.activity.AboutMe;
import com.obvilor.activity.Counter;
import com.obvilor.activity.FeedBack;
import com.obvilor.activity.Login;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Fragment_CenterTest extends ServerTest {

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted, such as the fragment transaction,
		// so tab and title read the settled state.
		ShadowLooper.idleMainLooper();
	}

	private static Fragment tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title)).getText().toString();
	}

	/** Logged out: the invest tab first, the account tab asks for login, the more tab's rows open their screens. */
	@Test
	public void investTabFirstAccountAsksLoginMoreOpensPages() throws Exception {
		// Starts with an empty user id, the logged-out case.
		MainActivity main = MainActivityTest.start("");
		assertEquals("投资", title(main));
		assertTrue(tab(main) instanceof Fragment_TZ);

		click(main, R.id.layout_tabbar_cf);
		assertEquals(Login.class.getName(), MainActivityTest.started(main));
		assertTrue(tab(main) instanceof Fragment_TZ);

		click(main, R.id.layout_tabbar_gd);
		assertEquals("更多", title(main));
		// layout_info is shown only on the more tab, and switching back to invest hides it again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_info).getVisibility());
		click(main, R.id.layout_aboutme);
		assertEquals(AboutMe.class.getName(), MainActivityTest.started(main));
		click(main, R.id.layout_freeback);
		assertEquals(FeedBack.class.getName(), MainActivityTest.started(main));
		click(main, R.id.layout_counter);
		assertEquals(Counter.class.getName(), MainActivityTest.started(main));

		click(main, R.id.layout_tabbar_tz);
		assertEquals("投资", title(main));
		assertEquals(View.GONE, main.findViewById(R.id.layout_info).getVisibility());
	}

	/** Logged in: the account tab shows Fragment_CF; after logout from it the invest tab shows again. */
	@Test
	public void accountTabForUserAndLogoutReturnsToInvest() throws Exception {
		MainActivity main = MainActivityTest.start("u10001");
		click(main, R.id.layout_tabbar_cf);
		assertEquals("我的账户", title(main));
		assertTrue(tab(main) instanceof Fragment_CF);

		main.findViewById(R.id.btn_loginout).performClick();
		// answerDialog confirms the logout dialog, after which the invest fragment must be back in
		// center_frame.
		MainActivityTest.answerDialog(main, true);
		assertEquals("投资", title(main));
		assertTrue(tab(main) instanceof Fragment_TZ);
	}
}
