/*
 * Builds the settings screen: it binds the rows, shows or hides some of them by privilege and
 * admin status, shows the image cache size, and routes each click to another screen or action. On
 * creation it asks the server for app config. The response handler reveals the default payment
 * method row only when the store's supplier id is in a configured list, or when that list is
 * empty. The version check sends a request whose success response is parsed and handed to
 * AppUpdater. Both requests share one loading dialog, which is dismissed on each response and in
 * onStop. Logout sets loggingOut, which blocks further clicks and back presses, then stores a flag
 * and sends a local logout broadcast.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.InviteSaleQRCodeFragment;
import com.brivinex.eke.activity.view.fragment.FennonixSellerWelfareFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.common.utils.AppUpdater;
import com.fennonix.lib.manager.model.vo.AppVersionInfo;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件描述： 设置页面
 */
public class SettingActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Row containers bound in initView; each one routes its clicks to onClick through this
     * activity. defaultPaymentMethodLayout is the exception: it gets its listener only in
     * updatePaymentMethod, so it does nothing when tapped until the config response reveals it.
     */
    private LinearLayout modifyUserInfoLayout, modifyPasswordLayout, defaultPaymentMethodLayout, inviteSaleJoinLayout, newSellerGuideLayout, fennonixSellerWelfareLayout, checkNewVersionLayout, feedbackLayout, clearCacheLayout, aboutLayout, goScoreLayout;
    private Button loginOutButton;

    /**
     * 记录每个模块的权限值
     */
    private Set<String> features = new HashSet<>();
    /**
     * Progress dialog shared by the version and config requests. Null means none is showing: the
     * response handlers, the cache clear and onStop dismiss it and null it, so the next request
     * builds a fresh one.
     */
    private MaterialDialog loadingDialog;
    private TextView defaultPaymentMethodText;
    private TextView checkNewVersionText, clearCacheText;
    private File picDir;
    /**
     * Current salesperson, loaded in initData and possibly null. The admin check and the config
     * check both test for null. The guide click reads it without a check, which holds only because
     * that row gets a listener only when sales is non-null.
     */
    private SalesBean sales;
    /**
     * 判断是否正在退出登录
     */
    private boolean loggingOut;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        // The result may be null; later uses guard against that case as described on the field.
        sales = CommonUtils.getSalesBean(mContext);

    }

    @Override
    protected void initView() {
        modifyUserInfoLayout = (LinearLayout) findViewById(R.id.modify_user_info_layout);
        modifyPasswordLayout = (LinearLayout) findViewById(R.id.modify_password_layout);
        defaultPaymentMethodLayout = (LinearLayout) findViewById(R.id.default_payment_method_layout);
        defaultPaymentMethodText = (TextView) findViewById(R.id.default_payment_method_text_view);
        inviteSaleJoinLayout = (LinearLayout) findViewById(R.id.invite_sale_join_layout);
        newSellerGuideLayout = (LinearLayout) findViewById(R.id.new_seller_guide_layout);
        fennonixSellerWelfareLayout = (LinearLayout) findViewById(R.id.fennonix_seller_welfare_layout);
        checkNewVersionLayout = (LinearLayout) findViewById(R.id.check_new_version_layout);
        checkNewVersionText = (TextView) findViewById(R.id.check_new_version_text_view);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache_layout);
        clearCacheText = (TextView) findViewById(R.id.clear_cache_text_view);
        aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        goScoreLayout = (LinearLayout) findViewById(R.id.go_score_layout);
        loginOutButton = (Button) findViewById(R.id.login_out_button);
    }

    @Override
    protected void initListener() {
        titleTextView.setText(getResources().getString(R.string.setting_title));
        modifyUserInfoLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        inviteSaleJoinLayout.setOnClickListener(this);
        // Cleared before PrivilegeHelper fills it, so a repeated call cannot keep privileges from
        // an earlier pass; membership of "invite_sales" then decides whether the invite row is
        // shown.
        features.clear();
        PrivilegeHelper.applyUserPrivileges(mContext, features);
        if (features.contains("invite_sales")) {
            inviteSaleJoinLayout.setVisibility(View.VISIBLE);
        } else {
            inviteSaleJoinLayout.setVisibility(View.GONE);
        }

        // 只有供货商管理员才显示新卖主引导入口
        if (sales != null && sales.getSales().getAdmin() != 0 && sales.getSales().getAdmin() == sales.getStoreSales().getSupplierId()) {
            // Reached only when sales is non-null, the admin value is non-zero and it equals the
            // store's supplier id. For example, admin 0 always hides the row, even when the
            // supplier id is also 0.
            newSellerGuideLayout.setOnClickListener(this);
            newSellerGuideLayout.setVisibility(View.VISIBLE);
        } else {
            newSellerGuideLayout.setVisibility(View.GONE);
        }

        fennonixSellerWelfareLayout.setOnClickListener(this);
        checkNewVersionLayout.setOnClickListener(this);
        // The installed version name is shown as the text of the check-version row.
        String versionName = AndroidUtils.getVersionName(mContext);
        checkNewVersionText.setText(versionName);
        feedbackLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        goScoreLayout.setOnClickListener(this);
        loginOutButton.setOnClickListener(this);
        //显示图片缓存大小
        clearCacheText.setText(getCacheSize());
    }

    /**
     * Sums the byte size of the image loader's disc cache folder, integer-divides by 1024 to get
     * KB, and switches to MB at 1024 KB. For example, 3,500,000 bytes gives 3417 KB, which shows
     * as "3 Mb"; 500,000 bytes gives "488 Kb". A missing folder shows "0 Kb".
     */
    private String getCacheSize() {
        File file = ImageLoader.getInstance().getDiscCache().getDirectory();
        long kiloByte = 0;
        if (file.exists()) {
            long size = FileUtils.getFolderSize(file);
            kiloByte = size / 1024;
        }
        return kiloByte >= 1024 ? kiloByte / 1024 + " Mb" : kiloByte + " Kb";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the temporary picture directory, with any parent directories, if it does not
        // exist yet.
        picDir = new File(AppConstants.PICTURE_TEMP_DIR);
        if (!picDir.exists()) {
            picDir.mkdirs();
        }
        // Requests app config once per creation; the reply is handled in the APP_CONFIG_VALUE
        // branch of onReceiveHttpResponseEvent.
        loadAppConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the update when the text view is not yet bound. The preference is
        // re-read on every resume, so a choice made in DefaultPaymentMethodActivity shows on
        // return; 0 maps to the first label and any other value to the second.
        if (defaultPaymentMethodText != null) {
            if (PreferenceUtils.getInt(mContext, "default_payment_method") == 0) {
                defaultPaymentMethodText.setText("客户主扫");
            } else {
                defaultPaymentMethodText.setText("客户被扫");
            }
        }

    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class sees each event first; this class handles it only when super returns
        // false, and the method always returns true.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.GET_NEW_VERSION_BY_APP.equals(event.actionEnum)) {
                // The version reply closes the loading dialog whatever its outcome; FAIL and
                // NOT_ZERO both toast the message string carried in obj.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    String result = (String) event.obj;
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String result = (String) event.obj;
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String result = (String) event.obj;
                    // On success, "newVersionByType" is parsed into AppVersionInfo and passed to
                    // AppUpdater with true; a missing key or an empty body leads to no update
                    // prompt.
                    com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject.parseObject(result);
                    if (data != null && !data.isEmpty()) {
                        if (data.containsKey("newVersionByType")) {
                            AppVersionInfo appVersion = JSON.parseObject(data.getString("newVersionByType"), AppVersionInfo.class);
                            if (appVersion != null) {
                                AppUpdater updater = new AppUpdater(mContext);
                                updater.checkUpdate(appVersion, true);
                            }
                        }
                    }
                }

            } else if (UserHttpAction.APP_CONFIG_VALUE.equals(event.actionEnum)) {
                // The config reply also closes the dialog, but only SUCCESS is acted on; failures
                // leave the payment row untouched.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String result = (String) event.obj;
                    com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject.parseObject(result);
                    if (data != null && !data.isEmpty()) {
                        if (data.containsKey("appConfigList")) {
                            JSONArray appConfigListArray = data.getJSONArray("appConfigList");
                            if (appConfigListArray != null && !appConfigListArray.isEmpty()) {
                                JSONObject appConfigObject;
                                for (int i = 0; i < appConfigListArray.size(); i++) {
                                    appConfigObject = appConfigListArray.getJSONObject(i);
                                    // Every entry whose key contains "pay_scan_switch" is checked.
                                    // An empty value reveals the payment row for every store.
                                    if (appConfigObject != null && appConfigObject.containsKey("key") && appConfigObject.getString("key").contains("pay_scan_switch")) {
                                        String value = appConfigObject.getString("value");
                                        if (TextUtils.isEmpty(value)) {
                                            updatePaymentMethod();
                                        } else {
                                            //去掉第一位和最后一位
                                            if (value.length() > 2) {
                                                // Strips the first and last characters, wraps the
                                                // rest in commas and searches for ",id,", so only
                                                // whole ids match. For example, "[12,345]" becomes
                                                // ",12,345,", which matches supplier 345 but not 34.
                                                // Values of two characters or fewer reveal nothing.
                                                String newString = "," + value.subSequence(1, value.length() - 1) + ",";
                                                if (sales != null && newString.contains("," + sales.getStoreSales().getSupplierId() + ",")) {
                                                    updatePaymentMethod();
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        // 退出登录过程中不响应点击
        if (!loggingOut) {
            // Every click is ignored once logout has started.
            switch (view.getId()) {
                case R.id.back_image_view:
                    this.finish();
                    break;
                case R.id.modify_user_info_layout:
                    // Started for a result with request code 1029.
                    startActivityForResult(new Intent(mContext, SalesInfoActivity.class), 1029);
                    break;
                case R.id.modify_password_layout:
                    Intent intent = new Intent(mContext, RecoveryAccountControlActivity.class);
                    Bundle bundle = new Bundle();
                    // The recovery screen receives type 1 in its extras bundle.
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.default_payment_method_layout:
                    startActivity(new Intent(mContext, DefaultPaymentMethodActivity.class));
                    break;
                case R.id.invite_sale_join_layout:
                    Intent intentInviteSale = new Intent(this, SettingFragmentActivity.class);
                    // The fragment host picks its fragment by this simple class name, which must
                    // match one of the strings in its switch.
                    intentInviteSale.putExtra("name", InviteSaleQRCodeFragment.class.getSimpleName());
                    startActivity(intentInviteSale);
                    break;
                case R.id.new_seller_guide_layout:
                    Intent intentInviteOldSeller = new Intent(mContext, WebViewActivity.class);
                    // Opens the guide page in a web view, passing the supplier id and the current
                    // app token as query parameters.
                    intentInviteOldSeller.putExtra("data", "https://mall.shop.example/registerGuide.htm?suid=" + sales.getStoreSales().getSupplierId() + "&from=sales&token=" + mApp.getToken());
                    startActivity(intentInviteOldSeller);
                    break;
                case R.id.fennonix_seller_welfare_layout:
                    Intent intent3 = new Intent(mContext, SettingFragmentActivity.class);
                    intent3.putExtra("name", FennonixSellerWelfareFragment.class.getSimpleName());
                    startActivity(intent3);
                    break;
                case R.id.check_new_version_layout:
                    checkNewVersion();
                    break;
                case R.id.feedback_layout:
                    Intent intent2 = new Intent(this, WebViewForFeedbackActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.clear_cache_layout:
                    // Clears the disc cache on this thread, closes any loading dialog, then
                    // recomputes the size label from the emptied folder.
                    ImageLoader.getInstance().clearDiscCache();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils.showToast(mContext, R.string.clear_cache_complete);
                    clearCacheText.setText(getCacheSize());
                    break;
                case R.id.about_layout:
                    startActivityForResult(new Intent(this, AboutActivity.class), 0);
                    break;
                case R.id.go_score_layout:
                    // Builds a market URI from this app's package name and lets the user pick a
                    // handler through a chooser.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(Intent.createChooser(goToMarket, "打开"));
                    break;
                case R.id.login_out_button:
                    // Asks for confirmation first; only the positive button starts logout, and
                    // cancelling or the negative button just closes the dialog.
                    new MaterialDialog.Builder(mContext).content(R.string.tip_login_out).cancelable(true).positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            // Set before the broadcast so clicks and back presses are ignored from
                            // here on. The stored flag and the local broadcast tell other parts of
                            // the process that the user logged out.
                            loggingOut = true;
                            PreferenceHelper.putBoolean(mContext, "is_user_terminated", true);
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                            Intent logOutIntent = new Intent();
                            logOutIntent.setAction("com.fennonix.guide.login_out");
                            broadcastManager.sendBroadcast(logOutIntent);
                        }
                    }).build().show();
                    break;
                default:
                    break;
            }
        }
    }

    // 检查新版本
    private void checkNewVersion() {
        // Reuses an existing dialog. It is non-cancelable, so it stays up until the reply arrives
        // or onStop runs.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        // Sends the app type code, the current version code, the SDK string and the device model.
        params.put("appType", "201");
        params.put("appVersion", AndroidUtils.getVersionCode(mContext) + "");
        params.put("osVersion", Build.VERSION.SDK);
        params.put("devicesVer", Build.MODEL);
        sendHttpRequest(params, UserHttpAction.GET_NEW_VERSION_BY_APP);
    }

    private void loadAppConfig() {
        if (loadingDialog == null) {
            // Same dialog setup as the version check; the config request itself carries no
            // parameters.
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        sendHttpRequest(params, UserHttpAction.APP_CONFIG_VALUE);
    }

    private void updatePaymentMethod() {
        // Reveals the row, makes it clickable and sets its label with the same 0-versus-other rule
        // used in onResume.
        defaultPaymentMethodLayout.setVisibility(View.VISIBLE);
        defaultPaymentMethodLayout.setOnClickListener(this);
        if (PreferenceUtils.getInt(mContext, "default_payment_method") == 0) {
            defaultPaymentMethodText.setText("客户主扫");
        } else {
            defaultPaymentMethodText.setText("客户被扫");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog here keeps it from outliving the visible activity; a reply that
        // arrives later finds it null and skips the dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during logout; nothing in this class resets loggingOut.
        if (!loggingOut) {
            super.onBackPressed();
        }
    }
}
