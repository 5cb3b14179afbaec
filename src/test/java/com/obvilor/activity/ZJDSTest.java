/*
 * Robolectric tests of the upcoming-receipts screens. The calendar test gives ZJDS_Calendar two
 * receipt dates in the next month with their amounts. It pages the calendar with the next and
 * previous buttons and taps day cells by computing their touch point from the card's size. The
 * list test logs in the demo user and checks that ZJDS_List groups the pending installments under
 * year-month headings worked out from today. This class does not extend ServerTest, so the list
 * test starts and stops its own stub server.
 */
package com.obvilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalberia.calendarcardview.CalendarViewAdapter;
import com.obvilor.R;
import com.obvilor.Screens;
import com.obvilor.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import me.dawson.kisstools.utils.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Upcoming receipts: the calendar (ZJDS_Calendar) and the list by month (ZJDS_List). */
@RunWith(RobolectricTestRunner.class)
public class ZJDSTest {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps day of the month the calendar shows. */
	private static void tapDay(ZJDS_Calendar screen, int year, int month, int day) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_calendar);
		// The adapter holds three cards that the pager reuses, so the visible card is the current
		// item modulo 3; for example, item 4 maps to card 1.
		View card = ((CalendarViewAdapter) pager.getAdapter()).getAllItems().get(pager.getCurrentItem() % 3);
		// The cell index adds day − 1 to the column offset getWeekDayFromDate returns for the
		// month; with an offset of 3, day 20 becomes cell 22.
		int cell = DateTimeUtil.getWeekDayFromDate(year, month) + day - 1;
		// The card is treated as a 7 by 7 grid, and the extra row in y keeps taps off the top row;
		// for cell 22 this gives column 1 at x = 1.5·width/7 and row 3 at y = 4.5·height/7.
		float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 1.5f) * card.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		// A down and an up event 50 ms apart at the same point make a tap, not a drag.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void calendarShowsTheNextReceiptAndTheTappedDaysAmountMonthByMonth() {
		// Both receipts fall in the next month, so at first the amount label shows the earliest
		// upcoming amount, 41.66, while the date label still names the current month.
		Calendar now = Calendar.getInstance(), next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// Calendar months are zero-based, hence the +1; in December, add rolls the next month over
		// to January of the following year.
		int y = next.get(Calendar.YEAR), m = next.get(Calendar.MONTH) + 1;
		String month = String.format("%d-%02d-", y, m);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZJDS_Calendar.class);
		it.putStringArrayListExtra("datelist", new ArrayList<String>(Arrays.asList(month + "05 10:00:00", month + "20 10:00:00")));
		it.putStringArrayListExtra("amountlist", new ArrayList<String>(Arrays.asList("41.66", "5041.68")));
		ZJDS_Calendar screen = Robolectric.buildActivity(ZJDS_Calendar.class, it).setup().get();
		View root = screen.getWindow().getDecorView();
		assertEquals("41.66", text(root, R.id.lbl_amount));
		assertEquals(now.get(Calendar.YEAR) + "年/" + (now.get(Calendar.MONTH) + 1) + "月", text(root, R.id.lbl_date));

		screen.findViewById(R.id.btn_next).performClick();
		assertEquals(y + "年/" + m + "月", text(root, R.id.lbl_date));
		tapDay(screen, y, m, 20);
		assertEquals("5041.68", text(root, R.id.lbl_amount));
		// A day with no receipt leaves the previous amount shown instead of clearing it.
		tapDay(screen, y, m, 21); // no receipt that day
		assertEquals("5041.68", text(root, R.id.lbl_amount));
		screen.findViewById(R.id.btn_previous).performClick();
		assertEquals(now.get(Calendar.YEAR) + "年/" + (now.get(Calendar.MONTH) + 1) + "月", text(root, R.id.lbl_date));

		// The bar's right button switches to the list form of the same receipts.
		screen.findViewById(R.id.btn_bar_right).performClick();
		assertEquals(ZJDS_List.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listGroupsTheReceiptsByMonth() throws Exception {
		// The finally block stops this server even when an assertion fails.
		ApiServer server = TestApp.server();
		try {
			TestApp.login(server, "u10001");
			final ZJDS_List screen = Robolectric.buildActivity(ZJDS_List.class).setup().get();
			TestApp.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Screens.texts(screen).contains("温商宝3月期-第12期");
				}
			});
			// demo's 3-month investment of 5000 40 days ago: installments 2 and 3 are still to come, the
			// principal with the last
			Calendar due = Calendar.getInstance();
			// Going back 40 days gives the investment date; adding 2 months gives installment 2
			// and 1 more gives installment 3, so an investment made in month M yields headings for
			// M+2 and M+3.
			due.add(Calendar.DAY_OF_MONTH, -40);
			due.add(Calendar.MONTH, 2);
			String first = String.format("%d年%02d月", due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1);
			due.add(Calendar.MONTH, 1);
			String second = String.format("%d年%02d月", due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1);
			String shown = Screens.texts(screen);
			// (?s) lets .* cross line breaks. The three installments on 5000 at 10% over three
			// months total 125.00, paid as 41.66 + 41.66 + 41.68, with the rounding and the
			// principal both in the last one.
			assertTrue(shown, shown.matches("(?s).*" + first + "\n温商宝3月期-第12期\n.*待收本金 \n0\\.00\n待收利息 \n41\\.66\n"
					+ second + "\n温商宝3月期-第12期\n.*待收本金 \n5000\\.00\n待收利息 \n41\\.68\n.*"));
		} finally {
			server.stop();
		}
	}
}
