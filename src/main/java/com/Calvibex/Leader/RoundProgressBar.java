/*
 * Draws a pale full ring, then a titlecolor arc running clockwise from twelve o'clock whose sweep
 * follows progress out of 100, and optionally the percentage as text centred inside. The fields
 * are volatile so that values set off the UI thread are seen by onDraw, which postInvalidate
 * triggers.
 */
package com.Calvibex.Leader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled to a percentage. setProgress may be called from any thread. Type 1 draws the ring
 * alone; type 2 also writes the percentage in its middle (the punctual rate).
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private volatile int progress;
	private volatile int type = 1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress, int type) {
		// Clamped to the range 0 to 100: 150 draws a full ring, and -5 draws none.
		this.progress = Math.max(0, Math.min(MAX, progress));
		this.type = type;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the width, and the oval is inset by half of it so the ring
		// stays inside: a width of 200 gives a 20-pixel ring inset by 10.
		float stroke = getWidth() / 10f;
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#FFD6E9F5"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.titlecolor));
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		if (type == 2) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(getHeight() / 4f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Shifting by half of descent plus ascent centres the text vertically on the middle.
			canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
