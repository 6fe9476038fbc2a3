/*
 * Runs the salesperson's main screen: a ViewPager of fragments under a TabLayout with custom tab
 * views, plus the session handling around it. Local broadcasts arrive in stateReceiver, which
 * starts logout, kick-off, forced re-login, automatic re-login, privilege refresh, role switch or
 * upgrade flows. HTTP replies to requests made here come back through the EventBus method
 * onReceiveHttpResponseEvent. Most logout flows post a message to MainHandler and leave the screen
 * 1000 ms later through navigateTo, which closes every other activity and finishes this one.
 * Whether a dialog is on screen is tracked in two flags. onPause clears them, and onResume checks
 * preferences again so a pending kick-off or forced re-login dialog appears again.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import com.brivinex.eke.activity.adapter.MainPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.dao.PrivilegeCacheHelper;
import com.brivinex.eke.activity.common.foreground.AppForegroundMonitor;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.business.UserAccountControlActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.service.CustomerUpdateService;
import com.brivinex.eke.activity.view.fragment.SalesStoreFragment;
import com.brivinex.eke.activity.view.widget.MainTabView;
import com.brivinex.eke.activity.view.widget.GestureFlipperDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.common.utils.NetworkUtils;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.im.protocol.MessageTemplate;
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

/**
 * 业务员主页面
 *
 */
public class SaleMainTabActivity extends BaseOneActivity<GuideAppLike> {

    // 跳转启动页
    private final static int MSG_SPLASH = 1;
    // 跳转账户页
    private final static int MSG_ACCOUNT_CONTROL = 2;
    // 强制退出
    private final static int MSG_EXIT = 3;
    // 延迟
    private static final int DELAY_MILLIS = 1000;

    /**
     * Read once in onCreate and used only for the birthday and gender check there.
     */
    private SalesBean salesBean;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Window in milliseconds (2 × 1000 = 2000) in which a second back press is passed to the
     * superclass instead of showing the exit toast.
     */
    private long backPressInterval = 2 * 1000;
    /**
     * Starts at 0, so on the first back press currentTime minus 0 is far above 2000 and the toast
     * branch runs.
     */
    private long lastBackPressTime = 0;

    /**
     * Shared by the privilege-change, upgrade and kick-off dialogs, so each new dialog replaces
     * the previous reference. onStop dismisses whichever one it points to and sets it to null.
     */
    private MaterialDialog alertDialog;
    /**
     * Kept apart from alertDialog so that onStop can dismiss the forced re-login dialog on its
     * own.
     */
    private MaterialDialog forceLoginDialog;
    private LinearLayout networkErrorLayout;
    /**
     * Set when the matching dialog is shown and cleared in onPause. onResume reads them so it does
     * not open a second copy while the flag is still true.
     */
    private boolean kickOffShowing = false;
    private boolean forceLoginShowing = false;

    /**
     * Assigned only in the type 3 branch of showNoticeDialog, before createGuideItemView runs.
     * createGuideItemView dereferences it, so it must not be called before that assignment.
     */
    private LayoutInflater inflater;
    private GestureFlipperDialog guideDialog;
    /**
     * Built in the same type 3 branch and handed to every image load in createGuideItemView.
     */
    private DisplayImageOptions imageOptions;


    /**
     * Receives delayed navigation messages. It must exist before any receiver or dialog callback
     * posts to it, which is why onCreate creates it before registerReceivers.
     */
    protected MainHandler handler;

    /**
     * Obtained lazily the first time it is needed. unregisterReceivers skips the call while it is
     * still null.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_main_tab);
        // The birthday and gender check below calls salesBean.getSales() without a null check, so
        // this must return a bean with a non-null sales object.
        salesBean = CommonUtils.getSalesBean(mContext);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps pages within five positions of the current one attached, so their fragments are
        // not destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(5);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Creates one tab per adapter page. setupTabs depends on this, because it loops over
        // getTabCount().
        tabLayout.setupWithViewPager(viewPager);

        // 指示器
        setupTabs();
        // Moves the indicator to position 0 right away. The delayed runnable below then marks tab
        // 0 as selected.
        tabLayout.setScrollPosition(0, 0, true);
        // Switches the pager directly whenever a tab is chosen and records an analytics event for
        // some positions.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Passing false jumps to the page without the scroll animation.
                viewPager.setCurrentItem(position, false);

                // 友盟统计
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(mContext.getApplicationContext(), "sa00");
                        break;
                    case 1:
                        MobclickAgent.onEvent(mContext.getApplicationContext(), "sa01");
                        break;
                    case 2:
                        MobclickAgent.onEvent(mContext.getApplicationContext(), "sa02");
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

        // 延时选中第一个tab
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                    View view = tab.getCustomView();
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
            }
        }, 200);

        // 生日或性别未填写时记录已读状态
        if ((TextUtils.isEmpty(salesBean.getSales().getBirthday()) || salesBean.getSales().getBirthday().equals("null")
                || TextUtils.isEmpty(salesBean.getSales().getGender()) || salesBean.getSales().getGender().equals("null"))
                && !PreferenceUtils.getBoolean(mContext, "sales_birthday_read_status", false)) {
            PreferenceUtils.putBoolean(mContext, "sales_birthday_read_status", true);
        }

        // Holds the activity through a WeakReference, so a pending delayed message does not keep a
        // destroyed activity alive.
        handler = new MainHandler(this);

        // 注册广播
        registerReceivers();


        //看是否更新customers
        startCustomerUpdateService();

        // 处理intent
        handleIntent(getIntent());

        // 注册监听器
        AppForegroundMonitor.get(mApp.getApplication()).addListener(foregroundListener);

        // 获取企业微信配置信息
        fetchWechatConfig();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Lets an intent delivered to the running instance change the tab in the same way the
        // launching intent does.
        handleIntent(newIntent);
    }

    /**
     * Does nothing unless the intent has an "index" extra. Only indexes 0 to 2 change the screen.
     * For example, index 2 while on page 0 scrolls to page 2 and moves the indicator, index 0
     * while already on page 0 refreshes the store fragment, and index 5 is ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            if (intent.hasExtra("type")) {
                // The optional "type" extra is saved as quota_index_flag even when the index turns
                // out to be out of range.
                PreferenceUtils.putInt(mContext, "quota_index_flag", intent.getIntExtra("type", 1));
            }
            // The null check covers an intent that arrives while the pager is not set up.
            if (index >= 0 && index < 3 && viewPager != null) {
                if (index == 0 && viewPager.getCurrentItem() == index) {
                    // 已在门店页时刷新门店页
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    if (fragmentList != null && fragmentList.size() > 0) {
                        for (int i = 0; i < fragmentList.size(); i++) {
                            if (fragmentList.get(i) instanceof SalesStoreFragment) {
                                ((SalesStoreFragment) fragmentList.get(i)).refresh();
                            }
                        }
                    }
                } else {
                    // This one-argument call animates the page change. setScrollPosition then
                    // moves the tab indicator to the same index.
                    viewPager.setCurrentItem(index);
                    tabLayout.setScrollPosition(index, 0, true);
                }
            }
        }
    }

    /**
     * 启动customer更新service
     */
    private void startCustomerUpdateService() {
        //可以先从pref中拿到表示是否已经拿到full list了
        boolean gotFullList = PreferenceUtils.getBoolean(mContext, mApp.getSalesId() + "got_customer_list_full", false);

        Intent intent = new Intent(mContext, CustomerUpdateService.class);
        // data_type 2 is sent once the full list has been fetched and 1 until then. For example, a
        // salesperson who has never synced starts the service with 1.
        if (gotFullList) intent.putExtra("data_type", 2);
        else intent.putExtra("data_type", 1);
        startService(intent);
    }

    private void setupTabs() {
        // Title and icon are matched to each tab by position. The titles array and the five
        // drawables below must each hold at least getTabCount() entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        Resources resources = mContext.getResources();
        String[] tabTitles = resources.getStringArray(R.array.sale_main_tab_title);

        int[] mipmapIds = new int[]{
                R.drawable.sale_main_tab_order,
                R.drawable.sale_main_tab_market,
                R.drawable.sale_main_tab_desk,
                R.drawable.sale_main_tab_sale,
                R.drawable.sale_main_tab_store};

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            MainTabView tabView = new MainTabView(mContext);
            // 设置文本和图标
            Drawable drawable = resources.getDrawable(mipmapIds[i]);
            tabView.setTitle(tabTitles[i]);
            tabView.setIcon(drawable);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    /**
     * Dismisses and releases both dialogs when the screen stops. The showing flags are left to
     * onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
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

    /**
     * Public so other code can hide or show the tab bar. It takes a View visibility constant such
     * as View.GONE.
     */
    public void setIndicatorVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses. A press at t = 10000 with the last press at 0 gives a
        // difference of 10000, which is at least 2000, so it stores 10000, shows the toast and
        // consumes the key. A press at 11500 gives 1500, which is under 2000, so it falls through
        // to super.onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime >= backPressInterval) {
                lastBackPressTime = currentTime;
                //提示退出
                Toast.makeText(mContext, R.string.app_exit_tip, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(mContext);
        }

        // These actions are registered with LocalBroadcastManager, which delivers only intents
        // sent through it inside this process. Every one of them, the connectivity action
        // included, arrives only when app code sends it locally.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.service_DOWN_LINE");
        filter.addAction("com.fennonix.guide.service_loginask");
        filter.addAction("com.fennonix.guide.login_out");
        filter.addAction("com.fennonix.lib.action.TOKEN_EXPIRED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.fennonix.guide.privilege.login_out");
        filter.addAction("com.fennonix.guide.dismission_or_exchange");
        filter.addAction("com.fennonix.guide.switch_login_role");
        filter.addAction("com.fennonix.guide.switch_to_pro_app");
        broadcastManager.registerReceiver(stateReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterReceivers() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Routes each broadcast by comparing its action with endsWith against the full action strings.
     * None of the registered strings ends with another one, so at most one branch matches.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A down-line notice logs out with type 0 and closes the other activities. It then
            // clears the session and shows the kick-off dialog, which sends the user to the
            // account page.
            if (action.endsWith("com.fennonix.guide.service_DOWN_LINE")) {
                // 下线
                logout(0);
                mApp.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());
                SessionCleaner.clear(mContext);
                showKickOffDialog();
            } else if (action.endsWith("com.fennonix.guide.service_loginask")) {
                // Unlike the down-line branch, this keeps the session and shows the forced
                // re-login dialog, where the user picks between exiting and logging in again.
                mApp.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());
                logout(0);
                showForceLoginDialog();
            } else if (action.endsWith("com.fennonix.guide.login_out")) {
                // The type defaults to 0 when the extra is missing. Type 0 leads to the account
                // page and type 1 leads to the splash page, each after 1000 ms. Any other value is
                // ignored.
                int type = intent.getIntExtra("type", 0);
                if (type == 0) {
                    SessionCleaner.clear(mContext);
                    logoutToLogin(1);
                } else if (type == 1) {
                    SessionCleaner.clear(mContext);
                    resetSession();
                }
            } else if (action.endsWith("com.fennonix.lib.action.TOKEN_EXPIRED")) {
                // The key is built from the current sales id. An expired token triggers automatic
                // re-login only if this salesperson has not been kicked off.
                boolean kickOffStatus = PreferenceUtils.getBoolean(mContext, CommonUtils.getSalesId(mContext) + "_kick_off_status", false);
                if (!kickOffStatus) {
                    relogin();
                }
            } else if (action.endsWith("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Shows the network error banner while disconnected and hides it once connected.
                if (NetworkUtils.isNetworkConnected(context)) {
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            } else if (action.endsWith("com.fennonix.guide.privilege.login_out")) {
                // A privilege refresh is requested only when a "data" extra is present. Its long
                // value is the user version, which travels back with the reply.
                if (intent.hasExtra("data")) {
                    Long userVersion = intent.getLongExtra("data", 0L);
                    // 拉取最新的权限列表
                    fetchPrivileges(userVersion);
                }
            } else if (action.endsWith("com.fennonix.guide.dismission_or_exchange")) {
                // 切换身份
                CommonUtils.sendTcpRequest(2, null);
                // Uses the same order as resetSession: the TCP request first, then the account
                // change, the session clear and the delayed move to the splash page.
                CommonUtils.handleAccountChange(mContext, mApp);
                SessionCleaner.clear(mContext);
                resetSession();
            } else if (action.endsWith("com.fennonix.guide.switch_login_role")) {
                // 角色切换
                // 清除缓存的kick off值
                PreferenceUtils.putBoolean(mContext, CommonUtils.getSalesId(mContext) + "_kick_off_status", false);
                PreferenceUtils.putBoolean(getApplicationContext(), "switch_role_ing", true);
                SessionCleaner.clear(mContext);
                switchRole();
            } else if (action.endsWith("com.fennonix.guide.switch_to_pro_app")) {
                // 升级到专业版
                showUpgradeDialog();
            }
        }
    };

    /**
     * Records the foreground state in the application object and reports every change to the
     * messaging connection through notifyForeground.
     */
    private AppForegroundMonitor.ForegroundListener foregroundListener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            mApp.setForeground(true);
            notifyForeground(true);
        }

        @Override
        public void onBackground() {
            mApp.setForeground(false);
            notifyForeground(false);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The forced re-login flag is checked first. The kick-off dialog is considered only when
        // that flag is false. Both flags are stored per sales id, so a dialog the user has not
        // acknowledged comes back after returning to this screen.
        if (PreferenceUtils.getBoolean(mContext, mApp.getSalesId() + "_force_re_login", false) && !forceLoginShowing) {
            showForceLoginDialog();
        } else if (PreferenceUtils.getBoolean(mContext, mApp.getSalesId() + "_kick_off_status", false) && !kickOffShowing) {
            showKickOffDialog();
        }
    }

    /**
     * 角色互换
     */
    private void switchRole() {
        // 注销
        requestLogout(0);
        // Logs out through the HTTP request and a TCP request, closes the other activities and
        // then restarts at the splash page.
        CommonUtils.sendTcpRequest(2, null);

        mApp.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // A stored role of 5 launches the splash page with status 5. Every other value launches it
        // with status 1.
        int role = PreferenceUtils.getInt(mContext, "current_login_role_issales_manager");
        if (role == 5) {
            intent.putExtra("status", 5);
        } else {
            intent.putExtra("status", 1);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // 解除EventBus对象绑定
        EventBus.getDefault().unregister(this);
        finish();
    }

    private void logout(int type) {
        // A TCP request, the HTTP logout request and a notify call, in that order. This method
        // does not clear any cached preferences.
        CommonUtils.sendTcpRequest(2, null);
        requestLogout(type);
        CommonUtils.postInterNotify(1);
    }

    /**
     * 接口注销
     */
    private void requestLogout(int type) {
        // Always sends the token and loginRole "2". A non-zero type adds the field type=1. For
        // example, logout(0) sends only token and loginRole, while logoutToLogin(1) also sends
        // type=1.
        Map<String, String> values = new HashMap<>();
        values.put("token", mApp.getToken());
        values.put("loginRole", String.valueOf(2));
        if (type != 0) {
            values.put("type", String.valueOf(1));
        }
        sendHttpRequest(values, UserHttpAction.LOG_OUT);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the event first. If it reports it as handled, none of the branches
        // below run.
        if (super.onReceiveHttpResponseEvent(event)) return true;

        // The reply to a logout request is ignored.
        if (UserHttpAction.LOG_OUT.equals(event.actionEnum)) {
            return true;
        } else if (UserHttpAction.ROLE_LOGIN.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // On success the event object is the new token. It is saved together with the
                // account and password taken from the cached user JSON. If that cache is empty,
                // nothing is saved.
                String token = (String) event.obj;
                String loginInfo = PreferenceUtils.getString(mContext, "current_user_info");
                if (!TextUtils.isEmpty(loginInfo)) {
                    LoginBean loginBean = JSONObject.parseObject(loginInfo, LoginBean.class);
                    CommonUtils.saveLoginInfo(mContext, mApp, token, loginBean.getAccount(), loginBean.getPassword(), 0);
                }
            }
        } else if (UserHttpAction.GET_SALES_PRIVILEGES.equals(event.actionEnum)) {
            // 获取权限列表
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String result = (String) event.obj;
                JSONObject jsonObject = JSONObject.parseObject(result);
                // An empty or unparseable reply, or one without a "privileges" key, is dropped
                // without touching the cache.
                if (jsonObject == null || jsonObject.isEmpty() || !jsonObject.containsKey("privileges")) {
                    return true;
                }
                // This is the bundle built in fetchPrivileges. It holds "data" only when a user
                // version was passed there.
                Bundle bundle = event.getData();
                String privileges = jsonObject.getString("privileges");
                List<PrivilegeMenuItem> privilegeList = JSONObject.parseArray(privileges, PrivilegeMenuItem.class);
                // The returned text is what the privilege-change dialog displays. A non-empty
                // result stores the new values with the version, closes the other activities and
                // forces logout through the dialog. An empty result only records the new version.
                String privilegeValues = PrivilegeHelper.saveMenuPrivileges(mContext, privilegeList);
                if (!TextUtils.isEmpty(privilegeValues)) {
                    if (bundle.containsKey("data")) {
                        Long userV = bundle.getLong("data");
                        PrivilegeCacheHelper.savePrivilegeCache(mDaoSession, mApp.getSalesId(), userV, privilegeValues);
                    }

                    // 权限变化悬浮框提示
                    mApp.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());

                    showPrivilegeChangeDialog(privilegeValues, true);
                } else {
                    if (bundle.containsKey("data")) {
                        Long userV = bundle.getLong("data");
                        PrivilegeCacheHelper.updatePrivilegeVersion(mDaoSession, mApp.getSalesId(), userV);
                    }
                }

            }
        } else if (UserHttpAction.GET_SUPPLIER_WECHAT_CONFIG.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String result = (String) event.obj;
                JSONObject jsonObject = JSONObject.parseObject(result);
                // supplierWechatConfig arrives as a nested JSON string and is parsed a second
                // time. Each of the three values is saved only when its key is present.
                if (jsonObject == null || !jsonObject.containsKey("supplierWechatConfig")) return true;
                jsonObject = JSONObject.parseObject(jsonObject.getString("supplierWechatConfig"));
                if (jsonObject == null) return true;
                if (jsonObject.containsKey("schema")) {
                    PreferenceUtils.putString(mContext, "wx_company_schema", jsonObject.getString("schema"));
                }

                if (jsonObject.containsKey("agentId")) {
                    PreferenceUtils.putString(mContext, "wx_company_agentId", jsonObject.getString("agentId"));
                }

                if (jsonObject.containsKey("wechatWorkCorpId")) {
                    PreferenceUtils.putString(mContext, "wx_company_id", jsonObject.getString("wechatWorkCorpId"));
                }
            }
        }
        // Every path through this method returns true.
        return true;
    }

    /**
     * 清除登录缓存
     */
    private void clearLoginCache() {
        // Setting is_user_exit to true makes a later relogin open the account page instead of
        // logging in automatically.
        PreferenceUtils.putBoolean(mContext, "is_user_exit", true);
        PreferenceUtils.putString(mContext, "sales_bean_data", "");
        PreferenceUtils.putString(mContext, "current_user_info", "");
        PreferenceUtils.putLong(mContext, "privilege_values_cache", 0L);
        PreferenceUtils.putString(mContext, "offline_privilege_change_cache", "");

        // Resets the three role flags to 0. switchRole reads the first of these to pick the splash
        // status.
        PreferenceUtils.putInt(mContext, "current_login_role_issales_manager", 0);
        PreferenceUtils.putInt(mContext, "current_login_role_issales_boss", 0);
        PreferenceUtils.putInt(mContext, "current_login_role_detail", 0);

        mApp.setSupplierId(0L);
    }

    /**
     * 权限变更dialog
     */
    private void showPrivilegeChangeDialog(String privilegeInfo, final boolean forceLogout) {
        // An empty change text shows no dialog, so the forced logout never starts in that case.
        if (!TextUtils.isEmpty(privilegeInfo) && privilegeInfo.length() > 0) {
            // autoDismiss(false), setCancelable(false) and setCanceledOnTouchOutside(false)
            // together mean the dialog closes only through the dismiss call in the button
            // callback.
            alertDialog = new MaterialDialog.Builder(mContext)
                    .title("账户权限更改通知")
                    .content(privilegeInfo)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.ok)
                    .autoDismiss(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // With forceLogout set, the stored change text and the kick-off flag
                            // are cleared before logoutToSplash leaves for the splash page 1000 ms
                            // later.
                            SessionCleaner.clear(mContext);
                            if (forceLogout) {
                                PreferenceUtils.putString(mContext, "force_privilege_change_text", "");
                                // 清除缓存的kick off值
                                PreferenceUtils.putBoolean(mContext, CommonUtils.getSalesId(mContext) + "_kick_off_status", false);
                                logoutToSplash(0);
                            }
                            dialog.dismiss();
                        }
                    })
                    .build();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * 升级dialog
     */
    private void showUpgradeDialog() {
        // Confirming stores 100 as current_login_role, then logs out and moves to the splash page
        // 1000 ms later.
        alertDialog = new MaterialDialog.Builder(mContext)
                .title("购买升级通知")
                .content("升级到专业版")
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        SessionCleaner.clear(mContext);
                        PreferenceUtils.putInt(mContext, "current_login_role", 100);
                        logoutToSplash(0);
                        dialog.dismiss();
                    }
                })
                .build();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 被踢下线dialog
     */
    public void showKickOffDialog() {
        // Sets kickOffShowing before building the dialog, so onResume will not stack a second copy
        // while it is up.
        kickOffShowing = true;
        alertDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_title_txt)
                .content(R.string.kick_off_hint)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Clears the login cache and the kick-off and more_login_role flags, then
                        // navigates at once. Unlike logoutToLogin, there is no handler delay.
                        clearLoginCache();
                        // 清除多身份缓存的kick off值
                        PreferenceUtils.putBoolean(mContext, mApp.getSalesId() + "_kick_off_status", false);
                        PreferenceUtils.putBoolean(mContext, "more_login_role", false);

                        dialog.dismiss();

                        navigateTo(UserAccountControlActivity.class);
                    }
                })
                .build();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 强制重登dialog
     */
    public void showForceLoginDialog() {
        // Both buttons clear the stored force flag. The positive button clears the session and
        // runs logoutToLogin(0). The negative button only sends a TCP request and keeps the user
        // on this screen.
        forceLoginShowing = true;
        forceLoginDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.dialog_title_txt)
                .content(R.string.kick_off_hint)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm_exit_text)
                .negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.re_login_text)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        SessionCleaner.clear(mContext);
                        PreferenceUtils.putBoolean(mContext, CommonUtils.getSalesId(mContext) + "_force_re_login", false);
                        dialog.dismiss();
                        logoutToLogin(0);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        PreferenceUtils.putBoolean(mContext, CommonUtils.getSalesId(mContext) + "_force_re_login", false);
                        dialog.dismiss();
                        CommonUtils.sendTcpRequest(3, null);
                    }
                })
                .build();
        forceLoginDialog.setCanceledOnTouchOutside(false);
        forceLoginDialog.setCancelable(false);
        forceLoginDialog.show();
    }

    /**
     * 跳转页面
     */
    private void navigateTo(Class<?> clazz) {
        // Closes every other activity and starts the target with FLAG_ACTIVITY_CLEAR_TASK. It then
        // finishes this one, so the target is the only screen left.
        mApp.finishAllActivityBeside(SaleMainTabActivity.class.getSimpleName());
        Intent intent = new Intent(getApplicationContext(), clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void logoutToLogin(int type) {
        // 注销到登录界面
        logout(type);
        // 清除登录缓存
        clearLoginCache();

        handler.sendEmptyMessageDelayed(MSG_ACCOUNT_CONTROL, DELAY_MILLIS);
    }

    private void logoutToSplash(int type) {
        // 注销
        requestLogout(type);
        CommonUtils.sendTcpRequest(2, null);
        // 延时打开启动页
        handler.sendEmptyMessageDelayed(MSG_SPLASH, DELAY_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing both flags lets onResume show a dialog again if its preference flag is still
        // set.
        forceLoginShowing = false;
        kickOffShowing = false;
    }


    /**
     * 重置数据
     */
    private void resetSession() {
        // Resets only the privilege caches, not the credentials. The splash page is then opened
        // 1000 ms later.
        CommonUtils.sendTcpRequest(2, null);
        CommonUtils.postInterNotify(1);

        PreferenceUtils.putLong(mContext, "privilege_values_cache", 0L);
        PreferenceUtils.putString(mContext, "offline_privilege_change_cache", "");

        // 延时打开启动页
        handler.sendEmptyMessageDelayed(MSG_SPLASH, DELAY_MILLIS);
    }


    /**
     * 重登
     */
    private void relogin() {
        // Uses the cached user JSON and the is_user_exit flag that clearLoginCache sets.
        String userInfo = PreferenceUtils.getString(mContext, "current_user_info");
        boolean userExit = PreferenceUtils.getBoolean(mContext, "is_user_exit", false);
        // 角色切换中不在此重登
        boolean switchRoleJudge = PreferenceUtils.getBoolean(mContext, "switch_role_ing", false);
        // Returns early while a role switch is in progress. The switch_role_ing flag is set in the
        // switch_login_role branch.
        if (switchRoleJudge) {
            return;
        } else {
            if (TextUtils.isEmpty(userInfo) || userExit) {
                // With no cached user or after an explicit exit, the account page is opened and
                // this screen finishes.
                startActivity(new Intent(mContext, UserAccountControlActivity.class));
                finish();
            } else {
                LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);
                Map<String, String> values = new HashMap<>();
                values.put("username", loginBean.getAccount());
                values.put("password", loginBean.getPassword());
                // Sends the cached account and password with enc set to false, plus client type,
                // app version, push token and login role. The reply arrives as ROLE_LOGIN.
                values.put("enc", String.valueOf(false));
                values.put("clientType", String.valueOf(CommonUtils.getDeviceType(mContext)));
                values.put("ver", AndroidUtils.getVersionName(mContext));
                values.put("androidToken", PreferenceUtils.getString(mContext, "push_token_id"));
                values.put("loginRole", String.valueOf(mApp.getLoginRole()));
                sendHttpRequest(values, UserHttpAction.ROLE_LOGIN);
            }
        }
    }

    /**
     * 获取企业微信相关配置，存到本地
     */
    private void fetchWechatConfig() {
        Map<String, String> values = new HashMap<>();
        // The reply is handled in the GET_SUPPLIER_WECHAT_CONFIG branch, which saves schema,
        // agentId and corp id.
        values.put("token", mApp.getToken());
        sendHttpRequest(values, UserHttpAction.GET_SUPPLIER_WECHAT_CONFIG);
    }


    /**
     * 获取个人权限列表
     */
    private void fetchPrivileges(Long userV) {
        Map<String, String> values = new HashMap<>();
        values.put("token", mApp.getToken());
        // The bundle travels with the request and returns in the reply's getData(). When userV is
        // null, "data" is left out, and the response branch then skips the version write.
        Bundle bundle = new Bundle();
        if (userV != null) {
            bundle.putLong("data", userV);
        }
        sendHttpRequestWithData(values, UserHttpAction.GET_SALES_PRIVILEGES, bundle);
    }


    /**
     * 提示弹框，type = 0 更新说明；type = 1 活动；type = 2 销售资料；type = 3 使用引导
     */
    private void showNoticeDialog(int type) {
        // Defaults to the update-notes layout, so type 0 and any value other than 1, 2 or 3 use
        // it.
        int layoutId = R.layout.main_notify_update_views;
        if (type == 1) {
            layoutId = R.layout.main_notify_activity_views;
        } else if (type == 2) {
            layoutId = R.layout.main_notify_sale_update_views;
        } else if (type == 3) {
            layoutId = R.layout.main_notify_app_guide_views;
        }
        View contentView = View.inflate(mContext, layoutId, null);
        guideDialog = new GestureFlipperDialog(mContext, R.style.pop_window_dialog);
        guideDialog.setContentView(contentView);

        if (contentView != null) {
            if (type == 0) {
                TextView tv = null;
                // The release note is shown once. The preference is emptied as soon as it is read.
                String notes = PreferenceUtils.getString(mContext, "app_update_release_note");
                if (!TextUtils.isEmpty(notes)) {
                    tv = (TextView) contentView.findViewById(R.id.content_tv);
                    PreferenceUtils.putString(mContext, "app_update_release_note", "");
                    tv.setText(notes);
                }

                // Type 0 wires close_tv to dismiss the dialog. Its content TextView is filled only
                // when notes were stored.
                View tv1 = contentView.findViewById(R.id.close_tv);
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                    }
                });
            } else if (type == 1) {
                View iv = contentView.findViewById(R.id.activity_iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                    }
                });

                View iv1 = contentView.findViewById(R.id.close_iv);
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                    }
                });
            } else if (type == 2) {
                View iv = contentView.findViewById(R.id.close_iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                    }
                });

                // In type 2, close_tv dismisses the dialog and also opens SalesInfoActivity for a
                // result.
                View iv1 = contentView.findViewById(R.id.close_tv);
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideDialog.dismiss();
                        // 进入销售资料
                        Intent intent = new Intent(mContext, SalesInfoActivity.class);
                        startActivityForResult(intent, 1029);
                    }
                });
            } else if (type == 3) {
                // The guide cannot be cancelled. It closes only through the close button on its
                // last page, which also records that the guide was seen.
                guideDialog.setCancelable(false);
                imageOptions = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ic_empty) // resource or drawable
                        .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
                        .showImageOnFail(R.drawable.ic_error) // resource or drawable
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build();

                int[] ids = new int[]{R.drawable.ic_app_guide_1,
                        R.drawable.ic_app_guide_2,
                        R.drawable.ic_app_guide_3,
                        R.drawable.ic_app_guide_4,
                        R.drawable.ic_app_guide_5};

                ArrayList<String> images = new ArrayList<>();
                int len = ids.length;
                for (int i = 0; i < len; i++) {
                    // Builds Universal Image Loader drawable URIs, so the loader reads each image
                    // from the app's resources by id.
                    images.add("drawable://" + ids[i]);
                }

                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewFlipper flipper = (ViewFlipper) contentView.findViewById(R.id.guide_image_vf);
                // The flipper is handed to the dialog before the pages are added. One guide view
                // is added for each image.
                guideDialog.setFlipper(flipper);
                for (int i = 0; i < len; i++) {
                    flipper.addView(createGuideItemView(i, images));
                }
            }
        }

        Window dialogWindow = guideDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        if (type == 0) {
            // Width is 86 percent of the screen for type 0 and 70 percent otherwise. Height is
            // always 60 percent. On a 1080-pixel-wide screen this gives 928 (from 928.8) and 756.
            lp.width = (int) (AndroidUtils.getScreenWidth(mContext) * 0.86);
        } else {
            lp.width = (int) (AndroidUtils.getScreenWidth(mContext) * 0.7);
        }
        lp.height = (int) (AndroidUtils.getScreenHeight(mContext) * 0.6);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        guideDialog.show();
    }

    private View createGuideItemView(int index, ArrayList<String> images) {
        // Only the last page shows its close button. With 5 images, index 4 is visible and indexes
        // 0 to 3 are hidden.
        int count = images.size();
        View convertView = inflater.inflate(R.layout.guide_item_view, null);
        ImageView guideImage = (ImageView) convertView.findViewById(R.id.guide_iv);
        TextView close = (TextView) convertView.findViewById(R.id.close_tv);
        if (index == count - 1) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(View.GONE);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
                PreferenceUtils.putBoolean(mContext, "app_guide_notice_of_sale", true);
            }
        });
        // The image is loaded with the options built in showNoticeDialog. The index is stored as
        // the view's tag.
        mImageLoader.displayImage(images.get(index), guideImage, imageOptions);
        convertView.setTag(index);
        return convertView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the local receiver registered in onCreate.
        unregisterReceivers();

        // 取消监听器
        AppForegroundMonitor.get(mApp.getApplication()).removeListener(foregroundListener);
        // Removes the listener and then releases the monitor for the application.
        AppForegroundMonitor.release(mApp.getApplication());
    }

    /**
     * 通知im前后台状态
     */
    private void notifyForeground(boolean forground) {
        MessageTemplate messageTemplate = new MessageTemplate();
        // The message has type 18 and a content type of 1 for foreground and 0 for background. It
        // is serialised to JSON and sent through CommonUtils.sendTcpRequest with code 6.
        messageTemplate.setType((short) 18);

        short contentType = forground ? (short) 1 : 0;
        messageTemplate.setContentType(contentType);

        CommonUtils.sendTcpRequest(6, JSONObject.toJSONString(messageTemplate));
    }

    /**
     * Turns the delayed message codes into navigation. A message that arrives after the activity
     * has been collected does nothing.
     */
    protected static class MainHandler extends Handler {
        private WeakReference<SaleMainTabActivity> activityRef;

        public MainHandler(SaleMainTabActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SaleMainTabActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_SPLASH:
                        activity.navigateTo(SplashActivity.class);
                        break;
                    case MSG_ACCOUNT_CONTROL:
                        activity.navigateTo(UserAccountControlActivity.class);
                        break;
                    case MSG_EXIT:
                        // MSG_EXIT calls forceExit on the application when it exists and then
                        // finishes the activity.
                        if (activity.mApp != null) activity.mApp.forceExit();
                        activity.finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Codes 10 and 11 send a local store-refresh
        // broadcast, and codes 12248 and 1060 are passed to the pager adapter with their data. Any
        // other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10
                    || requestCode == 11) {
                Intent refreshIntent = new Intent("com.fennonix.guide.refresh_store_core_target");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
            } else if (requestCode == 12248
                    || requestCode == 1060) {
                pagerAdapter.forwardActivityResult(requestCode, data);
            }
        }
    }
}
