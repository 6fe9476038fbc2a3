package com.fennonix.lib.manager.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /** 无网络 */
    public static final int NETWORK_NONE = 0;
    /** 移动网络（流量） */
    public static final int NETWORK_MOBILE = 1;
    /** WIFI */
    public static final int NETWORK_WIFI = 2;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Uses the application context so that no Activity is held by the system service lookup.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // Null when there is no default network.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 当前网络类型：NETWORK_NONE / NETWORK_MOBILE / NETWORK_WIFI
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than WIFI, such as ethernet, is reported as NETWORK_MOBILE.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Stricter than isNetworkConnected because isAvailable must also be true.
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * 网络是否处于活动状态（已连接或正在连接）
     */
    public static boolean isNetworkActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Also true while still connecting, before traffic can necessarily flow.
        return info != null && info.isConnectedOrConnecting();
    }
}
