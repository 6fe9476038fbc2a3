/*
 * Shows the store's quick-order QR code and lets the user replace it with a new picture. initData
 * requests the current code URL, and the response handler draws it. Tapping the upload text opens
 * ImageChooserActivity, which either returns a picked file path or, with result code 1006, asks
 * for a camera shot. Either image is cropped into tempDir; uploadAvatar then compresses and
 * uploads it, and the upload callback sends the returned key as the new code URL. When that update
 * succeeds the code is requested again, so the image shown always comes from the server.
 */
package com.brivinex.eke.activity.view.fragment.ExtensionApp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 快速开单
 */
public class ExpressOrderFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    protected ImageView backImageView;
    private TextView storeNameTextView, uploadCordTextView, titleTextView;

    private ImageView qrCodeImageView;
    /**
     * Built lazily in uploadAvatar. The upload success and failure callbacks and the update
     * response dismiss it and set it to null, so the next upload builds a fresh one.
     */
    private MaterialDialog loadingDialog;
    /**
     * Folder for the camera and crop temp files; onCreate creates it if it is missing.
     */
    private File tempDir;

    /**
     * Store from the sales profile; only its name is read, in initData.
     */
    private Store store;

    //截图路径
    private String cropImagePath;
    //拍照图片路径
    private String cameraImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a sales profile the store stays null, and initData then leaves the store name
        // unset.
        SalesBean bean = CommonUtils.getSalesBean(context);
        if (bean != null) {
            store = bean.getStore();
        }
        // The directory must exist before the camera or Crop writes files into it.
        tempDir = new File(AppConstants.PICTURE_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_express_order;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        titleTextView = (TextView) findView(R.id.title_text_view);
        backImageView = (ImageView) findView(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        qrCodeImageView = (ImageView) findView(R.id.qr_code_image);
        storeNameTextView = (TextView) findView(R.id.store_name_text_view);
        uploadCordTextView = (TextView) findView(R.id.upload_cord);
        uploadCordTextView.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        titleTextView.setText("快速开单");
        if (store != null) {
            storeNameTextView.setText(store.getName());
        }
        // The QR code is requested on every initData; the image appears later, when the response
        // handler sees GET_EXPRESS_ORDER_QR_CODE.
        loadQrCode();
    }

    /**
     * The token is the only parameter; the reply is matched by action in
     * onReceiveHttpResponseEvent.
     */
    private void loadQrCode() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, UserHttpAction.GET_EXPRESS_ORDER_QR_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                closePage();
                break;
            case R.id.upload_cord:
                openImageChooser();
                break;
            default:
                break;
        }
    }

    private void openImageChooser() {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        intent.putExtra("type", 1);
        // Request code 1003 routes the chooser's answer to handleImagePickResult.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code drives one step: 1003 is the chooser, 1008 the camera, and 1004 goes
        // to uploadAvatar, which reads the cropped file at cropImagePath.
        switch (requestCode) {
            case 1003:
                handleImagePickResult(resultCode, data);
                break;
            case 1008:
                handleCameraResult(resultCode, data);
                break;
            case 1004:
                uploadAvatar(resultCode, data);
                break;
            default:
                break;
        }
    }

    private void handleImagePickResult(int resultCode, Intent data) {
        // 1006: the chooser asked to take a new photo with the camera
        if (resultCode == 1006) {
            // The camera is launched only when requestPermission returns true; otherwise this
            // result does nothing further.
            if (PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, 104)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A millisecond timestamp gives each shot its own file name, so earlier shots are
                // not overwritten.
                File file = new File(tempDir, "temp_camera_" + String.valueOf(System.currentTimeMillis()));
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The path is kept because the camera result only reports success;
                // handleCameraResult reads the photo from this path.
                cameraImagePath = file.getPath();
                startActivityForResult(cameraIntent, 1008);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The picked image's file path comes back under the "data" extra and is cropped
            // straight away.
            String path = data.getStringExtra("data");
            startCrop(Uri.fromFile(new File(path)));
        }
    }

    private void handleCameraResult(int resultCode, Intent data) {
        // A cancelled shot, or no recorded path, starts no crop.
        if (resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            Uri source = Uri.fromFile(new File(cameraImagePath));
            startCrop(source);
        }
    }

    private void startCrop(Uri source) {
        File file = new File(tempDir, "temp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri destination = Uri.fromFile(file);
        // The target path is stored before cropping starts, so uploadAvatar can read the output
        // later.
        cropImagePath = file.getPath();
        // image_crop_width bounds both width and height, so the output fits a square limit.
        new Crop(source).output(destination)
                .withMaxSize(CommonUtils.dimenPixels(context, R.dimen.image_crop_width), CommonUtils.dimenPixels(context, R.dimen.image_crop_width))
                .asSquare(false, false)
                .start(context, this);
    }

    /**
     * Receives the result of the upload started in uploadAvatar. Success sends the update request;
     * the failure paths only close the dialog and show a toast.
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onSuccess(String taskId, String key, String hash) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Map<String, String> params = new HashMap<>();
            // The new code URL is a fixed image-host prefix followed by the upload key, so the
            // server records where the picture now lives.
            params.put("codeUrl", "https://images.example/" + key);
            params.put("token", app.getToken());
            sendHttpRequest(params, UserHttpAction.UPDATE_STORE_QUICK_ORDER_QR_CODE);
        }

        @Override
        public void onUploadStart(String error, String taskId) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String taskId, String key, int percent) {

        }

        @Override
        public void onFailure(String error, String taskId, String key) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }
    };

    private void uploadAvatar(int resultCode, Intent data) {
        // A cancelled crop shows no dialog and uploads nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (loadingDialog == null) {
                loadingDialog = new MaterialDialog.Builder(context)
                        .content(R.string.app_loading)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .build();
            }
            loadingDialog.show();
            String path = ImageCompressor.compressToTempFile(context, cropImagePath);
            // If compression yields no path, the uncompressed crop is uploaded instead.
            if (TextUtils.isEmpty(path)) {
                path = cropImagePath;
            }
            QiniuTokenApi qiniuTokenApi = new QiniuTokenApi();
            qiniuTokenApi.uploadImage(context, 0, path, uploadCallback, "avatar");
        }
    }



    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class returns true when it has consumed the message, and only messages it
        // leaves are handled here. This method itself always returns true.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (message.actionEnum.equals(UserHttpAction.GET_EXPRESS_ORDER_QR_CODE)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    // A response without url leaves the current image in place.
                    if (jsonObject.getString("url") != null) {
                        String url = jsonObject.getString("url");
                        imageLoader.displayImage(url, qrCodeImageView);
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            } else if (UserHttpAction.UPDATE_STORE_QUICK_ORDER_QR_CODE.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // A failed update shows the server's message; a successful one requests the code
                // again so the new image appears.
                if (message.eventType == EventStatusEnum.FAIL.ordinal() || message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    CommonUtils.showHttpResponseToast(context, message);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    loadQrCode();
                }
            }
        }
        return true;
    }
}
