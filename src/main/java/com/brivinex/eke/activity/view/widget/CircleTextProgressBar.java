/*
 * Draws a progress ring with its percentage in the middle: the constructor prepares three paints
 * with density-scaled strokes and sp-sized text, setProgress stores the raw value and requests a
 * redraw, and onDraw derives a clamped percent that sets both the arc sweep and the label.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条, 中间显示百分比文字
 */
public class CircleTextProgressBar extends View {

    private static final int DEFAULT_RING_COLOR = 0xFFE5E5E5;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFFFF5A5F;
    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;

    public CircleTextProgressBar(Context context) {
        this(context, null);
    }

    public CircleTextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(DEFAULT_RING_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(DEFAULT_PROGRESS_COLOR);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * No range check here; onDraw clamps the derived percent.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting a full stroke width leaves half a stroke of gap outside the ring, since the
        // stroke straddles the radius.
        float radius = size / 2f - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 0, 360, false, ringPaint);
        // The long product avoids int overflow, and max 0 gives 0 instead of dividing by zero.
        // Example: progress 2 of max 3 truncates to 66; progress 250 of 100 clamps to 100.
        int percent = max > 0 ? Math.max(0, Math.min(100, (int) (progress * 100L / max))) : 0;
        // Starts at twelve o'clock and sweeps clockwise in proportion to percent.
        canvas.drawArc(arcRect, -90, 360f * percent / 100f, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this baseline puts the middle of the glyph
        // box at cy; ascent -11 and descent 3 give cy + 4.
        canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
