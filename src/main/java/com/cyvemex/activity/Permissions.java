/*
 * Builds the MiPush receive permission name by appending a fixed suffix to the application id.
 */
package com.cyvemex.activity;

public final class Permissions {

    public static final class MiPushPermissions {
        public final static String MIPUSH_RECEIVE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }
}
