package com.brivinex.eke.activity.view.widget.slidedate;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息: 宽高与密度
 */
public class ScreenInfo {
    private Activity activity;
    private int width;
    private int height;
    private float density;
    private int densityDpi;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        density = metric.density;
        densityDpi = metric.densityDpi;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }
}
