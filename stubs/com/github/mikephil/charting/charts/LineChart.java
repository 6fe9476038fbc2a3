// Stand-in for MPAndroidChart 2.x's charts.LineChart (not served): a View that draws the lines of
// the LineData it is given, with dashed grid lines, x labels at the bottom and y labels beside the
// enabled y axis; without data it shows the no-data text. j() (shrunk notifyDataSetChanged)
// re-reads the data. Touch, drag and scale switches are kept but the chart does not zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws the lines of a LineData by hand in onDraw, scaling y from 0 up to the maximum that j()
 * computes and spacing points evenly by x index across the x labels; the axis objects only hold
 * the settings that onDraw reads.
 */
public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private String noDataText = "No chart data available.";
    private String description = "Description";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private boolean highlightPerDragEnabled = true;
    private float yMax = 1f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The Legend is handed out for settings but never drawn, unlike MPAndroidChart, which draws a
     * legend by default.
     */
    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        j();
    }

    /** Re-reads the data (value range) and redraws. */
    public void j() {
        // The maximum is the left axis's custom max or the data's top y, with no extra space above
        // it, and the bottom is always 0; MPAndroidChart adds top spacing by default.
        float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? (data == null ? 0 : data.getYMax()) : axisLeft.getAxisMaxValue();
        yMax = max > 0 ? max : 1f;
        invalidate();
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(sp(10));
        if (data == null || data.getDataSets() == null || data.getDataSets().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        // Only one axis gets grid lines and labels (the right one when it is enabled), though
        // space is reserved for both; MPAndroidChart labels each enabled y axis.
        YAxis valueAxis = axisRight.isEnabled() ? axisRight : axisLeft;
        float labelWidth = textPaint.measureText(format(yMax)) + px(6);
        float left = getPaddingLeft() + px(8) + (axisLeft.isEnabled() ? labelWidth : 0);
        float right = getWidth() - getPaddingRight() - px(8) - (axisRight.isEnabled() ? labelWidth : 0);
        float top = getPaddingTop() + px(12);
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? sp(10) + px(8) : px(4));
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, gridPaint);
        }
        List<String> xVals = data.getXVals();
        int xCount = Math.max(1, xVals == null ? 1 : xVals.size());
        float stepX = xCount > 1 ? (right - left) / (xCount - 1) : 0;

        // horizontal grid and y labels
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(px(0.7f));
        // Always six labels at equal fifths of yMax, so yMax 50 gives 0, 10, 20, 30, 40, 50; the
        // library picks rounded intervals instead.
        int rows = 5;
        for (int i = 0; i <= rows; i++) {
            float y = bottom - (bottom - top) * i / rows;
            if (valueAxis.isEnabled()) {
                float[] dash = valueAxis.getGridDash();
                gridPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{px(dash[0]), px(dash[1])}, dash[2]));
                gridPaint.setColor(valueAxis.getGridColor());
                canvas.drawLine(left, y, right, y, gridPaint);
                textPaint.setColor(valueAxis.getTextColor());
                String label = format(yMax * i / rows);
                if (valueAxis == axisRight) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, right + px(4), y + sp(4), textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, left - px(4), y + sp(4), textPaint);
                }
            }
        }
        // vertical grid and x labels
        if (xAxis.isEnabled()) {
            float[] dash = xAxis.getGridDash();
            gridPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{px(dash[0]), px(dash[1])}, dash[2]));
            gridPaint.setColor(xAxis.getGridColor());
            textPaint.setColor(xAxis.getTextColor());
            int skip = xAxis.getLabelsToSkip() + 1;
            for (int i = 0; i < xCount; i++) {
                float x = left + stepX * i;
                canvas.drawLine(x, top, x, bottom, gridPaint);
                if (xVals != null && i < xVals.size() && (i % skip == 0 || i == xCount - 1)) {
                    String label = xVals.get(i);
                    if (label == null || label.length() == 0) {
                        continue;
                    }
                    if (xAxis.isAvoidFirstLastClippingEnabled() && i == 0) {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                    } else if (xAxis.isAvoidFirstLastClippingEnabled() && i == xCount - 1) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    canvas.drawText(label, x, bottom + sp(10) + px(4), textPaint);
                }
            }
        }
        gridPaint.setPathEffect(null);

        // lines
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries == null || entries.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + stepX * e.getXIndex();
                float y = bottom - (bottom - top) * Math.min(e.getVal(), yMax) / yMax;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(px(set.getLineWidth()));
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(sp(set.getValueTextSize()));
            textPaint.setColor(set.getColor());
            for (Entry e : entries) {
                float x = left + stepX * e.getXIndex();
                float y = bottom - (bottom - top) * Math.min(e.getVal(), yMax) / yMax;
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, px(set.getCircleRadius()), linePaint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(format(e.getVal()), x, y - px(set.getCircleRadius()) - px(3), textPaint);
                }
            }
        }
        if (description != null && description.length() > 0) {
            textPaint.setTextSize(sp(9));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, bottom - px(4), textPaint);
        }
    }
}
