package com.jalberia.piechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 饼图：one slice per item, sized item / total. Selecting an item (setShowItem, or a tap on its
 * slice) turns the chart so that the slice's middle faces the rotateWhere side, moves the slice
 * out by the separate distance and tells the listener.
 */
public class PieChartView extends View {
	/** Delay between two rotation steps, in ms */
	private static final int ROTATE_DELAY = 16;

	private OnPieChartItemSelectedLinstener itemSelectedListener;
	private float total;
	private boolean animEnabled;
	private float[] itemsSizes = new float[0];
	private String[] itemsColors;
	private int[] colors;
	/** Degrees turned per rotation step */
	private float rotateSpeed;
	private int radius;
	private int strokeWidth;
	/** Side the selected slice turns to: 0 right, 1 bottom, 2 left, 3 top */
	private int rotateWhere;
	private float separateDistence;

	private int selectedIndex = -1;
	/** Angle where the first slice starts, clockwise from the right */
	private float rotateAngle;
	private float targetAngle;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
		this.itemSelectedListener = listener;
	}

	/**
	 * The amount the whole circle stands for.
	 */
	public void setTotal(float total) {
		this.total = total;
		invalidate();
	}

	public void setAnimEnabled(boolean animEnabled) {
		this.animEnabled = animEnabled;
	}

	public void setItemsSizes(float[] itemsSizes) {
		this.itemsSizes = itemsSizes;
		invalidate();
	}

	/**
	 * Slice colors as "#rrggbb", in item order.
	 */
	public void setItemsColors(String[] itemsColors) {
		this.itemsColors = itemsColors;
		colors = new int[itemsColors.length];
		for (int i = 0; i < itemsColors.length; i++) {
			colors[i] = Color.parseColor(itemsColors[i]);
		}
		invalidate();
	}

	public void setRotateSpeed(float rotateSpeed) {
		this.rotateSpeed = rotateSpeed;
	}

	public void setRaduis(int radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * Width of the white line drawn between slices; 0 draws none.
	 */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	public void setRotateWhere(int rotateWhere) {
		this.rotateWhere = rotateWhere;
	}

	/**
	 * How far the selected slice moves out from the centre.
	 */
	public void setSeparateDistence(float separateDistence) {
		this.separateDistence = separateDistence;
		requestLayout();
		invalidate();
	}

	/**
	 * Selects item position: the chart turns (step by step when anim and animation are on) to
	 * bring it to the rotateWhere side. The listener gets the item's colour as remark, its size,
	 * its share of the total, fromLegend and the angle the chart turns to.
	 */
	public void setShowItem(int position, boolean anim, boolean fromLegend) {
		selectedIndex = position;
		float startAngle = 0;
		for (int i = 0; i < position; i++) {
			startAngle += getSweepAngle(i);
		}
		float sweepAngle = getSweepAngle(position);
		targetAngle = normalize(rotateWhere * 90 - startAngle - sweepAngle / 2);

		removeCallbacks(rotateRunnable);
		if (animEnabled && anim) {
			post(rotateRunnable);
		} else {
			rotateAngle = targetAngle;
			invalidate();
		}

		if (itemSelectedListener != null) {
			itemSelectedListener.onPieChartItemSelected(this, position, itemsColors[position],
					itemsSizes[position], itemsSizes[position] / total, fromLegend, targetAngle);
		}
	}

	private float getSweepAngle(int index) {
		return 360 * itemsSizes[index] / total;
	}

	private static float normalize(float angle) {
		return (angle % 360 + 360) % 360;
	}

	/**
	 * Turns rotateSpeed degrees the shorter way towards targetAngle, until it is reached.
	 */
	private Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			float diff = normalize(targetAngle - rotateAngle + 180) - 180;
			if (Math.abs(diff) <= rotateSpeed) {
				rotateAngle = targetAngle;
			} else {
				rotateAngle = normalize(rotateAngle + Math.signum(diff) * rotateSpeed);
				postDelayed(this, ROTATE_DELAY);
			}
			invalidate();
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (2 * (radius + separateDistence + strokeWidth));
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float startAngle = rotateAngle;
		for (int i = 0; i < itemsSizes.length; i++) {
			float sweepAngle = getSweepAngle(i);
			float dx = 0, dy = 0;
			if (i == selectedIndex) {
				// 选中的扇形沿中线方向移出
				double middle = Math.toRadians(startAngle + sweepAngle / 2);
				dx = (float) (Math.cos(middle) * separateDistence);
				dy = (float) (Math.sin(middle) * separateDistence);
			}
			oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors[i]);
			canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
			if (strokeWidth > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(Color.WHITE);
				canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
			}
			startAngle += sweepAngle;
		}
	}

	/**
	 * A tap inside the pie selects the slice under it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			if (Math.sqrt(dx * dx + dy * dy) <= radius + separateDistence) {
				float angle = normalize((float) Math.toDegrees(Math.atan2(dy, dx)) - rotateAngle);
				float endAngle = 0;
				for (int i = 0; i < itemsSizes.length; i++) {
					endAngle += getSweepAngle(i);
					if (angle < endAngle) {
						setShowItem(i, true, false);
						break;
					}
				}
			}
		}
		return true;
	}
}
