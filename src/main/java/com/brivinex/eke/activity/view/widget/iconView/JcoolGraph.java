/*
 * Draws a series of values as a smoothed line with dots, or as bars, above a shared baseline, with
 * each point's label below that baseline. changeGraphData copies the points into graphPoints.
 * onDraw calls layoutPoints on every draw. layoutPoints scales values from 0 to the largest value
 * into the padded area and writes each screen position into the point's PointF, which drawing and
 * touch handling then read. In click selection mode a tap selects the point nearest in x. onDraw
 * then highlights that point and prints its formatted value above it.
 */
package com.brivinex.eke.activity.view.widget.iconView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brivinex.eke.activity.view.widget.iconView.model.GraphPoint;
import com.brivinex.eke.activity.view.widget.iconView.utils.DrawUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 业绩走势图: 折线(样式 0)或柱状(样式 1)显示各点的数值, 点的下方显示标签(日期).
 * 选择模式 1 时点击某点显示其数值.
 */
public class JcoolGraph extends View {

    /**
     * Any graphStyle other than BAR is drawn as a line.
     */
    public static final int LINE = 0;
    public static final int BAR = 1;

    public static final int SELECTED_MODE_NONE = 0;
    public static final int SELECTED_MODE_CLICK = 1;

    private final List<GraphPoint> graphPoints = new ArrayList<GraphPoint>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    /**
     * Up to two decimals with no trailing zeros: 3.14159 prints "3.14" and 2.0 prints "2".
     */
    private final DecimalFormat valueFormat = new DecimalFormat("#.##");

    private float lineWidth;
    /**
     * Dot radius in pixels, at first the line width truncated; the selected point is drawn at
     * twice this radius.
     */
    private int linePointRadio;
    private int normalColor = 0xFFFFB43B;
    private int graphStyle = LINE;
    private int selectedMode = SELECTED_MODE_NONE;
    /**
     * Index of the highlighted point, -1 for none. Data and mode changes reset it.
     */
    private int selected = -1;

    public JcoolGraph(Context context) {
        this(context, null);
    }

    public JcoolGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JcoolGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineWidth = dp(2);
        linePointRadio = (int) lineWidth;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        axisPaint.setColor(0xFFE5E5E5);
        axisPaint.setStrokeWidth(1);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setLinePointRadio(int linePointRadio) {
        this.linePointRadio = linePointRadio;
        invalidate();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setGraphStyle(int graphStyle) {
        this.graphStyle = graphStyle;
        invalidate();
    }

    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
        selected = -1;
        invalidate();
    }

    /**
     * 初始数据
     */
    public void initGraphData(List<GraphPoint> points) {
        changeGraphData(points);
    }

    /**
     * 更换数据并重绘
     */
    public void changeGraphData(List<GraphPoint> points) {
        // The list holds the caller's GraphPoint objects, so layoutPoints overwrites the positions
        // in those same objects.
        graphPoints.clear();
        if (points != null) {
            graphPoints.addAll(points);
        }
        selected = -1;
        invalidate();
    }

    /**
     * 计算每个点在控件中的位置
     */
    private void layoutPoints() {
        int count = graphPoints.size();
        if (count == 0) {
            return;
        }
        // Insets of 16dp at the sides and 20dp at top and bottom leave room for the dots, the
        // labels and the selected value. bottom must stay equal to the baseline in onDraw.
        float left = getPaddingLeft() + dp(16);
        float right = getWidth() - getPaddingRight() - dp(16);
        float top = getPaddingTop() + dp(20);
        float bottom = getHeight() - getPaddingBottom() - dp(20);
        // max starts at 0, so when no value is positive every point lands on the bottom line.
        double max = 0;
        for (GraphPoint p : graphPoints) {
            max = Math.max(max, p.getValue());
        }
        // Example at density 1: width 360 with no padding gives left 16 and right 344. Five points
        // then get step 82 and x = 16, 98, 180, 262, 344. A single point is centred.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            GraphPoint p = graphPoints.get(i);
            float x = count > 1 ? left + step * i : (left + right) / 2;
            // Example: height 200 gives top 20 and bottom 180; value 25 with max 50 gives y = 180
            // - 160 × 0.5 = 100.
            float y = max > 0 ? (float) (bottom - (bottom - top) * (p.getValue() / max)) : bottom;
            p.getPoint().set(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = graphPoints.size();
        // Same formula as the bottom in layoutPoints, so bars and zero values meet the axis line.
        float baseline = getHeight() - getPaddingBottom() - dp(20);
        canvas.drawLine(getPaddingLeft(), baseline, getWidth() - getPaddingRight(), baseline, axisPaint);
        if (count == 0) {
            return;
        }
        // Positions are recomputed on each draw, so size and padding changes take effect without
        // new data.
        layoutPoints();
        linePaint.setColor(normalColor);
        pointPaint.setColor(normalColor);
        if (graphStyle == BAR) {
            // Half the content width per point, at least 4dp. Example: 360px and 5 points give
            // 36px bars.
            float barWidth = Math.max(dp(4), (getWidth() - getPaddingLeft() - getPaddingRight()) / (count * 2f));
            pointPaint.setStyle(Paint.Style.FILL);
            for (GraphPoint p : graphPoints) {
                PointF pt = p.getPoint();
                canvas.drawRect(pt.x - barWidth / 2, pt.y, pt.x + barWidth / 2, baseline, pointPaint);
            }
        } else {
            linePath.reset();
            for (int i = 0; i < count; i++) {
                PointF pt = graphPoints.get(i).getPoint();
                // The path starts at the first point, and each later segment is added from the
                // previous point by DrawUtils.
                if (i == 0) {
                    linePath.moveTo(pt.x, pt.y);
                } else {
                    DrawUtils.addMidpointCurve(linePath, graphPoints.get(i - 1).getPoint(), pt);
                }
            }
            canvas.drawPath(linePath, linePaint);
            pointPaint.setStyle(Paint.Style.FILL);
            for (GraphPoint p : graphPoints) {
                canvas.drawCircle(p.getPoint().x, p.getPoint().y, linePointRadio, pointPaint);
            }
        }
        // 标签
        textPaint.setColor(0xFF999999);
        for (GraphPoint p : graphPoints) {
            if (p.getLabel() != null) {
                canvas.drawText(p.getLabel(), p.getPoint().x, baseline + dp(14), textPaint);
            }
        }
        // 选中点的数值
        if (selected >= 0 && selected < count) {
            GraphPoint p = graphPoints.get(selected);
            PointF pt = p.getPoint();
            pointPaint.setColor(Color.WHITE);
            // A white disc 1dp larger is drawn first, which leaves a white ring around the
            // enlarged dot.
            canvas.drawCircle(pt.x, pt.y, linePointRadio * 2 + dp(1), pointPaint);
            pointPaint.setColor(normalColor);
            canvas.drawCircle(pt.x, pt.y, linePointRadio * 2, pointPaint);
            textPaint.setColor(normalColor);
            canvas.drawText(valueFormat.format(p.getValue()), pt.x, pt.y - dp(8), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectedMode != SELECTED_MODE_CLICK || graphPoints.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Returning true on down is what makes this view receive the matching up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = -1;
            float distance = Float.MAX_VALUE;
            for (int i = 0; i < graphPoints.size(); i++) {
                // Only horizontal distance counts, and the strict comparison keeps the earlier
                // point on a tie.
                float d = Math.abs(graphPoints.get(i).getPoint().x - event.getX());
                if (d < distance) {
                    distance = d;
                    nearest = i;
                }
            }
            selected = nearest;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
