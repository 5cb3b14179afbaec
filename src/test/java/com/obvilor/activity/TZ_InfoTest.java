/*
 * Tests TZ_Info, the loan list, against the test server's products. Each test builds it from an
 * intent with a type and an empty id, waits for row and child counts, and reads views inside
 * visible rows. Covered are switching between the dqcp, zqzr and xszx kinds, a tap that requires
 * log-in, the rules page, a loan with nothing sold, pull-down reload and pull-up append, and an
 * offline pull. Pulls go through RecordsTest.pull and online.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvilor.R;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The loan list, its three kinds, paging and taps. */
@RunWith(RobolectricTestRunner.class)
public class TZ_InfoTest extends ServerTest {
	/** Drags a finger over the view from y to y + dy, as a pull on the list. */
	private static View row(ListView list, int position, int id) {
		// getChildAt counts only laid-out children, so position is the row index only while row 0
		// is at the top. It returns null before layout, which is why the tests wait on
		// getChildCount.
		return list.getChildAt(position).findViewById(id);
	}

	@Test
	public void listsEachKindAndOpensDetailWhenLoggedIn() throws Exception {
		// as the invest tab's "全部" opens it
		Intent intent = new Intent().putExtra("type", "dqcp").putExtra("id", "");
		final TZ_Info info = Robolectric.buildActivity(TZ_Info.class, intent).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.list);
		// dqcp lists six products. Waiting for more than two children ensures rows 0 and 2 are
		// laid out.
		TestApp.waitFor(() -> list.getCount() == 6 && list.getChildCount() > 2);
		// newest first: 1002 on sale with the round progress, 1005 sold out with its status image
		assertEquals("温商宝1月期-第23期", ((TextView) row(list, 0, R.id.lbl_code)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 0, R.id.roundprogressbar).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2, R.id.img_saleover).getVisibility());

		// The zqzr tab reloads the list with two rows.
		info.findViewById(R.id.layout_zqzr).performClick();
		TestApp.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("40.00", ((TextView) row(list, 0, R.id.lbl_finished)).getText().toString());
		assertEquals("已还款", ((TextView) row(list, 1, R.id.lbl_saleover)).getText().toString());

		// Tapping row 1 while logged out opens Login with a toast. The same tap after logging in
		// opens ObjectDetail for 2002.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Login.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		TestApp.login(server, "u10001");
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(ObjectDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("2002", detail.getStringExtra("id"));

		info.findViewById(R.id.btn_bar_right).performClick();
		assertEquals("zqzr.html", shadowOf(info).getNextStartedActivity().getStringExtra("url"));

		// The xszx tab shows the single newcomer loan.
		info.findViewById(R.id.layout_xszx).performClick();
		TestApp.waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
		assertEquals("新手标-首投专享", ((TextView) row(list, 0, R.id.lbl_code)).getText().toString());
	}

	@Test
	public void aLoanWithNothingSoldShowsZeroPercent() throws Exception {
		// This product has 0 as its seventh argument and comes first among the three zqzr rows,
		// the newest at the top.
		server.addProduct("7001", "zqzr", "转贷宝-债权转让-0400", 3, "10.00", 10000, 0, 3);
		Intent intent = new Intent().putExtra("type", "zqzr").putExtra("id", "");
		final TZ_Info info = Robolectric.buildActivity(TZ_Info.class, intent).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.list);
		TestApp.waitFor(() -> list.getCount() == 3 && list.getChildCount() > 0);
		// Advancing the main looper clock by a second lets delayed posts to the row views run
		// before their values are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0.00", ((TextView) row(list, 0, R.id.lbl_finished)).getText().toString());
		assertEquals(0, ((ProgressBar) row(list, 0, R.id.pg_progress)).getProgress());
	}

	@Test
	public void pullDownReloadsAndPullUpAppends() throws Exception {
		for (int i = 0; i < 15; i++) {
			// Ids 500 to 5014 add 15 products to the 6 existing ones, so 21 exist and page 1 holds
			// 20.
			server.addProduct("50" + i, "dqcp", "温商宝1月期-第" + (30 + i) + "期", 1, "8.00", 10000, 0, 3);
		}
		Intent intent = new Intent().putExtra("type", "dqcp").putExtra("id", "");
		final TZ_Info info = Robolectric.buildActivity(TZ_Info.class, intent).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.list);
		TestApp.waitFor(() -> list.getCount() == 20);

		// at the end of page 1, pulling up appends page 2
		RecordsTest.pull(info, -1000);
		// At the end of page 1, a pull up appends the one remaining row.
		TestApp.waitFor(() -> list.getCount() == 21);

		// at the top, pulling down reloads page 1 with a product issued since
		server.addProduct("6000", "dqcp", "温商宝3月期-第13期", 3, "10.00", 10000, 0, 3);
		// A pull down discards the appended row, so the count returns to 20, with the new product
		// at the top.
		RecordsTest.pull(info, 1000);
		TestApp.waitFor(() -> list.getCount() == 20 && list.getChildCount() > 0);
		assertEquals("温商宝3月期-第13期", ((TextView) row(list, 0, R.id.lbl_code)).getText().toString());
	}

	@Test
	public void pullDownOfflineStopsTheSpinner() throws Exception {
		Intent intent = new Intent().putExtra("type", "dqcp").putExtra("id", "");
		final TZ_Info info = Robolectric.buildActivity(TZ_Info.class, intent).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.list);
		TestApp.waitFor(() -> list.getCount() == 6 && list.getChildCount() > 0);
		RecordsTest.online(false);

		// With no network, a pull down shows the no-network toast and hides the header's progress
		// view.
		RecordsTest.pull(info, 1000);
		assertEquals("当前手机没有连入网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}
}
