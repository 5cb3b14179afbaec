/*
 * Tests the account tab's paged record lists and holds helpers that other screen tests reuse. pull
 * drags a finger on the pull-refresh view and waitForCount polls the list's row count. spinning
 * looks for the loading texts, online removes or restores the active network, and refused runs an
 * action under a user id the server does not know. pullsFailThenPage2 chains these to show that
 * failed or offline pulls leave the page index alone. Tests run on a 1600dp-high screen.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;
import com.obvilor.model.UserModel;
import com.obvilor.util.MyApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The paged record lists of the account tab: MyInvest1, MyInvest2, FundsInfo, Envelope. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecordsTest extends ServerTest {

	/** Scrolls the list to its top (pull > 0) or end, then drags a finger down or up by pull px and lets go. */
	static void pull(Activity screen, int pull) {
		// The list is first scrolled to the edge the drag starts from: row 0 for a pull down, the
		// last row for a pull up.
		View view = screen.findViewById(R.id.main_pull_refresh_view);
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.setSelection(pull > 0 ? 0 : list.getCount() - 1);
		// Idling lets the scroll take effect before the touch events arrive.
		ShadowLooper.idleMainLooper();
		// A pull down starts 10 px from the top and a pull up 10 px from the bottom, so the finger
		// begins inside the view either way.
		int y = pull > 0 ? 10 : view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		// For a 1600 px view with pull -1000 the finger goes 1590, 1490, 590, 590: a small first
		// move, the full drag, then a release at the same spot.
		int[] ys = { y, y + pull / 10, y + pull, y + pull };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The four events share one down time and are 20 ms apart, all at x 100 with no meta
		// state.
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
	}

	/**
	 * Polls through TestApp.waitFor until the row count equals count exactly, so too many rows
	 * fail just like too few.
	 */
	static void waitForCount(final Activity screen, final int count) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.list)).getCount() == count;
			}
		});
	}

	/** Whether the pull view's header or footer still says that it is loading. */
	static boolean spinning(Activity screen) {
		// The two texts are the pull view's header and footer loading labels.
		String shown = Screens.texts(screen);
		return shown.contains("正在刷新…") || shown.contains("正在加载…");
	}

	/**
	 * The network info saved by online(false), which online(true) puts back. online(true)
	 * therefore has to follow online(false), or it sets null and leaves the phone offline.
	 */
	private static NetworkInfo network;

	/** Takes the phone off the network (false) or puts it back on. */
	static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			network = manager.getActiveNetworkInfo();
		// With a null active network info, getActiveNetworkInfo reports no connection.
		shadowOf(manager).setActiveNetworkInfo(on ? network : null);
	}

	/** Does what action does while the server refuses the user (a userid that it doesn't know), and awaits its answer. */
	static void refused(Runnable action) throws Exception {
		// The user object is read and changed in place, so the swapped id is what the screen's
		// requests send.
		UserModel user = MyApplication.getInstance().getUser_2();
		String id = user.getUserid();
		user.setUserid("u0");
		// Clearing old toasts means waitForToast cannot match a refusal shown earlier in the test.
		ShadowToast.reset();
		action.run();
		// The real id goes back as soon as the action returns, so only requests built during the
		// action use u0.
		user.setUserid(id);
		TestApp.waitForToast("用户不存在，请重新登录！");
	}

	/**
	 * A list showing page 1 (20 rows) of all rows: a pull-up that the server refuses, then pulls up and down with no
	 * network, stop spinning and leave the page where it was, so that the next pull-up brings page 2.
	 */
	static void pullsFailThenPage2(final Activity screen, int all) throws Exception {
		// Page 1 must be fully loaded before the failing pulls, or the counts below would mix
		// pages.
		waitForCount(screen, 20);
		refused(() -> pull(screen, -1000));
		pullsOffline(screen);
		// The refused and offline pulls left the page index alone, so this pull up loads page 2
		// and brings the list to all rows.
		pull(screen, -1000);
		waitForCount(screen, all);
	}

	/** Pulls up, then down, with no network: neither keeps spinning. */
	static void pullsOffline(Activity screen) {
		// Offline first, so both pulls fail at once, and the spinner checks run right after each
		// drag.
		online(false);
		pull(screen, -1000);
		assertFalse(spinning(screen));
		pull(screen, 1000);
		assertFalse(spinning(screen));
		// Back online for whatever the caller does next.
		online(true);
	}

	/** A new user, logged in, with n investments of 100, 101 ... yuan in product. */
	private void investor(String product, int n) throws Exception {
		// The third argument is the password the tb calls below invest with.
		String id = server.addUser("ir02", "123456", "666666", "13900000002", null, null, "5000");
		// The i-th investment is 100 + i yuan, so with n = 21 they run from 100 to 120.
		for (int i = 0; i < n; i++)
			TestApp.call(server, "tb&id=" + product + "&userid=" + id + "&amount=" + (100 + i) + "&password=666666");
		TestApp.login(server, id);
	}

	/**
	 * Investments of 100 to 120 yuan are made, so 21 rows exist. The newest, 120.00, is on page 1;
	 * a pull up adds the 21st row, and a pull down reloads only page 1.
	 */
	@Test
	public void investRecordsComeTwentyAPageMoreOnPullUpAndPage1OnPullDown() throws Exception {
		String id = server.addUser("ir01", "123456", "666666", "13900000001", null, null, "5000");
		for (int i = 0; i < 21; i++)
			TestApp.call(server, "tb&id=1006&userid=" + id + "&amount=" + (100 + i) + "&password=666666");
		TestApp.login(server, id);
		MyInvest1 screen = Robolectric.buildActivity(MyInvest1.class).setup().get();
		waitForCount(screen, 20);
		String shown = Screens.texts(screen);
		assertTrue(shown, shown.contains("120.00\n"));
		assertTrue(shown.contains("12个月\n0 / 12\n"));
		pull(screen, -1000);
		waitForCount(screen, 21);
		pull(screen, 1000);
		waitForCount(screen, 20);
	}

	@Test
	public void currentDepositRecordsOrNoRecords() throws Exception {
		TestApp.login(server, "u10001");
		MyInvest2 screen = Robolectric.buildActivity(MyInvest2.class).setup().get();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The empty-state text shows before the account has any current-deposit record.
				return Screens.texts(screen).contains("暂无投资记录");
			}
		});
		// A deposit of 300 into product 4001 is made after the screen has loaded, so it only
		// appears after the pull down reloads.
		TestApp.call(server, "tb&id=4001&userid=u10001&amount=300&password=888888");
		pull(screen, 1000);
		waitForCount(screen, 1);
		assertTrue(Screens.texts(screen).contains("活期\n"));
		assertTrue(Screens.texts(screen).contains("金额 300.00\n0天\n利息 0.00\n本息 300.00\n"));
	}

	@Test
	public void fundRecordsNewestFirstAndByType() throws Exception {
		TestApp.login(server, "u10001");
		final FundsInfo screen = Robolectric.buildActivity(FundsInfo.class).setup().get();
		// The demo account has four fund records.
		waitForCount(screen, 4);
		String shown = Screens.texts(screen);
		// Row order is read from text positions, and the check 0 < repaid also fails when a text
		// is missing, since indexOf then gives -1.
		int repaid = shown.indexOf("温商宝3月期-第12期 第1期回款"), invested = shown.indexOf("投资温商宝3月期-第12期"),
				recharged = shown.indexOf("充值\n");
		assertTrue(shown, 0 < repaid && repaid < invested && invested < recharged);
		// (?s) lets .* cross the newlines between rows. Each pattern checks one row's amount, a
		// time of digits, dashes, colons and spaces, and the balance after it.
		assertTrue(shown.matches("(?s).*第1期回款\n\\+41\\.66\n[-0-9: ]+\n余额 \n15061\\.66\n.*"));
		assertTrue(shown.matches("(?s).*第12期\n-5000\\.00\n[-0-9: ]+\n余额 \n15000\\.00\n.*"));

		// The right bar button shows the filter panel. Picking a type hides it and reloads with
		// that filter, which here leaves the empty-state text.
		screen.findViewById(R.id.btn_bar_right).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_where).getVisibility());
		screen.findViewById(R.id.btn_tx).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.layout_where).getVisibility());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(screen).contains("暂无资金记录");
			}
		});
		// The btn_qt filter finds one record, the newcomer cashback.
		screen.findViewById(R.id.btn_qt).performClick();
		waitForCount(screen, 1);
		assertTrue(Screens.texts(screen).contains("新手红包返现\n"));
	}

	@Test
	public void redPacketsOfTheCurrentAndHistoryTabs() throws Exception {
		// A new user has one newcomer packet on the current tab and none in history.
		TestApp.login(server, server.addUser("rp01", "123456", null, null, null, null, null));
		final Envelope screen = Robolectric.buildActivity(Envelope.class).setup().get();
		waitForCount(screen, 1);
		assertTrue(Screens.texts(screen), Screens.texts(screen).contains("20.00\n新手红包\n单笔投资满1000元可用\n使用期限\n"));
		screen.findViewById(R.id.btn_ls).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(screen).contains("暂无红包");
			}
		});

		TestApp.login(server, "u10001"); // used on the first investment
		final Envelope demo = Robolectric.buildActivity(Envelope.class).setup().get();
		demo.findViewById(R.id.btn_ls).performClick();
		waitForCount(demo, 1);
		assertTrue(Screens.texts(demo).contains("20.00\n新手红包\n"));
		assertTrue(Screens.texts(demo).contains("已使用\n"));
	}

	@Test
	public void failedPullsOfInvestRecords() throws Exception {
		// 21 investments in product 1006 give a list of 21 rows, with 20 on page 1.
		investor("1006", 21);
		pullsFailThenPage2(Robolectric.buildActivity(MyInvest1.class).setup().get(), 21);
	}

	@Test
	public void failedPullsOfCurrentDepositRecords() throws Exception {
		investor("4001", 21);
		pullsFailThenPage2(Robolectric.buildActivity(MyInvest2.class).setup().get(), 21);
	}

	@Test
	public void failedPullsOfFundRecordsAFailedFilterAndAFilterFromTheIntent() throws Exception {
		investor("1006", 21); // and the recharge of the balance
		final FundsInfo screen = Robolectric.buildActivity(FundsInfo.class).setup().get();
		// Here the full count is 22, one more than the investments.
		pullsFailThenPage2(screen, 22);
		// A filter change the server refuses empties the list rather than keeping the old rows.
		refused(() -> screen.findViewById(R.id.btn_tx).performClick());
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());

		TestApp.login(server, "u10001");
		// A type of 3 passed in the intent applies a filter at start and yields the same single
		// cashback row as btn_qt.
		Intent byType = new Intent(RuntimeEnvironment.getApplication(), FundsInfo.class).putExtra("type", 3);
		FundsInfo other = Robolectric.buildActivity(FundsInfo.class, byType).setup().get();
		waitForCount(other, 1);
		assertTrue(Screens.texts(other).contains("新手红包返现\n"));
	}

	@Test
	public void failedPullsAndTabOfRedPackets() throws Exception {
		TestApp.login(server, server.addUser("rp02", "123456", null, null, null, null, null));
		final Envelope screen = Robolectric.buildActivity(Envelope.class).setup().get();
		waitForCount(screen, 1);
		refused(() -> pull(screen, -1000));
		pullsOffline(screen);
		// one packet: the next page would bring no rows, whichever it was
		assertEquals(1, (int) ReflectionHelpers.getField(screen, "iPageIndex"));
		// Switching tabs while refused leaves the list empty.
		refused(() -> screen.findViewById(R.id.btn_ls).performClick());
		ShadowLooper.idleMainLooper();
		assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());
	}
}
