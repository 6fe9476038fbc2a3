// Stand-in for Tinker's com.tencent.tinker.loader.shareutil.ShareConstants (not served): the flag
// the app passes to TinkerApplication (dex, native library and resource patching all on).
package com.tencent.tinker.loader.shareutil;

public final class ShareConstants {

    public static final int TINKER_DISABLE = 0x00;
    public static final int TINKER_DEX_MASK = 0x01;
    public static final int TINKER_NATIVE_LIBRARY_MASK = 0x02;
    public static final int TINKER_RESOURCE_MASK = 0x04;
    public static final int TINKER_ENABLE_ALL = TINKER_DEX_MASK | TINKER_NATIVE_LIBRARY_MASK | TINKER_RESOURCE_MASK;

    private ShareConstants() {
    }
}
