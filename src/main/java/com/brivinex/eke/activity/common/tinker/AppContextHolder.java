/*
 * Static holder for the ApplicationLike and for two process-wide flags. Only register hands the
 * object on to TinkerManager; setContext just stores it here. init installs TinkerCrashHandler as
 * the default uncaught-exception handler at most once per process.
 */
package com.brivinex.eke.activity.common.tinker;

import com.brivinex.eke.activity.app.TinkerCrashHandler;
import com.fennonix.lib.manager.app.TinkerManager;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * 持有 ApplicationLike，供各页面与服务通过 {@link TinkerManager#getApplicationLike()} 取得应用对象
 */
public class AppContextHolder {

    private static ApplicationLike sApplicationLike;
    private static boolean sDebugMode = false;
    private static boolean sCrashProtectInstalled = false;

    public static void setContext(ApplicationLike applicationLike) {
        // This updates only the local field; TinkerManager.getApplicationLike() stays unchanged
        // until register is called.
        sApplicationLike = applicationLike;
    }

    public static ApplicationLike getApplicationLike() {
        return sApplicationLike;
    }

    /**
     * 安装快速崩溃保护
     */
    public static void init() {
        // Repeated calls return early, so a second handler is never installed over the first.
        if (sCrashProtectInstalled) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new TinkerCrashHandler());
        sCrashProtectInstalled = true;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * 登记 ApplicationLike，之后 {@link TinkerManager#getApplicationLike()} 返回它
     */
    public static void register(ApplicationLike applicationLike) {
        sApplicationLike = applicationLike;
        // Hands the object to TinkerManager, so later TinkerManager.getApplicationLike() calls
        // return it.
        TinkerManager.setApplicationLike(applicationLike);
    }
}
