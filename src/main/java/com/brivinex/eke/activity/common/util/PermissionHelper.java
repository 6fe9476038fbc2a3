/*
 * Checks and requests Android runtime permissions for an Activity or a support Fragment, turns the
 * grant results of a request into a three-way status code and a readable denial message, and shows
 * a dialog that leads to the app's system settings page. Below API 23 every check reports granted
 * and no request is made, since permissions were then granted at install time. A caller usually
 * calls a request method, waits for the onRequestPermissionsResult callback, passes its arrays to
 * getPermissionResult and buildDeniedMessage, and shows the message with
 * showPermissionSettingsDialog. All methods are static and keep no state.
 */
package com.brivinex.eke.activity.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvemex.activity.R;

public class PermissionHelper {

    /**
     * Returned when the grant results are null or empty, as the system delivers when a request is
     * interrupted before the user answers.
     */
    public static final int UNKNOWN = 1;
    /**
     * Same value as PackageManager.PERMISSION_GRANTED, and DENIED below matches
     * PackageManager.PERMISSION_DENIED, so a result can be compared with either set of constants.
     */
    public static final int GRANTED = 0;
    public static final int DENIED = -1;

    /**
     * True without asking the system below API 23; from API 23 on, true only when the permission
     * is granted at this moment.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || isPermissionGranted(activity, permission);
    }

    /**
     * Returns true when nothing has to be asked; false means a system prompt was started and the
     * answer arrives later in the activity's onRequestPermissionsResult with this requestCode, so
     * false is not yet a denial.
     */
    public static boolean requestPermission(Activity activity, String permission,
                                            int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(activity, permission)) {
                granted = false;
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
        return granted;
    }

    /**
     * Stops checking at the first permission not yet granted, then asks for the whole array,
     * including ones already granted; with CAMERA granted and RECORD_AUDIO not, both are requested
     * and the method returns false.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!isPermissionGranted(activity, permission)) {
                    granted = false;
                    break;
                }
            }

            if (!granted) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        return granted;
    }

    /**
     * The Fragment variants check through the fragment's own context, so the fragment must be
     * attached when they are called.
     */
    public static boolean hasPermission(Fragment fragment, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || isPermissionGranted(fragment.getContext(), permission);
    }

    public static boolean requestPermission(Fragment fragment, String permission,
                                            int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionGranted(fragment.getContext(), permission)) {
                granted = false;
                // Requesting through the fragment rather than its activity routes the answer to
                // the fragment's own onRequestPermissionsResult.
                fragment.requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return granted;
    }

    public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!isPermissionGranted(fragment.getContext(), permission)) {
                    granted = false;
                    break;
                }
            }

            if (!granted) {
                fragment.requestPermissions(permissions, requestCode);
            }
        }

        return granted;
    }

    /**
     * The single check every hasPermission and request method relies on; it answers for the
     * current moment only, since the user can revoke a permission in settings at any time.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the dialog at once and also returns it so the caller can dismiss it; with
     * cancelable(false), back presses and outside taps do nothing, so only one of the two buttons
     * closes it.
     */
    public static MaterialDialog showPermissionSettingsDialog(final Context context, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        MaterialDialog dialog = builder.content(message)
                .cancelable(false)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.go_to_setting)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        // 跳转到系统的应用详情界面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" URI built from this app's own package name makes the
                        // settings screen open on this app's details page, where denied
                        // permissions can be switched on by hand.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                }).build();

        dialog.show();
        return dialog;
    }

    /**
     * 根据权限返回值判断是否获取成功
     */
    public static int getPermissionResult(int[] grantResults) {
        // One denied entry is enough for DENIED: {0, -1} gives DENIED, {0, 0} gives GRANTED and {}
        // gives UNKNOWN.
        if (grantResults == null || grantResults.length == 0) {
            return UNKNOWN;
        }

        boolean success = true;
        for (int grantResult : grantResults) {
            // Only PERMISSION_DENIED counts against success, so any other value in the array is
            // treated as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                success = false;
                break;
            }
        }

        return success ? GRANTED : DENIED;
    }

    public static String buildDeniedMessage(Context context, String[] permissions, int[] grantResults) {
        // Returns null when either array is empty; both arrays are read by the same index, as the
        // system callback delivers them, so permissions must be at least as long as grantResults.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return null;
        }

        StringBuilder message = new StringBuilder();
        // For permissions {CAMERA, RECORD_AUDIO} with results {0, -1}, only the microphone tip is
        // added, giving the microphone tip, a line break, a blank line and then the general
        // DENY_TIP text.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String permission = permissions[i];
                message.append(getDeniedTip(context, permission)).append(System.getProperty("line.separator"));
            }
        }

        // Reached when no entry was denied; returning null keeps callers from showing a dialog
        // that holds only the general tip.
        if (TextUtils.isEmpty(message.toString()))
            return null;

        message.append(System.getProperty("line.separator"))
                .append(context.getResources().getString(R.string.DENY_TIP));

        return message.toString();
    }

    /**
     * Maps each permission to the tip of its group, so several permissions of one group, such as
     * fine and coarse location, share one message; a permission outside these cases yields null.
     */
    public static String getDeniedTip(Context context, String permission) {
        String msg = null;

        switch (permission) {
            case Manifest.permission.BODY_SENSORS:
                msg = context.getResources().getString(R.string.DENY_SENSORS_TIP);
                break;

            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                msg = context.getResources().getString(R.string.DENY_LOCATION_TIP);
                break;

            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                msg = context.getResources().getString(R.string.DENY_CALENDAR_TIP);
                break;

            case Manifest.permission.CAMERA:
                msg = context.getResources().getString(R.string.DENY_CAMERA_TIP);
                break;

            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                msg = context.getResources().getString(R.string.DENY_CONTACTS_TIP);
                break;

            case Manifest.permission.RECORD_AUDIO:
                msg = context.getResources().getString(R.string.DENY_MICROPHONE_TIP);
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                msg = context.getResources().getString(R.string.DENY_PHONE_TIP);
                break;

            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.SEND_SMS:
                msg = context.getResources().getString(R.string.DENY_SMS_TIP);
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                msg = context.getResources().getString(R.string.DENY_STORAGE_TIP);
                break;
        }

        return msg;
    }

    /**
     * 同 getPermissionResult：全部授予时等于 PackageManager.PERMISSION_GRANTED
     */
    public static int checkGrantResults(int[] grantResults) {
        // Delegates unchanged; both names return the same UNKNOWN, GRANTED or DENIED code.
        return getPermissionResult(grantResults);
    }

    public static String getDeniedMessage(Context context, String[] permissions, int[] grantResults) {
        // Delegates unchanged, so it too returns null when nothing was denied.
        return buildDeniedMessage(context, permissions, grantResults);
    }

    /**
     * 提示权限被拒绝，可跳转到设置页
     */
    public static void showPermissionTip(Context context, String message) {
        // Discards the dialog that showPermissionSettingsDialog returns; call that method directly
        // when the dialog must be dismissed from code.
        showPermissionSettingsDialog(context, message);
    }
}
