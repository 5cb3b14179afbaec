/*
 * Exercises three KissTools helpers: date arithmetic by years and by months, the countdown text of
 * a duration, and reading the clipboard when it holds nothing.
 */
package me.dawson.kisstools;

import static org.junit.Assert.assertEquals;

import com.obvilor.util.MyApplication;

import java.util.Date;

import me.dawson.kisstools.helper.ClipboardHelper;
import me.dawson.kisstools.utils.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KissToolsTest {

	@Test
	public void addDateMovesByYearsAndByMonthsPastDecember() {
		Date date = DateTimeUtil.getDate("2026-11-15 10:20:30");
		assertEquals("2027-11-15 10:20:30", DateTimeUtil.getDateTime(DateTimeUtil.addDate("Year", date, 1)));
		// Adding 3 months to November 2026 has to roll over into the next year: November plus 3
		// gives February 2027, with the day and time of day unchanged.
		assertEquals("2027-02-15 10:20:30", DateTimeUtil.getDateTime(DateTimeUtil.addDate("Month", date, 3)));
	}

	@Test
	public void countdownsKeepTheLargerUnitsWhenASmallerOneIsZero() {
		// (24 × 3600 + 5) × 1000 = 86,405,000 ms; the expected text still shows 0 hours and 0
		// minutes between the day and the seconds.
		long oneDayFiveSeconds = (24 * 3600 + 5) * 1000L;
		assertEquals("1天0小时0分5秒", DateTimeUtil.getDateStringFromMillis(oneDayFiveSeconds));
		// The extra 500 ms covers the time that passes between building the Date here and the
		// countdown being taken.
		assertEquals("1天0小时0分5秒", DateTimeUtil.getCountdown(new Date(System.currentTimeMillis() + oneDayFiveSeconds + 500)));
		assertEquals("1天0小时0分5秒", DateTimeUtil.getCountdown(new Date(), oneDayFiveSeconds + 500));
	}

	@Test
	public void anEmptyClipboardReadsAsNoText() {
		assertEquals("", ClipboardHelper.getClipboard(MyApplication.getInstance()));
	}
}
