/*
 * Hosts the boss- or manager-side main screen: a ViewPager bound to a TabLayout with custom tab
 * views, plus the handling of session events that can end the screen. Local broadcasts arrive in
 * actionReceiver and route to role switching, logout, privilege refresh, the network-error banner,
 * automatic re-login on token expiry and the kick-off and forced re-login dialogs. HTTP results
 * come back through onReceiveHttpResponseEvent, which covers the privilege and re-login requests
 * this class sends. Every exit path finishes the other activities and restarts at the splash or
 * account screen, either directly or after a delay through ActivityHandler. Preference flags keyed
 * by the user or boss id carry the kick-off and forced re-login state across resumes.
 */
package com.brivinex.eke.activity.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.BossPagerAdapter;
import com.brivinex.eke.activity.adapter.ManagerPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.dao.PrivilegeCacheHelper;
import com.brivinex.eke.activity.common.foreground.AppForegroundMonitor;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.BossInfo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.GestureFlipperDialog;
import com.brivinex.eke.activity.view.widget.MainTabView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.NetworkUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BossMainTabActivity extends BaseHttpEventDispatchActivity<GuideAppLike> {
    /**
     * Message codes for ActivityHandler; only MSG_GO_ACCOUNT is posted here, by logout after
     * LOGOUT_DELAY_MS.
     */
    private static final int MSG_GO_SPLASH = 1;
    private static final int MSG_GO_ACCOUNT = 2;
    private static final int MSG_FORCE_EXIT = 3;
    private static final int LOGOUT_DELAY_MS = 1000;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout networkErrorLayout;
    private MaterialDialog alertDialog;
    private MaterialDialog forceLoginDialog;
    protected ActivityHandler handler;
    private DisplayImageOptions imageOptions;
    private LocalBroadcastManager localBroadcastManager;
    private BossInfo bossInfo;
    private GestureFlipperDialog guideDialog;
    private LayoutInflater inflater;
    /**
     * Role from the launching intent; 5 selects ManagerPagerAdapter in initView, and any other
     * value, including the default 0, selects BossPagerAdapter.
     */
    private int loginRole;
    private int pendingTabIndex;
    /**
     * Updated on each tab selection; refreshGroupChatBadge reads it to decide whether tab 1's
     * unread count is shown or cleared.
     */
    private int currentTabIndex;
    /**
     * Set when the matching dialog is shown and reset in onPause, so onResume does not stack a
     * second copy while one is already up.
     */
    private boolean kickOffShowing = false;
    private boolean forceLoginShowing = false;
    /**
     * Window in which a second back press is passed on instead of consumed; lastBackPressTime
     * holds the time of the last consumed press.
     */
    private long exitIntervalMs = 2000;
    private long lastBackPressTime = 0;

    /**
     * Actions are matched with endsWith, so an action string that merely ends with a listed name
     * also matches. Only the actions added in registerActionReceiver are delivered here.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 切换角色
            if (action.endsWith("com.fennonix.guide.switch_login_role")) {
                // Clears the current user's kick-off flag and raises switch_role_ing before
                // switching, so a token-expiry broadcast arriving meanwhile is ignored by
                // autoReLogin.
                PreferenceUtils.putBoolean(getApplicationContext(), CommonUtils.getLoginUserId(getApplicationContext()) + "_kick_off_status", false);
                PreferenceUtils.putBoolean(getApplicationContext(), "switch_role_ing", true);
                switchRole(0);
            } else if (action.endsWith("com.fennonix.guide.login_out")) {
                logout(1);
            } else if (action.endsWith("com.fennonix.guide.privilege.login_out")) {
                if (intent.hasExtra("data")) {
                    // Defaults to 0 if the extra is not a long; the boxed value is never null, so
                    // requestPrivileges always puts it into the request bundle.
                    Long salesId = intent.getLongExtra("data", 0);
                    requestPrivileges(salesId);
                }
            } else if (action.endsWith(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Shows the network-error banner while no connection is available and hides it
                // once one returns.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            } else if (action.endsWith("com.fennonix.lib.action.TOKEN_EXPIRED")) {
                // Re-login is attempted only while the current user is not marked as kicked off; a
                // kicked-off session is left to the kick-off dialog.
                if (!PreferenceUtils.getBoolean(mContext, CommonUtils.getLoginUserId(getApplicationContext()) + "_kick_off_status", false)) {
                    autoReLogin();
                }
            } else if (action.endsWith("com.fennonix.guide.clear_group_user_message")) {
                refreshGroupChatBadge();
            } else if (action.endsWith("com.fennonix.guide.service_DOWN_LINE")) {
                // 下线登出
                clearLocalSession(0);
                clearLoginPrefs();
                mApp.finishAllActivityBeside(BossMainTabActivity.class.getSimpleName());
                showKickOffDialog();
            } else if (action.endsWith("com.fennonix.guide.service_loginask")) {
                // 下线提示
                mApp.finishAllActivityBeside(BossMainTabActivity.class.getSimpleName());
                showForceLoginDialog();
            }
        }
    };
    /**
     * Mirrors the app's foreground state into mApp; it is registered in onCreate and removed in
     * onDestroy.
     */
    private AppForegroundMonitor.ForegroundListener foregroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            mApp.setForeground(true);
        }

        @Override
        public void onBackground() {
            mApp.setForeground(false);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_boss_main;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra, loginRole keeps its default of 0, which leads initView to the boss
        // pager.
        if (intent.hasExtra("loginRole")) {
            loginRole = intent.getIntExtra("loginRole", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bossInfo stays null when no sales bean is stored, and onResume then skips both re-login
        // checks.
        SalesBean sales = CommonUtils.getSalesBean(mContext);
        if (sales != null) {
            bossInfo = sales.getBoss();
        }
        handler = new ActivityHandler(this);
        registerActionReceiver();
        // Applies an optional tab index from the launching intent; onNewIntent does the same for
        // later intents.
        selectTabFromIntent(getIntent());
        AppForegroundMonitor.getInstance(mApp.getApplication()).addListener(foregroundListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTabFromIntent(intent);
    }

    private void selectTabFromIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            // Indexes outside 0..2, or a pager not yet created, are ignored; the tab strip's
            // indicator is moved along with the pager.
            if (index >= 0 && index < 3 && viewPager != null) {
                viewPager.setCurrentItem(index);
                tabLayout.setScrollPosition(index, 0, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in the reverse order of onCreate; the foreground monitor is released after
        // this activity's listener is removed.
        unregisterActionReceiver();
        AppForegroundMonitor.getInstance(mApp.getApplication()).removeListener(foregroundListener);
        AppForegroundMonitor.release(mApp.getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting both flags lets onResume show the dialog again once the activity returns,
        // since onStop has dismissed it.
        forceLoginShowing = false;
        kickOffShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening on tab 1 counts as reading the group chat, so its stored unread count is cleared
        // before the badge is refreshed.
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            CommonUtils.clearUnreadCount(mContext, "new_group_chat_count", mApp.getSalesId());
        }
        refreshGroupChatBadge();
        if (bossInfo != null) {
            // Forced re-login takes precedence: when both flags are set, only the force-login
            // dialog is shown on this resume.
            if (PreferenceUtils.getBoolean(mContext, bossInfo.getId() + "_force_re_login", false) && !forceLoginShowing) {
                showForceLoginDialog();
            } else if (PreferenceUtils.getBoolean(mContext, bossInfo.getId() + "_kick_off_status", false) && !kickOffShowing) {
                showKickOffDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any open dialog and drops the reference so a stopped activity keeps no window;
        // each dialog is rebuilt from the preference flags on the next resume.
        if (forceLoginDialog != null) {
            if (forceLoginDialog.isShowing()) {
                forceLoginDialog.dismiss();
            }
            forceLoginDialog = null;
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.boss_main_vp);
        tabLayout = (TabLayout) findViewById(R.id.boss_main_tablayout);
        // Role 5 gets the manager pages; every other role gets the boss pages. Both adapters share
        // the same tab strip setup below.
        if (loginRole == 5) {
            ManagerPagerAdapter managerAdapter = new ManagerPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(managerAdapter);
        } else {
            BossPagerAdapter bossAdapter = new BossPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(bossAdapter);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views must be installed after setupWithViewPager, because that call recreates
        // the tabs from the adapter.
        initTabs();
        tabLayout.setScrollPosition(0, 0f, true);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches the pager without animation and records the index for badge handling;
                // only tabs 0 and 1 send an analytics event.
                int index = tab.getPosition();
                currentTabIndex = index;
                viewPager.setCurrentItem(index, false);
                // 统计
                switch (index) {
                    case 0:
                        MobclickAgent.onEvent(mContext.getApplicationContext(), "ma00");
                        break;
                    case 1:
                        MobclickAgent.onEvent(mContext.getApplicationContext(), "ma01");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error_linear_layout);
        // Posted 200 ms later on the pager's queue, so tab 0 is selected and its custom view
        // marked selected after the current setup pass has finished.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                if (tabAt != null) {
                    tabAt.select();
                    if (tabAt.getCustomView() != null) {
                        tabAt.getCustomView().setSelected(true);
                    }
                }
            }
        }, 200);
    }

    @Override
    protected void loadData() {

    }

    private void initTabs() {
        Resources resources = mContext.getResources();
        // Titles and icons are read by tab position, so the adapter must not yield more tabs than
        // the two icons and the title array provide.
        String[] titles = resources.getStringArray(R.array.boss_main_tab_title);
        int[] icons = new int[] { R.drawable.sale_main_tab_home, R.drawable.sale_main_tab_my };
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            MainTabView mainTabView = new MainTabView(mContext);
            Drawable drawable = resources.getDrawable(icons[i]);
            mainTabView.setTitle(titles[i]);
            mainTabView.setIcon(drawable);
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(mainTabView);
            }
        }

    }

    /**
     * 注册本地BroadcastReceiver
     *
     */
    private void registerActionReceiver() {
        // The manager instance is kept so unregisterActionReceiver can use it; this method must
        // run before unregistering, which happens in onCreate.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.service_DOWN_LINE");
        intentFilter.addAction("com.fennonix.guide.service_loginask");
        intentFilter.addAction("com.fennonix.guide.switch_login_role");
        intentFilter.addAction("com.fennonix.guide.login_out");
        intentFilter.addAction("com.fennonix.guide.privilege.login_out");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.fennonix.lib.action.TOKEN_EXPIRED");
        intentFilter.addAction("com.fennonix.guide.clear_group_user_message");
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through that
        // manager reach the receiver, including the connectivity action.
        localBroadcastManager.registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * 注销本地BroadcastReceiver
     *
     */
    private void unregisterActionReceiver() {
        // Relies on registerActionReceiver having set localBroadcastManager in onCreate.
        localBroadcastManager.unregisterReceiver(actionReceiver);
    }

    /**
     * 自动重新登录
     */
    private void autoReLogin() {
        // Builds a ROLE_LOGIN request from the stored login JSON; its result is handled in
        // onReceiveHttpResponseEvent, which completes the login with the same stored account.
        String userInfoStr = PreferenceUtils.getString(mContext, "current_user_info");
        boolean isUserExit = PreferenceUtils.getBoolean(mContext, "is_user_exit", false);
        boolean isSwitchingRole = PreferenceUtils.getBoolean(mContext, "switch_role_ing", false);
        // During a role switch the expired token belongs to the session being torn down, so no
        // re-login is tried.
        if (isSwitchingRole) {
            return;
        }
        // With no stored user, or after the user has logged out, the screen gives up and opens the
        // account screen instead.
        if (!TextUtils.isEmpty(userInfoStr) && !isUserExit) {
            LoginBean user = JSONObject.parseObject(userInfoStr, LoginBean.class);
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", user.getAccount());
            params.put("password", user.getPassword());
            // Sends the password as stored with enc set to the string "false", along with the
            // client type, app version, push token and the app's current login role.
            params.put("enc", String.valueOf(false));
            params.put("clientType", String.valueOf(CommonUtils.getClientType(mContext)));
            params.put("ver", AndroidUtils.getVersionName(mContext));
            params.put("androidToken", PreferenceUtils.getString(mContext, "push_token_id"));
            params.put("loginRole", String.valueOf(mApp.getLoginRole()));
            sendHttpRequest(params, UserHttpAction.ROLE_LOGIN);
        } else {
            Intent intent = new Intent(mContext, UserAccountControlActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-zero result means at least one permission was denied; a settings dialog appears
        // only when a denial message could be built.
        int permissionResult = PermissionHelper.getPermissionResult(grantResults);
        if (permissionResult != 0) {
            String text = PermissionHelper.buildDeniedMessage(mContext, permissions, grantResults);
            if (!TextUtils.isEmpty(text)) {
                PermissionHelper.showPermissionSettingsDialog(mContext, text);
            }
        }
    }

    /**
     * 登录退出
     *
     * @param clientProcessType 0=程序被动调用, 1=用户手动登出
     */
    private void logout(int clientProcessType) {

        // The session is wiped, the logout API is requested and the login preferences are cleared
        // before leaving, and the account screen opens one second later through the handler.
        SessionCleaner.clear(mContext);
        clearLocalSession(clientProcessType);

        clearLoginPrefs();

        // 页面跳转
        handler.sendEmptyMessageDelayed(MSG_GO_ACCOUNT, LOGOUT_DELAY_MS);
    }

    /**
     * 清除与登录相关的缓存数据
     */
    private void clearLoginPrefs() {
        // 更新退出状态为退出
        PreferenceUtils.putBoolean(mContext, "is_user_exit", true);
        PreferenceUtils.putString(mContext, "sales_bean_data", "");
        // 清空当前登录的用户账号信息
        PreferenceUtils.putString(mContext, "current_user_info", "");
        PreferenceUtils.putString(mContext, "offline_privilege_change_cache", "");
        // The role flags are reset to 0, so onKeyDown no longer sees role 5 after logout.
        PreferenceUtils.putInt(mContext, "current_login_role_issales_manager", 0);
        PreferenceUtils.putInt(mContext, "current_login_role_issales_boss", 0);
        PreferenceUtils.putInt(mContext, "current_login_role_detail", 0);
    }

    /**
     * 清理本地会话并请求登出接口
     *
     * @param clientProcessType 0=程序被动调用, 1=用户手动登出
     */
    private void clearLocalSession(int clientProcessType) {
        SessionCleaner.clear(mContext);
        // Passes the process type through to requestLogoutApi, where a non-zero value adds type=1;
        // updateClientStatus is called after the request is sent.
        CommonUtils.sendServiceCommand(2, null);
        requestLogoutApi(clientProcessType);
        CommonUtils.updateClientStatus(1);
    }

    /**
     * 响应服务端返回的结果
     *
     * @param event 事件
     * @return boolean -true : 截断该事件; -false : 不截断该事件, 交由其他订阅者处理
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base class did not consume are examined. The method then returns true in
        // every case, so no later subscriber receives any event that reaches it.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.GET_SALES_PRIVILEGES.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject param = JSONObject.parseObject((String) event.obj);
                    // Responses without a privileges key, or with an empty body, are ignored and
                    // leave any cached change untouched.
                    if (param != null && !param.isEmpty() && param.containsKey("privileges")) {
                        Bundle bundle = event.getData();
                        List<PrivilegeMenuItem> privilegesList = JSONObject.parseArray(param.getString("privileges"), PrivilegeMenuItem.class);
                        // saveMenuPrivileges returns change text; a non-empty result means the
                        // privileges changed and the user must log in again.
                        String result = PrivilegeHelper.saveMenuPrivileges(mContext, privilegesList);
                        if (!TextUtils.isEmpty(result)) {
                            // The key is present only when requestPrivileges received a non-null
                            // salesId; the change is recorded under the current sales id and the
                            // target id.
                            if (bundle.containsKey("data")) {
                                Long salesId = bundle.getLong("data");
                                PrivilegeCacheHelper.savePrivilegeChange(mDaoSession, mApp.getSalesId(), salesId, result);
                            }
                            mApp.finishAllActivityBeside(BossMainTabActivity.class.getSimpleName());
                            showPrivilegeChangeDialog(result, true);
                        } else {
                            // When nothing changed, any change previously recorded for this pair
                            // of sales ids is removed.
                            if (bundle.containsKey("data")) {
                                Long salesId = bundle.getLong("data");
                                PrivilegeCacheHelper.removePrivilegeChange(mDaoSession, mApp.getSalesId(), salesId);
                            }
                        }
                    }
                }
            } else if (UserHttpAction.ROLE_LOGIN.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String data = (String) event.obj;
                    // Completes the automatic re-login started by autoReLogin, reusing the stored
                    // account and password; if the stored user was cleared meanwhile, the result
                    // is dropped.
                    String userInfoStr = PreferenceUtils.getString(mContext, "current_user_info");
                    if (!TextUtils.isEmpty(userInfoStr)) {
                        LoginBean user = JSONObject.parseObject(userInfoStr, LoginBean.class);
                        CommonUtils.handleLoginSuccess(mContext, mApp, data, user.getAccount(), user.getPassword(), 0);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 提示权限变更,重新登录
     *
     * @param data data
     */
    private void showPrivilegeChangeDialog(String data, final boolean forceSwitch) {
        // Empty change text shows nothing. The dialog cannot be cancelled, so the OK button is the
        // only way out.
        if (!TextUtils.isEmpty(data) && data.length() > 0) {
            alertDialog = new MaterialDialog.Builder(mContext)
                    .title((CharSequence) "账户权限更改通知")
                    .content(data)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.ok).autoDismiss(false).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // With forceSwitch, OK clears the cached change text and the kick-off
                            // flag, then switches role, which restarts at the splash screen.
                            if (forceSwitch) {
                                // 重新登录
                                PreferenceUtils.putString(mContext, "force_privilege_change_text", "");
                                PreferenceUtils.putBoolean(mContext, CommonUtils.getLoginUserId(mContext) + "_kick_off_status", false);
                                switchRole(0);
                            }
                            dialog.dismiss();
                        }
                    }).build();

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * 应用内重新登录
     *
     * @param clientProcessType 0=程序被动调用, 1=用户手动登出
     */
    private void switchRole(int clientProcessType) {
        // The logout request is built first, so it carries the token read from mApp before the
        // session is cleared.
        requestLogoutApi(clientProcessType);
        SessionCleaner.clear(mContext);
        CommonUtils.sendServiceCommand(2, null);
        restartToSplash();
    }

    /**
     * 退出到splash页
     */
    private void restartToSplash() {
        // Other activities are closed, the splash screen starts with status 2, and the activity
        // unsubscribes from EventBus before finishing so that late HTTP responses no longer reach
        // it.
        CommonUtils.sendServiceCommand(2, null);
        mApp.finishAllActivityBeside(BossMainTabActivity.class.getSimpleName());
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.putExtra("status", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        EventBus.getDefault().unregister(this);
        finish();
    }

    private void restartToActivity(Class<?> clazz) {
        // Shared by the kick-off dialog and ActivityHandler: closes the other activities and
        // starts the target with FLAG_ACTIVITY_CLEAR_TASK before finishing this screen.
        mApp.finishAllActivityBeside(BossMainTabActivity.class.getSimpleName());
        Intent intent = new Intent(getApplicationContext(), clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 请求登出接口
     *
     * @param clientProcessType 0=程序被动调用, 1=用户手动登出
     */
    private void requestLogoutApi(int clientProcessType) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        // loginRole is always sent as 1; type=1 is added only for a user-initiated logout
        // (clientProcessType 1), and passive calls omit it.
        map.put("loginRole", String.valueOf(1));
        if (clientProcessType != 0) {
            map.put("type", String.valueOf(1));
        }
        sendHttpRequest(map, UserHttpAction.LOG_OUT);
    }

    private void setTabBadge(int index, String badgeNumber) {
        // Indexes beyond the current tab count are ignored. A non-empty text is shown as the
        // count, while an empty one hides the badge flag.
        if (tabLayout != null && tabLayout.getTabCount() > index) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(index);
            if (tabAt != null) {
                MainTabView view = (MainTabView) tabAt.getCustomView();
                if (!TextUtils.isEmpty(badgeNumber)) {
                    view.setUnreadCount(badgeNumber);
                } else {
                    view.setUnreadCountFlagVisible(View.GONE);
                }
            }
        }
    }

    /**
     * 刷新未读群聊消息
     */
    private void refreshGroupChatBadge() {
        int groupChatCount;
        // On tab 1 the chats count as read, so the stored count is cleared and 0 is used.
        // Elsewhere the stored count for this sales id is read.
        if (currentTabIndex != 1) {
            groupChatCount = CommonUtils.getUnreadCount(mContext, mApp.getSalesId(), "new_group_chat_count");
        } else {
            CommonUtils.clearUnreadCount(mContext, "new_group_chat_count", mApp.getSalesId());
            groupChatCount = 0;
        }
        // Examples: 150 shows "99+", 7 shows "7", and 0 or a negative count passes "" and hides
        // the badge.
        if ((groupChatCount) > 99) {
            setTabBadge(1, "99+");
        } else {
            setTabBadge(1, (groupChatCount) <= 0 ? "" : String.valueOf(
                    groupChatCount));
        }
    }

    public void setCurrentTab(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * 更新权限
     *
     * @param salesId : 销售id
     */
    private void requestPrivileges(Long salesId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        // The bundle travels with the request and comes back in the response event, where
        // onReceiveHttpResponseEvent reads "data" to key the privilege change.
        Bundle bundle = new Bundle();
        if (salesId != null) {
            bundle.putLong("data", salesId);
        }
        sendHttpRequestWithExtras(map, UserHttpAction.GET_SALES_PRIVILEGES, bundle);
    }

    /**
     * 其他设备登录挤下线
     */
    public void showKickOffDialog() {
        // The flag is set before building the dialog so onResume cannot open a duplicate.
        kickOffShowing = true;
        alertDialog = new MaterialDialog.Builder(mContext).title(R.string.dialog_title_txt)
                .content(R.string.kick_off_hint).positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.ok).autoDismiss(false).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // OK wipes the session, clears the boss's kick-off flag and the more_login_role
                // flag, then restarts at the account screen; the dialog cannot be dismissed any
                // other way.
                SessionCleaner.clear(mContext);
                PreferenceUtils.putBoolean(mContext, bossInfo.getId() + "_kick_off_status", false);
                PreferenceUtils.putBoolean(mContext, "more_login_role", false);
                dialog.dismiss();
                restartToActivity(UserAccountControlActivity.class);
            }
        }).build();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showForceLoginDialog() {
        forceLoginShowing = true;
        forceLoginDialog = new MaterialDialog.Builder(mContext).title(R.string.dialog_title_txt)
                .content(R.string.kick_off_hint).positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm_exit_text).negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.re_login_text).autoDismiss(false).callback(new MaterialDialog.ButtonCallback() {
            // Exit clears the force-re-login flag and runs the full logout, which opens the
            // account screen after the handler delay.
            @Override
            public void onPositive(MaterialDialog dialog) {
                // 直接退出客户端
                SessionCleaner.clear(mContext);
                PreferenceUtils.putBoolean(mContext, bossInfo.getId() + "_force_re_login", false);
                dialog.dismiss();
                logout(0);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // 重新登录
                SessionCleaner.clear(mContext);
                PreferenceUtils.putBoolean(mContext, bossInfo.getId() + "_force_re_login", false);
                dialog.dismiss();
                CommonUtils.sendServiceCommand(3, null);
            }
        }).build();
        forceLoginDialog.setCanceledOnTouchOutside(false);
        forceLoginDialog.setCancelable(false);
        forceLoginDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Role 5 first calls onBackPressed, then applies the same two-second window as below
        // without showing the toast.
        if (PreferenceUtils.getInt(mContext, "current_login_role_detail") == 5) {
            onBackPressed();
            if (event.getAction() == KeyEvent.ACTION_DOWN) // 如果按下
            {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    long currentTime = System.currentTimeMillis(); // 取出系统当前时间
                    // Example: the first press at t=10000 with lastBackPressTime 0 gives 10000 >=
                    // 2000, so the press is consumed and the toast shown. A second press at
                    // t=11500 gives 1500 < 2000 and goes to the default back handling.
                    if ((currentTime - lastBackPressTime) >= exitIntervalMs) {
                        lastBackPressTime = currentTime;
                        return true;
                    }
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) // 如果按下
        {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentTime = System.currentTimeMillis(); // 取出系统当前时间
                if ((currentTime - lastBackPressTime) >= exitIntervalMs) {
                    lastBackPressTime = currentTime;
                    Toast.makeText(mContext, R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showGuideDialog(int type) {
        View popupViews = View.inflate(mContext, R.layout.main_notify_app_guide_views, null);
        guideDialog = new GestureFlipperDialog(mContext, R.style.pop_window_dialog);
        guideDialog.setContentView(popupViews);
        if (popupViews != null) {
            guideDialog.setCancelable(false);
            // Images are cached in memory, scaled exactly and decoded as ARGB_8888, with ic_empty
            // shown while loading or for an empty uri and ic_error on failure.
            imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(
                    R.drawable.ic_error).resetViewBeforeLoading(true).cacheInMemory(true).imageScaleType(
                    ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).build();
            int[] guideIcons = new int[] { R.drawable.ic_app_boss_guide_1, R.drawable.ic_app_boss_guide_2, R.drawable.ic_app_boss_guide_3, R.drawable.ic_app_boss_guide_4 };
            ArrayList<String> guideImages = new ArrayList<>();
            for (int guideIcon : guideIcons) {
                guideImages.add("drawable://" + guideIcon);
            }
            // Stored in a field because createGuideView inflates each page with it, so it must be
            // set before that loop runs.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewFlipper flipper = (ViewFlipper) popupViews.findViewById(R.id.guide_image_vf);
            guideDialog.setFlipper(flipper);
            for (int i = 0; i < guideImages.size(); i++) {
                View view = createGuideView(i, guideImages);
                flipper.addView(view);
            }
        }
        Window window = guideDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Type 0 uses 86% of the screen width and any other type uses 70%; on a 1080-pixel-wide
        // screen that is 928 or 756 pixels. The height is 60% of the screen, for example 1152
        // pixels of 1920.
        if (type == 0) {
            wl.width = (int) (AndroidUtils.getScreenWidth(mContext) * 0.86);
        } else {
            wl.width = (int) (AndroidUtils.getScreenWidth(mContext) * 0.7);
        }
        wl.height = (int) (AndroidUtils.getScreenHeight(mContext) * 0.6);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        guideDialog.show();
    }

    private View createGuideView(int i, ArrayList<String> guideImages) {
        int length = guideImages.size();
        View view = inflater.inflate(R.layout.guide_item_view, null);
        ImageView image = (ImageView) view.findViewById(R.id.guide_iv);
        TextView close = (TextView) view.findViewById(R.id.close_tv);
        // Only the last page, index 3 of the four guide images, shows the close button. Closing
        // records that the boss guide has been seen.
        if (i == length - 1) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideDialog.dismiss();
                PreferenceUtils.putBoolean(mContext, "app_guide_notice_of_boss", true);
            }
        });
        mImageLoader.displayImage(guideImages.get(i), image, imageOptions);
        // The tag stores the page's position in the flipper.
        view.setTag(i);
        return view;
    }

    /**
     * 以弱引用持有Activity, 处理页面跳转与退出消息
     */
    protected static class ActivityHandler extends Handler {
        /**
         * The handler holds the activity through a weak reference, so a message pending after the
         * activity is gone does not keep it alive and is simply dropped.
         */
        private WeakReference<BossMainTabActivity> activityRef;

        public ActivityHandler(BossMainTabActivity activity) {
            activityRef = new WeakReference<BossMainTabActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are ignored; unknown
            // codes fall through the switch without effect.
            BossMainTabActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_GO_ACCOUNT:
                        activity.restartToActivity(UserAccountControlActivity.class);
                        break;
                    case MSG_FORCE_EXIT:
                        // Force exit asks the app to exit when mApp is set, then always finishes
                        // this activity.
                        if (activity.mApp != null) {
                            activity.mApp.forceExit();
                        }
                        activity.finish();
                        break;
                    case MSG_GO_SPLASH:
                        activity.restartToActivity(SplashActivity.class);
                        break;
                }
            }
        }
    }
}
