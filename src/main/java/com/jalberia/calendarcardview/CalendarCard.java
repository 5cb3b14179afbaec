/*
 * Draws one month as a seven-by-seven grid, with weekday names in the top row and the days below
 * it, each day placed from the weekday the month starts on. A tap on a day that is in the date
 * list becomes a clickDate call. The month shown lives in a static CustomDate shared by every
 * card, so rightSlide or leftSlide on any card moves it for all of them. Each card copies that
 * month into showYear and showMonth only when its own update runs. Each constructor call resets
 * the shared month to the current month. The date list is only read here; which day is selected
 * comes from the entries' own select flags.
 */
package com.jalberia.calendarcardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import me.dawson.kisstools.utils.DateTimeUtil;

/**
 * 月历卡片：a row of weekday names over the days of one month, Sunday first. The days of the
 * shared date list are circled, the selected one filled; a tap on such a day calls clickDate.
 * The cards of one pager share the month shown, which rightSlide/leftSlide move.
 */
public class CalendarCard extends View {
	private static final int TOTAL_COL = 7;
	/** The weekday row and up to six weeks */
	private static final int TOTAL_ROW = 7;
	private static final int MARK_COLOR = Color.parseColor("#E53935");
	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int WEEK_COLOR = Color.parseColor("#999999");

	/** 所有卡片共用的当前月份 */
	private static CustomDate mShowDate;

	private OnCellClickListener mCellClickListener;
	private ArrayList<CustomDate> dates;
	private int showYear;
	private int showMonth;

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX;
	private float mDownY;
	private int touchSlop;

	public CalendarCard(Context context, OnCellClickListener listener, ArrayList<CustomDate> dates) {
		super(context);
		this.mCellClickListener = listener;
		this.dates = dates;
		// Movement smaller than this on both axes between down and up counts as a tap rather than
		// a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint.setColor(MARK_COLOR);
		mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		// 从本月开始
		mShowDate = new CustomDate(DateTimeUtil.getYear(), DateTimeUtil.getMonth(), DateTimeUtil.getCurrentMonthDay());
		// This runs inside the constructor, so changeDate fires as soon as a card is built, and
		// the listener must be non-null by then.
		update();
	}

	/**
	 * Shows the shared month and tells the listener.
	 */
	private void update() {
		showYear = mShowDate.year;
		showMonth = mShowDate.month;
		invalidate();
		// The listener gets the shared object itself, and the slide methods change its fields in
		// place.
		mCellClickListener.changeDate(mShowDate);
	}

	/**
	 * 下一个月
	 */
	public void rightSlide() {
		// Rolls the year over: month 12 of year Y becomes month 1 of Y+1; leftSlide does the
		// reverse at month 1.
		if (mShowDate.month == 12) {
			mShowDate.year++;
			mShowDate.month = 1;
		} else {
			mShowDate.month++;
		}
		update();
	}

	/**
	 * 上一个月
	 */
	public void leftSlide() {
		if (mShowDate.month == 1) {
			mShowDate.year--;
			mShowDate.month = 12;
		} else {
			mShowDate.month--;
		}
		update();
	}

	/**
	 * The entry of the date list that falls on day of the month shown, or null.
	 */
	private CustomDate findDate(int day) {
		// Linear scan of the whole list; with duplicate entries for one day, the first match wins.
		for (CustomDate date : dates) {
			if (date.year == showYear && date.month == showMonth && date.day == day) {
				return date;
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getWidth() / (float) TOTAL_COL;
		float cellHeight = getHeight() / (float) TOTAL_ROW;
		// The circle diameter is 0.8 of the smaller cell side, so circles in neighbouring cells
		// never touch; a 700 by 700 view gives 100 by 100 cells and a radius of 40.
		float circleRadius = Math.min(cellWidth, cellHeight) * 0.4f;
		mTextPaint.setTextSize(cellHeight / 3);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative and descent positive, so this shift centres the text on y; ascent -30
		// and descent 8 give a shift of 11.
		float baselineShift = -(fm.ascent + fm.descent) / 2;

		mTextPaint.setColor(WEEK_COLOR);
		for (int col = 0; col < TOTAL_COL; col++) {
			canvas.drawText(DateTimeUtil.weekName[col], (col + 0.5f) * cellWidth, cellHeight / 2 + baselineShift, mTextPaint);
		}

		boolean isThisMonth = showYear == DateTimeUtil.getYear() && showMonth == DateTimeUtil.getMonth();
		// Column 0 of weekName must use the same weekday numbering as this offset, or names and
		// days fall out of line.
		int firstWeekDay = DateTimeUtil.getWeekDayFromDate(showYear, showMonth);
		int monthDays = DateTimeUtil.getMonthDays(showYear, showMonth);
		for (int day = 1; day <= monthDays; day++) {
			// With firstWeekDay 3, day 10 is cell 12: column 12 % 7 = 5, and row 12 / 7 = 1 plus
			// 1.5, so its centre is 2.5 cell heights down, below the weekday row.
			int cell = firstWeekDay + day - 1;
			float x = (cell % TOTAL_COL + 0.5f) * cellWidth;
			float y = (cell / TOTAL_COL + 1.5f) * cellHeight;
			CustomDate date = findDate(day);
			// Order of precedence: a selected listed day is filled with white text, another listed
			// day gets an outline and red text, today gets red text only, and every other day uses
			// the plain text colour.
			if (date != null && date.isSelect()) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, circleRadius, mCirclePaint);
				mTextPaint.setColor(Color.WHITE);
			} else if (date != null) {
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(x, y, circleRadius, mCirclePaint);
				mTextPaint.setColor(MARK_COLOR);
			} else if (isThisMonth && day == DateTimeUtil.getCurrentMonthDay()) {
				// 今天
				mTextPaint.setColor(MARK_COLOR);
			} else {
				mTextPaint.setColor(TEXT_COLOR);
			}
			canvas.drawText(String.valueOf(day), x, y + baselineShift, mTextPaint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap, not a swipe: find the day under it
			if (Math.abs(event.getX() - mDownX) < touchSlop && Math.abs(event.getY() - mDownY) < touchSlop) {
				// This reverses the layout used in onDraw; with firstWeekDay 3, a tap in column 5
				// of grid row 2 gives row 1 and day 7 + 5 - 3 + 1 = 10. A tap on the weekday row
				// gives row -1 and a negative day, which findDate does not match unless the list
				// holds such a day.
				int col = (int) (mDownX / (getWidth() / (float) TOTAL_COL));
				int row = (int) (mDownY / (getHeight() / (float) TOTAL_ROW)) - 1;
				int day = row * TOTAL_COL + col - DateTimeUtil.getWeekDayFromDate(showYear, showMonth) + 1;
				CustomDate date = findDate(day);
				if (date != null) {
					mCellClickListener.clickDate(date);
					// Redraws so that any select flags the listener changed show at once.
					invalidate();
				}
			}
			break;
		}
		// Returning true for every event, ACTION_DOWN included, is what keeps ACTION_UP arriving
		// for the same gesture.
		return true;
	}

	/**
	 * clickDate is called for taps on listed days; changeDate is called on each month change,
	 * including when a card is built.
	 */
	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}
}
