// Stand-in for MPAndroidChart 2.x (not served): one line of a LineChart, with the style setters
// under the shrunk names the app calls: k(int) line colour, b(int) circle colour, m(int) fill /
// highlight colour, d(float) line width (dp), b(float) circle radius (dp), c(float) value text
// size (sp), f(boolean) draw the values above the points.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    int color = 0xff8cebff;
    int circleColor = 0xff8cebff;
    int fillColor = 0;
    float lineWidth = 1f;
    float circleRadius = 4f;
    float valueTextSize = 9f;
    boolean drawValues;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void k(int color) {
        this.color = color;
    }

    public void b(int color) {
        this.circleColor = color;
    }

    public void m(int color) {
        this.fillColor = color;
    }

    public void d(float width) {
        this.lineWidth = width;
    }

    public void b(float radius) {
        this.circleRadius = radius;
    }

    public void c(float size) {
        this.valueTextSize = size;
    }

    public void f(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
