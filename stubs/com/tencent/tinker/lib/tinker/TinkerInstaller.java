// Stand-in for Tinker's com.tencent.tinker.lib.tinker.TinkerInstaller (not served): patches are
// not applied in this build; a received patch is only logged.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.util.Log;

public final class TinkerInstaller {

    private TinkerInstaller() {
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        Log.i("Tinker.TinkerInstaller", "patch not applied (no patching in this build): " + patchLocation);
    }
}
