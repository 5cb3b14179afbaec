/*
 * Draws a circular progress indicator from styled attributes: a background ring, an arc or sector
 * whose sweep is progress over max, and an optional centred percentage. A single Paint is
 * reconfigured step by step inside onDraw, and the setters only store a value and request a
 * redraw.
 */
package com.obvilor.roundprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvilor.R;

/**
 * 圆形进度条：a ring with the progress drawn over it as an arc from the top, clockwise, and the
 * percentage in the middle when textIsDisplayable. Style STROKE draws the arc as a band, FILL as
 * a filled sector.
 */
public class RoundProgressBar extends View {
	/** Values of the style attribute */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint;
	/**
	 * Reused on every draw so onDraw allocates no rectangle.
	 */
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
		// The defaults of 15 and 5 are raw pixels used only when the attribute is absent;
		// getDimension converts values that are set into pixels.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 外圆环
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Half the stroke width is taken off so the ring stays inside the view; e.g. a 200 by 100
		// view with width 10 gives centre (100, 50) and radius 45.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		paint.setColor(roundColor);
		// Style and width are set again on each draw because the text step below leaves the shared
		// paint in FILL.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 进度弧
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// The sweep is progress's share of 360 degrees, drawn clockwise from -90, the top; e.g.
		// progress 25 of max 100 sweeps 90 degrees.
		float sweepAngle = 360f * progress / max;
		paint.setColor(roundProgressColor);
		if (style == STROKE) {
			canvas.drawArc(oval, -90, sweepAngle, false, paint);
		} else if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweepAngle, true, paint);
		}

		// 百分比
		if (textIsDisplayable) {
			// The percentage is truncated, so progress 2 of max 3 shows 66%.
			String text = (int) (100f * progress / max) + "%";
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Moving the baseline by half of ascent plus descent centres the glyphs vertically on
			// centreY.
			canvas.drawText(text, centreX, centreY - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	public void setMax(int max) {
		this.max = max;
		// postInvalidate allows these setters to be called off the UI thread.
		postInvalidate();
	}

	/**
	 * Sets the progress (0..max) and redraws.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
