package com.obvilor.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Wheel picker: shows visibleItems items of the adapter, the current one in the middle band,
 * and turns by touch and fling, settling on the nearest item.
 */
public class WheelView extends View {
	/** Text size before scaling by density */
	private static final int TEXT_SIZE = 18;
	/** Added to the text height for each item, before scaling by density */
	private static final int ADDITIONAL_ITEM_HEIGHT = 24;
	/** Side padding for the widest item, before scaling by density */
	private static final int PADDING = 10;
	/** Current value and other items text colors */
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	/** Scrolling duration when settling on an item */
	private static final int SCROLLING_DURATION = 300;
	/** Default count of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private float textSize = TEXT_SIZE;
	private float additionalItemHeight = ADDITIONAL_ITEM_HEIGHT;
	private float density = 1;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint linePaint;
	private Drawable centerDrawable;

	// Scrolling
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	/** Offset of the items from their resting place, under one item height once normalised */
	private int scrollingOffset;
	private boolean isJustifying;
	private Handler animationHandler = new Handler();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);

		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.linecolor));
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		updateTextSize();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Scales the space added to each item's text height by the screen density.
	 */
	public void setAdditional_Item_Height(float density) {
		additionalItemHeight = ADDITIONAL_ITEM_HEIGHT * density;
		requestLayout();
		invalidate();
	}

	/**
	 * Scales the item text size by the screen density.
	 */
	public void setTextSize(float density) {
		this.density = density;
		textSize = TEXT_SIZE * density;
		updateTextSize();
		requestLayout();
		invalidate();
	}

	private void updateTextSize() {
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. In cyclic mode an index out of range wraps around; otherwise
	 * it is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = (index % count + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem || scrollingOffset != 0) {
			stopScrolling();
			currentItem = index;
			scrollingOffset = 0;
			invalidate();
		}
	}

	private int getItemHeight() {
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		return (int) (fm.descent - fm.ascent + additionalItemHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : 0;
		// Wide enough for the longest item, measured as that many CJK characters
		int width = (int) (maxLength * valuePaint.measureText("宽") + 2 * PADDING * density)
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;

		// Middle band for the current value, with a line above and below
		int bandTop = centerY - itemHeight / 2;
		int bandBottom = bandTop + itemHeight;
		centerDrawable.setBounds(0, bandTop, getWidth(), bandBottom);
		centerDrawable.draw(canvas);
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);

		// Drawn before setAdapter too, while empty
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The item that sits in the band is drawn in the value color
			Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? valuePaint : itemsPaint;
			canvas.drawText(adapter.getItem(index), centerX, y + baselineShift, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			stopScrolling();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			int maxY, minY;
			if (isCyclic) {
				maxY = Integer.MAX_VALUE / 2;
				minY = -maxY;
			} else {
				// Offsets that reach the first and the last item
				maxY = currentItem * itemHeight - scrollingOffset;
				minY = -((adapter.getItemsCount() - 1 - currentItem) * itemHeight + scrollingOffset);
			}
			lastScrollY = 0;
			isJustifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, minY, maxY);
			animationHandler.post(scrollStep);
			return true;
		}
	};

	/**
	 * Moves the items by delta pixels (positive downwards), making the item that reaches the
	 * middle the current one.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;

		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		currentItem = pos;
		scrollingOffset -= passed * itemHeight;
		invalidate();
	}

	/**
	 * Settles on the item nearest the middle.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		int delta;
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			delta = -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, delta, SCROLLING_DURATION);
		animationHandler.post(scrollStep);
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		animationHandler.removeCallbacks(scrollStep);
	}

	/**
	 * One animation frame of a fling or of the settling scroll.
	 */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int currY = scroller.getCurrY();
				doScroll(currY - lastScrollY);
				lastScrollY = currY;
			}
			if (!scroller.isFinished()) {
				animationHandler.postDelayed(this, 10);
			} else if (!isJustifying) {
				justify();
			}
		}
	};
}
