// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not on Maven Central): the push service
// cannot be reached here, so registration does nothing (no register result is ever delivered).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
