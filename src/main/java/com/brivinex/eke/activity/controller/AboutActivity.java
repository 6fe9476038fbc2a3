/*
 * Shows the about screen with the app's version name and reports the outcome of a log upload.
 * LogUploadListener receives upload callbacks and turns them into message codes on mHandler.
 * mHandler is created in onCreate on the main thread, so UiHandler runs onUploadSuccess or
 * onUploadFailure there. Both classes reach the activity only through WeakReference, so a pending
 * callback does not keep a finished activity alive, and its message is dropped once the activity
 * is collected. initListener formats the version stored by initView, so initView must run before
 * it.
 */
package com.brivinex.eke.activity.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;

/**
 *  关于页面
 */
public class AboutActivity extends BaseTitleActivity<GuideAppLike> {

    /**
     * Message codes shared by LogUploadListener and UiHandler: MSG_FAILED and MSG_ERROR lead to
     * the same failure handling, and MSG_PROGRESS is accepted but ignored.
     */
    private static final int MSG_SUCCESS = 0;

    private static final int MSG_ERROR = -1;

    private static final int MSG_PROGRESS = 1;

    private static final int MSG_FAILED = 2;

    private String version; // 版本信息

    private TextView versionText; // 当前版本号

    private MaterialDialog progressDialog;

    private RelativeLayout primaryLayout;

    private ImageView primaryLogo;

    private RelativeLayout secondaryLayout;

    private ImageView secondaryLogo;

    /**
     * Set to true only by onUploadSuccess and never reset in this class.
     */
    private boolean logUploaded = false;

    private MaterialDialog uploadDialog;

    private QiniuTokenApi logUploader;

    private static class UiHandler extends Handler {
        private WeakReference<AboutActivity> activityRef;

        public UiHandler(AboutActivity activity) {
            activityRef = new WeakReference<AboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the activity has been garbage collected, so late upload
            // callbacks cannot touch a dead activity.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {

                case MSG_SUCCESS:
                    activityRef.get().onUploadSuccess();
                    break;
                // Progress messages carry the percentage as a string in obj, but this handler does
                // nothing with them.
                case MSG_PROGRESS:

                    break;
                // Falls through so both failure codes share one path; the extra text attached to
                // MSG_ERROR is not read.
                case MSG_FAILED:
                case MSG_ERROR:
                    activityRef.get().onUploadFailure();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dismisses and clears the upload dialog so a repeated call skips it, shows a toast, then
     * re-enables both logo views for another attempt.
     */
    private void onUploadSuccess() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        if (mContext != null) {
            Toast.makeText(mContext, "上传日志成功", Toast.LENGTH_SHORT).show();
        }
        logUploaded = true;
        primaryLogo.setEnabled(true);
        secondaryLogo.setEnabled(true);
    }

    /**
     * Same clean-up as the success path, but logUploaded is left unchanged.
     */
    private void onUploadFailure() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        if (mContext != null) {
            Toast.makeText(mContext, "上传日志失败", Toast.LENGTH_SHORT).show();
        }
        primaryLogo.setEnabled(true);
        secondaryLogo.setEnabled(true);
    }

    private UiHandler mHandler;

    /**
     * Upload callback that holds the activity weakly and forwards every event to mHandler instead
     * of touching views itself.
     */
    protected static class LogUploadListener implements UploadCallback {

        protected WeakReference<AboutActivity> activityRef;

        public LogUploadListener(AboutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String localPath, String remotePath, String extra) {
            AboutActivity activity = activityRef.get();
            if (activity != null) {
                // Relies on mHandler having been created in onCreate before any callback arrives.
                activity.mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
            }
        }

        @Override
        public void onFailure(String localPath, String remotePath, String extra) {
            AboutActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = activity.mHandler.obtainMessage(MSG_ERROR);
                msg.obj = extra;
                msg.sendToTarget();
            }
        }

        @Override
        public void onProgress(String localPath, String remotePath, int progress) {
            AboutActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = activity.mHandler.obtainMessage(MSG_PROGRESS);
                msg.obj = String.valueOf(progress);
                msg.sendToTarget();
            }
        }

        @Override
        public void onUploadStart(String localPath, String remotePath) {
            AboutActivity activity = activityRef.get();
            if (activity != null) {
                activity.mHandler.obtainMessage(MSG_FAILED).sendToTarget();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built here on the main thread, which binds it to the main looper used for
        // all upload messages.
        logUploader = new QiniuTokenApi();
        mHandler = new UiHandler(this);
    }

    @Override
    protected void initView() {

        /*
		 * 程序版本号
		 */
        version = AndroidUtils.getVersionName(mContext);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        super.findViews();
        versionText = (TextView) findViewById(R.id.version_text_view);
        primaryLogo = (ImageView) findViewById(R.id.fennonix_logo_iv);
        secondaryLogo = (ImageView) findViewById(R.id.haiyoumei_logo_iv);
        primaryLayout = (RelativeLayout) findViewById(R.id.fennonix_relative_layout);
        secondaryLayout = (RelativeLayout) findViewById(R.id.haiyoumei_relative_layout);
        // Forces the primary logo block visible; the secondary block keeps whatever visibility the
        // layout gives it.
        primaryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        titleTextView.setText("关于我们");
        // Fills the version string resource's format placeholder with the version name read in
        // initView.
        versionText.setText(String.format(getResources().getString(R.string.other_about_version), version));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it finishes the activity.
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses the progress dialog if it is showing and drops the reference, so no dialog
        // stays attached after the activity stops.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
