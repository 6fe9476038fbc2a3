/*
 * Lets the user pick images or take a photo, uploads each one, then sends each uploaded image as a
 * photo message in a group batch. Items in selectedImages move through status 0 (pending), 1
 * (uploaded, with compressPath set to the remote URL) and 2 (sent). Uploads run one at a time.
 * uploadNextImage starts the first pending item, and ImageUploadCallback posts a result code to
 * UploadHandler. The handler then calls continueUpload, which either starts the next upload or,
 * once none is pending, sends one message per uploaded item. When every item in order has reached
 * status 2, the activity opens SaleClientsActivity and finishes.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.MessageSender;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.brivinex.eke.activity.view.widget.GroupSendFailDialog;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.storage.StorageUtils;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片选择，并发送
 */
public class ImageChooserToSendActivity
        extends ImageChooserActivity {

    /**
     * Result codes that ImageUploadCallback posts and UploadHandler reads; the failed and
     * token-fail codes take the same path, showUploadFailed.
     */
    public static final int UPLOAD_IMAGE_SUCCESS = 0;
    public static final int UPLOAD_IMAGE_FAILED = -1;
    public static final int UPLOAD_IMAGE_TOKEN_FAIL = 1;
    /**
     * Shared wait dialog. Every place that dismisses it also sets it to null, so
     * showProgressDialog builds a new one next time.
     */
    private MaterialDialog progressDialog;
    /**
     * Created in onCreate; its queued messages are dropped in onDestroy.
     */
    private UploadHandler uploadHandler;
    private QiniuTokenApi imageUploader;
    // status: 0 待上传, 1 已上传, 2 已发送
    private List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler and the uploader must exist before a confirm click or a camera result can
        // start an upload.
        uploadHandler = new UploadHandler(this);
        imageUploader = new QiniuTokenApi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm button: starts an upload run for the current selection.
            case R.id.right_text_view:
                // previewItems is refreshed from the adapter so that the empty check below sees
                // the current selection.
                if (pickerAdapter != null) {
                    previewItems.clear();
                    previewItems.addAll(pickerAdapter.getSelectedImages());
                }
                if (previewItems == null || previewItems.size() < 1) {
                    ToastUtils.showToast(mContext, R.string.please_select_one);
                    break;
                }
                List<ImageItem> selectedList = pickerAdapter.getSelectedImages();
                if (selectedList != null && selectedList.size() > 0) {
                    // Disabled while uploading so a second tap cannot start a parallel run;
                    // showUploadFailed and allImagesUploaded enable it again.
                    rightTextView.setEnabled(false);
                    // Resetting every status to 0 makes a repeated confirm upload all images
                    // again, including ones uploaded or sent in an earlier run.
                    for (ImageItem imageItem : selectedList) {
                        imageItem.status = 0;
                    }
                    selectedImages.clear();
                    selectedImages.addAll(selectedList);
                    // Only the first upload starts here; the rest follow one by one through
                    // UploadHandler and continueUpload.
                    uploadNextImage();
                } else {
                    ToastUtils.showToast(mContext, R.string.please_select_one);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Ends a run after a failed upload. It closes the dialog and re-enables the button, so a new
     * confirm restarts every item from status 0.
     */
    private void showUploadFailed() {//关闭 "请等待..."
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        rightTextView.setEnabled(true);
        Toast.makeText(mContext, R.string.tip_upload_picture_fail,
                Toast.LENGTH_SHORT).show();
    }

    /** 继续上传 */
    private void continueUpload() {
        // Called by UploadHandler after each successful upload. If no item is left at status 0,
        // one photo message is built and sent for each item at status 1. Otherwise the next
        // pending upload starts. The else branch is reached exactly when the first test fails.
        if (allImagesUploaded()) {
            showProgressDialog();
            //发送多张图片
            for (ImageItem item : selectedImages) {
                // Items already sent (status 2) are skipped, so they are not sent twice.
                if (item.status == 1) {
                    Map<String, Object> msg = MessageBuilder.photoMessage(
                            ImageThumbnailUtils.getImageSize(item.url), item.compressPath);
                    // Each image goes out in its own batch request; the callback in
                    // sendBatchMessage marks the matching item as sent.
                    sendBatchMessage(msg);
                }
            }
        } else if (!allImagesUploaded()) {
            showProgressDialog();
            uploadNextImage();
        }
    }

    /**
     * 显示 "请等待..."
     */
    private void showProgressDialog() {
        // An existing dialog is reused rather than built again.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(mContext)
                    .title(R.string.waiting_hint)
                    .content(R.string.app_loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        // Shown only while this window has focus; otherwise the dialog is built but not displayed.
        if (hasWindowFocus()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops upload results still queued so the handler does not act after the activity is
        // destroyed.
        uploadHandler.removeCallbacksAndMessages(null);
    }

    /** 上传下一张 */
    private void uploadNextImage() {
        // Starts at most one upload: the first item still at status 0 with a non-empty url. Items
        // with an empty url are passed over and stay at status 0. markImageUploaded later matches
        // the sourcePath reported on success against item.url.
        for (ImageItem item : selectedImages) {
            if (item.status != 0) {
                continue;
            }
            String path = item.url;
            if (!TextUtils.isEmpty(path) && item.status != 2 && item.status != 1) {
                imageUploader.uploadFilePath(mContext, 0, path, new ImageUploadCallback(this), item.url);
                break;
            }
        }
    }

    /** 标记已上传了图片 */
    private void markImageUploaded(String url, String key) {
        // Every item whose url equals the uploaded path is marked, so duplicates of one path all
        // become status 1 from a single upload. compressPath becomes a fixed prefix plus the
        // returned key. sendBatchMessage later finds the item by comparing against that value.
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < selectedImages.size(); i++) {
                ImageItem item = selectedImages.get(i);
                if (url.equals(item.url)) {
                    item.status = 1;
                    item.compressPath = "https://static.example/" + key;
                }
            }
        }
    }

    /** 所有图片是否上传完毕 */
    private boolean allImagesUploaded() {
        // Returns true for an empty list. It has a side effect: finding a pending item re-enables
        // the confirm button.
        boolean all = true;
        for (ImageItem item : selectedImages) {
            if (item.status == 0) {
                all = false;
                rightTextView.setEnabled(true);
                break;
            }
        }
        return all;
    }

    /**
     * Carries upload results to the main thread by posting codes to UploadHandler. It holds the
     * activity weakly and drops results once the activity has been collected.
     */
    protected static class ImageUploadCallback
            implements UploadCallback {

        protected WeakReference<ImageChooserToSendActivity> activityRef;

        public ImageUploadCallback(ImageChooserToSendActivity activity) {
            this.activityRef = new WeakReference<ImageChooserToSendActivity>(
                    activity);
        }

        @Override
        public void onSuccess(String taskId, String fileKey,
                              String sourcePath) {
            ImageChooserToSendActivity activity = activityRef.get();
            if (activity != null) {
                // The item is marked before the code is posted, so continueUpload sees the new
                // status.
                activity.markImageUploaded(sourcePath, fileKey);
                activity.uploadHandler.sendEmptyMessage(UPLOAD_IMAGE_SUCCESS);
            }
        }

        @Override
        public void onUploadStart(String taskId, String token) {
            ImageChooserToSendActivity activity = activityRef.get();
            if (activity != null) {
                // 获取token失败
                activity.uploadHandler.sendEmptyMessage(UPLOAD_IMAGE_TOKEN_FAIL);
            }
        }

        @Override
        public void onProgress(String taskId, String key,
                               int percent) {

        }

        @Override
        public void onFailure(String sourcePath, String key,
                              String errorMsg) {
            ImageChooserToSendActivity activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = UPLOAD_IMAGE_FAILED;
                msg.obj = errorMsg;
                // Posts the failure code; UploadHandler ends the run through showUploadFailed.
                activity.uploadHandler.sendMessage(msg);
            }
        }
    }

    /** 图片上传处理 */
    private static class UploadHandler
            extends Handler {

        /**
         * Weak, so queued messages do not keep a finished activity in memory.
         */
        private WeakReference<ImageChooserToSendActivity> activityRef;

        public UploadHandler(ImageChooserToSendActivity activity) {
            activityRef = new WeakReference<ImageChooserToSendActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone are ignored.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // Each successful upload moves the sequence on. Any single failure stops it and
                // leaves the later items at status 0.
                case UPLOAD_IMAGE_SUCCESS:
                    activityRef.get().continueUpload();
                    break;
                case UPLOAD_IMAGE_FAILED:
                case UPLOAD_IMAGE_TOKEN_FAIL:
                    activityRef.get().showUploadFailed();
                    break;
            }
        }
    }

    /**
     * 批量发送 消息
     */
    private void sendBatchMessage(final Map<String, Object> messageMap) {
        // Sends one photo message. Without the group_batch_message extra nothing is sent and only
        // the dialog is closed.
        if (messageMap == null || messageMap.isEmpty()) {
            return;
        }
        Intent data = getIntent();
        final boolean hasBatchMessage = data.hasExtra("group_batch_message");
        if (hasBatchMessage) {
            showProgressDialog();
            BatchMsgInfo batchMsgInfo = (BatchMsgInfo) data
                    .getSerializableExtra("group_batch_message");
            MessageSender.sendBatchMessage(mContext, mApp.getToken(), batchMsgInfo, messageMap, new MessageSender.SendCallback() {

                @Override
                public void onResult(HttpResponseEventMessage message) {
                    // The dialog is dismissed on every result, whatever its type.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // For FAIL and ERROR, shows the returned text or a default text, then offers
                    // to retry this same message map.
                    if (message.eventType == EventStatusEnum.FAIL.ordinal() || message.eventType == EventStatusEnum.ERROR.ordinal()) {
                        String msg = (String) message.obj;
                        if (TextUtils.isEmpty(msg)) {
                            msg = "发送失败！";
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        showRetryDialog(messageMap);
                    } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        String msg = (String) message.obj;
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        showRetryDialog(messageMap);
                    } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                        // The sent message's content url is compared with each item's
                        // compressPath; the first match becomes status 2.
                        Map<String, String> content = (Map<String, String>) messageMap
                                .get("content");
                        String url = content.get("url");
                        for (ImageItem item : selectedImages) {
                            if (url.equals(item.compressPath)) {
                                item.status = 2;
                                break;
                            }
                        }
                        // Walks the items in order and stops at the first one not yet sent; the
                        // activity leaves only when the last index is reached with every item
                        // sent. Example: statuses [2,2,1] break at index 2. Statuses [2,2,2] reach
                        // index 2 = size - 1 and open SaleClientsActivity with the
                        // GroupSentSuccessFragment class name as the name extra.
                        for (int index = 0, size = selectedImages.size(); index < size; index++) {
                            if (selectedImages.get(index).status == 2) {
                                if (index == size - 1) {
                                    Intent intent = new Intent(mContext, SaleClientsActivity.class);
                                    intent.putExtra("name", GroupSentSuccessFragment.class.getSimpleName());
                                    startActivity(intent);
                                    ImageChooserToSendActivity.this.finish();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop and set to null, so the next showProgressDialog builds a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Retry resends only the given message. Quitting finishes the activity and leaves the other
     * items' statuses as they are.
     */
    private void showRetryDialog(final Map<String, Object> messageMap) {
        final GroupSendFailDialog dialog = new GroupSendFailDialog(mContext,
                R.style.pop_window_dialog);
        dialog.setListener(new GroupSendFailDialog.OnSendFailListener() {
            @Override
            public void onSendAgain() {//重新发送
                sendBatchMessage(messageMap);
            }

            @Override
            public void onQuitSend() {//退出发送
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Camera result: the captured photo replaces the whole selection and is uploaded as a
        // one-item run, the same way as the confirm button.
        if (1026 == requestCode
                && resultCode == RESULT_OK) {
            if (StorageUtils.isExternalStorageMounted()) {
                if (pickerAdapter != null) {
                    // Resets the counter text to 0 of maxCount.
                    rightTextView.setText(String.format(nextStepFormat,
                            0, maxCount));
                    List<ImageItem> items = pickerAdapter.getSelectedImages();
                    ImageItem item = new ImageItem();
                    item.url = cameraImagePath;
                    item.thumbnailPath = cameraImagePath;
                    // If the adapter has no list yet, a new one-item list is set on it; otherwise
                    // its list is cleared and refilled with the photo.
                    if (items == null) {
                        items = new ArrayList<ImageItem>(1);
                        items.add(item);
                        pickerAdapter.setSelectedImages(items);
                    } else {
                        items.clear();
                        items.add(item);
                    }
                    if (items.size() > 0) {
                        rightTextView.setEnabled(false);
                        for (ImageItem imageItem : items) {
                            imageItem.status = 0;
                        }
                        selectedImages.clear();
                        selectedImages.addAll(items);
                        uploadNextImage();
                    } else {
                        ToastUtils.showToast(mContext, R.string.please_select_one);
                    }
                }
            } else {
                // Without mounted external storage, the captured photo is ignored.
                ToastUtils.showToast(mContext, R.string.can_not_save_photos);
            }
        }
    }

}
