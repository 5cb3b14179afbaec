/*
 * Draws a 3x3 gesture grid and turns touches into an ordered list of cells. A touch passes through
 * detectAndAddHit, which uses checkForNewHit to find an unconnected dot under the finger and
 * addCell to append it and tell the listener. mPattern and mPatternDrawLookup must always change
 * together. onDraw reads them, together with the display mode, to draw lines, circles and arrows,
 * using drawables when given and the paint when not. setDisplayMode(Animate) replays the stored
 * cells one at a time.
 */
package com.obvilor.lockpattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：3x3个点，手指按下后依次划过的点连成图案。
 * 图片由属性btnNormal/btnTouched/circleNormal/circleGreen/circleRed/line/arrowGreenUp/arrowRedUp给出，
 * 没有给出的用画笔画圆和线。
 */
public class LockPatternView extends View {

	// aspect属性的取值
	private static final int ASPECT_SQUARE = 0;			// 宽高都取较小的一个
	private static final int ASPECT_LOCK_WIDTH = 1;		// 宽不变，高不超过宽
	private static final int ASPECT_LOCK_HEIGHT = 2;	// 高不变，宽不超过高

	private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;	// 演示时每个点的时长

	/**
	 * Paint colours used when no drawable is given: grey for untouched dots, green for correct or
	 * in-progress, red for wrong.
	 */
	private static final int COLOR_NORMAL = 0xFFBDBDBD;
	private static final int COLOR_GREEN = 0xFF43A047;
	private static final int COLOR_RED = 0xFFE53935;

	/**
	 * 九宫格中的一个点，行和列相同即相等
	 */
	public static class Cell {
		/**
		 * Range 0..2; package-visible, so LockPatternUtils can read them.
		 */
		final int row;
		final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Cell))
				return false;
			Cell cell = (Cell) o;
			return row == cell.row && column == cell.column;
		}

		@Override
		public int hashCode() {
			// Gives a distinct value from 0 to 8 for each cell, consistent with equals.
			return row * 3 + column;
		}
	}

	/**
	 * 图案的显示方式
	 */
	public enum DisplayMode {
		Correct,	// 正确(绿色)
		Animate,	// 依次演示图案
		Wrong		// 错误(红色)
	}

	/**
	 * 绘制图案的回调
	 */
	public interface OnPatternListener {
		/** 连上了第一个点 */
		void onPatternStart();

		/** 图案被清除 */
		void onPatternCleared();

		/** 连上了一个点 */
		void onPatternCellAdded(List<Cell> pattern);

		/** 手指抬起，图案完成 */
		void onPatternDetected(List<Cell> pattern);
	}

	private int mAspect;
	private Drawable mLine;
	private Drawable mBtnNormal;
	private Drawable mBtnTouched;
	private Drawable mCircleNormal;
	private Drawable mCircleGreen;
	private Drawable mCircleRed;
	private Drawable mArrowGreenUp;
	private Drawable mArrowRedUp;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in the order they were connected; a cell never appears twice because checkForNewHit
	 * rejects cells already in the lookup.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors membership of mPattern for a constant-time check; resetPattern and addCell update
	 * both together.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	/**
	 * True from the first connected cell until the finger lifts; while it is true, onDraw draws a
	 * line from the last cell to the finger.
	 */
	private boolean mPatternInProgress = false;
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	/**
	 * Start time that onDraw measures the replay from.
	 */
	private long mAnimatingPeriodStart;
	private boolean mEnableHapticFeedback = true;

	/**
	 * Size of one of the nine squares; 0 until onSizeChanged runs, and checkForNewHit ignores
	 * touches until then.
	 */
	private float mSquareWidth;
	private float mSquareHeight;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes that are not set give null drawables, and drawing then falls back to the
		// paint.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		mLine = a.getDrawable(R.styleable.LockPatternView_line);
		mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
		mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
		mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
		mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
		mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
		mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
		mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
		a.recycle();

		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/** 连上一个点时是否震动 */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	/** 清除图案，回到正确的显示方式 */
	public void clearPattern() {
		// Unlike resetPattern, this also notifies the listener.
		resetPattern();
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCleared();
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		// Recording the start time makes the replay begin with no cells shown.
		if (displayMode == DisplayMode.Animate)
			mAnimatingPeriodStart = SystemClock.elapsedRealtime();
		invalidate();
	}

	/**
	 * Does not notify the listener; ACTION_DOWN uses it to start a fresh pattern quietly.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternInProgress = false;
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		switch (mAspect) {
		case ASPECT_SQUARE:
			// For example, 600x800 becomes 600x600.
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For example, a width of 600 with 30 padding on each side gives squares 180 wide.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		// With the numbers above, column 1 centres at 30+180+90=300.
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	/** 点的圆圈半径 */
	private float getRadius() {
		// A 180-wide square gives a radius of 63; the 126 diameter stays inside the square, so
		// neighbouring circles do not overlap.
		return Math.min(mSquareWidth, mSquareHeight) * 0.35f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 禁用时(输错次数过多被锁定)不响应
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch discards the previous pattern and its Wrong or Animate display.
			resetPattern();
			detectAndAddHit(event.getX(), event.getY());
			mInProgressX = event.getX();
			mInProgressY = event.getY();
			invalidate();
			// Returning true on down is what makes the view receive the following move and up
			// events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 划得快时中间的点在历史坐标里
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectAndAddHit(event.getX(), event.getY());
			mInProgressX = event.getX();
			mInProgressY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A lift that connected no cell reports nothing.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				invalidate();
				if (mOnPatternListener != null)
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Only a pattern that is still being drawn is cleared and reported.
			if (mPatternInProgress)
				clearPattern();
			return true;
		}
		return false;
	}

	/**
	 * Two cells whose row and column offsets are both even have a midpoint cell, which is added
	 * first. For example, (0,0) to (2,2) adds (1,1), and (2,0) to (0,0) adds (1,0), since -2 % 2
	 * is 0 in Java. (0,0) to (1,2) has an odd row offset and adds nothing.
	 */
	private void detectAndAddHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null)
			return;
		// 同一直线上隔过一个点时，中间的点也连上
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				int row = last.row + dRow / 2;
				int column = last.column + dColumn / 2;
				if (!mPatternDrawLookup[row][column])
					addCell(new Cell(row, column));
			}
		}
		addCell(cell);
	}

	private void addCell(Cell cell) {
		if (mPattern.isEmpty()) {
			// The first cell marks the pattern as in progress and fires onPatternStart before it
			// is appended.
			mPatternInProgress = true;
			if (mOnPatternListener != null)
				mOnPatternListener.onPatternStart();
		}
		mPattern.add(cell);
		mPatternDrawLookup[cell.row][cell.column] = true;
		// FLAG_IGNORE_VIEW_SETTING makes it vibrate even when the view's own haptic setting is
		// off.
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
		if (mOnPatternListener != null)
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
	}

	/** 坐标落在一个还没连上的点的圆圈内时返回这个点 */
	private Cell checkForNewHit(float x, float y) {
		if (mSquareWidth <= 0 || mSquareHeight <= 0)
			return null;
		// floor, unlike a plain int cast, turns a small negative offset into -1, so touches in the
		// padding fall outside rather than into row or column 0.
		int row = (int) Math.floor((y - getPaddingTop()) / mSquareHeight);
		int column = (int) Math.floor((x - getPaddingLeft()) / mSquareWidth);
		if (row < 0 || row > 2 || column < 0 || column > 2)
			return null;
		// An already connected cell cannot be added again.
		if (mPatternDrawLookup[row][column])
			return null;
		float dx = x - getCenterXForColumn(column);
		float dy = y - getCenterYForRow(row);
		float radius = getRadius();
		// The touch must fall inside the circle, not just inside the square, so the gaps between
		// dots select nothing.
		if (dx * dx + dy * dy > radius * radius)
			return null;
		return new Cell(row, column);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 演示时按时间逐个显示图案中的点
		int count = mPattern.size();
		if (mPatternDisplayMode == DisplayMode.Animate) {
			long elapsed = SystemClock.elapsedRealtime() - mAnimatingPeriodStart;
			// Cells are revealed one per 700 ms over a cycle of (count+1) steps. For example, with
			// 3 cells the cycle is 2800 ms: at 1500 ms, 2 cells show; from 2100 to 2799 ms all 3
			// show; then it starts again from 0.
			count = (int) (elapsed % ((count + 1) * MILLIS_PER_CIRCLE_ANIMATING)) / MILLIS_PER_CIRCLE_ANIMATING;
			// Requesting another frame from onDraw keeps the replay running for as long as Animate
			// is set.
			invalidate();
		}
		// Correct and Animate both draw in green.
		boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
		int color = wrong ? COLOR_RED : COLOR_GREEN;
		float radius = getRadius();

		// 连线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(radius * 0.15f);
		for (int i = 1; i < count; i++) {
			Cell from = mPattern.get(i - 1);
			Cell to = mPattern.get(i);
			drawLine(canvas, getCenterXForColumn(from.column), getCenterYForRow(from.row),
					getCenterXForColumn(to.column), getCenterYForRow(to.row), radius);
		}
		// The trailing line to the finger is drawn only while a pattern is being drawn.
		if (mPatternInProgress && count > 0) {
			Cell last = mPattern.get(count - 1);
			drawLine(canvas, getCenterXForColumn(last.column), getCenterYForRow(last.row),
					mInProgressX, mInProgressY, radius);
		}

		// 点
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// indexOf relies on Cell.equals; index<count hides cells that the replay has not
				// reached yet.
				int index = mPattern.indexOf(new Cell(row, column));
				boolean touched = index >= 0 && index < count;
				float cx = getCenterXForColumn(column);
				float cy = getCenterYForRow(row);
				if (touched) {
					// A ring at full radius with a filled inner dot at 0.3 of the radius.
					drawCircle(canvas, wrong ? mCircleRed : mCircleGreen, cx, cy, radius, color, false);
					drawCircle(canvas, mBtnTouched, cx, cy, radius * 0.3f, color, true);
					// 箭头指向下一个点
					if (index + 1 < count) {
						Cell next = mPattern.get(index + 1);
						drawArrow(canvas, wrong ? mArrowRedUp : mArrowGreenUp, cx, cy,
								getCenterXForColumn(next.column), getCenterYForRow(next.row), radius);
					}
				} else {
					drawCircle(canvas, mCircleNormal, cx, cy, radius, COLOR_NORMAL, false);
					drawCircle(canvas, mBtnNormal, cx, cy, radius * 0.3f, COLOR_NORMAL, true);
				}
			}
		}
	}

	/** 有line图片时把它拉长旋转到两点之间，否则用画笔画线 */
	private void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, float radius) {
		if (mLine == null) {
			canvas.drawLine(startX, startY, endX, endY, mPaint);
			return;
		}
		float length = (float) Math.hypot(endX - startX, endY - startY);
		// Uses the picture's own height, or 0.15 of the radius when it has none.
		int thickness = mLine.getIntrinsicHeight() > 0 ? mLine.getIntrinsicHeight() : (int) (radius * 0.15f);
		canvas.save();
		canvas.translate(startX, startY);
		// The canvas is rotated so its x axis runs along the segment; the bounds then span
		// 0..length, centred on that axis. For example, thickness 5 gives -2..3.
		canvas.rotate((float) Math.toDegrees(Math.atan2(endY - startY, endX - startX)));
		mLine.setBounds(0, -thickness / 2, (int) length, thickness - thickness / 2);
		mLine.draw(canvas);
		canvas.restore();
	}

	/** 有图片时画图片，否则用画笔画圆(fill为实心) */
	private void drawCircle(Canvas canvas, Drawable drawable, float cx, float cy, float radius, int color, boolean fill) {
		if (drawable != null) {
			drawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
			drawable.draw(canvas);
			return;
		}
		mPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaint.setColor(color);
		// The +1 keeps the stroke at least one pixel wide when the radius is small.
		mPaint.setStrokeWidth(radius * 0.06f + 1);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	/** 向上的箭头图片旋转到朝向下一个点，没有图片时不画 */
	private void drawArrow(Canvas canvas, Drawable arrow, float cx, float cy, float nextX, float nextY, float radius) {
		if (arrow == null)
			return;
		// The +90 turns the upward-pointing picture toward the next cell. For example, a next cell
		// directly to the right gives atan2 = 0, and the 90° clockwise turn makes the arrow point
		// right.
		float degrees = (float) Math.toDegrees(Math.atan2(nextY - cy, nextX - cx)) + 90;
		int half = (int) (radius * 0.25f);
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		// A square of half the radius on a side, placed 0.8 of the radius above the centre before
		// rotating, so it sits on the side of the circle facing the next cell.
		arrow.setBounds((int) cx - half, (int) (cy - radius * 0.8f), (int) cx + half, (int) (cy - radius * 0.8f) + 2 * half);
		arrow.draw(canvas);
		canvas.restore();
	}
}
