/*
 * Compares a server-supplied version code with the installed app's versionCode and shows a
 * MaterialDialog offering to download an update package. The positive button starts a DownloadTask
 * unless one is already running. That guard is the static DownloadTask.isDownloading flag, which
 * downloadHandler clears when the task reports message 10 or 11. Compulsory updates make the
 * dialog non-cancelable, keep it open after confirming, and turn the negative button into exiting
 * the app. showUpdateDialog reports outcomes through UpdateCallback, while checkUpdate(info,
 * justToast) runs its own version check first and reports nothing back.
 */
package com.fennonix.lib.manager.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.common.utils.download.DownloadTask;
import com.fennonix.lib.manager.model.vo.AppVersionInfo;
import com.umeng.analytics.MobclickAgent;

public class AppUpdater {

    /**
     * Used for dialogs, toasts, preferences and the package lookup, so it must be a context that
     * can host a dialog.
     */
    private Context context;
    /**
     * Dismissed by downloadHandler on message 10 when it is non-null.
     */
    private MaterialDialog dialog;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so
     * AppUpdater must be created on a thread that has one. Clearing the flag here lets the next
     * positive click start a new download.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: // 下载完成
                    DownloadTask.isDownloading = false;
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                // Message 11 also clears the flag but leaves any dialog open.
                case 11:
                    DownloadTask.isDownloading = false;
                    break;
                default:
                    break;
            }
        }
    };

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * The remote version must be a plain integer versionCode. A non-digit value such as "1.0.5",
     * or one too large for int, leaves newVersion at 0, which is never newer. For example, remote
     * "105" against installed 104 gives true.
     */
    public boolean isNewVersion(AppVersionInfo updateInfo) {
        // Yields 0 when the package lookup fails, so any positive remote code then counts as
        // newer.
        int version = getVersionCode(context);
        int newVersion = 0;
        if (TextUtils.isDigitsOnly(updateInfo.getVersion())) {
            try {
                newVersion = Integer.parseInt(updateInfo.getVersion());
            } catch (NumberFormatException e) {
            }
        }
        return newVersion > version;
    }

    /**
     * Shows the dialog without checking the version, so the caller must already know an update
     * exists.
     */
    public void showUpdateDialog(final AppVersionInfo info, final UpdateCallback callback) {
        PreferenceUtils.put(context, "app_update_release_note", info.getReleaseNotes());

        int dismissBtn = R.string.cancel;
        if (info.isCompulsory()) {
            dismissBtn = R.string.exit_app;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(info.getReleaseNotes())
                .positiveText(R.string.update_app)
                .negativeText(dismissBtn)
                .autoDismiss(false)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null)
                            callback.onDismiss(info);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The flag is static and shared by all instances, so a second tap while
                        // downloading only shows a toast.
                        if (!DownloadTask.isDownloading) {
                            DownloadTask downloadTask = new DownloadTask(context, info.getUrl(), downloadHandler);
                            downloadTask.execute();
                            Toast.makeText(context, "\u6b63\u5728\u4e0b\u8f7d\u5347\u7ea7\u5305...", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "\u4e0b\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49...", Toast.LENGTH_LONG).show();
                        }
                        // A compulsory dialog stays up, leaving the user only the update or
                        // exiting.
                        if (!info.isCompulsory())
                            dialog.dismiss();
                        // Called whether or not a new download was actually started.
                        if (callback != null)
                            callback.onConfirm(info);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Order matters here: dismiss, let the analytics SDK record the process
                        // end, then kill the process.
                        if (info.isCompulsory()) {
                            dialog.dismiss();
                            MobclickAgent.onKillProcess(context);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        } else {
                            // Called before dismiss, so onCancel precedes onDismiss.
                            if (callback != null)
                                callback.onCancel();
                            dialog.dismiss();
                        }
                    }
                });

        builder.cancelable(!info.isCompulsory());

        MaterialDialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(!info.isCompulsory());
        dialog.show();
    }

    /**
     * Same dialog without a callback, shown only when isNewVersion is true; otherwise the
     * no-update toast appears only if justToast, so background checks stay silent.
     */
    public void checkUpdate(final AppVersionInfo info, boolean justToast) {
        if (isNewVersion(info)) {
            PreferenceUtils.put(context, "app_update_release_note", info.getReleaseNotes());

            int dissmissBtn = R.string.cancel;
            if (info.isCompulsory()) {
                dissmissBtn = R.string.exit_app;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .content(info.getReleaseNotes())
                    .positiveText(R.string.update_app)
                    .negativeText(dissmissBtn)
                    .autoDismiss(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Same shared guard as in showUpdateDialog, but with no toast when a
                            // download starts.
                            if (!DownloadTask.isDownloading) {
                                DownloadTask downloadTask = new DownloadTask(context, info.getUrl(), downloadHandler);
                                downloadTask.execute();
                            } else {
                                Toast.makeText(context, "\u4e0b\u8f7d\u4e2d", Toast.LENGTH_LONG).show();
                            }
                            if (!info.isCompulsory())
                                dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            if (info.isCompulsory()) {
                                dialog.dismiss();
                                MobclickAgent.onKillProcess(context);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });

            builder.cancelable(!info.isCompulsory());

            MaterialDialog dialog = builder.build();
            dialog.setCanceledOnTouchOutside(!info.isCompulsory());
            dialog.show();
        } else if (justToast) {
            ToastUtils.showToast(context, R.string.no_need_version);
        }
    }

    /**
     * Reads this app's own versionCode; on NameNotFoundException it logs the exception and returns
     * 0.
     */
    private int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(AndroidUtils.getPackageName(ctx), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public interface UpdateCallback {
        public void onDismiss(AppVersionInfo info);

        public void onConfirm(AppVersionInfo info);

        public void onCancel();
    }

    /**
     * 已确认有新版本时弹出升级对话框，结果通过 callback 回调
     */
    public void checkUpdate(final AppVersionInfo info, final UpdateCallback callback) {
        // No version check happens on this path.
        showUpdateDialog(info, callback);
    }

}
