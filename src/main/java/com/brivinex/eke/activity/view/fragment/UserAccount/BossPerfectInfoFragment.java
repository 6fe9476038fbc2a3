/*
 * Lets the user set an avatar and a display name for the boss profile, then sends both in one
 * update request. initData reads the login type and prepares a temp picture directory, and
 * initListeners fills the avatar and name from the cached SalesBean. Tapping the avatar opens an
 * image chooser, which leads either to the camera or straight to cropping; a successful crop sets
 * avatarPath. On finish, a chosen avatar is compressed and uploaded first, and the upload callback
 * then sends the update; with no avatar the update is sent at once. Back press asks for
 * confirmation, and its exit button dispatches a user-exit event.
 */
package com.brivinex.eke.activity.view.fragment.UserAccount;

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
import android.util.Patterns;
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
import com.brivinex.eke.activity.model.vo.BossInfo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleMultiFragment;
import com.cyvemex.activity.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 完善个人信息（只填了手机号）
 */
public class BossPerfectInfoFragment extends BaseTitleMultiFragment<GuideAppLike> {

    /**
     * Read from the "type" argument, 0 when absent, and passed back unchanged in the bundle of the
     * update event.
     */
    private int loginType;

    private SalesBean salesBean;
    /**
     * Holds the camera and crop output files; initData creates it when it does not exist.
     */
    private File imageDir;
    /**
     * Pixel size from avatar_xxl_width, used to sample-decode the cropped image for display.
     */
    private int avatarSize;

    private CircleImageView avatarImageView;
    private EditText bossNameEditText;
    private Button finishButton;

    /**
     * Set just before the camera starts so that onCameraResult knows which file to crop; the
     * camera writes into it through EXTRA_OUTPUT.
     */
    private String cameraImagePath;
    /**
     * Absolute path of the current crop output; startCrop sets it, a successful crop copies it to
     * avatarPath, and a cancelled crop clears it.
     */
    private String cropImagePath;

    /**
     * 头像本地路径
     */
    private String avatarPath;
    /**
     * 七牛返回的头像地址
     */
    private String uploadedAvatarUrl;
    /**
     * Built on the first back press and reused after that; onStop dismisses it and drops it, so
     * the next back press builds a new one.
     */
    private MaterialDialog exitConfirmDialog;

    /**
     * Captured when finish is tapped. updateBossInfo reads this field, possibly later from the
     * upload callback, so it must be set before the upload starts.
     */
    private String bossName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_perfect_info;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments loginType keeps its default of 0.
        if (bundle != null) {
            loginType = bundle.getInt("type", 0);
        }
        salesBean = CommonUtils.getSalesBean(context);
        imageDir = new File(AppConstants.PICTURE_TEMP_DIR);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // Computed once here and reused for each crop preview.
        avatarSize = CommonUtils.dimenPixels(context, R.dimen.avatar_xxl_width);
    }

    @Override
    protected void initViews() {
        avatarImageView = (CircleImageView) findView(R.id.avatar_circle_image_view);
        bossNameEditText = (EditText) findView(R.id.boss_name_edit_text);
        finishButton = (Button) findView(R.id.finish);
    }

    @Override
    protected void initListeners() {
        titleTextView.setText(getResources().getString(R.string.perfect_info));

        BossInfo bossInfo = salesBean.getBoss();
        // With a stored avatar the placeholder shows until the thumbnail loads; with none, a
        // camera icon invites the user to pick one.
        if (bossInfo != null && bossInfo.getAvatar() != null) {
            avatarImageView.setImageResource(R.drawable.ic_default_avatar);
            //取展示用的缩略图URL
            String url = CommonUtils.toJpgThumbnailUrl(bossInfo.getAvatar(), CommonUtils.dimenPixels(context, R.dimen.avatar_xxl_width), false);
            imageLoader.displayImage(url, avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_camera_white);
        }
        String bossName = bossInfo != null ? bossInfo.getBossName() : null;
        // The stored name is prefilled only when Patterns.PHONE finds no phone number in it; e.g.
        // a name of "13800001234" leaves the field empty.
        if (!TextUtils.isEmpty(bossName) && !Patterns.PHONE.matcher(bossName).find()) {
            bossNameEditText.setText(bossName);
        }

        // Both clicks go to this fragment's onClick.
        avatarImageView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    /**
     * 发送用户退出事件
     */
    private void sendUserExitEvent() {
        OneMultiEvent event = new OneMultiEvent();
        // The event is dispatched by method name, so the receiver has to define onUserExit; type 2
        // travels in its bundle.
        event.setMethodName("onUserExit");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        event.setBundle(bundle);
        dispatchEvent(event);
    }

    /**
     * 更新用户信息
     *
     * @param url 头像的url
     */
    private void updateBossInfo(String url) {
        OneMultiEvent event = new OneMultiEvent();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bossName", bossName);
        // The avatar key is added only when an uploaded URL exists, so a name-only update carries
        // no avatar entry.
        if (url != null) {
            params.put("avatar", url);
        }
        params.put("token", app.getToken());
        event.setHttpRequestParams(params);
        Bundle bundle = new Bundle();
        bundle.putInt("type", loginType);
        event.setBundle(bundle);
        // The reply comes back through onHttpResponse under this same action.
        event.setActionEnum(UserHttpAction.UPDATE_BOSS_INFO);
        dispatchEvent(event);
    }

    @Override
    public void onHttpResponse(HttpResponseEventMessage eventMessage) {
        if (UserHttpAction.UPDATE_BOSS_INFO.equals(eventMessage.actionEnum)) {
            // Closes the progress dialog opened on finish for both outcomes; only a failure shows
            // a toast, and success triggers nothing further here.
            dismissProgressDialog();
            if (eventMessage.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                CommonUtils.showHttpResponseToastWithRes(context, eventMessage, R.string.tip_perfect_info_fail);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (exitConfirmDialog == null) {
            exitConfirmDialog = new MaterialDialog.Builder(context)
                    .content(R.string.tip_perfect_info_necessary).cancelable(true)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.continu)
                    .negativeColorRes(R.color.grey_text).negativeText(R.string.exit)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                            // Exit is the only button that leaves the screen; continue only closes
                            // the dialog.
                            sendUserExitEvent();
                        }
                    }).build();
        }
        exitConfirmDialog.show();
        // Returning true consumes the back press, so the screen stays until the user picks exit.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-bar back arrow goes through the same confirm dialog.
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.avatar_circle_image_view:
                Intent intent = new Intent(context, ImageChooserActivity.class);
                intent.putExtra("type", 1);
                // Request 1003; onActivityResult routes the result to onAvatarChooserResult.
                startActivityForResult(intent, 1003);
                break;
            case R.id.finish:
                //用户输入的昵称
                bossName = bossNameEditText.getText().toString().trim();
                // An empty or whitespace-only name stops here with a toast, and no request is
                // sent.
                if (TextUtils.isEmpty(bossName)) {
                    Toast.makeText(context, R.string.tip_nickname_empty,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Not cancelable. It is closed by onHttpResponse or by the upload callback.
                    showProgressDialogById(R.string.app_loading, false);
                    if (avatarPath != null) {
                        // 压缩后上传头像
                        QiniuTokenApi uploadHelper = new QiniuTokenApi();
                        // avatarPath now points at the compressed temp file, and that file is what
                        // gets uploaded.
                        avatarPath = ImageCompressor.compressToTempFile(context, avatarPath);
                        uploadHelper.upload(context, 0, avatarPath,
                                uploadCallback, "avatar");
                    } else {
                        //头像地址为null
                        updateBossInfo(null);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the chooser, 1008 the camera and 1004 the crop; any other code is ignored.
        switch (requestCode) {
            case 1003:
                onAvatarChooserResult(resultCode, data);
                break;
            case 1008:
                onCameraResult(resultCode, data);
                break;
            case 1004:
                onCropResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Folds all grant results into one value. On a denial the settings dialog appears only
        // when a non-empty message could be built.
        int result = PermissionHelper.getPermissionResult(grantResults);
        if (result != PackageManager.PERMISSION_GRANTED) {
            String msg = PermissionHelper.buildDeniedMessage(context, permissions, grantResults);
            if (!TextUtils.isEmpty(msg)) {
                PermissionHelper.showPermissionSettingsDialog(context, msg);
            }
        }
    }

    private void onAvatarChooserResult(int resultCode, Intent data) {
        // Result code 1006 from the chooser selects the camera; RESULT_OK instead carries a picked
        // file path in the "data" extra.
        if (resultCode == 1006) {
            // Check permission
            if (PermissionHelper.requestPermission(getActivity(), Manifest.permission.CAMERA, 104)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A millisecond timestamp gives each capture its own file name.
                String imageFileName = "temp_camera_" + String.valueOf(System.currentTimeMillis());
                File croppedImage = new File(imageDir, imageFileName);
                // Uri path for Android API 24 and above
                Uri contentUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    contentUri = Uri.fromFile(croppedImage);
                } else {
                    contentUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", croppedImage);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                // The path is kept here because, with EXTRA_OUTPUT set, the camera writes into the
                // given Uri rather than returning a path.
                cameraImagePath = croppedImage.getPath();
                startActivityForResult(cameraIntent, 1008);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Image
            String path = data.getStringExtra("data");
            startCrop(Uri.fromFile(new File(path)));
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Guarded because the path is set only once the camera has been launched.
            if (cameraImagePath != null) {
                startCrop(Uri.fromFile(new File(cameraImagePath)));
            }
        }
    }

    private void onCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Sampling toward avatarSize on both sides avoids decoding the full crop at its
            // original size.
            Bitmap circleBitmap = ImageCompressor.decodeFileSampled(cropImagePath,
                    avatarSize, avatarSize);
            avatarImageView.setImageBitmap(circleBitmap);
            // Only a successful crop replaces avatarPath, so cancelling keeps any earlier choice.
            avatarPath = cropImagePath;
        } else {
            cropImagePath = null;
        }
    }

    private void startCrop(Uri imageUri) {
        // A new timestamped file per crop keeps a crop from overwriting an earlier output.
        String imageFileName = "temp_crop_" + String.valueOf(System.currentTimeMillis());
        File croppedImage = new File(imageDir, imageFileName);
        cropImagePath = croppedImage.getAbsolutePath();
        Uri outputUri = Uri.fromFile(croppedImage);
        // The crop output goes to a file Uri inside imageDir, and withMaxSize caps it at
        // image_crop_width pixels on each side.
        Crop crop = new Crop(imageUri).output(outputUri).asSquare(true, false);
        int cropWidth = CommonUtils.dimenPixels(context, R.dimen.image_crop_width);
        // Started against this fragment so that the result arrives in this onActivityResult.
        crop.withMaxSize(cropWidth, cropWidth).start(context, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (exitConfirmDialog != null) {
            // Dismissing the dialog when the screen stops keeps it from lingering; nulling it
            // forces a rebuild on the next back press.
            exitConfirmDialog.dismiss();
            exitConfirmDialog = null;
        }
    }

    // 上传头像的回调
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploadStart(String uploadToken, String cloudPath) {
            dismissProgressDialog();
            Toast.makeText(context, R.string.tip_upload_picture_fail,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String uploadToken, String cloudPath, int percent) {
        }

        @Override
        public void onSuccess(String uploadToken, String cloudPath, String imageUrl) {
            // The stored URL is a fixed host prefix plus cloudPath, not the imageUrl argument;
            // e.g. cloudPath "avatar/a.jpg" becomes prefix + "avatar/a.jpg".
            uploadedAvatarUrl = "https://cdn.example/" + cloudPath;
            // The progress dialog stays open until onHttpResponse closes it.
            updateBossInfo(uploadedAvatarUrl); //上传再更新
        }

        @Override
        public void onFailure(String uploadToken, String cloudPath, String errorMsg) {
            // No update is sent after a failed upload; avatarPath is kept, so tapping finish again
            // retries the upload.
            dismissProgressDialog();
            Toast.makeText(context, R.string.tip_pulish_design_fail,
                    Toast.LENGTH_SHORT).show();
        }
    };
}
