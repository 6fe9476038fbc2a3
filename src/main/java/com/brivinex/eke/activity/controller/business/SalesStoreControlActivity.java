/*
 * Runs a sales user's store-binding flow inside one host activity that swaps fragments, starting
 * from the invite-code screen. HTTP replies arrive as event-bus messages and are routed by action
 * to handlers. Each handler passes the reply back to the waiting fragment through onActivityResult
 * and then picks the next step. A store lookup opens the bind-store screen. A successful
 * registration either ends the session with a local broadcast or logs in again as role 2, and that
 * login leads to profile completion, the main tab screen, or a data wipe and exit.
 */
package com.brivinex.eke.activity.controller.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesBindStoreFragment;
import com.brivinex.eke.activity.view.fragment.SalesStore.SalesPerfectInfoFragment;
import com.brivinex.eke.activity.view.fragment.SalesStore.StoreInviteCodeFragment;
import com.brivinex.eke.activity.view.widget.onemulti.activity.BaseOneMultiActivity;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseIntent;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesStoreControlActivity extends BaseOneMultiActivity<GuideAppLike> {

    @Override
    protected Class getFragmentClass() {
        // StoreInviteCodeFragment is the first hosted screen; handleRoleLogin later closes it by
        // class with finishFragment.
        return StoreInviteCodeFragment.class;
    }

    /**
     * 退出登录
     **/
    private void countBackStackFragments() {
        // The stored role is sent back so the logout request names the role the session was opened
        // with.
        int role = PreferenceUtils.getInt(mContext, "current_login_role");
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("loginRole", String.valueOf(role));
        sendHttpRequest(map, UserHttpAction.LOG_OUT);
    }

    /**
     * Logs out, sends a TCP request of type 2, marks the user as exited and blanks the cached user
     * info and sales data, then replaces this activity with the account screen; the data argument
     * is never read, and callers pass null.
     */
    public void onUserExit(Bundle data) {
        countBackStackFragments();
        CommonUtils.sendTcpRequest(2, null);
        PreferenceUtils.putBoolean(mContext, "is_user_exit", true);
        PreferenceUtils.putString(mContext, "current_user_info", "");
        PreferenceUtils.putString(mContext, "sales_bean_data", "");
        Intent intent = new Intent(mContext, UserAccountControlActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }


    /**
     * Rebuilds a login request from the cached user-info JSON, always with loginRole 2 and enc
     * false. Username and password also travel in a Bundle so handleRoleLogin can read them back
     * from message.getData() when it saves login info.
     */
    private void getActiveFragments() {
        String userInfo = PreferenceUtils.getString(mContext, "current_user_info");
        LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);
        Map<String, String> map = new HashMap<>();
        map.put("username", loginBean.getAccount());
        map.put("password", loginBean.getPassword());
        map.put("enc", String.valueOf(false));
        map.put("clientType",
                String.valueOf(CommonUtils.getDeviceType(mContext)));
        map.put("ver", AndroidUtils.getVersionName(mContext));
        map.put("androidToken",
                PreferenceUtils.getString(mContext, "push_token_id"));
        map.put("loginRole", String.valueOf(2));
        Bundle data = new Bundle();
        data.putString("username", loginBean.getAccount());
        data.putString("password", loginBean.getPassword());
        sendHttpRequest(map, UserHttpAction.ROLE_LOGIN, data);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class sees every message first; only when it returns false is the action
        // matched here, and the method returns true even when no branch matches.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (UserHttpAction.STORE_INFO.equals(message.actionEnum)) {
                handleStoreInfo(message);
            } else if (UserHttpAction.REGISTER_TO_STORE.equals(message.actionEnum)) {
                handleRegisterToStore(message);
            } else if (UserHttpAction.ROLE_LOGIN.equals(message.actionEnum)) {
                handleRoleLogin(message);
            } else if (UserHttpAction.UPDATE_SALES_INFO.equals(message.actionEnum)) {
                handleUpdateSalesInfo(message);
            }
        }
        return true;
    }

    private void handleStoreInfo(HttpResponseEventMessage message) {
        // A success reply counts only if its JSON holds a store key; otherwise eventType is
        // rewritten to FAIL before onActivityResult, so the waiting fragment sees a failure.
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            JSONObject result = JSONObject.parseObject((String) message.obj);
            if (result != null && !result.isEmpty() && result.containsKey("store")) {
                // Every branch calls onActivityResult, so the requesting fragment always gets the
                // reply.
                onActivityResult(message);
                Store store = JSONObject.parseObject(result.getString("store"), Store.class);
                // The scanCode comes from the Bundle attached to the original request and is
                // forwarded with the parsed Store to the bind-store fragment under request code
                // 1012.
                String scanCode = message.getData().getString("scanCode");
                BaseIntent intent = new BaseIntent(this, SalesBindStoreFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", store);
                bundle.putSerializable("scanCode", scanCode);
                intent.putExtras(bundle);
                startFragmentForResult(intent, 1012);
            } else {
                message.eventType = EventStatusEnum.FAIL.ordinal();
                onActivityResult(message);
            }
        } else {
            onActivityResult(message);
        }
    }

    private void handleRegisterToStore(HttpResponseEventMessage message) {
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            // A type extra of 1 ends the session after registration: session data cleared, the
            // terminated flag set and a local broadcast with type 1 sent. Any other value,
            // including the default 0, logs in again through getActiveFragments, whose reply
            // reaches handleRoleLogin.
            int type = getIntent().getIntExtra("type", 0);
            if (type == 1) {
                onActivityResult(message);
                SessionCleaner.clear(mContext);
                PreferenceHelper.putBoolean(mContext, "is_user_terminated", true);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                Intent intent = new Intent();
                intent.setAction("com.fennonix.guide.login_out");
                intent.putExtra("type", 1);
                broadcastManager.sendBroadcast(intent);
            } else {
                getActiveFragments();
            }
        } else {
            onActivityResult(message);
        }
    }

    private void handleRoleLogin(HttpResponseEventMessage message) {
        // The fragment is notified before the success check, so failures reach it too.
        onActivityResult(message);
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String userInfo = (String) message.obj;
            LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);
            SalesBean salesBean = JSONObject.parseObject(userInfo, SalesBean.class);
            // The same reply JSON is parsed twice, as LoginBean and SalesBean. A null parse,
            // dimission 1, or a missing sales, storeSales or store wipes local data and exits.
            if (loginBean == null || salesBean == null) {
                CommonUtils.clearLocalData(mContext, mApp);
                onUserExit(null);
            } else {
                if (loginBean.getDimission() == 1 || salesBean.getSales() == null || salesBean.getStoreSales() == null || salesBean.getStore() == null) {
                    CommonUtils.clearLocalData(mContext, mApp);
                    onUserExit(null);
                } else {
                    PreferenceUtils.putBoolean(mContext, "is_user_exit", false);
                    String username = message.getData().getString("username");
                    String password = message.getData().getString("password");
                    // Example: supplier 7, store 3, sales 5 give the key "5_sales_supplier_id" and
                    // the id "7_3_5". A stored "8_3_5" differs, so the key is cleared and local
                    // data wiped; an empty stored value just records "7_3_5".
                    String key = salesBean.getSales().getId() + "_sales_supplier_id";
                    String value = PreferenceUtils.getString(mContext, key);
                    String id = salesBean.getStoreSales().getSupplierId() + "_" +
                            salesBean.getStore().getId() + "_" + salesBean.getSales().getId();
                    if (!TextUtils.isEmpty(value) && !value.equals(id)) {
                        PreferenceUtils.putString(mContext, salesBean.getSales().getId() + "_sales_supplier_id", null);
                        CommonUtils.clearLocalData(mContext, mApp);
                    } else {
                        PreferenceUtils.putString(mContext, salesBean.getSales().getId() + "_sales_supplier_id", id);
                    }
                    // Saving happens after the possible clearLocalData above; the app-level
                    // storeId, permission and supplierId then come from storeSales.
                    CommonUtils.saveLoginInfo(mContext, mApp, (String) message.obj, username, password, 0);
                    mApp.setStoreId(salesBean.getStoreSales().getStoreId());
                    mApp.setPermission(salesBean.getStoreSales().getPermission());
                    mApp.setSupplierId(salesBean.getStoreSales().getSupplierId());
                    Sales sales = salesBean.getSales();
                    // An empty name or real name leads to profile completion, and the invite-code
                    // and bind-store fragments are closed so they no longer sit behind it.
                    if (TextUtils.isEmpty(sales.getName()) || TextUtils.isEmpty(sales.getRealName())) {
                        BaseIntent intent = new BaseIntent(this, SalesPerfectInfoFragment.class);
                        startFragment(intent);
                        finishFragment(StoreInviteCodeFragment.class, false);
                        finishFragment(SalesBindStoreFragment.class, false);
                    } else {
                        Intent intent = new Intent(mContext, SaleMainTabActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    }

    private void handleUpdateSalesInfo(HttpResponseEventMessage message) {
        onActivityResult(message);
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String obj = (String) message.obj;
            // Only the sales part of the reply replaces the cached SalesBean; storeSales and store
            // stay as cached.
            SalesBean bean = JSONObject.parseObject(obj, SalesBean.class);
            SalesBean localBean = CommonUtils.getSalesBean(mContext);
            localBean.setSales(bean.getSales());
            PreferenceUtils.putString(mContext, "sales_bean_data", JSONObject.toJSONString(localBean));
            // isBindStore is set only when the cached bean has storeSales, but the main tab screen
            // opens on every success.
            if (localBean.getStoreSales() != null) {
                mApp.setStoreId(localBean.getStoreSales().getStoreId());
                PreferenceUtils.putBoolean(mContext, "isBindStore", true);
            }
            Intent intent = new Intent(mContext, SaleMainTabActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
