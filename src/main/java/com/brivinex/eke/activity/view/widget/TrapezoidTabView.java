/*
 * Draws a tab-shaped background behind the text of an AppCompatTextView, filled with one colour
 * when isSelected() is true and another when it is false, and optionally outlined. Colours, the
 * stroke flag and the stroke width come from styled attributes in the constructor, falling back to
 * resource defaults, and setters change them later. Each onDraw rebuilds a list of x,y pairs,
 * turns it through interpolatePoint into a path of cubic curves, fills that path, strokes it when
 * enabled, and then lets the text paint on top.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钉子形选择框控件<br>
 *
 */
public class TrapezoidTabView extends AppCompatTextView {
    private int selectedColor;
    private int strokeColor;
    private int strokeWidth;
    private int unselectedColor;
    private boolean drawStroke;

    /**
     * Flat coordinate list with x at even indexes and y at odd ones; interpolatePoint and the draw
     * loops depend on that pairing.
     */
    private List<Integer> points = new ArrayList<Integer>();
    /**
     * Paint, path and the three points are reused on every draw, so onDraw allocates nothing per
     * frame; the points are overwritten for each curve segment.
     */
    private Paint paint = new Paint();
    private Path path = new Path();
    private Point controlPoint = new Point();
    private Point anchorPoint = new Point();
    private Point midPoint = new Point();

    public TrapezoidTabView(Context context) {
        this(context, null);
    }

    public TrapezoidTabView(Context context, AttributeSet att) {
        super(context, att);
        // Every attribute falls back to a resource default when it is absent, and the TypedArray
        // is recycled once all values are read.
        TypedArray ta = context.obtainStyledAttributes(att, R.styleable.TrapezoidTabView);
        selectedColor = ta.getColor(R.styleable.TrapezoidTabView_tabSelectedColor,
                getResources().getColor(R.color.dominant_color));
        unselectedColor = ta.getColor(R.styleable.TrapezoidTabView_tabUnselectedColor,
                getResources().getColor(R.color.white));
        drawStroke = ta.getBoolean(R.styleable.TrapezoidTabView_tabWithStroke, true);
        strokeColor = ta.getColor(R.styleable.TrapezoidTabView_tabStrokeColor, getResources().getColor(R.color.line));
        strokeWidth = ta.getDimensionPixelSize(R.styleable.TrapezoidTabView_tabStrokeWidth,
                getResources().getDimensionPixelOffset(R.dimen.default_trapezoid_tab_view_stroke_width));
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas){
        int w = getWidth();
        int h = getHeight();

        final float tension = 1f - 0.5f;

        // 每次绘制前清空上一次的点和路径
        points.clear();
        path.reset();

        // Seven points for a view w by h: bottom-left (0,h), up to (0,10), a top-left corner at
        // (10,0), along the top to (w-100,0) and (w-20,0), down the slanted right edge through
        // (w-10,h/2), ending at bottom-right (w,h).
        points.add(0);
        points.add(h);
        points.add(0);
        points.add(10);
        points.add(10);
        points.add(0);
        points.add(w - 100);
        points.add(0);
        points.add(w - 20);
        points.add(0);
        points.add(w - 10);
        points.add(h / 2);
        points.add(w);
        points.add(h);

        // 第一次填充
        paint.setColor(isSelected() ? selectedColor : unselectedColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        float x = points.get(0);
        float y = points.get(1);
        // The path starts at the first point, and x and y keep those coordinates for the second
        // contour below.
        path.moveTo(x, y);
        int size = points.size();
        for (int i = 0; i < size; i += 2) {
            // The last pair has no successor, so nextIndex stays on it and the final midpoint is
            // that point itself, ending the curve exactly at (w,h).
            int nextIndex = i + 2 < size ? i + 2 : i;

            // With both indexes equal, interpolatePoint returns that point itself, so the first
            // control point always matches the anchor.
            interpolatePoint(points, controlPoint, i, i, tension);
            anchorPoint.x = points.get(i);
            anchorPoint.y = points.get(i + 1);
            interpolatePoint(points, midPoint, i, nextIndex, 0.5f);

            // Each segment ends halfway between this point and the next, with this point as both
            // control points. With h=60, the first segment ends between (0,60) and (0,10), at
            // (0,35).
            path.cubicTo(controlPoint.x, controlPoint.y, anchorPoint.x, anchorPoint.y, midPoint.x, midPoint.y);
        }
        points.clear();

        // A second outline is appended to the same path, one pixel further in on the left and top
        // edges and two pixels below the bottom-left corner.
        points.add(0 + 1);
        points.add(h + 2);
        points.add(0 + 1);
        points.add(10);
        points.add(10);
        points.add(0 + 1);
        points.add(w - 100);
        points.add(0 + 1);
        points.add(w - 20);
        points.add(0 + 1);
        points.add(w - 10);
        points.add(h / 2);
        points.add(w);
        points.add(h);

        // moveTo reuses (0,h) from the first list rather than this list's first point (1,h+2), so
        // the second contour begins at the same spot as the first.
        path.moveTo(x, y);
        size = points.size();
        for (int i = 0; i < size; i += 2) {
            int nextIndex = i + 2 < size ? i + 2 : i;

            interpolatePoint(points, controlPoint, i, i, tension);
            anchorPoint.x = points.get(i);
            anchorPoint.y = points.get(i + 1);
            interpolatePoint(points, midPoint, i, nextIndex, 0.5f);

            path.cubicTo(controlPoint.x, controlPoint.y, anchorPoint.x, anchorPoint.y, midPoint.x, midPoint.y);
        }

        // One call fills both contours together.
        canvas.drawPath(path, paint);

        // 第二次给路径描边
        if (drawStroke) {
            // The paint keeps this stroke style and width afterwards; the next onDraw sets the
            // colour and FILL style again before filling.
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        // The text is drawn last so it appears over the shape.
        super.onDraw(canvas);
    }

    /**
     * 两点之间线性插值
     */
    private void interpolatePoint(List<Integer> points, Point result, int point1Index, int point2Index, float itemProportion) {
        int x0 = points.get(point1Index);
        int y0 = points.get(point1Index + 1);
        int x1 = points.get(point2Index);
        int y1 = points.get(point2Index + 1);
        result.x = (int)(x0 + (x1 - x0) * itemProportion);
        result.y = (int)((y1 - y0) * itemProportion + y0);
    }

    public boolean isDrawStroke() {
        return drawStroke;
    }

    /**
     * 是否对形状画线控制
     */
    public void setDrawStroke(boolean drawStroke) {
        this.drawStroke = drawStroke;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
    }
}
