// Stand-in for Walle (com.meituan.android.walle, not served): reads the channel written into the
// signed APK; this build carries none, so the answer is null.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
