/*
 * Reads the default display's height in pixels from the activity once, at construction, and
 * afterwards returns that stored value.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息: 宽高与密度
 */
public class ScreenInfo {
    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
