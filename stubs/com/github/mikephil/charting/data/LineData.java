// Stand-in for MPAndroidChart 2.x (not served): the x labels and the lines a LineChart draws.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<? extends LineDataSet> dataSets;

    public LineData(List<String> xVals, List<? extends LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<? extends LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Largest value of all lines (0 without points). */
    public float getYMax() {
        float max = 0;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max;
    }
}
