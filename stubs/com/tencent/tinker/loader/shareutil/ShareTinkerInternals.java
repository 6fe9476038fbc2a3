// Stand-in for Tinker's com.tencent.tinker.loader.shareutil.ShareTinkerInternals (not served):
// the helpers the app's crash handler calls.
package com.tencent.tinker.loader.shareutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ShareTinkerInternals {

    private static final String SHARE_CONFIG = "tinker_share_config";

    private ShareTinkerInternals() {
    }

    public static boolean isNullOrNil(String value) {
        return value == null || value.length() <= 0;
    }

    /** True on ART (VM version 2 and later). */
    public static boolean isVmArt() {
        String version = System.getProperty("java.vm.version");
        return version != null && version.length() > 0 && version.charAt(0) >= '2';
    }

    /** Kills the app's other processes (same uid, other pid). */
    public static void killAllOtherProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                Process.killProcess(info.pid);
            }
        }
    }

    /** Remembers that patching is off for later starts. */
    public static void setTinkerDisableWithSharedPreferences(Context context) {
        context.getSharedPreferences(SHARE_CONFIG, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("tinker_enable", false).commit();
    }
}
