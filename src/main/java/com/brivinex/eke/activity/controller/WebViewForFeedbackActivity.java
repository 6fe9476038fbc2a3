/*
 * Shows a feedback page in a WebView. When the page asks for pictures through the "takePic" hybrid
 * call, it opens a multi-choice image picker and uploads the chosen images one after another.
 * Upload progress is tracked in images, currentIndex and uploadState. Each upload callback either
 * advances currentIndex and starts the next compressed image or, at the last image, resets
 * uploadState and fades out the progress layout. Callbacks reach the activity through a weak
 * reference and send messages to messageHandler, and those messages are turned into progress or
 * failure text in handleHybridMessage.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.model.vo.HybridInterface;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 满意度反馈加载页
 */
public class WebViewForFeedbackActivity extends BaseWebViewActivity<GuideAppLike> {

    private String progressPrefix;
    /**
     * Stores the most recent hybrid call under its name, replacing any earlier entry.
     */
    private Map<String, HybridInterface> hybridInterfaces = new HashMap<>();

    private LinearLayout uploadProgressLayout;
    private TextView progressText;
    private QiniuTokenApi uploader;
    /**
     * The picker result for the current batch, uploaded in list order; it is replaced whenever a
     * new selection arrives.
     */
    private List<ImageItem> images;
    private int currentIndex;
    /**
     * Set to 1 before the first upload starts and back to 0 after the last image's callback, and
     * onBackPressed checks it.
     */
    private int uploadState; // 1: 上传中, 0: 上传结束

    /**
     * Used as Message.what values that handleHybridMessage dispatches on.
     */
    private final int msgProgress = 6;
    private final int msgFailure = 7;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_for_feedback;
    }

    @Override
    protected void initData() {
        progressPrefix = getString(R.string.upload_image_progress);
    }

    @Override
    protected void initView() {
        uploadProgressLayout = (LinearLayout) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text_view);
    }

    @Override
    protected void initLogic() {
        // The session token and sales id are appended as query parameters.
        webView.loadUrl("https://mall.store.example/sales/salesFeedback.htm?token=" + mApp.getToken()
                + "&salesId=" + CommonUtils.getSalesId(mContext));
    }

    @Override
    protected Object createJsInterface() {
        return null;
    }

    @Override
    protected void handlePageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    protected void handlePageFinished(WebView view, String url) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleHybridMessage(Message msg) {
        switch (msg.what) {
            case msgProgress:
                // currentIndex is zero-based, hence the +1. For example, the second of five images
                // at 40% shows the prefix followed by "2/5 40%".
                progressText.setText(progressPrefix + (currentIndex + 1) + "/" + images.size() +
                        " " + msg.arg1 + "%");
                break;
            case msgFailure:
                progressText.setText(String.format(getString(R.string.upload_image_failure),
                        currentIndex + 1));
                break;
            default: break;
        }
    }

    @Override
    protected void handleHybridInterface(HybridInterface hybridInterface) {
        if (hybridInterface != null) {
            try {
                String name = hybridInterface.getName();
                // A take-picture call opens the picker in multi-choice mode with request code
                // 1003, which is answered in onActivityResult. A return call closes the page, and
                // any exception is printed and swallowed.
                if ("takePic".endsWith(name)) {
                    hybridInterfaces.put("takePic", hybridInterface);
                    Intent intent = new Intent(mContext, ImageChooserActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("multi_choice", true);
                    startActivityForResult(intent, 1003);
                } else if ("returnSales".endsWith(name)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker result starts work. An empty or null list leaves uploadState
        // and the progress layout untouched.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            images = (List<ImageItem>) data.getSerializableExtra("data");

            if (images != null && images.size() > 0) {
                ViewAnimationHelper.fadeIn(uploadProgressLayout);
                this.currentIndex = 0;
                this.uploadState = 1;

                // The uploader is created on first use and reused for later batches.
                if (uploader == null) {
                    uploader = new QiniuTokenApi();
                }
                pushTokenToPage(images.get(0).url);
            }
        }
    }

    private void pushTokenToPage(String path) {
        // Each image is compressed to a temporary file before upload. If no SD card is mounted, a
        // toast is shown, no callback follows, and uploadState keeps its value.
        String imagePath = ImageCompressor.compressToTempFile(mContext, path);
        if (FileUtils.isSdCardMounted()) {
            uploader.upload(mContext, 0, new File(imagePath), new ImageUploadCallback(this), null);
        } else {
            ToastUtils.showToast(this, R.string.no_have_sdcard);
        }
    }

    @Override
    public void onBackPressed() {
        // While uploadState is 1 the back key is ignored, so the page cannot be left during an
        // upload batch.
        if (uploadState != 1) {
            super.onBackPressed();
        }
    }

    @Override
    protected String processUrl(WebView view, String url) {
        return url;//原样返回url
    }

    @Override
    protected boolean isTitleEnabled() {
        return true;
    }

    protected static class ImageUploadCallback implements com.fennonix.lib.manager.common.upload.UploadCallback {

        /**
         * Held weakly so a pending upload does not keep a finished activity alive; callbacks
         * arriving after collection do nothing.
         */
        protected WeakReference<WebViewForFeedbackActivity> activityRef;

        public ImageUploadCallback(WebViewForFeedbackActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String upToken, String fileKey, String fileUrl) {
            WebViewForFeedbackActivity activity = activityRef.get();
            if (activity != null) {
                // Passes the uploaded file's key to the page's showPic function. With three
                // images, successes at index 0 and 1 start the next upload, and index 2 (size-1)
                // ends the batch.
                activity.evaluateJavascript("javascript:page.showPic('" + fileKey + "');");

                if (activity.images != null && activity.images.size() >= 0 &&
                        activity.currentIndex < activity.images.size() - 1) {
                    activity.currentIndex++;
                    activity.pushTokenToPage(activity.images.get(activity.currentIndex).url);
                } else {
                    activity.uploadState = 0;
                    ViewAnimationHelper.fadeOut(activity.uploadProgressLayout);
                }
            }
        }

        @Override
        public void onUploadStart(String upToken, String fileKey) {
            WebViewForFeedbackActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = activity.messageHandler.obtainMessage(activity.msgFailure);
                activity.messageHandler.sendMessage(msg);

                if (activity.images != null && activity.images.size() >= 0 &&
                        activity.currentIndex < activity.images.size() - 1) {
                    activity.currentIndex++;
                    activity.pushTokenToPage(activity.images.get(activity.currentIndex).url);
                } else {
                    activity.uploadState = 0;
                    ViewAnimationHelper.fadeOut(activity.uploadProgressLayout);
                }
            }
        }

        @Override
        public void onProgress(String upToken, String fileKey, int percent) {
            WebViewForFeedbackActivity activity = activityRef.get();
            if (activity != null) {
                // The percentage travels in arg1, and the text view is updated when the handler
                // delivers the message.
                Message msg = activity.messageHandler.obtainMessage(activity.msgProgress);
                msg.arg1 = percent;
                activity.messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFailure(String upToken, String fileKey, String errorMsg) {
            WebViewForFeedbackActivity activity = activityRef.get();
            if (activity != null) {
                // A failure shows the one-based failed index, then the chain moves on to the next
                // image, so one failed image does not cancel the rest of the batch.
                Message msg = activity.messageHandler.obtainMessage(activity.msgFailure);
                activity.messageHandler.sendMessage(msg);

                if (activity.images != null && activity.images.size() >= 0 &&
                        activity.currentIndex < activity.images.size() - 1) {
                    activity.currentIndex++;
                    activity.pushTokenToPage(activity.images.get(activity.currentIndex).url);
                } else {
                    activity.uploadState = 0;
                    ViewAnimationHelper.fadeOut(activity.uploadProgressLayout);
                }
            }
        }
    }
}
