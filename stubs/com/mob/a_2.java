// Stand-in for MobSDK's shrunk class com.mob "a" (not on Maven Central): a() gives the context
// MobSDK.init was given (see MobSDK.getContext).
package com.mob;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static Context a() {
        return MobSDK.getContext();
    }
}
