/*
 * Hosts the trial-order flow, showing SelectVersionFragment as its content, and listens on a local
 * broadcast channel for two switch actions. Either action opens a dialog that can't be cancelled.
 * Confirming it clears the session, stores a new value under "current_login_role", and sends a
 * logout HTTP request and a TCP request. One second later a handler that holds the activity weakly
 * closes the other activities and restarts at SplashActivity. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also drops pending redirect messages so that a
 * destroyed activity is never navigated.
 */
package com.brivinex.eke.activity.controller.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.view.fragment.TrialOrder.SelectVersionFragment;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrialOrderControlActivity extends BaseOneActivity<GuideAppLike> {
    private MaterialDialog dialog;

    private final static int MSG_REDIRECT = 1;
    /**
     * Wait, in milliseconds, between firing the logout requests and leaving for the splash screen;
     * the requests' responses are not awaited.
     */
    private final static int REDIRECT_DELAY_MS = 1000;

    /**
     * Created in onCreate before the receiver is registered, so it exists before any broadcast can
     * reach logoutAndRedirect, which posts to it.
     */
    private RedirectHandler redirectHandler;

    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before registerSwitchReceiver: a broadcast delivered after registration ends
        // in redirectHandler.sendEmptyMessageDelayed.
        redirectHandler = new RedirectHandler(this);

        registerSwitchReceiver();
    }

    @Override
    protected Class getFragmentClass() {
        return SelectVersionFragment.class;
    }

    /**
     * Passes every response straight to the base class and adds no handling of its own, including
     * for the LOG_OUT request sent from this activity.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(
            HttpResponseEventMessage messageEvent) {
        return super.onReceiveHttpResponseEvent(messageEvent);

    }

    /**
     * isGuide picks the title/message pair and the role value saved on confirm: the
     * switch_to_pro_app action passes false (role 100), the open_to_limit action passes true (role
     * 2).
     */
    private void showUpgradeDialog(boolean isGuide) {
        String mTitle = "购买升级通知";
        String mMessage = "升级到专业版";
        if (isGuide) {
            mTitle = "开通体验版通知";
            mMessage = "开通到体验版";
        }

        dialog = new MaterialDialog.Builder(mContext)
                .title((CharSequence) mTitle)
                .content(mMessage)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        SessionCleaner.clearSession(mContext);
                        if (isGuide) {
                            PreferenceUtils.saveIntPref(mContext, "current_login_role", 2);
                        } else {
                            PreferenceUtils.saveIntPref(mContext, "current_login_role", 100);
                        }
                        // Passing 0 leaves the "type" parameter out of the logout request.
                        logoutAndRedirect(0);
                        dialog.dismiss();
                    }
                })
                .build();
        // Together with autoDismiss(false), these make the positive button the only way to leave
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The logout request and TCP request are fired and the redirect is queued right away. The
     * redirect runs after REDIRECT_DELAY_MS whether or not the requests succeed.
     */
    private void logoutAndRedirect(int logoutType) {
        sendLogoutRequest(logoutType);

        CommonUtils.sendTcpRequest(2,null);

        redirectHandler.sendEmptyMessageDelayed(MSG_REDIRECT, REDIRECT_DELAY_MS);
    }

    private void navigateTo(Class<?> targetClass) {
        // Closes every other activity first; this one is then closed by finish() after the target
        // is started, so only the target remains.
        mApp.finishAllActivityBeside(TrialOrderControlActivity.class.getSimpleName());

        Intent targetIntent = new Intent(getApplicationContext(), targetClass);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(targetIntent);

        finish();
    }

    /**
     * Token and role are read from the app at send time. Example: logoutType 0 sends {token,
     * loginRole}; logoutType 3 also sends type="1". Any non-zero value gives the same "1".
     */
    private void sendLogoutRequest(int logoutType) {
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("loginRole", String.valueOf(mApp.getLoginRole()));
        if (logoutType != 0) {
            params.put("type", String.valueOf(1));
        }
        sendHttpRequest(params, UserHttpAction.LOG_OUT);
    }

    private void registerSwitchReceiver() {
        // The manager is fetched once and kept, so unregisterSwitchReceiver talks to the same
        // instance.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.switch_to_pro_app");
        intentFilter.addAction("com.fennonix.guie_open_to_limit");
        localBroadcastManager.registerReceiver(switchReceiver, intentFilter);
    }

    private void unregisterSwitchReceiver() {
        // Guards the case where registration never ran.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(switchReceiver);
        }
    }

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action that matches neither check is ignored.
            if (action.endsWith("com.fennonix.guide.switch_to_pro_app")) {
                showUpgradeDialog(false);
            } else if (action.endsWith("com.fennonix.guie_open_to_limit")) {
                showUpgradeDialog(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a queued MSG_REDIRECT so that handleMessage cannot call navigateTo on a
        // destroyed activity.
        if (redirectHandler != null) {
            redirectHandler.removeCallbacksAndMessages(null);
        }

        unregisterSwitchReceiver();
    }

    /**
     * Static, with only a weak reference, so a message waiting in the queue does not keep the
     * activity alive.
     */
    protected static class RedirectHandler extends Handler {

        private WeakReference<TrialOrderControlActivity> activityRef;

        public RedirectHandler(TrialOrderControlActivity subClass) {
            activityRef = new WeakReference<>(subClass);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TrialOrderControlActivity superClass = activityRef.get();
            // The activity has already been collected; the message is dropped.
            if (superClass == null) {
                return;
            }

            switch (msg.what) {

                case MSG_REDIRECT:
                    superClass.navigateTo(SplashActivity.class);
                    break;

                default:
                    break;
            }
        }
    }
}
