/*
 * Holds one static ApplicationLike reference that other code can read; getApplicationLike returns
 * null until setApplicationLike has been called.
 */
package com.fennonix.lib.manager.app;

import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerManager {
    protected static final String TINKER_TAG = "Tinker.TinkerManager";
    protected static ApplicationLike applicationLike;
    protected static boolean initialized = false;

    public static void setApplicationLike(ApplicationLike application) {
        applicationLike = application;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }
}
