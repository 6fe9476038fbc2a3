/*
 * Integer rounding helpers for multiples of 5 and 10, an angle-around-a-centre calculation, and dp
 * and sp to pixel conversions that use a Context's display metrics.
 */
package com.brivinex.eke.activity.view.widget.iconView.utils;

import android.content.Context;

public class DimenUtils {
    public static int roundToNearest5(float floatValue) {
        // Adds half the step and then truncates, so 7.4 gives 5 and 7.5 gives 10; truncation goes
        // toward zero, so negatives behave differently, e.g. -7 gives 0.
        return ((int) (floatValue + 2.5)) / 5 * 5;
    }

    public static int ceilToMultiple5(float floatValue) {
        // Adding just under one step and then truncating rounds up: 11 gives 15, while exactly 10
        // stays 10.
        return ((int) (floatValue + 4.9999999)) / 5 * 5;
    }

    public static int ceilToMultiple10(float floatValue) {
        return ((int) (floatValue + 9.9999999)) / 10 * 10;
    }

    public static int roundToNearest10(float floatValue) {
        return ((int) (floatValue + 5)) / 10 * 10;
    }

    public static int floorToMultiple10(float floatValue) {
        return ((int) floatValue / 10) * 10;
    }

    public static double calcAngle(float x, float y, float centerX, float centerY) {
        double cosdegree, formdegree;
        double xx = x - centerX;
        double yy = y - centerY;
        double c = Math.sqrt(Math.pow(xx, 2) + Math.pow(yy, 2));//计算斜边长
        cosdegree = xx / c;
        // acos yields 0 to 180 degrees; for y < centerY the result is mirrored to 180 to 360, so
        // with screen y growing downward the angle runs clockwise from the positive x axis. A
        // point exactly on the centre gives 0/0, so the result is NaN.
        formdegree = Math.acos(cosdegree);
        formdegree = formdegree / Math.PI * 180;//返回角度
        if (y < centerY) {
            return 360 - formdegree;
        } else {
            return formdegree;
        }
    }

    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spVal) {
        // scaledDensity also reflects the user's font size setting, so sp sizes follow it.
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
