/*
 * Stores and reads app settings through one lazily created SecurePreferences2 instance that every
 * method shares. Each put method takes an editor from that store, writes one value and commits it
 * at once. Each get method reads with a fixed default: 0 for numbers, null for strings, and false
 * or a caller-chosen value for booleans. Per-user flags are kept under keys prefixed with the id
 * and an underscore, and the current user is kept as JSON under one fixed key. The later methods
 * are thin overloads and renames that forward to these same calls, so changing a base method
 * changes all of them.
 */
package com.fennonix.lib.manager.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.model.vo.BaseUser;
import com.fennonix.lib.manager.security.SecurePreferences2;

public class PreferenceUtils {

  /**
   * Shared by all methods and never replaced once set.
   */
  private static SecurePreferences2 sPrefs = null;

  /**
   * Double-checked creation: the outer test skips the lock once the store exists, and the inner
   * test stops a thread that waited on the lock from building a second instance. Only the context
   * passed on the very first call is used; contexts given later are ignored.
   */
  public static SecurePreferences2 getSecurePrefs(Context context) {
    if (sPrefs == null) {// check
      synchronized (PreferenceUtils.class) {
        if (sPrefs == null) {// recheck
          sPrefs = new SecurePreferences2(context);
        }
      }
    }
    return sPrefs;
  }

  // ****************************************** Get/Put Method ********************************************//

  public static void putLong(Context context, String key, long value) {
    // Each write is committed right away rather than batched, so every put is its own commit of a
    // single value.
    SharedPreferences.Editor editor = getSecurePrefs(context).getEditor();
    editor.putLong(key, value);
    editor.commit();
  }

  public static void putInt(Context context, String key, int value) {
    SharedPreferences.Editor editor = getSecurePrefs(context).getEditor();
    editor.putInt(key, value);
    editor.commit();
  }

  public static boolean getUserBoolean(Context context, String key, long userId) {
    // Builds the per-user key as id, underscore, key, so user 42 and key "guide_shown" read
    // "42_guide_shown"; a missing entry reads as false.
    return getBoolean(context, userId + "_" + key, false);
  }

  public static void putUserBoolean(Context context, String key, long userId, boolean value) {
    putBoolean(context, userId + "_" + key, value);
  }

  public static long getLong(Context context, String key) {
    // A missing key reads as 0, so an unset value cannot be told apart from a stored 0; getInt
    // below behaves the same way.
    return getSecurePrefs(context).getLong(key, 0);
  }

  public static int getInt(Context context, String key) {
    return getSecurePrefs(context).getInt(key, 0);
  }

  public static void putString(Context context, String key, String value) {
    SharedPreferences.Editor editor = getSecurePrefs(context).getEditor();
    editor.putString(key, value);
    editor.commit();
  }

  public static String getString(Context context, String key) {
    // Returns null when the key was never written, which getCurrentUser relies on.
    return getSecurePrefs(context).getString(key, null);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = getSecurePrefs(context).getEditor();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    return getSecurePrefs(context).getBoolean(key, defValue);
  }

  public static BaseUser getCurrentUser(Context context) {
    String json = getString(context, "current_user_info");
    // Null and empty JSON both mean no stored user; otherwise fastjson maps the stored object onto
    // BaseUser fields.
    if (TextUtils.isEmpty(json)) return null;
    return JSONObject.parseObject(json, BaseUser.class);
  }

  // ****************************************** Aliases used by callers ********************************************//
  // All read and write the same SecurePreferences2 store as the methods above; per-user keys use the
  // same "<id>_<key>" form as getUserBoolean/putUserBoolean.

  public static SecurePreferences2 getPreferences(Context context) {
    return getSecurePrefs(context);
  }

  public static String getStringPref(Context context, String key) {
    return getString(context, key);
  }

  public static String getValue(Context context, String key) {
    return getString(context, key);
  }

  public static void saveStringPref(Context context, String key, String value) {
    putString(context, key, value);
  }

  public static void putValue(Context context, String key, String value) {
    putString(context, key, value);
  }

  public static void put(Context context, String key, String value) {
    putString(context, key, value);
  }

  public static int getIntPref(Context context, String key) {
    return getInt(context, key);
  }

  public static void saveInt(Context context, String key, int value) {
    putInt(context, key, value);
  }

  public static void saveIntPref(Context context, String key, int value) {
    putInt(context, key, value);
  }

  /**
   * Java picks the put overload by argument type. An int argument lands here and is stored with
   * putInt, while a long argument goes to the long version, so the same key written both ways
   * holds different types.
   */
  public static void put(Context context, String key, int value) {
    putInt(context, key, value);
  }

  public static long getUserLongPref(Context context, String key) {
    return getLong(context, key);
  }

  public static void put(Context context, String key, long value) {
    putLong(context, key, value);
  }

  public static boolean get(Context context, String key, boolean defValue) {
    return getBoolean(context, key, defValue);
  }

  public static boolean getBooleanPref(Context context, String key, boolean defValue) {
    return getBoolean(context, key, defValue);
  }

  public static void saveBoolean(Context context, String key, boolean value) {
    putBoolean(context, key, value);
  }

  public static void saveBooleanPref(Context context, String key, boolean value) {
    putBoolean(context, key, value);
  }

  public static void setBoolean(Context context, String key, boolean value) {
    putBoolean(context, key, value);
  }

  public static void put(Context context, String key, boolean value) {
    putBoolean(context, key, value);
  }

  /**
   * Shares its name with getBoolean(Context, String, boolean). A numeric third argument, even an
   * int literal, widens to long and selects this per-user read with default false, while a boolean
   * selects the plain read.
   */
  public static boolean getBoolean(Context context, String key, long userId) {
    return getUserBoolean(context, key, userId);
  }

  public static boolean getSalesBoolean(Context context, String key, long salesId) {
    return getUserBoolean(context, key, salesId);
  }

  public static boolean getUserFlag(Context context, String key, long userId) {
    return getUserBoolean(context, key, userId);
  }

  public static void putBoolean(Context context, String key, long userId, boolean value) {
    putUserBoolean(context, key, userId, value);
  }

  public static void putSalesBoolean(Context context, String key, long salesId, boolean value) {
    putUserBoolean(context, key, salesId, value);
  }

  public static void putBooleanForId(Context context, String key, long id, boolean value) {
    putUserBoolean(context, key, id, value);
  }

  public static void saveBoolean(Context context, String key, long userId, boolean value) {
    putUserBoolean(context, key, userId, value);
  }

  /**
   * With four arguments this put always means a per-user boolean, keyed "<id>_<key>".
   */
  public static void put(Context context, String key, long userId, boolean value) {
    putUserBoolean(context, key, userId, value);
  }

  public static BaseUser getUser(Context context) {
    return getCurrentUser(context);
  }
}
