/*
 * Handles MiPush SDK callbacks. Plain and pass-through messages are only logged, and a tapped
 * notification opens SplashActivity. An arriving notification starts RemoteServerService and sends
 * TCP request 4, the same request the network receiver sends on reconnect. A successful register
 * command stores its first argument under the preference key push_token_id. Every override except
 * onCommandResult calls the superclass first.
 */
package com.brivinex.eke.activity.receiver;

import android.content.Context;
import android.content.Intent;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SplashActivity;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.service.RemoteServerService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceiveMessage(context, miPushMessage);
        LogUtils.i("storeapp-im", "XiaomiPushReceiver->onReceiveMessage, message : " + miPushMessage.toString());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        LogUtils.i("storeapp-im", "XiaomiPushReceiver->onReceivePassThroughMessage, message : " + miPushMessage.toString());

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        LogUtils.i("storeapp-im", "XiaomiPushReceiver->onNotificationMessageClicked, message : " + miPushMessage.toString());

        // 推送消息点击回调
        Intent intent = new Intent(context, SplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity;
        // starting an activity from such a context without it is rejected by the platform.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        LogUtils.i("storeapp-im", "XiaomiPushReceiver->onNotificationMessageArrived, message : " + miPushMessage.toString());

        // startService is called on every arrival, and the request is sent right after, without
        // waiting for the service to report that it has started.
        Intent startIntent = new Intent(context, RemoteServerService.class);
        context.startService(startIntent);
        CommonUtils.sendTcpRequest(4, null);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtils.d("storeapp-im", "XiaomiPushReceiver->onCommandResult : " + miPushCommandMessage.toString());

        String command = miPushCommandMessage.getCommand();
        List<String> args = miPushCommandMessage.getCommandArguments();
        // cmdArg stays null when the command has no arguments.
        String cmdArg = null;
        if (args != null && args.size() > 0) {
            cmdArg = args.get(0);
        }
        // Results of commands other than register are only logged above.
        if ("register".equals(command)) {
            // Only a result code of 0 is treated as success, and any other code is logged as a
            // failed registration.
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.i("storeapp-im", "XiaomiPushReceiver->onCommandResult, cmdArg : " + cmdArg);
                // Overwrites any earlier stored value. A null cmdArg is passed through as is.
                PreferenceUtils.putString(context, "push_token_id", cmdArg);
            } else {
                LogUtils.e("storeapp-im", "XiaomiPushReceiver->onCommandResult, register fail.");
            }
        }
    }
}
