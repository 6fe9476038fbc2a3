/*
 * Finishes an Activity after five minutes without a call to onActivity, using a task posted on the
 * main looper. Counting starts at construction, each onActivity call removes the pending task and
 * posts it again, and shutdown removes it without reposting.
 */
package com.brivinex.eke.activity.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面一段时间(5 分钟)没有扫到结果时自动关闭, 省电
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作(扫到结果)时重新计时
     */
    public void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * 停止计时
     */
    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
