/*
 * Reports patch-cleaning events by writing one error-level log line per event under a single tag;
 * nothing else is recorded.
 */
package com.brivinex.eke.activity.common.tinker.reporter;

import com.fennonix.lib.manager.common.utils.LogUtils;

/**
 * 补丁相关事件上报（记录日志）
 */
public class TinkerPatchReporter {

    private static final String TAG = "Tinker.PatchReporter";

    /**
     * 因Xposed导致的崩溃，已清除补丁
     */
    public static void reportXposedCrash() {
        LogUtils.e(TAG, "patch cleaned: xposed crash");
    }

    /**
     * 启动后快速崩溃次数超过阈值，已清除补丁
     */
    public static void reportFastCrashProtect() {
        LogUtils.e(TAG, "patch cleaned: fast crash protect");
    }
}
