package com.brivinex.eke.activity.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;

/**
 * view动画辅助工具类
 */
public class ViewAnimationHelper {
    /**
     * Durations are in milliseconds. Only shortDuration is used by these methods.
     */
    private static int shortDuration = 200;
    private static int longDuration = 500;


    // 交叉渐变   淡入某个视图 同时 淡出某个视图
    public static void crossFade(View in, View out) {
        fadeIn(in);
        fadeOut(out);
    }

    // 淡入view
    public static void fadeIn(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Ends a running fade-out first, so its listener hides the view before it fades in again.
            // A fade-in cut short this way is left at full opacity.
            view.animate().cancel();
            view.setAlpha(1f);
        }
        if (view.getVisibility() != View.VISIBLE) {
            // API 12 is the first level with View.animate(). Older devices just switch visibility
            // without animating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Alpha is set to 0 before the view is made visible, so it never flashes at full
                // opacity. The null listener clears any fadeOut listener that would otherwise hide
                // the view when its animation ends.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate()
                        .alpha(1f)
                        .setDuration(shortDuration)
                        .setListener(null);
            }
            else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    // 淡入view 带延迟
    public static void fadeInDelayed(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate()
                        .setStartDelay(200l)
                        .alpha(1f)
                        .setDuration(shortDuration)
                        .setListener(null);
            }
            else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    // 淡出view
    public static void fadeOut(final View view) {
        if (view.getVisibility() != View.GONE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                view.animate()
                        .alpha(0f)
                        .setDuration(shortDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view is hidden only after the fade ends. If fadeIn runs on
                                // the same view first, it ends this fade, so the view is hidden
                                // and then faded in again.
                                view.setVisibility(View.GONE);
                            }
                        });
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    // 淡入显示
    public static void animateIn(View view) {
        fadeIn(view);
    }
}
