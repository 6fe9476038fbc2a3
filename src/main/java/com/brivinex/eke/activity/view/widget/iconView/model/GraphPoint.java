package com.brivinex.eke.activity.view.widget.iconView.model;

import android.graphics.PointF;

/**
 * One point of the sales graph: its value, the label shown under it (a date) and the colour it is
 * drawn in. The graph view sets point to the screen position once it has laid the values out.
 */
public class GraphPoint {

    private double value;
    private String label;
    private int color;
    private PointF point = new PointF();

    public GraphPoint(double value, int color) {
        this.value = value;
        this.color = color;
    }

    /**
     * Only this constructor sets a label; with the other one, label stays null and nothing is
     * drawn under the point.
     */
    public GraphPoint(double value, String label) {
        this.value = value;
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }
}
