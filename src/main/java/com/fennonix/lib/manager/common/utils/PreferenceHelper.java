/*
 * Keeps one SecurePreferences shared by the whole process and wraps string and boolean reads and
 * writes around it. getInstance creates it lazily on first use from whatever Context that first
 * caller passes; contexts passed later are ignored. Each put goes through getInstance, edits and
 * finishes with commit() rather than apply().
 */
package com.fennonix.lib.manager.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennonix.lib.manager.security.SecurePreferences;

/**
 * SharedPreference工具类
 *
 */
public class PreferenceHelper {


    private static SecurePreferences instance = null;
    public static SecurePreferences getInstance(Context context) {
        if (instance == null) {
            //双重检测
            synchronized (PreferenceHelper.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new SecurePreferences(context);
                }
            }
        }
        return instance;
    }

    public static void putString(Context context, String key, String value) {
        SecurePreferences sp = getInstance(context);
        SharedPreferences.Editor edit = sp.getEditor();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(Context context, String key) {
        return getInstance(context).getString(key, null);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        SecurePreferences sp = getInstance(context);
        SharedPreferences.Editor edit = sp.getEditor();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getInstance(context).getBoolean(key, defValue);
    }

}
