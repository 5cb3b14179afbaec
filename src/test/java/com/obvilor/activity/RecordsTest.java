package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The paged record lists of the account tab: MyInvest1, MyInvest2, FundsInfo, Envelope. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RecordsTest extends ServerTest {

	/** Scrolls the list to its top (pull > 0) or end, then drags a finger down or up by pull px and lets go. */
	static void pull(Activity screen, int pull) {
		View view = screen.findViewById(R.id.main_pull_refresh_view);
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.setSelection(pull > 0 ? 0 : list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		int y = pull > 0 ? 10 : view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		int[] ys = { y, y + pull / 10, y + pull, y + pull };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
	}

	static void waitForCount(final Activity screen, final int count) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.list)).getCount() == count;
			}
		});
	}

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
				return Screens.texts(screen).contains("暂无投资记录");
			}
		});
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
		waitForCount(screen, 4);
		String shown = Screens.texts(screen);
		int repaid = shown.indexOf("温商宝3月期-第12期 第1期回款"), invested = shown.indexOf("投资温商宝3月期-第12期"),
				recharged = shown.indexOf("充值\n");
		assertTrue(shown, 0 < repaid && repaid < invested && invested < recharged);
		assertTrue(shown.matches("(?s).*第1期回款\n\\+41\\.66\n[-0-9: ]+\n余额 \n15061\\.66\n.*"));
		assertTrue(shown.matches("(?s).*第12期\n-5000\\.00\n[-0-9: ]+\n余额 \n15000\\.00\n.*"));

		screen.findViewById(R.id.btn_bar_right).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_where).getVisibility());
		screen.findViewById(R.id.btn_tx).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.layout_where).getVisibility());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(screen).contains("暂无资金记录");
			}
		});
		screen.findViewById(R.id.btn_qt).performClick();
		waitForCount(screen, 1);
		assertTrue(Screens.texts(screen).contains("新手红包返现\n"));
	}

	@Test
	public void redPacketsOfTheCurrentAndHistoryTabs() throws Exception {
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
}
