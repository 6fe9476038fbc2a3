/*
 * Builds a three-page pager of line charts from two maps kept by reference since construction: a
 * float series and a long series. Every page inflates the same layout and applies the same
 * styling. Pages 0 and 1 chart slices of the float map, and page 2 charts the first seven long
 * entries. Map keys become x-axis labels and values become points, both in iteration order.
 * Because getItemPosition returns POSITION_NONE, calling notifyDataSetChanged rebuilds and rebinds
 * every page from the maps as they are at that moment.
 */
package com.brivinex.eke.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChartPagerAdapter extends PagerAdapter {

    private static final String TAG = ChartPagerAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Insertion order matters here: the bind methods pair the nth key with the nth value by
     * converting keySet and values to arrays and lists.
     */
    private LinkedHashMap<String, Float> floatData;
    private LinkedHashMap<String, Long> longData;

    public ChartPagerAdapter(Context context, LinkedHashMap<String, Float> floatData, LinkedHashMap<String, Long> longData) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.floatData = floatData;
        this.longData = longData;
    }

    @Override
    public int getCount() {
        // The page count is fixed whatever the maps hold, so every page is bound even when its
        // slice of data is short.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE the ViewPager treats every existing page as gone on
        // notifyDataSetChanged, so it destroys and reinstantiates them and the charts reflect
        // updated maps.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key is its own root view, because instantiateItem returns the inflated view
        // itself.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with attachToRoot false so that it is not added twice; it is added
        // explicitly below and then returned as the page key.
        View view = inflater.inflate(
                R.layout.performance_chat_item, container,
                false);
        LineChart lineChart = (LineChart) view.findViewById(R.id.performance_data_lc);
        lineChart.setNoDataText("暂无数据展示。");
        styleChart(lineChart);
        // Page 0 charts float entries 23 to 29, page 1 charts float entries 0 to 29, and page 2
        // charts the first seven long entries.
        if (position == 0) {
            bindFloatData(30, 23, lineChart);
        } else if (1 == position) {
            bindFloatData(30, 0, lineChart);
        } else {
            bindLongData(lineChart);
        }
        // Appended to the container; the pager does not depend on child order.
        container.addView(view);
        return view;

    }

    /**
     * Makes the chart display-only, with touch, drag and scale turned off, a transparent
     * background, no grid background and an empty description; subclasses may override it.
     */
    protected void styleChart(LineChart lineChart) {
        lineChart.setBackgroundColor(Color.TRANSPARENT);
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.e(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.e(true);
        rightAxis.b(context.getResources().getColor(R.color.performance_grid_bg));
        rightAxis.a(context.getResources().getColor(R.color.performance_grid_bg));
        rightAxis.a(5f, 5f, 0f);
        rightAxis.a(false);
        rightAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.c(Color.WHITE);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.b(context.getResources().getColor(R.color.performance_grid_bg));
        xAxis.a(context.getResources().getColor(R.color.performance_grid_bg));
        xAxis.a(5f, 5f, 0f);
        xAxis.c(Color.WHITE);
        xAxis.d(1);
        xAxis.f(true);
        lineChart.setDescription("");
        lineChart.getLegend().e(false);
        // getAxisLeft returns the same left axis configured at the top of this method, so these
        // calls add to those earlier settings.
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.c(Color.WHITE);
        yAxis.a(true);
    }

    private void bindLongData(LineChart longLineChart) {
        // A null or empty map leaves the chart without data, so it shows the no-data text.
        // Otherwise the map needs at least seven entries, or the array and list lookups below
        // throw an index exception.
        if (longData != null && longData.size() != 0) {
            // Starting at 1 means the maximum handed to the axis is never below 1; for example,
            // seven zero values still give 1.
            float maxData = 1;
            ArrayList<String> labels = new ArrayList<>();
            // Only the first and seventh points get a text label and the five between get blank
            // strings, so the axis shows just the end keys.
            for (int i = 0; i < 7; i++) {
                if (i == 0) {
                    labels.add((String) longData.keySet().toArray()[i]);
                } else if (i == 6) {
                    labels.add((String) longData.keySet().toArray()[i]);
                } else {
                    labels.add("");
                }
            }
            ArrayList<Entry> yValues = new ArrayList<>();
            ArrayList<Long> values = new ArrayList<>(longData.values());
            for (int i = 0; i < 7; i++) {
                if (values.get(i) > maxData) {
                    maxData = values.get(i);
                }
                // The long value is widened to float for the entry, with x index i matching the
                // label at the same index.
                yValues.add(new Entry(values.get(i), i));
            }
            LineDataSet set = new LineDataSet(yValues, "");
            set.k(Color.WHITE);
            set.b(Color.WHITE);
            set.d(1f);
            set.b(3f);
            set.f(true);
            set.c(9f);
            set.m(context.getResources().getColor(android.R.color.transparent));
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            LineData data = new LineData(labels, dataSets);
            longLineChart.setData(data);
            YAxis yAxis = longLineChart.getAxisLeft();
            yAxis.g(maxData);
            longLineChart.j();
            // invalidate forces a redraw after the new data is set.
            longLineChart.invalidate();
        }
    }

    /**
     * Charts float entries from index from up to but not including to, so the map needs at least
     * to entries. For example, from 23 and to 30 gives seven points, labelled only with key 23 at
     * the left end and key 29 at the right end.
     */
    private void bindFloatData(int to, int from, LineChart floatLineChat) {
        if (floatData != null && floatData.size() != 0) {
            LineDataSet set;
            float maxData = 0;
            LineData data;
            ArrayList<String> xVals = new ArrayList<>(to - from);
            for (int i = from; i < to; i++) {
                if (i == from) {
                    xVals.add((String) floatData.keySet().toArray()[i]);
                } else if (i == to - 1) {
                    xVals.add((String) floatData.keySet().toArray()[i]);
                } else {
                    xVals.add("");
                }
            }
            ArrayList<Entry> yVals = new ArrayList<>(to - from);
            ArrayList<Float> floatArray = new ArrayList<>(floatData.values());
            // j restarts at 0 so the first charted point sits at x index 0 whatever from is, which
            // keeps labels and entries aligned.
            for (int i = from, j = 0; i < to; i++, j++) {
                if (floatArray.get(i) > maxData) {
                    maxData = floatArray.get(i);
                }
                yVals.add(new Entry(floatArray.get(i), j));
            }
            set = new LineDataSet(yVals, "");
            set.k(Color.WHITE);
            set.b(Color.WHITE);
            set.d(1f);
            set.b(3f);
            set.f(true);
            set.c(9f);
            set.m(context.getResources().getColor(android.R.color.transparent));
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            data = new LineData(xVals, dataSets);
            YAxis yAxis = floatLineChat.getAxisLeft();
            // A maximum below 1, including when all values are zero or negative, is replaced by
            // 200 before it is handed to the axis.
            if (maxData < 1) {
                maxData = 200;
            }
            yAxis.g(maxData);
            floatLineChat.setData(data);
            floatLineChat.j();
        }
    }
}
