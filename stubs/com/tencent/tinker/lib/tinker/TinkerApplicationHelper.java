// Stand-in for Tinker's com.tencent.tinker.lib.tinker.TinkerApplicationHelper (not served): this
// build never loads a patch, so no patch is loaded, there is no patch version and cleaning has
// nothing to remove.
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.loader.app.ApplicationLike;

public final class TinkerApplicationHelper {

    private TinkerApplicationHelper() {
    }

    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return false;
    }

    public static String getCurrentVersion(ApplicationLike applicationLike) {
        return null;
    }

    public static void cleanPatch(ApplicationLike applicationLike) {
    }
}
