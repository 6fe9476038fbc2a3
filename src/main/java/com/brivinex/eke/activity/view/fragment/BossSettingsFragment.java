/*
 * Shows and edits the signed-in user's profile on a settings tab. It handles either a boss profile
 * or a sales-manager profile, picked by the stored "current_login_role_detail" value. initView
 * loads both cached profiles, and refreshUserInfo paints the one that matches the role. Changing
 * the avatar is a chain of activity results: the chooser (1003), an optional camera shot (1008), a
 * crop, then an upload (1004) through QiniuTokenApi. The upload's success callback sends an update
 * request, and the HTTP response event saves the returned profile to preferences and repaints.
 * progressDialog is shared by the upload, the response handler and onStop.
 */
package com.brivinex.eke.activity.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.AboutActivity;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.UpdateUserInfoActivity;
import com.brivinex.eke.activity.controller.UploadFileWebViewActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.BossInfo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesManagerInfo;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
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
 * Settings screen fragment; it listens to its own clickable views and receives HTTP response
 * events through the base dispatch fragment.
 */
public class BossSettingsFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {
    private ImageView avatarView;
    private TextView phoneView;
    private TextView modifyNameView;
    private TextView modifyPwdView;
    private TextView usernameView;
    /** 老板信息 **/
    private BossInfo bossInfo;
    /** 经理信息 **/
    private SalesManagerInfo salesManagerInfo;
    private LoginBean loginBean;
    /**
     * Set to true once logout is confirmed; onClick then ignores every click, and nothing here
     * resets it.
     */
    private boolean loggingOut;
    /**
     * Directory for camera and crop temp files, created in initView if absent;
     * handleImageChooserResult and cropImage build file paths under it.
     */
    private File tempDir;
    /**
     * Path the camera was told to write to, kept between launching the camera and its 1008 result
     * so the shot can be found for cropping.
     */
    private String cameraImagePath;
    /**
     * Path of the cropped output, set by cropImage before the crop starts and read by
     * uploadChosenImage on the 1004 result.
     */
    private String cropImagePath;
    /**
     * One loading dialog shared by the upload path and the response handler; every dismiss also
     * nulls it, so the null checks stay valid and uploadChosenImage can build a fresh one.
     */
    private MaterialDialog progressDialog;

    /**
     * Receives QiniuTokenApi upload events; each terminal callback closes the shared dialog before
     * acting.
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploadStart(String filePath, String key) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(String filePath, String key, int percent) {

        }

        @Override
        public void onSuccess(String filePath, String key, String url) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The uploaded object's key is appended to a fixed base URL to form the stored avatar
            // address; the session token goes with it.
            Map params = new HashMap();
            params.put("avatar", "https://cdn.example/" + key);
            params.put("token", session.getToken());

            // Role detail 5 sends the sales-manager update action, anything else the boss one;
            // onReceiveHttpResponseEvent tells the two replies apart by that action.
            if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                //销售经理更新个人头像
                sendHttpRequest(params, UserHttpAction.SALES_MANAGER_UPDATE_INFO);
            } else {
                //老板修改个人头像
                sendHttpRequest(params, UserHttpAction.BOSS_UPDATE_INFO);
            }

        }

        @Override
        public void onFailure(String filePath, String key, String error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_settings;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // The shared title bar is reused: its text is set to the tab title, made visible and
        // centred in its RelativeLayout parent.
        TextView tv = (TextView) findView(R.id.title_text_view);
        tv.setText(R.string.tab_center);
        tv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tv.setLayoutParams(layoutParams);

        avatarView = (ImageView) findView(R.id.avatar_iv);
        avatarView.setOnClickListener(this);
        phoneView = (TextView) findView(R.id.phone_tv);
        modifyNameView = (TextView) findView(R.id.modify_name_tv);
        modifyPwdView = (TextView) findView(R.id.modify_pwd_tv);
        usernameView = (TextView) findView(R.id.username_tv);

        findView(R.id.login_out_button).setOnClickListener(this);
        findView(R.id.feedback_tv).setOnClickListener(this);
        findView(R.id.boss_info_rl).setOnClickListener(this);
        findView(R.id.new_seller_guide_tv).setOnClickListener(this);
        findView(R.id.about_fennonix_tv).setOnClickListener(this);
        modifyNameView.setOnClickListener(this);

        modifyPwdView.setOnClickListener(this);

        // Both cached profiles are read whatever the role, so refreshUserInfo and the click
        // handlers can choose between them later.
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        LoginBean salesManagerBean = CommonUtils.getSalesManagerInfo(context);

        if (salesBean != null) {
            bossInfo = salesBean.getBoss();
        }

        if (salesManagerBean != null) {
            salesManagerInfo = salesManagerBean.getSalesManager();
        }

        // mkdirs runs only when the directory is missing; its result is not checked, so a failure
        // shows up later when the camera or the crop writes into it.
        tempDir = new File(AppConstants.PICTURE_TEMP_DIR);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        /** 隐藏“其他应用的管控”模块 **/
        findView(R.id.control_other_app).setVisibility(View.GONE);

    }

    @Override
    protected void refreshUserInfo() {

        // This runs when at least one profile was loaded. The branch taken then follows the
        // current role, and nothing is shown when that role's profile is null.
        if (bossInfo != null || salesManagerInfo != null) {
            // The role check is repeated with a null check on the matching profile, so a profile
            // of the other role is never shown.
            if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5 && salesManagerInfo != null) {
                if (!TextUtils.isEmpty(salesManagerInfo.getAvatar())) {
                    // The avatar is requested as a JPG thumbnail sized to the avatar_m_width
                    // dimension in pixels.
                    String url = CommonUtils.toJpgThumbnailUrl(salesManagerInfo.getAvatar(), CommonUtils.dimenPixels(context, R.dimen.avatar_m_width));
                    // The view tag holds the last URL loaded; the image is fetched again only when
                    // the URL differs. For example, a repaint after a name change keeps the same
                    // avatar URL and skips the reload.
                    if (avatarView.getTag() == null || !avatarView.getTag().equals(url)) {
                        avatarView.setTag(url);
                        imageLoader.displayImage(url, avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                    }
                } else {
                    // An empty avatar passes null to the loader with the AVATAR_L options; the tag
                    // is left as it was.
                    imageLoader.displayImage(null, avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                }
                usernameView.setText(salesManagerInfo.getName());
                phoneView.setText(salesManagerInfo.getPhone());
            } else if (PreferenceUtils.getInt(context, "current_login_role_detail") != 5 && bossInfo != null) {
                if (!TextUtils.isEmpty(bossInfo.getAvatar())) {
                    String url = CommonUtils.toJpgThumbnailUrl(bossInfo.getAvatar(), CommonUtils.dimenPixels(context, R.dimen.avatar_m_width));
                    if (avatarView.getTag() == null || !avatarView.getTag().equals(url)) {
                        avatarView.setTag(url);
                        imageLoader.displayImage(url, avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                    }
                } else {
                    imageLoader.displayImage(null, avatarView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                }
                usernameView.setText(bossInfo.getBossName());
                phoneView.setText(bossInfo.getPhone());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped once logout has been confirmed, so a second tap on logout or a
        // menu item can't fire during teardown.
        if (!loggingOut) {  // 登出状态防止重复点击
            switch (v.getId()) {
                case R.id.modify_name_tv:
                    Intent intent = new Intent(context, UpdateUserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The editor gets type 4 and the current name as "data"; when the role's
                    // profile is null, the break leaves without launching it.
                    bundle.putInt("type", 4);

                    if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                        if (salesManagerInfo == null) {
                            break;
                        }
                        bundle.putString("data", salesManagerInfo.getName());
                    } else {
                        if (bossInfo == null) {
                            break;
                        }
                        bundle.putString("data", bossInfo.getBossName());
                    }
                    intent.putExtras(bundle);
                    // Request 1025 makes onActivityResult reload the profile from storage and
                    // repaint.
                    startActivityForResult(intent, 1025);

                    break;
                case R.id.login_out_button:
                    new MaterialDialog.Builder(context).content(R.string.tip_login_out).cancelable(true)
                            .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // The flag is raised before the session is cleared, so clicks
                                    // arriving while the logout broadcast is handled are ignored.
                                    loggingOut = true;
                                    SessionCleaner.clear(context);
                                    // After the session is cleared, the user is marked terminated
                                    // in preferences and the logout action is sent by local
                                    // broadcast to in-process receivers.
                                    PreferenceHelper.putBoolean(context, "is_user_terminated", true);
                                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                    Intent intent = new Intent();
                                    intent.setAction("com.fennonix.guide.login_out");
                                    broadcastManager.sendBroadcast(intent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }

                            }).build().show();
                    break;
                case R.id.feedback_tv:
                    // The boss branch reads the SalesBean again from storage instead of the
                    // bossInfo field; the local bossInfo below shadows that field.
                    SalesBean salesBeans = CommonUtils.getSalesBean(context);
                    if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                        //销售经理登录
                        if (salesManagerInfo == null) {
                            break;
                        }
                        String imUrl = null;
                        // The chat page URL carries the id, supplierId and name of the profile in
                        // use as query parameters.
                        imUrl = "https://mall.example/easekf/im.html?tenantId=TENANT_ID&salesId=" +
                                salesManagerInfo.getId() + "&supplierId=" + salesManagerInfo.getSupplierId() + "&salesName=" + salesManagerInfo.getName();
                        Intent imIntent = new Intent(context, UploadFileWebViewActivity.class);
                        imIntent.putExtra("data", imUrl);
                        startActivity(imIntent);

                    } else {
                        //老板登录

                        if (salesBeans != null && salesBeans.getBoss() != null) {
                            BossInfo bossInfo = salesBeans.getBoss();
                            String url = null;
                            url = "https://mall.example/easekf/im.html?tenantId=TENANT_ID&salesId=" +
                                    bossInfo.getId() + "&supplierId=" + bossInfo.getSupplierId() + "&salesName=" + bossInfo.getBossName();
                            Intent feedbackIntent = new Intent(context, UploadFileWebViewActivity.class);
                            feedbackIntent.putExtra("data", url);
                            startActivity(feedbackIntent);
                        }
                    }

                    break;
                case R.id.avatar_iv:
                case R.id.boss_info_rl:

                    // Both the avatar and the profile row open the chooser with type 1; its result
                    // comes back as request 1003.
                    intent = new Intent(context, ImageChooserActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1003);
                    break;
                case R.id.new_seller_guide_tv:
                    // The guide link takes the supplier id from the role's profile and adds the
                    // session token; nothing opens when that profile is missing.
                    SalesBean salesBean = CommonUtils.getSalesBean(context);
                    if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                        if (salesManagerInfo == null) {
                            break;
                        }
                        Intent imIntent = new Intent(context, WebViewActivity.class);
                        imIntent.putExtra("data", "https://mall.example/registerGuide.htm?suid=" +
                                salesManagerInfo.getSupplierId() + "&from=sales&token=" + session.getToken());
                        startActivity(imIntent);
                    } else {
                        if (salesBean != null && salesBean.getBoss() != null) {
                            Intent guideIntent = new Intent(context, WebViewActivity.class);
                            guideIntent.putExtra("data", "https://mall.example/registerGuide.htm?suid=" +
                                    salesBean.getBoss().getSupplierId() + "&from=sales" + "&token=" + session.getToken());
                            startActivity(guideIntent);
                        }
                    }

                    break;
                case R.id.modify_pwd_tv:
                    // Type 1 is passed to the account recovery screen; no result is expected from
                    // it.
                    Intent intentVerCode = new Intent(context, RecoveryAccountControlActivity.class);
                    Bundle bundleVer = new Bundle();
                    bundleVer.putInt("type", 1);
                    intentVerCode.putExtras(bundleVer);
                    startActivity(intentVerCode);
                    break;
                case R.id.about_fennonix_tv:
                    startActivity(new Intent(context, AboutActivity.class));
                    break;
            }
        }
    }


    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventData) {
        // The base class handles the event first; this class acts only on events it leaves
        // unhandled, and it always returns true.
        boolean handled = super.onReceiveHttpResponseEvent(eventData);
        if (!handled) {
            // Boss and sales-manager updates follow the same steps: close the dialog, then branch
            // on the event type's ordinal against EventStatusEnum.
            if (UserHttpAction.BOSS_UPDATE_INFO.equals(eventData.actionEnum)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (eventData.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (eventData.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // A NOT_ZERO body that is null, empty or lacks "errmsg" gets the generic
                    // failure text; otherwise the server's message is shown.
                    JSONObject json = JSONObject.parseObject((String) eventData.obj);
                    if (json == null || json.isEmpty() || !json.containsKey("errmsg")) {
                        Toast.makeText(context, R.string.tip_perfect_info_fail, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, json.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } else if (eventData.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSON.parseObject((String) eventData.obj);
                    // On success, the returned "boss" object replaces the one inside the stored
                    // SalesBean and the field. It is saved back under "sales_bean_data", and a
                    // per-sales-id "_change_avatar" flag is set before the repaint.
                    if (json.containsKey("boss")) {
                        BossInfo boss = JSONObject.parseObject(json.getString("boss"), BossInfo.class);
                        SalesBean salesBean = CommonUtils.getSalesBean(context);
                        if (salesBean != null) {
                            salesBean.setBoss(boss);
                            bossInfo = boss;
                            PreferenceUtils.putString(context, "sales_bean_data", JSONObject.toJSONString(salesBean));
                            // The flag key is the sales id plus "_change_avatar"; for example,
                            // sales id 12 gives "12_change_avatar".
                            PreferenceUtils.putBoolean(context, CommonUtils.getSalesId(context) + "_change_avatar", true);
                            refreshUserInfo();
                        }
                    }

                }
            } else if (UserHttpAction.SALES_MANAGER_UPDATE_INFO.equals(eventData.actionEnum)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (eventData.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (eventData.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) eventData.obj);
                    if (json == null || json.isEmpty() || !json.containsKey("errmsg")) {
                        Toast.makeText(context, R.string.tip_perfect_info_fail, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, json.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } else if (eventData.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSON.parseObject((String) eventData.obj);
                    // The sales-manager reply works the same way, but with the "salesManager"
                    // object, the stored LoginBean and the "sales_manager_data" key.
                    if (json.containsKey("salesManager")) {
                        SalesManagerInfo salesManager = JSONObject.parseObject(json.getString("salesManager"), SalesManagerInfo.class);
                        LoginBean bean = CommonUtils.getSalesManagerInfo(context);
                        if (bean != null) {
                            bean.setSalesManager(salesManager);
                            salesManagerInfo = salesManager;
                            PreferenceUtils.putString(context, "sales_manager_data", JSONObject.toJSONString(bean));
                            PreferenceUtils.putBoolean(context, CommonUtils.getSalesId(context) + "_change_avatar", true);
                            refreshUserInfo();
                        }
                    }

                }
            }
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rename result reloads only the profile of the current role, and only when the editor
        // returned RESULT_OK; the repaint runs either way.
        if (requestCode == 1025) {
            if (resultCode == Activity.RESULT_OK) {
                if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                    LoginBean salesManagerBean = CommonUtils.getSalesManagerInfo(context);

                    if (salesManagerBean != null) {
                        salesManagerInfo = salesManagerBean.getSalesManager();
                    }
                } else {
                    SalesBean salesBean = CommonUtils.getSalesBean(context);

                    if (salesBean != null) {
                        bossInfo = salesBean.getBoss();
                    }
                }
            }
            refreshUserInfo();
        } else if (requestCode == 1003) {
            handleImageChooserResult(resultCode, data);
        } else if (requestCode == 1004) {
            uploadChosenImage(resultCode, data);
        } else if (requestCode == 1008) {
            handleCropResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are reduced to one value by PermissionHelper; any other value than
        // granted leads to the denial message.
        int permissionResult = PermissionHelper.getPermissionResult(grantResults);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {  // 根据权限授权结果执行相应操作
            String message = PermissionHelper.buildDeniedMessage(context, permissions, grantResults);
            // The settings dialog opens only when a denial message could be built; an empty
            // message shows nothing.
            if (!TextUtils.isEmpty(message)) {
                PermissionHelper.showPermissionSettingsDialog(context, message);
            }
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        // The camera result is cropped only if it is RESULT_OK and a camera path was recorded when
        // the camera was launched.
        if (resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            Uri uri = Uri.fromFile(new File(cameraImagePath));
            cropImage(uri);
        }
    }

    private void uploadChosenImage(int resultCode, Intent data) {
        // The upload starts only on RESULT_OK; the dialog is built once and reused if it already
        // exists.
        if (resultCode == Activity.RESULT_OK) {
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(context)
                        .content(R.string.app_loading)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false).build();
            }
            progressDialog.show();

            // upload cropped avatar image
            String uploadImagePath;
            String compressedImagePath = ImageCompressor.compressToTempFile(context, cropImagePath);
            // An empty result from the compressor falls back to the uncompressed crop file, so the
            // upload still goes ahead.
            if (TextUtils.isEmpty(compressedImagePath)) {
                uploadImagePath = cropImagePath;
            } else {
                uploadImagePath = compressedImagePath;
            }
            QiniuTokenApi qiniuTokenApi = new QiniuTokenApi();
            // The image is uploaded with the "avatar" tag; the outcome comes back through
            // uploadCallback, and only onSuccess goes on to the profile update.
            qiniuTokenApi.upload(context, 0, uploadImagePath, uploadCallback, "avatar");
        }
    }

    private void handleImageChooserResult(int resultCode, Intent data) {
        // The chooser's result code 1006 takes the camera branch, and RESULT_OK carries a picked
        // file path in the "data" extra.
        if (resultCode == 1006) {
            // The camera opens only if requestPermission reports the permission as already held;
            // otherwise the request goes out with code 104 and the user must tap again.
            if (PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, 104)) {
                Intent tackPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is made unique by the current time in milliseconds, so earlier shots
                // are not overwritten.
                final String fileName = "temp_camera_" + String.valueOf(System.currentTimeMillis());
                File photoFile = new File(tempDir, fileName);
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(photoFile);
                } else {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photoFile);
                }
                tackPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The path is saved before the camera starts, because the 1008 result reads it
                // back in handleCropResult.
                cameraImagePath = photoFile.getPath();
                startActivityForResult(tackPhotoIntent, 1008);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK from the chooser expects a non-null intent with a file path in "data";
            // that path is wrapped as a file URI and sent to cropping.
            String data1 = data.getStringExtra("data");
            Uri uri = Uri.fromFile(new File(data1));
            cropImage(uri);
        }
    }

    private void cropImage(Uri sourceUri) {
        // Each crop goes to a new timestamped .jpg under tempDir, and its path is kept in
        // cropImagePath for the upload step.
        final String fileName = "temp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File saveFile = new File(tempDir, fileName);
        cropImagePath = saveFile.getPath();
        Uri destinationUri = Uri.fromFile(saveFile);
        // The crop is square, and both sides are capped at the image_crop_width dimension;
        // starting it with this fragment sends the result to this fragment's onActivityResult.
        new Crop(sourceUri).output(destinationUri).withMaxSize(CommonUtils.dimenPixels(context, R.dimen.image_crop_width),
                CommonUtils.dimenPixels(context, R.dimen.image_crop_width)).asSquare(true, false).start(context, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The loading dialog is closed and cleared when the fragment stops, so a response arriving
        // later finds it null and skips the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
