/*
 * Bound service that gives callers a SceneEventService binder for sending scene events. onCreate
 * initialises MobSDK only in the process whose name equals the app package, and builds one
 * ShareActionListener that every share uses. onBind creates the SceneBinder once and returns the
 * same instance on later binds. sendSceneEvent dispatches on the event type: 1054 stores a
 * customer card phone number, 1055 shares a web page to the platform chosen by msgId, and 1056
 * sends a local broadcast asking for the store visit target to be refreshed. Any other event type
 * is ignored.
 */
package com.brivinex.eke.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.sharesdk.framework.PlatformActionListener;

import com.brivinex.eke.activity.common.aidl.SceneEventService;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.mob.MobSDK;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.cyvemex.activity.R;

public class WebviewService extends Service {

    /**
     * Created on the first bind and reused for every later bind.
     */
    private SceneBinder sceneBinder;
    private Context context = null;
    /**
     * Created in onCreate and shared by all four share calls.
     */
    private PlatformActionListener shareListener;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // When this service runs in any other process, SDK initialisation is skipped.
        if (isMainProcess()) {
            MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        }
        shareListener = new ShareActionListener(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (sceneBinder == null) {
            sceneBinder = new SceneBinder();
        }
        return sceneBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    protected boolean isMainProcess() {
        // True only when the current process name equals the package name string.
        return "com.brivinex.eke.activity".equals(AndroidUtils.getProcessName(context));
    }

    private class SceneBinder extends SceneEventService.SceneEventStub {

        @Override
        public void sendSceneEvent(SceneEventMessage message) throws RemoteException {
            // 保存客户名片电话号码
            if (message.eventType == 1054) {
                Bundle bundle = message.getData();
                if (bundle != null && bundle.containsKey("data")) {
                    // The new number arrives under the data key of the event bundle.
                    String phone = bundle.getString("data");
                    String currentPhone = PreferenceUtils.getString(context, "customer_card_phone_number");
                    LogUtils.debug("WebviewService", "phone " + phone);
                    LogUtils.debug("WebviewService", "currentPhone " + currentPhone);
                    // Writes the number only when it is non-empty and differs from the stored one,
                    // so repeated events do not rewrite the preference.
                    if (!TextUtils.isEmpty(phone) && !phone.equals(currentPhone)) {
                        PreferenceUtils.putString(context, "customer_card_phone_number", phone);
                    }
                }
            // 分享网页，msgId 为所选分享平台的字符串资源 id
            } else if (message.eventType == 1055) {
                Bundle bundle = message.getData();
                // Without a url nothing is shared; imageUrl, title and content may each be absent.
                if (bundle != null && bundle.containsKey("url")) {
                    String url = bundle.getString("url");
                    String imageUrl = bundle.getString("imageUrl");
                    String title = bundle.getString("title");
                    String description = bundle.getString("content");
                    // msgId is cast to int and matched against string resource ids; a value that
                    // matches none of the four cases shares nothing.
                    switch ((int) message.msgId) {
                        case R.string.weixin_friends:
                            ShareHelper.shareWechatWebpage(url, imageUrl, title, description, shareListener);
                            break;
                        case R.string.friends_circle:
                            ShareHelper.shareWechatMomentsWebpage(url, imageUrl, title, description, shareListener);
                            break;
                        case R.string.qq_friends:
                            ShareHelper.shareQQWebpage(url, imageUrl, title, description, shareListener);
                            break;
                        case R.string.qq_space:
                            ShareHelper.shareQZoneWebpage(url, imageUrl, title, description, shareListener);
                            break;
                    }
                }
            // 通知刷新到店目标
            } else if (message.eventType == 1056) {
                // The broadcast carries no extras, so receivers learn only that a refresh is
                // wanted.
                Intent intent = new Intent("com.fennonix.guide.refresh_store_vist_target");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
