// Stand-in for MPAndroidChart 2.x (not served): the x axis of a LineChart: a(XAxisPosition) its
// position, d(int) labels skipped between two drawn labels, f(boolean) keep the first and last
// label inside the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    XAxisPosition position = XAxisPosition.TOP;
    int labelsToSkip;
    boolean avoidFirstLastClipping;

    /**
     * Stored only. Labels always go below the chart.
     */
    public void a(XAxisPosition position) {
        this.position = position;
    }

    public void d(int labelsToSkip) {
        this.labelsToSkip = Math.max(0, labelsToSkip);
    }

    public void f(boolean avoid) {
        this.avoidFirstLastClipping = avoid;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
