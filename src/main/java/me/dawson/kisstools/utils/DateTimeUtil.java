/*
 * Formats, parses and does arithmetic on dates and durations, and builds countdown strings with
 * Chinese day, hour, minute and second suffixes. Strings come in through getDate, which parses
 * yyyy-MM-dd HH:mm:ss in GMT+8 and turns an empty string into the current time. They go out
 * through format, which turns a null Date or a bad pattern into an empty string, so a failed parse
 * ends as "" rather than an exception. The field getters and current-value helpers read a Calendar
 * in the device's default zone, while parsing and getWeekSunday use GMT+8. The countdown methods
 * and getDateStringFromMillis share one split of whole seconds into days, hours, minutes and
 * seconds.
 */
package me.dawson.kisstools.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间模块
 * 
 *           这里面的时间为上海时区时间（东八区）
 * 
 */
public class DateTimeUtil {

	public static final String TAG = "TimeUtil";

	/**
	 * Indexed 0 to 6 from Sunday, matching DAY_OF_WEEK minus 1 in getWeek.
	 */
	public static String[] weekName = { "日", "一", "二", "三", "四", "五", "六" };
	
	/**
	 * 日期格式化函数
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String format(Date date, String format) {

		// Stays "" for a null date or when SimpleDateFormat rejects the pattern, since that
		// exception is swallowed.
		String result = "";

		if (date != null) {
			try {
				DateFormat df = new SimpleDateFormat(format,
						Locale.getDefault());
				result = df.format(date);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 日期格式化，需要传入第二个参数format确定输出格式。如“yyyy-MM-dd”
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String format(String date, String format) {
		// A string getDate cannot parse becomes null, which format turns into "".
		return format(getDate(date), format);
	}

	/**
	 * 返回格式“yyyy-MM-dd”的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String format(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 返回格式“yyyy-MM-dd”的日期
	 * 
	 * @param date
	 * @return
	 */
	public static String format(String date) {
		return format(getDate(date), "yyyy-MM-dd");
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static Date getNowDateTime() {
		Calendar cal = Calendar.getInstance();
		// The Calendar's zone only affects field reads, so the returned Date is simply the current
		// instant.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		return cal.getTime();

	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	public static int getMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months run 0 to 11, so 1 is added to give 1 to 12.
		return c.get(Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DATE);
	}

	public final static String getWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, giving an index of 0 to 6.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return weekName[week];
	}

	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MINUTE);
	}

	public static int getSecond(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.SECOND);
	}

	public static long getMillis(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.getTimeInMillis();
	}

	public static long getMillis(String date) {
		return getMillis(getDate(date));
	}

	/**
	 * Expects yyyy-MM-dd HH:mm:ss read as GMT+8; an empty string yields the current time, and an
	 * unparseable one prints the stack trace and returns null.
	 */
	public static Date getDate(String date) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date dTemp = null;
		

		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dfDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		if (date.equals("")) {
			dTemp = c.getTime();
		} else {
			try {
				dTemp = dfDate.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return dTemp;
	}

	public static Date getDateFromMillis(long timeMilis) {
		return new Date(timeMilis);
	}

	/**
	 * 格式“yyyy-MM-dd”的日期
	 * 
	 * @param date
	 *            Date
	 * @return String 返回格式为“yyyy-MM-dd”的日期
	 */
	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 格式“HH:mm:ss”的时间
	 * 
	 * @param date
	 *            Date
	 * @return String 返回格式为“HH:mm:ss”的时间
	 */
	public static String getTime(Date date) {
		return format(date, "HH:mm:ss");
	}

	/**
	 * 格式“yyyy-MM-dd HH:mm:ss”的时间
	 * 
	 * @param date
	 *            Date
	 * @return String 返回格式为“yyyy-MM-dd HH:mm:ss”的时间
	 */
	public static String getDateTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 日期添加
	 * 
	 * @param Part
	 *            分隔类型
	 * @param date
	 *            日期
	 * @param Num
	 *            数值
	 * @return
	 */
	public static Date addDate(String Part, Date date, int Num) {
		// Year and month shifts rebuild a date string from these fields plus the HH:mm:ss time and
		// reparse it with getDate; smaller units add milliseconds directly.
		int iYear = getYear(date);
		int iMonth = getMonth(date);
		int iDay = getDay(date);
		Date date1 = null;

		// Part picks the unit, matched case-sensitively: "Year", "Month", "day", "h" or "m", and
		// any other string counts as seconds.
		if (Part.equals("Year")) {
			iYear += Num;
			date1 = getDate(iYear + "-" + iMonth + "-" + iDay + " " + getTime(date));
		} else if (Part.equals("Month")) {
			iMonth += Num;
			if (iMonth > 12) {
				// Carries whole years out of the month; e.g. month 11 plus 3 gives 14, so the year
				// rises by (14-1)/12 = 1 and the month becomes (13 % 12) + 1 = 2.
				iYear = iYear + (iMonth - 1) / 12;
				iMonth = (iMonth - 1) % 12 + 1;
			}
			date1 = getDate(iYear + "-" + iMonth + "-" + iDay + " " + getTime(date));
		} else if (Part.equals("day")) {
			Calendar c = Calendar.getInstance();
			// The long cast makes the multiplication long, so large Num does not overflow int;
			// e.g. Num 2 adds 172,800,000 ms.
			c.setTimeInMillis(getMillis(date) + (long) Num * 24 * 3600 * 1000);
			date1 = c.getTime();
		} else if (Part.equals("h")) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getMillis(date) + (long) Num * 3600 * 1000);
			date1 = c.getTime();
		} else if (Part.equals("m")) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getMillis(date) + (long) Num * 60 * 1000);
			date1 = c.getTime();
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getMillis(date) + (long) Num * 1000);
			date1 = c.getTime();
		}

		return date1;
	}

	/**
	 * 计算两个日期相差的毫秒数
	 * 
	 * @param date
	 * @param date1
	 * @return
	 */
	public static long dateDiff(Date date, Date date1) {
		// Positive when date1 is later than date.
		return getMillis(date1) - getMillis(date);
	}

	public static long dateDiff(String date, String date1) {

		return dateDiff(getDate(date), getDate(date1));
	}

	public static int dateDiff(String DHMS, Date date, Date date1) {
		long iMillis = dateDiff(date, date1);
		// A zero or negative gap, meaning date1 is not after date, returns 0 for every unit.
		if (iMillis <= 0) {
			return 0;
		}

		// Each unit is the whole gap truncated in that unit, not a remainder; e.g. 90,000,000 ms
		// gives 1 day, 25 hours, 1500 minutes or 90000 seconds.
		int Days = (int) ((double) iMillis / (24 * 3600 * 1000));
		int Hours = (int) ((double) iMillis / (3600 * 1000));
		int Minutes = (int) ((double) iMillis / (60 * 1000));
		int Seconds = (int) ((double) iMillis / (1000));

		if (DHMS.equals("D") || DHMS.equals("d") || DHMS.equals("day")) {
			return Days;
		} else if (DHMS.equals("H") || DHMS.equals("h") || DHMS.equals("hour")) {
			return Hours;
		} else if (DHMS.equals("M") || DHMS.equals("m")
				|| DHMS.equals("minutes")) {
			return Minutes;
		} else if (DHMS.equals("S") || DHMS.equals("s")
				|| DHMS.equals("seconds")) {
			return Seconds;
		} else {
			// An unrecognised unit string returns 0.
			return 0;
		}

	}

	/**
	 * 计算和当前时间的相差
	 * 
	 * @param endTime
	 * @return
	 */
	public static String getCountdown(Date endTime) {

		if (endTime == null) {
			return "";
		}

		Date nowTime = getNowDateTime();
		long iMillis = 0;
		// Uses the absolute gap, so a past endTime counts up the same way a future one counts
		// down.
		if (getMillis(nowTime) > getMillis(endTime)) {
					iMillis = (getMillis(nowTime) - getMillis(endTime))
					/ 1000;
		} else {
			iMillis = (getMillis(endTime) - getMillis(nowTime)) / 1000;
		}

		// A gap under one second truncates to 0 and returns "".
		if (iMillis <= 0) {
			return "";
		}

		// Splits whole seconds into days plus hour, minute and second remainders; e.g. 3725 s
		// gives 0 days, 1 hour, 2 minutes and 5 seconds.
		int Days = (int) (iMillis / (24 * 3600));
		int Hours = (int) ((iMillis - Days * 24 * 3600) / (3600));
		int Minutes = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600) / 60);
		int Second = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600 - Minutes * 60));

		String sCD = Days + "天" + Hours + "小时" + Minutes + "分" + Second + "秒";

		// Leading zero units are dropped in turn, so 3725 s prints hours, minutes and seconds
		// only, and 5 s prints seconds only.
		if (Days == 0) {
			sCD = Hours + "小时" + Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0) {
			sCD = Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0 && Minutes == 0) {
			sCD = Second + "秒";
		}

		return sCD;
	}

	/**
	 * 计算两个时间之间的倒计时
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getCountdown(Date startTime, Date endTime) {

		if (startTime == null || endTime == null) {
			return "";
		}

		// Signed here: an endTime at or before startTime, or less than a second after it, yields
		// "".
		long iMillis = (getMillis(endTime) - getMillis(startTime)) / 1000;

		if (iMillis <= 0) {
			return "";
		}

		int Days = (int) (iMillis / (24 * 3600));
		int Hours = (int) ((iMillis - Days * 24 * 3600) / (3600));
		int Minutes = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600) / 60);
		int Second = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600 - Minutes * 60));

		// Hours, minutes and seconds are zero-padded to two digits; e.g. 90,061 s gives "1天
		// 01:01:01", and a gap under a day gives just "HH:mm:ss".
		String sHours = String.format("%1$02d", Hours);
		String sMinutes = String.format("%1$02d", Minutes);
		String sSecond = String.format("%1$02d", Second);

		String sstemp = sHours + ":" + sMinutes + ":" + sSecond;

		String sCD = sstemp;

		if (Days != 0) {
			sCD = Days + "天 " + sstemp;
		}

		return sCD;

	}

	/**
	 * 从开始时间和间隔时间来计算倒数
	 * 
	 * @param startTime
	 * @param TimesMil
	 * @return
	 */
	public static String getCountdown(Date startTime, Long TimesMil) {

		if (startTime == null || TimesMil <= 0) {
			return "";
		}

		// Time elapsed since startTime; a startTime in the future makes this negative, so the
		// remaining time exceeds TimesMil.
		long dis = getMillis(getNowDateTime()) - getMillis(startTime);
		// Once the elapsed time passes the interval the result is ""; at exactly the interval it
		// is "0秒".
		if (dis > TimesMil) {
			return "";
		}

		long iMillis = (TimesMil - dis) / 1000;

		int Days = (int) (iMillis / (24 * 3600));
		int Hours = (int) ((iMillis - Days * 24 * 3600) / (3600));
		int Minutes = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600) / 60);
		int Second = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600 - Minutes
				* 60));

		String sCD = Days + "天" + Hours + "小时" + Minutes + "分" + Second + "秒";

		if (Days == 0) {
			sCD = Hours + "小时" + Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0) {
			sCD = Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0 && Minutes == 0) {
			sCD = Second + "秒";
		}

		return sCD;

	}

	/**
	 * 从间隔时间来计算倒数
	 * 
	 * @param milis
	 * @return
	 */
	public static String getDateStringFromMillis(Long milis) {
		if (milis <= 0) {
			return "";
		}

		// Sub-second milliseconds are truncated; e.g. 61,500 ms gives 61 s, printed as 1 minute
		// and 1 second.
		long iMillis = milis / 1000;

		int Days = (int) (iMillis / (24 * 3600));
		int Hours = (int) ((iMillis - Days * 24 * 3600) / (3600));
		int Minutes = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600) / 60);
		int Second = (int) ((iMillis - Days * 24 * 3600 - Hours * 3600 - Minutes
				* 60));

		String sCD = Days + "天" + Hours + "小时" + Minutes + "分" + Second + "秒";

		if (Days == 0) {
			sCD = Hours + "小时" + Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0) {
			sCD = Minutes + "分" + Second + "秒";
		}
		if (Days == 0 && Hours == 0 && Minutes == 0) {
			sCD = Second + "秒";
		}

		return sCD;

	}

	/**
	 * 获取每月天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthDays(int year, int month) {
		// Only one step out of range is wrapped: 13 means January of the next year and 0 means
		// December of the previous one.
		if (month > 12) {
			month = 1;
			year += 1;
		} else if (month < 1) {
			month = 12;
			year -= 1;
		}
		int[] arr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int days = 0;

		// Gregorian leap rule: 2000 is a leap year, 1900 is not.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			arr[1] = 29; // 闰年2月29天
		}

		// A month further out, such as 14, indexes past the array; the exception is caught and 0
		// is returned.
		try {
			days = arr[month - 1];
		} catch (Exception e) {
			e.getStackTrace();
		}

		return days;
	}

	/**
	 * 获取当前年
	 * 
	 * @return
	 */
	public static int getYear() {
		// These current-value helpers read the device's default time zone.
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 获取当前月
	 * 
	 * @return
	 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 获取当前月的第几天
	 * 
	 * @return
	 */
	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取当前星期的第几天（周日是一周的第一天）
	 * 
	 * @return
	 */
	public static int getWeekDay() {
		// Returns 1 for Sunday through 7 for Saturday.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 获取当前的小时
	 * 
	 * @return
	 */
	public static int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 获取当前的分钟
	 * 
	 * @return
	 */
	public static int getMinute() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * 获取当前日期的 前（-）/ 后（+）年月日 天数
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param pervious
	 * @return
	 */
	public static int[] getWeekSunday(int year, int month, int day,
			int pervious) {
		// month goes straight into Calendar.MONTH and so is zero-based, while the returned month
		// is 1-based; e.g. (2024, 0, 31, 1) gives {2024, 2, 1}.
		int[] time = new int[3];
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		// A negative pervious moves backwards; add carries into the month and year as needed.
		c.add(Calendar.DATE, pervious);
		time[0] = c.get(Calendar.YEAR);
		time[1] = c.get(Calendar.MONTH) + 1;
		time[2] = c.get(Calendar.DATE);
		return time;
	}

	/**
	 * 获取某年某月1号是星期几（周日为0）
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getWeekDayFromDate(int year, int month) {
		// month is 1-based here, as getDateFromString expects; the result is 0 for Sunday through
		// 6 for Saturday.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.setTime(getDateFromString(year, month));
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return week_index;
	}

	/**
	 * 字符串转成时间
	 * 
	 * @param year
	 *            int
	 * @param month
	 *            int
	 * @return Date
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(int year, int month) {
		// Pads single-digit months with a zero and fixes the day at the first; e.g. (2024, 3)
		// becomes 2024-03-01.
		String dateString = year
				+ "-"
				+ (month > 9 ? String.valueOf(month) : "0"
						+ month) + "-01";
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			// A failed parse prints the message and leaves the result null.
			System.out.println(e.getMessage());
		}
		return date;
	}
}
