// Stand-in for MPAndroidChart 2.x (not served): a y axis of a LineChart: a(YAxisLabelPosition)
// where its labels go, g(float) the top value of the axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    float axisMaxValue = Float.NaN;

    public void a(YAxisLabelPosition position) {
        this.labelPosition = position;
    }

    public void g(float max) {
        this.axisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
