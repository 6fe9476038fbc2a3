/*
 * Shows the signed-in salesperson's profile (avatar, nickname, real name, store, phone, gender,
 * birthday) and lets each field be changed. onCreate shows a loading dialog and sends
 * GET_SALES_INFO. The reply comes through onReceiveHttpResponseEvent, which caches the parsed
 * SalesBean under the "sales_bean_data" preference and calls refreshViews. Nickname, real name,
 * phone and store are edited in other activities; when those return (requests 1025 and 1019) the
 * bean is reread from preferences. Gender and birthday are sent directly as UPDATE_SALES_INFO
 * requests. The avatar passes through a chain of activity results: chooser, optional camera
 * capture, crop, then compression, upload and an UPDATE_SALES_INFO request carrying the uploaded
 * key.
 */
package com.brivinex.eke.activity.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.BadgeView;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.orhanobut.dialogplus.ViewHolder;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesInfoActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Profile data behind every view. initData first reads it from preferences. A successful
     * GET_SALES_INFO replaces it with the server copy, and it is reread from preferences when the
     * edit screens return.
     */
    private SalesBean salesBean;
    /**
     * Same object as this, set in onCreate; used as the context for the birthday picker's inflater
     * and AlertDialog.
     */
    private Activity activity;

    private CircleImageView avatarImageView;
    private TextView nicknameTextView;
    private TextView realNameTextView;
    private TextView storeNameTextView;
    private TextView phoneTextView;
    private TextView sexTextView;
    private TextView birthdayTextView;

    /**
     * Shared progress dialog. Every path that dismisses it also sets it to null, so any code that
     * shows it must first rebuild it when it is null.
     */
    private MaterialDialog loadingDialog;
    /**
     * Folder under AppConstants.IMAGE_CACHE_DIR where camera photos and cropped avatars are
     * written; initData creates it if it is missing.
     */
    private File imageDir;

    /**
     * File the camera was told to write to. It is read back when the capture returns under request
     * code 1008, because the photo is taken from this file and not from the returned intent.
     */
    private String cameraImagePath;
    /**
     * Output file of the latest crop. cropImage sets it before the crop screen starts, and
     * handleUploadResult reads it to find the image to compress and upload.
     */
    private String cropImagePath;
    /**
     * Gender chooser, kept so the male and female click handlers and onStop can dismiss it and
     * drop the reference.
     */
    private com.orhanobut.dialogplus.DialogPlus sexDialog;
    /**
     * Created once, on the first refresh where the user is a store manager; later refreshes only
     * show or hide it.
     */
    private BadgeView badgeView;
    private LinearLayout avatarContainer;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_personal_info;
    }

    @Override
    protected void initData() {
        // refreshViews calls salesBean.getSales() without a null check, so the cached bean must
        // have its sales part set.
        salesBean = CommonUtils.getSalesBean(mContext);
        // mkdirs also creates missing parent folders; its return value is not checked.
        imageDir = new File(AppConstants.IMAGE_CACHE_DIR);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    @Override
    protected void initView() {
        avatarImageView = (CircleImageView) findViewById(R.id.avatar_circle_image_view);
        nicknameTextView = (TextView) findViewById(R.id.nickname_text_view);
        realNameTextView = (TextView) findViewById(R.id.realname_text_view);
        storeNameTextView = (TextView) findViewById(R.id.store_name_text_view);
        phoneTextView = (TextView) findViewById(R.id.phone_text_view);
        sexTextView = (TextView) findViewById(R.id.sex_text_view);
        birthdayTextView = (TextView) findViewById(R.id.birthday_text_view);
        avatarContainer = (LinearLayout) findViewById(R.id.avatar_view_container);

        // Indeterminate progress dialog with the app_loading text. The same builder chain is
        // repeated everywhere the dialog has to be recreated after being nulled.
        loadingDialog = new MaterialDialog.Builder(this).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
    }

    @Override
    protected void refreshViews() {
        titleTextView.setText(getResources().getString(R.string.my_profile_label));

        avatarImageView.setOnClickListener(this);

        // The thumbnail URL is sized to the avatar_xxl_width dimension. Without an avatar, a
        // camera icon is shown as the prompt to add one.
        if (salesBean.getSales().getAvatar() != null) {
            String imageUrl = CommonUtils.toJpgThumbnailUrl(salesBean.getSales().getAvatar(),
                    CommonUtils.dimenPixels(mContext, R.dimen.avatar_xxl_width), false);
            // The view's tag holds the last URL loaded, so a refresh with an unchanged avatar does
            // not load the image again.
            if ((avatarImageView.getTag() == null) || (!avatarImageView.getTag().equals(imageUrl))) {
                mImageLoader.displayImage(imageUrl, avatarImageView, ImageDisplayOptionEnum.AVATAR_XXL.getImageOption());
            }
            avatarImageView.setTag(imageUrl);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_camera_white);
        }

        if (salesBean.getSales().getName() != null) {
            nicknameTextView.setText(salesBean.getSales().getName());
        }

        if (salesBean.getSales().getRealName() != null) {
            realNameTextView.setText(salesBean.getSales().getRealName());
        }

        // The literal string "null" is treated the same as a missing or empty store name, so all
        // three cases show the not-joined hint instead of text.
        if (salesBean.getStore() == null || TextUtils.isEmpty(salesBean.getStore().getName())
                || salesBean.getStore().getName().equals("null")) {
            storeNameTextView.setHint(getResources().getString(R.string.not_join_in_store));
        } else {
            storeNameTextView.setText(salesBean.getStore().getName());
        }

        // Phone, gender and birthday follow the same rule: empty or "null" values leave the view
        // untouched, so it keeps whatever text it already had.
        if (!TextUtils.isEmpty(salesBean.getSales().getPhone()) && !salesBean.getSales().getPhone().equals("null")) {
            phoneTextView.setText(salesBean.getSales().getPhone());
        }

        if (!TextUtils.isEmpty(salesBean.getSales().getGender()) && !salesBean.getSales().getGender().equals("null")) {
            // Gender "1" shows male; any other non-empty value that is not "null" shows female.
            // The dialog handlers below send "1" or "2".
            if (salesBean.getSales().getGender().equals("1")) {
                sexTextView.setText(getResources().getString(R.string.male));
            } else {
                sexTextView.setText(getResources().getString(R.string.female));
            }
        }

        if (!TextUtils.isEmpty(salesBean.getSales().getBirthday()) && !salesBean.getSales().getBirthday().equals("null")) {
            // The birthday is kept as epoch milliseconds in a string, the same form
            // showBirthdayPicker sends. Long.parseLong throws NumberFormatException on any other
            // text.
            birthdayTextView.setText(DateUtils.formatDate(Long.parseLong(salesBean.getSales().getBirthday())));
        }

        avatarImageView.setOnClickListener(this);
        nicknameTextView.setOnClickListener(this);
        realNameTextView.setOnClickListener(this);
        storeNameTextView.setOnClickListener(this);
        phoneTextView.setOnClickListener(this);
        sexTextView.setOnClickListener(this);
        birthdayTextView.setOnClickListener(this);

        // The store-manager badge is drawn at the top right of the avatar container. For other
        // users an existing badge is hidden, which matters when a refresh follows a change of
        // role.
        if (CommonUtils.isStoreManager(mContext)) {
            Resources res = mContext.getResources();
            if (badgeView == null) {
                badgeView = new BadgeView(mContext, avatarContainer);
            }
            badgeView.setBadgeBackgroundColor(res.getColor(R.color.manager_label_bg));
            badgeView.setTextColor(res.getColor(R.color.white));
            // 徽章显示位置
            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            badgeView.setText(R.string.shop_manager_label);
            badgeView.show();
        } else {
            if (badgeView != null) {
                badgeView.hide();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The null check reuses a dialog already built by initView and builds one only if there is
        // none.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        // The GET_SALES_INFO reply is handled in onReceiveHttpResponseEvent, which also dismisses
        // the dialog shown here.
        loadSalesInfo();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Bundle bundle;
        // Handles the screen's own views and also the two options inflated in the gender dialog,
        // because showSexDialog registers this activity as their listener.
        switch (view.getId()) {
        case R.id.back_image_view:
            finish();
            break;
        case R.id.avatar_circle_image_view:
            // The chooser's answer returns under request 1003 to handleImageChooserResult; type 1
            // is passed as an extra.
            intent = new Intent(mContext, ImageChooserActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1003);
            break;
        case R.id.nickname_text_view:
            // UpdateUserInfoActivity gets the field type (1 nickname, 2 real name, 3 phone) and
            // its current value. All three use request 1025, after which onActivityResult rereads
            // the cached bean instead of parsing a returned intent.
            intent = new Intent(this, UpdateUserInfoActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("data", salesBean.getSales().getName());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1025);
            break;
        case R.id.realname_text_view:
            intent = new Intent(this, UpdateUserInfoActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("data", salesBean.getSales().getRealName());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1025);
            break;
        case R.id.store_name_text_view:
            // Store details return under request 1019 and are handled the same way as request
            // 1025.
            intent = new Intent(this, StoreInfoActivity.class);
            startActivityForResult(intent, 1019);
            break;
        case R.id.phone_text_view:
            intent = new Intent(this, UpdateUserInfoActivity.class);
            bundle = new Bundle();
            bundle.putInt("type", 3);
            bundle.putString("data", salesBean.getSales().getPhone());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1025);
            break;
        case R.id.sex_text_view:
            showSexDialog();
            break;
        case R.id.birthday_text_view:
            showBirthdayPicker();
            break;
        case R.id.male_text_view:
            // The dialog is dismissed whatever the choice. Picking the gender already stored sends
            // no request and shows no loading dialog.
            if (sexDialog != null) {
                sexDialog.dismiss();
                sexDialog = null;
            }
            if (salesBean.getSales() != null && salesBean.getSales().getGender() != null
                    && salesBean.getSales().getGender().equals("1")) {

            } else {
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(this).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                }
                loadingDialog.show();
                // Only the changed field and the session token are sent. The reply is handled
                // under UPDATE_SALES_INFO, which dismisses the dialog and redraws the views.
                Map<String, String> param = new HashMap<>();
                param.put("gender", "1");
                param.put("token", mApp.getToken());
                sendHttpRequest(param, UserHttpAction.UPDATE_SALES_INFO);
            }
            break;
        case R.id.female_text_view:
            // Same flow as the male option, for gender value "2".
            if (sexDialog != null) {
                sexDialog.dismiss();
                sexDialog = null;
            }
            if (salesBean.getSales() != null && salesBean.getSales().getGender() != null
                    && salesBean.getSales().getGender().equals("2")) {

            } else {
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(this).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                }
                loadingDialog.show();
                Map<String, String> param = new HashMap<>();
                param.put("gender", "2");
                param.put("token", mApp.getToken());
                sendHttpRequest(param, UserHttpAction.UPDATE_SALES_INFO);
            }
            break;
        default:
            break;
        }
    }

    private void showSexDialog() {
        // Builds a new DialogPlus on each call and stores it in sexDialog. The option views are
        // looked up in the inflated layout so their clicks reach onClick.
        ViewHolder dialogPlusView = new ViewHolder(R.layout.select_sex_view);
        sexDialog = com.orhanobut.dialogplus.DialogPlus.newDialog(mContext)
                .setContentHolder(dialogPlusView)
                .setExpanded(false)
                .setCancelable(true)
                .create();

        View view = dialogPlusView.getInflatedView();
        View maleTextView = view.findViewById(R.id.male_text_view);
        View femaleTextView = view.findViewById(R.id.female_text_view);
        maleTextView.setOnClickListener(this);
        femaleTextView.setOnClickListener(this);

        sexDialog.show();
    }

    /**
     * 显示生日选择
     */
    private void showBirthdayPicker() {
        LayoutInflater factory = LayoutInflater.from(activity);

        // Today's year, month and day are captured before now is moved to the stored birthday. The
        // picker then opens on the birthday while the upper bound stays today. The months are
        // zero-based in both Calendar and DatePicker.
        Calendar now = Calendar.getInstance();
        int maxYear = now.get(now.YEAR);
        int maxMonth = now.get(now.MONTH);
        int maxDay = now.get(now.DATE);

        // Without a valid stored birthday the picker opens on today.
        if (!TextUtils.isEmpty(salesBean.getSales().getBirthday()) && !salesBean.getSales().getBirthday().equals("null")) {
            now.setTimeInMillis(Long.parseLong(salesBean.getSales().getBirthday()));
        }

        final View date_view = factory.inflate(R.layout.dialog_date_picker, null);
        final DatePicker picker = (DatePicker) date_view.findViewById(R.id.datepicker);
        picker.init(now.get(now.YEAR), now.get(now.MONTH),
                now.get(now.DATE), new DatePicker.OnDateChangedListener() {

                    // 日期晚于今天或早于1921年时重置为今天
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        if (isAfterMaxDate(view)) {
                            view.init(1900, 1, 1, this);
                        }
                        if (isBeforeMinYear(view)) {
                            view.init(maxYear, maxMonth, maxDay, this);
                        }
                    }

                    // Compares year first, then month, then day against the captured values of
                    // today, so only a date later than today returns true.
                    private boolean isAfterMaxDate(DatePicker picker) {
                        return picker.getYear() > maxYear ||
                                (picker.getYear() == maxYear && picker.getMonth() > maxMonth) ||
                                (picker.getYear() == maxYear && picker.getMonth() == maxMonth &&
                                        picker.getDayOfMonth() > maxDay);
                    }

                    private boolean isBeforeMinYear(DatePicker view) {
                        return view.getYear() < 1921;
                    }
                });
        new AlertDialog.Builder(activity).setView(date_view)
                .setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // calendar.set changes only the year, month and day, so the timestamp sent
                        // keeps the current time of day. It is sent as epoch milliseconds in a
                        // string, the form refreshViews parses.
                        int year = picker.getYear();
                        int monthOfYear = picker.getMonth();
                        int dayOfMonth = picker.getDayOfMonth();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Map<String, String> param = new HashMap<>();
                        param.put("birthday", String.valueOf(calendar.getTimeInMillis()));
                        param.put("token", mApp.getToken());
                        sendHttpRequest(param, UserHttpAction.UPDATE_SALES_INFO);
                        // The dialog is shown after the request is sent; the UPDATE_SALES_INFO
                        // handler dismisses it and nulls it.
                        if (loadingDialog == null) {
                            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.app_loading)
                                    .progress(true, 0).progressIndeterminateStyle(false).build();
                        }
                        loadingDialog.show();
                    }

                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * Runs on the thread that posts the event. The base class sees each event first; only when it
     * returns false does this screen handle its two actions. Returns true in every case.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.UPDATE_SALES_INFO.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // FAIL shows a network error. For NOT_ZERO the body is parsed as JSON, and its
                // errmsg is shown if present, otherwise a generic failure message.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("errmsg")) {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.tip_perfect_info_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // Only the sales part of the current bean is replaced, so the store data is
                    // kept. The whole bean is then written back to preferences, so the rereads
                    // after requests 1025 and 1019 see the change.
                    SalesBean salesBeanUpdate = JSONObject.parseObject((String) event.obj, SalesBean.class);
                    salesBean.setSales(salesBeanUpdate.getSales());
                    PreferenceUtils.putString(mContext, "sales_bean_data",
                            JSONObject.toJSONString(salesBean));
                    // A changed-profile flag keyed by this salesperson's id is set after every
                    // successful update, gender and birthday as well as the avatar.
                    PreferenceUtils.putBoolean(mContext, salesBean.getSales().getId()
                            + "_change_avatar",
                            true);
                    refreshViews();
                }
            } else if (UserHttpAction.GET_SALES_INFO.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("errmsg")) {
                        Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.tip_personal_info_fail, Toast.LENGTH_LONG).show();
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A full fetch replaces the entire bean, store included, and caches it under
                    // the same preference key.
                    salesBean = JSONObject.parseObject((String) event.obj, SalesBean.class);
                    PreferenceUtils.putString(mContext, "sales_bean_data",
                            JSONObject.toJSONString(salesBean));
                    refreshViews();
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 is the image chooser, 1008 the camera capture, 1025 and 1019 the edit
        // screens, and 1004 hands the cropped file to compression and upload.
        switch (requestCode) {
        case 1003:
            handleImageChooserResult(resultCode, data);
            break;
        case 1008:
            handleCropResult(resultCode, data);
            break;
        case 1025:
        case 1019:
            // No data is read from the returned intent; the bean is reread from preferences and
            // the views are redrawn.
            salesBean = CommonUtils.getSalesBean(mContext);
            refreshViews();
            break;
        case 1004:
            handleUploadResult(resultCode, data);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only denials are handled: a settings dialog lists the denied permissions when that
        // message is not empty. A grant causes no action here.
        int result = PermissionHelper.getPermissionResult(grantResults);
        if (result != PackageManager.PERMISSION_GRANTED) {
            String denied = PermissionHelper.buildDeniedMessage(mContext, permissions, grantResults);
            if (!TextUtils.isEmpty(denied)) {
                PermissionHelper.showPermissionSettingsDialog(mContext, denied);
            }
        }
    }

    private void handleImageChooserResult(int resultCode, Intent data) {
        // Result code 1006 from the chooser means take a new photo. RESULT_OK carries a gallery
        // file path in the "data" extra.
        if (resultCode == 1006) {
            // 调用照相机并将照片保存至指定目录
            if (PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, 104)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String name = "temp_camera_" + String.valueOf(System.currentTimeMillis());
                File file = new File(imageDir, name);
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = FileProvider.getUriForFile(this, getApplication().getPackageName() + ".provider", file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                cameraImagePath = file.getPath();
                startActivityForResult(intent, 1008);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // 从相册中选取照片
            String path = data.getStringExtra("data");
            // Gallery picks skip the camera and go straight to cropping.
            cropImage(Uri.fromFile(new File(path)));
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        // A cancelled capture, or no recorded camera path, skips cropping.
        if (resultCode == Activity.RESULT_OK && cameraImagePath != null) {
            cropImage(Uri.fromFile(new File(cameraImagePath)));
        }
    }

    /**
     * 上传裁剪后的头像
     */
    private void handleUploadResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (loadingDialog == null) {
                loadingDialog = new MaterialDialog.Builder(this).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
            }
            loadingDialog.show();
            // Compression writes a temporary file. If it returns an empty path, the uncompressed
            // crop output is uploaded instead.
            String compressedFilePath = ImageCompressor.compressToTempFile(mContext, cropImagePath);
            if (TextUtils.isEmpty(compressedFilePath)) {
                compressedFilePath = cropImagePath;
            }
            // The result goes to uploadCallback, which finishes the avatar change.
            new QiniuTokenApi().upload(mContext, 0,
                    compressedFilePath, uploadCallback, "avatar");
        }
    }

    /**
     * Every end state dismisses and nulls the loading dialog. On success, the returned key is
     * appended to a fixed image host to form the avatar URL, which is sent as an UPDATE_SALES_INFO
     * request; its reply redraws the avatar.
     */
    private UploadCallback uploadCallback = new UploadCallback() {

        @Override
        public void onUploadStart(String fileName, String filePath) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Toast.makeText(mContext, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String filePath, String key, String response) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Map<String, String> param = new HashMap<>();
            // The full URL is stored as the avatar, and refreshViews later turns it into a sized
            // thumbnail URL.
            param.put("avatar", "https://images.example/" + key);
            param.put("token", mApp.getToken());
            // No loading dialog is shown for this request, so the UPDATE_SALES_INFO handler finds
            // the field null and skips dismissing it.
            sendHttpRequest(param, UserHttpAction.UPDATE_SALES_INFO);
        }

        @Override
        public void onProgress(String fileName, String filePath, int progress) {

        }

        @Override
        public void onFailure(String fileName, String filePath, String error) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Toast.makeText(mContext, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 裁剪照片
     */
    private void cropImage(Uri uri) {
        // 裁剪后照片的保存位置
        String name = "temp_crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        // A timestamped name gives each crop its own file, so an earlier crop is never
        // overwritten.
        File file = new File(imageDir, name);
        cropImagePath = file.getPath();
        Uri outputUri = Uri.fromFile(file);
        // 启动剪裁界面
        new com.soundcloud.android.crop.Crop(uri)
                .output(outputUri)
                .withMaxSize(CommonUtils.dimenPixels(mContext, R.dimen.image_crop_width),
                        CommonUtils.dimenPixels(mContext, R.dimen.image_crop_width))
                .asSquare(true, false)
                .start(this);
    }

    /**
     * 获得销售详细信息
     */
    private void loadSalesInfo() {
        // Only the session token is sent; the reply is handled under GET_SALES_INFO, which
        // replaces the whole bean.
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        sendHttpRequest(param, UserHttpAction.GET_SALES_INFO);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are dismissed when the screen stops so they do not leak their window. The
        // nulled loadingDialog is rebuilt by the next path that shows it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (sexDialog != null) {
            sexDialog.dismiss();
            sexDialog = null;
        }
    }
}
