/*
 * Robolectric tests of the invest tab, with MainActivity built without a login against the stub
 * server. They wait until the term buttons, the banner adapter and the new-user rate are filled.
 * Then they check the banner, the fixed-term page for each term button, the sold-out overlay and
 * the screen each button starts. The second test detaches and reattaches the same fragment, then
 * checks that the rebuilt view still has both pager pages and working term buttons.
 */
package com.obvilor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.activity.MainActivity;
import com.obvilor.activity.ObjectDetail;
import com.obvilor.activity.TZ_Info;
import com.obvilor.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The invest tab (Fragment_TZ) that MainActivity's home page shows first. */
@RunWith(RobolectricTestRunner.class)
public class InvestTabTest extends ServerTest {
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts the class of the next started screen and returns its intent so callers can check
	 * extras.
	 */
	private static Intent next(MainActivity main, Class<?> screen) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsAdsTermsAndNewUserProductAndOpensTheirScreens() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup terms = (ViewGroup) main.findViewById(R.id.layout_View2_Button1);
		final ViewPager ads = (ViewPager) main.findViewById(R.id.cf_viewpage_banner).findViewById(R.id.viewPager);
		// All three conditions are awaited together because they are filled at different times,
		// and reading any of them too early would fail the checks below.
		TestApp.waitFor(() -> terms.getChildCount() == 5 && ads.getAdapter() != null
				&& text(main, R.id.lbl_View3_lilv).equals("15.00%"));

		// banner: three ads; one with a link opens it
		assertEquals(3, ads.getAdapter().getCount());
		// Banner pages are found by their tag, the page index; page 0 is the ad with a link.
		ads.findViewWithTag(0).performClick();
		assertEquals("http://www.obvilor.example/activity/newuser", next(main, WebActivity.class).getStringExtra("url"));

		// fixed-term page: 1, 3, 6, 12 months and "全部"; the first term selected
		String[] labels = { "1个月", "3个月", "6个月", "12个月", "全部" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) terms.getChildAt(i)).getText().toString());
		}
		assertEquals("8.00%", text(main, R.id.lbl_View2_lilv));
		assertEquals("已有6人投资", text(main, R.id.lbl_View2_Number));
		View soldOut = main.findViewById(R.id.layout_View2_Exist);
		// layout_View2_Exist is the sold-out overlay, hidden for the first term.
		assertEquals(View.GONE, soldOut.getVisibility());

		// 6 months is sold out: the overlay and the next issue time
		terms.getChildAt(2).performClick();
		assertEquals("12.00%", text(main, R.id.lbl_View2_lilv));
		assertEquals("已有41人投资", text(main, R.id.lbl_View2_Number));
		assertEquals(View.VISIBLE, soldOut.getVisibility());
		TextView submit = (TextView) ((ViewGroup) main.findViewById(R.id.layout_View2_Button2)).getChildAt(0);
		assertTrue(submit.getText().toString().startsWith("下次发标时间："));
		// The investor count shown for a term is also saved in the touzhirenshu preferences under
		// key_ plus the month count, so key_6 holds "41".
		assertEquals("41", main.getSharedPreferences("touzhirenshu", 0).getString("key_6", ""));

		// new-user page
		assertEquals("已有210人投资", text(main, R.id.lbl_View3_Number));

		// 3 months, then 开始赚钱 opens its product
		terms.getChildAt(1).performClick();
		// The same submit view, after switching to 3 months, opens product 1004 instead of showing
		// the next issue time.
		submit.performClick();
		assertEquals("1004", next(main, ObjectDetail.class).getStringExtra("id"));
		// Index 4 is 全部, which opens the fixed-product list of type dqcp instead of a single
		// product.
		terms.getChildAt(4).performClick();
		assertEquals("dqcp", next(main, TZ_Info.class).getStringExtra("type"));
		((ViewGroup) main.findViewById(R.id.layout_View3_Button2)).getChildAt(0).performClick();
		assertEquals("xsb", next(main, TZ_Info.class).getStringExtra("type"));
	}

	/** The view made again on the same fragment (detach, attach): two pages, and a tapped term lights up. */
	@Test
	public void recreatedViewKeepsTwoPagesAndItsTermButtonsWork() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> ((ViewGroup) main.findViewById(R.id.layout_View2_Button1)).getChildCount() == 5);
		FragmentManager manager = main.getSupportFragmentManager();
		Fragment tab = manager.findFragmentById(R.id.center_frame);
		// Detaching and then attaching rebuilds the fragment's view on the same instance;
		// executePendingTransactions runs each commit at once so the wait below sees the new view.
		manager.beginTransaction().detach(tab).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(tab).commit();
		manager.executePendingTransactions();

		TestApp.waitFor(() -> main.findViewById(R.id.layout_View2_Button1) != null
				&& ((ViewGroup) main.findViewById(R.id.layout_View2_Button1)).getChildCount() == 5);
		ViewGroup terms = (ViewGroup) main.findViewById(R.id.layout_View2_Button1);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.cf_viewpage_content)).getAdapter().getCount());
		Button sixMonths = (Button) terms.getChildAt(2);
		sixMonths.performClick();
		// The tapped term must turn its text red and show that term's 12.00% rate.
		assertEquals(Color.RED, sixMonths.getCurrentTextColor());
		assertEquals("12.00%", text(main, R.id.lbl_View2_lilv));
	}
}
