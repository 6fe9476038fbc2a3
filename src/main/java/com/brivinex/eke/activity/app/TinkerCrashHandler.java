/*
 * Uncaught-exception handler that guards against harmful Tinker patches. On each crash it first
 * counts crashes that happen within 10 s of application start, per patch version, in shared
 * preferences, and cleans the patch once that count has reached three. It then checks for an
 * Xposed-related crash, and when it qualifies, cleans the patch and disables Tinker. Finally it
 * passes the exception to the handler that was the default when this object was built, so the
 * normal crash path still runs.
 */
package com.brivinex.eke.activity.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Toast;

import com.brivinex.eke.activity.common.tinker.CrashTypeChecker;
import com.brivinex.eke.activity.common.tinker.reporter.TinkerPatchReporter;
import com.fennonix.lib.manager.app.TinkerManager;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

/**
 * 运行中不断的检测 app 是否出现了快速的错误，如果有的话,回退到未安装补丁的状态 .
 */

public class TinkerCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "Tinker.GuideUncaughtExHandler";

    /**
     * Captured at construction, so an instance has to be created before it is installed as the
     * default handler, or it would delegate to itself.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public static final int   MAX_FAST_CRASH_COUNT  = 3;
    private static final long FAST_CRASH_WINDOW_MS  = 10 * 1000;

    private static final String PRE_VERIFIED_ERROR_MSG  = "Class ref in pre-verified class resolved to unexpected implementation";

    public TinkerCrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The patch checks run before delegation because the default handler usually ends the
        // process.
        cleanPatchIfFastCrash();
        handleXposedCrash(e);
        defaultHandler.uncaughtException(t, e);

    }

    private void handleXposedCrash(Throwable e) {
        if (CrashTypeChecker.isXposedCrash(e)) {
            ApplicationLike applicationLike = TinkerManager.getApplicationLike();
            // Nothing is done when there is no application or no patch was loaded, since there is
            // no patch to clean.
            if (applicationLike == null || applicationLike.getApplication() == null
                    || !TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
                return;
            }

            final Throwable cause = e;

            boolean handled;

            // On ART every crash that CrashTypeChecker flags is handled; on Dalvik only an
            // IllegalAccessError whose message contains the pre-verified text is.
            if (ShareTinkerInternals.isVmArt()) {
                handled = true;
            } else if (cause instanceof IllegalAccessError && cause.getMessage().contains(PRE_VERIFIED_ERROR_MSG)) {
                handled = true;
            } else {
                handled = false;
            }

            if (handled) {
                TinkerPatchReporter.reportXposedCrash();
                TinkerLog.e(TAG, "have xposed: just clean tinker");
                // Other processes are killed first so they stop using the patch, then the patch is
                // cleaned and Tinker is disabled through shared preferences.
                ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
                TinkerApplicationHelper.cleanPatch(applicationLike);
                ShareTinkerInternals.setTinkerDisableWithSharedPreferences(applicationLike.getApplication());
                Toast.makeText(applicationLike.getApplication(), "please uninstall Xposed, illegal modify the app", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 在启动后 10s 内的快速崩溃，都认为是可疑的崩溃,当可疑的崩溃，大于阈值，清除当前的补丁 .
     * @return 是否清除了补丁
     */
    private boolean cleanPatchIfFastCrash() {
        boolean cleanedPatch = false;
        ApplicationLike applicationLike = TinkerManager.getApplicationLike();
        if (applicationLike == null || applicationLike.getApplication() == null
                || !TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            return cleanedPatch;
        }

        final long applicationStartElapsedTime = applicationLike.getApplicationStartElapsedTime();
        final long current = SystemClock.elapsedRealtime();

        // Crashes outside the window leave the count unchanged, so only crashes within 10,000 ms
        // of start add to it.
        if (current - applicationStartElapsedTime < FAST_CRASH_WINDOW_MS) {
            String version = TinkerApplicationHelper.getCurrentVersion(applicationLike);
            // Without a current patch version there is no key to count under.
            if (ShareTinkerInternals.isNullOrNil(version)) {
                return cleanedPatch;
            }

            SharedPreferences tinkerPre = applicationLike.getApplication()
                    .getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS);

            // The count is keyed by version, so each patch is counted separately; fast crashes 1
            // to 3 store 1, 2 and 3, and the fourth sees 3, which reaches MAX_FAST_CRASH_COUNT and
            // cleans the patch.
            int fastCrashCount = tinkerPre.getInt(version, 0);

            if (fastCrashCount >= MAX_FAST_CRASH_COUNT) {
                TinkerPatchReporter.reportFastCrashProtect();
                TinkerApplicationHelper.cleanPatch(applicationLike);
                TinkerLog.e(TAG, "tinker has fast crash more than %d, we just clean patch!", fastCrashCount);
                cleanedPatch = true;
            } else {
                // commit writes synchronously, so the count is saved before the process dies.
                tinkerPre.edit().putInt(version, ++fastCrashCount).commit();
                TinkerLog.e(TAG, "tinker has fast crash %d times", fastCrashCount);
            }
        }

        return cleanedPatch;
    }



}
