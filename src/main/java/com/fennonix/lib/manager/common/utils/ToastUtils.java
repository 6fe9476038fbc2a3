/*
 * Static toast helpers. The showToast variants display immediately on the calling thread, while
 * postToast sends the text through a main-looper Handler so it can be called from any thread.
 * Every entry point stores the application context in appContext, which the handler later reads.
 * Resource IDs are resolved to text first, and empty or null text shows nothing. show, showRes,
 * showText and showToastText only forward to showToast.
 */
package com.fennonix.lib.manager.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Holds the application context from the most recent call; handleMessage uses whichever value
     * is current when the message is delivered.
     */
    private static Context appContext = null;
    public static final int WHAT_SHOW_TOAST = 0;

    public static void showToast(Context context, int resid) {
        // Appending "" turns the CharSequence into a plain String, dropping any styling spans.
        showToast(context, context.getResources().getText(resid) + "");
    }

    public static void showToast(Context context, int resid, int duration) {
        showToast(context, context.getResources().getText(resid) + "", duration);
    }

    public static void showToast(Context context, String text) {
        // The application context keeps the static field from holding an Activity.
        appContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text, int duration) {
        appContext = context.getApplicationContext();
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(appContext, text, duration).show();
        }
    }

    public static void postToast(Context context, int resId) {
        appContext = context.getApplicationContext();
        Message msg = handler.obtainMessage(WHAT_SHOW_TOAST);
        Bundle bundle = new Bundle();
        // Resolved on the caller's thread at post time, not at delivery.
        String tipContent = appContext.getResources().getString(resId);
        bundle.putString("TEXT", tipContent);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void postToast(Context context, String text) {
        appContext = context.getApplicationContext();
        Message msg = handler.obtainMessage(WHAT_SHOW_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so toasts posted from background threads are shown on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_TOAST:
                    Bundle bundle = msg.getData();
                    // Always uses short duration; a null TEXT value is skipped by the empty check
                    // in showToast.
                    showToast(appContext, bundle.getString("TEXT"));
                    break;
            }
        }
    };

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void show(Context context, int resid) {
        showToast(context, resid);
    }

    public static void showRes(Context context, int resid) {
        showToast(context, resid);
    }

    public static void showText(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }

}
