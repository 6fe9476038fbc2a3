/*
 * Holds the views placed on one line of a flow layout and the running extent of that line: along
 * the main axis through mainStart and mainEnd, and across it through crossSize and crossEnd.
 * canFit measures against maxLength, the capacity fixed at construction. setMainStart and
 * setCrossEnd move the line, and margins accumulate from 0. getViews returns the line's own list,
 * so changes made through it change the line.
 */
package com.brivinex.eke.activity.view.widget.FlowLayout;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流布局中子控件所在的一条横向或纵向布局
 */
class FlowLine {
    // 每条布局定义的属性
    private final LayoutConfiguration config;
    private final List<View> views = new ArrayList<View>();
    private int mainMargin = 0;
    private int crossMargin = 0;
    private int mainStart;
    private int mainEnd;
    private int crossSize;
    private int crossEnd;
    private final int maxLength;

    public FlowLine(int maxLength, LayoutConfiguration config) {
        this.maxLength = maxLength;
        this.config = config;
    }

    public void addView(View view) {
        addView(views.size(), view);
    }

    public void addView(int index, View view) {
        FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) view.getLayoutParams();
        views.add(index, view);
        // 增加本布局在流布局内的尺寸
        mainStart = mainEnd + layoutParams.getSpacingLength();
        mainEnd = mainStart + layoutParams.getLength();
        // crossEnd includes spacing while crossSize is only the thickest view, so crossEnd -
        // crossSize is the cross-axis start that setCrossEnd keeps fixed.
        crossEnd = Math.max(crossEnd, layoutParams.getThickness() + layoutParams.getSpacingThickness());
        crossSize = Math.max(crossSize, layoutParams.getThickness());
    }

    public boolean canFit(View view) {
        int lineThickness;
        if (config.getOrientation() == LinearLayout.HORIZONTAL)
            lineThickness = view.getMeasuredWidth();
        else
            lineThickness = view.getMeasuredHeight();

        // 判断本布局是否能够容纳下该子控件
        return mainEnd + lineThickness <= maxLength;
    }

    public int getRemainingSpace() {
        return maxLength - mainEnd;
    }

    public int getMainMargin() {
        return mainMargin;
    }

    public int getCrossEnd() {
        return crossEnd;
    }

    public int getMainStart() {
        return mainStart;
    }

    public int getCrossMargin() {
        return crossMargin;
    }

    public List<View> getViews() {
        return views;
    }

    public void setCrossEnd(int crossEnd) {
        // 保持起点不变，只移动终点
        int crossStart = this.crossEnd - crossSize;
        this.crossEnd = crossEnd;
        crossSize = crossEnd - crossStart;
    }

    public void setMainStart(int mainStart) {
        // Moves the main range while keeping mainEnd - mainStart unchanged.
        int mainSize = mainEnd - this.mainStart;
        this.mainStart = mainStart;
        mainEnd = mainStart + mainSize;
    }

    public void addMainMargin(int mainMargin) {
        this.mainMargin += mainMargin;
    }

    public void addCrossMargin(int crossMargin) {
        this.crossMargin += crossMargin;
    }

}
