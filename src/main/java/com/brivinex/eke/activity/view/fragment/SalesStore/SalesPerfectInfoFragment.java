/*
 * Collects a salesperson's nickname, real name and optional avatar, then sends them to the server.
 * Values already in the stored sales bean prefill the form. Tapping the avatar opens an image
 * chooser; its result leads either to a camera capture or straight to a square crop, and a
 * successful crop sets avatarLocalPath. On finish, both names are checked; then the avatar, if one
 * was picked, is compressed and uploaded, and either the upload callback or the no-avatar branch
 * calls updateSalesInfo. Back presses open a dialog whose exit button sends an onUserExit event.
 */
package com.brivinex.eke.activity.view.fragment.SalesStore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseTitleActivityFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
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

/**
 * @finish 完善用户信息
 */
public class SalesPerfectInfoFragment extends BaseTitleActivityFragment<GuideAppLike> {

    private CircleImageView avatarImageView;
    private EditText        nicknameEditText;
    private EditText        realNameEditText;
    private Button          finishButton;

    private MaterialDialog exitDialog;

    /**
     * Read from the arguments, defaulting to 0, and put into the update request's bundle.
     */
    private int             type;
    private SalesBean       salesBean;
    private String          nickname;
    private String          realName;
    /**
     * A temporary directory that holds both camera captures and crop output.
     */
    private File            cacheDir;
    private String          avatarUrl;
    /**
     * Set only after a successful crop; finish uploads an avatar only when this is non-null.
     */
    private String          avatarLocalPath;
    /**
     * The camera writes to this path; onCameraCaptured reads it back to start the crop.
     */
    private String          cameraImagePath;
    /**
     * The crop library's output file; it becomes avatarLocalPath if the crop returns RESULT_OK.
     */
    private String          cropImagePath;
    /**
     * The avatar edge length in pixels, used to downsample the cropped image for display.
     */
    private int             avatarSize;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sales_perfect_info;
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater) {
        avatarImageView = (CircleImageView) view.findViewById(R.id.avatar_circle_image_view);
        nicknameEditText = (EditText) view.findViewById(R.id.nickname_edit_text);
        realNameEditText = (EditText) view.findViewById(R.id.realname_edit_text);
        finishButton = (Button) view.findViewById(R.id.finish);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // When there are no arguments, type stays 0.
        if (null != bundle){
            type = bundle.getInt("type", 0);
        }
        salesBean = CommonUtils.getSalesBean(context);
        // The directory is created up front so the camera and the crop can write their files into
        // it.
        cacheDir = new File(AppConstants.PICTURE_TEMP_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_xxl_width);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText(getResources().getString(R.string.perfect_info));
        // The form is prefilled only when a sales record exists; otherwise the camera icon prompts
        // the user to pick an avatar.
        if (salesBean != null && salesBean.getSales() != null) {
            /** 销售人员已填写昵称、真实姓名 */
            Sales sales = salesBean.getSales();
            if (sales.getAvatar() != null) {
                avatarImageView.setImageResource(R.drawable.ic_default_avatar);
                // The stored avatar value goes through toJpgThumbnailUrl at the avatar_xxl_width
                // size; the default avatar shows until the image loads.
                String picImage = CommonUtils.toJpgThumbnailUrl(sales.getAvatar(), CommonUtils.dimenPixels(
                        context, R.dimen.avatar_xxl_width), false);
                imageLoader.displayImage(picImage, avatarImageView);
            } else {
                avatarImageView.setImageResource(R.drawable.ic_camera_white);
            }
            if (!TextUtils.isEmpty(sales.getName())) {
                nicknameEditText.setText(sales.getName());
            }
            if (!TextUtils.isEmpty(sales.getRealName())) {
                realNameEditText.setText(sales.getRealName());
            }
        } else {
            avatarImageView.setImageResource(R.drawable.ic_camera_white);
        }
        avatarImageView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    /**
     * @finish 通知用户退出
     */
    private void notifyUserExit() {
        // The event sets only a method name, with no HTTP parameters or action enum.
        BaseEventMessage event = new BaseEventMessage();
        event.setMethodName("onUserExit");
        sendRequest(event);
    }

    /**
     * @finish 更新销售人员头像和真实姓名
     */
    private void updateSalesInfo(String avatarUrl) {
        BaseEventMessage updateSalesInfo = new BaseEventMessage();
        Map<String, String> requestMap = new HashMap<>();
        // nickname and realName are the trimmed values the finish branch of onClick stored, so
        // this runs only after that validation.
        requestMap.put("name", nickname);
        requestMap.put("realName", realName);
        // When there is no new avatar, the key is left out, so only the two names are sent.
        if (avatarUrl != null) {
            requestMap.put("avatar", avatarUrl);
        }
        requestMap.put("token", app.getToken());
        updateSalesInfo.setHttpRequestParams(requestMap);
        // type goes into the event's bundle, not into the HTTP parameter map.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        updateSalesInfo.setBundle(bundle);
        updateSalesInfo.setActionEnum(UserHttpAction.UPDATE_SALES_INFO);
        sendRequest(updateSalesInfo);
    }


    @Override
    public void onEventReceived(HttpResponseEventMessage event) {
        // This closes the dialog opened on finish; a failed update shows a toast, and a success
        // gets no further handling here.
        if (UserHttpAction.UPDATE_SALES_INFO.equals(event.actionEnum)) {
            /** 更新销售人员头像和真实姓名 */
            dismissProgressDialog();
            if (event.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, event, R.string.tip_perfect_info_fail);
                return;
            }
        }
    }

    @Override
    public boolean interceptBackPress() {
        // The dialog is built once and reused until onStop clears it.
        if (exitDialog == null) {
            exitDialog = new MaterialDialog.Builder(context)
                    .content(R.string.tip_perfect_info_necessary)
                    .cancelable(true)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.continu)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.exit)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                            notifyUserExit();
                        }
                    }).build();
        }
        exitDialog.show();
        // Returns true on every path, reporting the back press as handled after the dialog is
        // shown.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                // The back arrow shows the same exit dialog that interceptBackPress shows.
                interceptBackPress();
                break;
            case R.id.avatar_circle_image_view:
                Intent intent = new Intent(context, ImageChooserActivity.class);
                // The chooser result comes back with request code 1003, which onActivityResult
                // routes to onImageChosen.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1003);
                break;
            case R.id.finish:
                /** 检查昵称和真实姓名不能为空 */
                nickname = nicknameEditText.getText().toString().trim();
                realName = realNameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(context, R.string.tip_nickname_empty, Toast.LENGTH_LONG).show();
                    break;
                }
                if (TextUtils.isEmpty(realName)) {
                    Toast.makeText(context, R.string.tip_realname_empty, Toast.LENGTH_LONG).show();
                    break;
                }
                showProgressDialog(R.string.app_loading, false);
                /** 上传用户头像 */
                if (avatarLocalPath != null) {
                    QiniuTokenApi qiniuTokenApi = new QiniuTokenApi();
                    // avatarLocalPath now points at the compressed temporary file, and that file
                    // is what gets uploaded.
                    avatarLocalPath = ImageCompressor.compressToTempFile(context, avatarLocalPath);
                    // uploadCallback carries the flow on: success calls updateSalesInfo, and a
                    // failure closes the progress dialog.
                    qiniuTokenApi.uploadFile(context, 0, avatarLocalPath, uploadCallback, "avatar");
                } else {
                    updateSalesInfo(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @finish 上传用户头像
     */
    private UploadCallback uploadCallback = new UploadCallback() {

        @Override
        public void onUploadStart(String qiniuAccessToken, String keyName) {
            // The uploader calls onUploadStart only when the upload token is missing or refused
            // (401), so no upload runs: the progress dialog closes and the failure toast shows.
            dismissProgressDialog();
            Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String qiniuAccessToken, String keyName, int percent) {
        }

        @Override
        public void onSuccess(String qiniuAccessToken, String keyName, String absoluteUrl) {
            /** 更新销售人员信息 */
            avatarUrl = "https://cdn.example/" + keyName;
            updateSalesInfo(avatarUrl);
        }

        @Override
        public void onFailure(String qiniuAccessToken, String keyName, String message) {
            // The upload failed, so updateSalesInfo is never called and the user can tap finish
            // again.
            dismissProgressDialog();
            Toast.makeText(context, R.string.tip_pulish_design_fail, Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code goes to its handler: 1003 to the chooser result, 1004 to the crop
        // result and 1008 to the camera result.
        switch (requestCode) {
            case 1003:
                onImageChosen(resultCode, data);
                break;
            case 1004:
                onCropResult(resultCode, data);
                break;
            case 1008:
                onCameraCaptured(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the combined result is not granted, a settings dialog appears only if a denial
        // message could be built.
        if (PermissionHelper.getPermissionResult(grantResults) != PackageManager.PERMISSION_GRANTED) {
            String deniedMessage = PermissionHelper.buildDeniedMessage(context, permissions, grantResults);
            if (!TextUtils.isEmpty(deniedMessage)) {
                PermissionHelper.showPermissionSettingsDialog(context, deniedMessage);
            }
        }
    }

    private void onImageChosen(int resultCode, Intent data) {
        // Result code 1006 from the chooser leads to the camera branch instead of a picked file.
        if (resultCode == 1006) {
            // The camera starts only when requestPermission returns true; otherwise the request
            // uses code 104, and onRequestPermissionsResult does not start the camera afterwards.
            if (PermissionHelper.requestPermission(getActivity(), Manifest.permission.CAMERA, 104)) {
                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                // The name carries the current time in milliseconds, so each capture gets a new
                // file.
                String tempFilename = "temp_camera_" + String.valueOf(System.currentTimeMillis());
                File file = new File(cacheDir, tempFilename);
                // Before Android N a file URI is passed; from N on, a FileProvider content URI
                // with the authority "<package>.provider" is used, because file URIs cannot be
                // shared with another app there.
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) :
                        FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The path is kept so onCameraCaptured can find the photo, since the capture
                // result does not return it.
                cameraImagePath = file.getPath();
                startActivityForResult(it, 1008);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The chooser returns the chosen file's path under "data".
            String imagePath = data.getStringExtra("data");
            File sourceFile = new File(imagePath);
            cropImage(Uri.fromFile(sourceFile));
        }
    }

    private void onCameraCaptured(int resultCode, Intent data) {
        // The crop starts only if a capture path was recorded and the camera reported RESULT_OK.
        if (resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            File sourceFile = new File(cameraImagePath);
            cropImage(Uri.fromFile(sourceFile));
        }
    }

    private void onCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The crop is decoded down to avatarSize on each side, so the view never holds the
            // full-size bitmap.
            Bitmap bitmap = ImageCompressor.decodeFileSampled(cropImagePath, avatarSize, avatarSize);
            avatarImageView.setImageBitmap(bitmap);
            avatarLocalPath = cropImagePath;
        } else {
            // A cancelled crop clears only the crop path; any avatarLocalPath from an earlier crop
            // stays in place.
            cropImagePath = null;
        }
    }

    private void cropImage(Uri source) {
        // The time suffix keeps each crop output separate from earlier ones in cacheDir.
        String tempFilename = "temp_crop_" + String.valueOf(System.currentTimeMillis());
        File dest = new File(cacheDir, tempFilename);
        cropImagePath = dest.getAbsolutePath();
        Uri destCompat = Uri.fromFile(dest);
        Crop crop = new Crop(source);
        // The crop is a square capped at image_crop_width pixels each way, and is started on the
        // host activity.
        crop.output(destCompat)
                .asSquare(true, false).withMaxSize(CommonUtils.dimenPixels(context, R.dimen.image_crop_width), CommonUtils.dimenPixels(context, R.dimen.image_crop_width))
                .start(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed and dropped on stop, so it does not outlive the visible screen;
        // the next back press rebuilds it.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }
}
