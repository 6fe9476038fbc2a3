/*
 * Draws a ring gauge centred in the view from a white track and a coloured arc that share 310
 * degrees, leaving a gap at the top. setProgress stores a fraction and a colour and then triggers
 * a redraw.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressView extends View {
	private Paint paint;
	private float radius;
	private float strokeWidth;
	private float progress = 0;
	private int color = 0;
	private Context context;

	public RoundProgressView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public RoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs); // must implementation
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		radius = dipToPx(context, 68.5f);
		strokeWidth = dipToPx(context, 9f);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
	}

	public void setProgress(float progress, int color) {
		this.progress = progress;
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = this.getWidth() / 2f;
		float centerY = this.getHeight() / 2f;
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius);

		// Angles run clockwise from 3 o'clock, so 270 is the top. For progress 0.5, graphProgress
		// is 155: the white track runs from 295 through 155 degrees to 90, and the coloured arc
		// runs from 90 through 155 degrees to 245.
		float graphProgress = progress * 310;
		canvas.drawColor(0);
		paint.setColor(0xffffffff);
		canvas.drawArc(oval, 295, 310 - graphProgress, false, paint);
		paint.setColor(color);
		canvas.drawArc(oval, 245 - graphProgress, graphProgress, false, paint);
	}

	public static int dipToPx(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 9 dp at density
		// 1.5 gives 14.0 and becomes 14, and 68.5 dp at density 2 gives 137.5 and becomes 137.
		return (int) (value * scale + 0.5f);
	}

}
