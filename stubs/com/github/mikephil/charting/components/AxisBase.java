// Stand-in for MPAndroidChart 2.x (not served): common axis settings under the shrunk names the
// app calls: a(int) axis-line colour, b(int) grid colour, c(int) label colour,
// a(lineLength, spaceLength, phase) dashed grid lines, a(boolean) draw the axis line.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    /**
     * This stub never draws the axis line.
     */
    int axisLineColor = 0xff888888;
    int gridColor = 0xffcccccc;
    float[] gridDash;
    boolean drawAxisLine = true;

    public void a(int color) {
        this.axisLineColor = color;
    }

    public void b(int color) {
        this.gridColor = color;
    }

    public void c(int color) {
        this.textColor = color;
    }

    public void a(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void a(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float[] getGridDash() {
        return gridDash;
    }
}
