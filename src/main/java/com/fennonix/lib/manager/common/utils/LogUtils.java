package com.fennonix.lib.manager.common.utils;

import android.util.Log;

/**
 * 日志工具类，enabled 为 false 时（正式包）不输出任何日志
 */
public class LogUtils {

    /**
     * 日志开关，应用启动时根据是否调试包设置
     */
    public static boolean enabled = true;

    /**
     * Null is turned into the text "null" because android.util.Log rejects a null message.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, text(msg));
        }
    }

    /**
     * The aliases below only forward to d, i or e, so they follow the same enabled switch.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, text(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, text(msg));
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Also prints the throwable's stack trace at error level.
     */
    public static void logException(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, text(msg), tr);
        }
    }
}
