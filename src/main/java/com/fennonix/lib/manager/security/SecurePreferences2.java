/*
 * Reuses SecurePreferences' encryption under its own file name, secure_prefs2, which is passed to
 * the parent constructor.
 */
package com.fennonix.lib.manager.security;

import android.content.Context;

/**
 * 第二个加密存储文件（PreferenceUtils 使用），加密方式与 SecurePreferences 相同
 */
public class SecurePreferences2 extends SecurePreferences {

    private static final String FILE_NAME = "secure_prefs2";

    public SecurePreferences2(Context context) {
        super(context, FILE_NAME);
    }
}
