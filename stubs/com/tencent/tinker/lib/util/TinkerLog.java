// Stand-in for Tinker's com.tencent.tinker.lib.util.TinkerLog (not served): error log with a
// printf-style message, written to android.util.Log.
package com.tencent.tinker.lib.util;

import android.util.Log;

public final class TinkerLog {

    private TinkerLog() {
    }

    public static void e(String tag, String format, Object... params) {
        Log.e(tag, params == null || params.length == 0 ? format : String.format(format, params));
    }
}
