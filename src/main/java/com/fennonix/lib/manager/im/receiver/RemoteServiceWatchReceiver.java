/*
 * Broadcast receiver that, on any received broadcast, checks connectivity and reports the result
 * through EventBus. When a network is connected, it starts RemoteServerService, posts two TCP
 * request events for message types 5 and then 4, and posts a notify event with an empty Bundle.
 * Otherwise it posts only a notify event whose data is null, so subscribers can tell the two
 * states apart by whether data is null.
 */
package com.fennonix.lib.manager.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.NetworkUtils;
import com.fennonix.lib.manager.model.vo.TcpRequestData;
import com.fennonix.lib.manager.mq.InterNotifyEventMessage;
import com.fennonix.lib.manager.mq.TcpRequestEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络可用时启动远程服务并发送TCP请求事件，否则只发送通知事件
 */
public class RemoteServiceWatchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.log("acme-im", "RemoteServiceWatchReceiver->onReceive, action : " + intent.getAction());

        if (NetworkUtils.isNetworkConnected(context)) {
            context.startService(new Intent(context, RemoteServerService.class));
            sendTcpRequest(5);
            sendTcpRequest(4);
            sendNotifyEvent(0);

        } else {
            sendNotifyEvent(1);
        }
    }

    private void sendTcpRequest(int messageType) {

        // Each request builds a fresh event carrying a Bundle with the TCP type and a
        // JSON-serialized TcpRequestData.
        TcpRequestEventMessage eventMessage = TcpRequestEventMessage.obtain();
        eventMessage.eventType = 3;

        //requestId
        long requestId = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_TCP);
        bundle.putString("data", JSONObject.toJSONString(new TcpRequestData(requestId, messageType, "")));
        eventMessage.msgId = requestId;
        eventMessage.setData(bundle);

        EventBus.getDefault().post(eventMessage);
    }

    private void sendNotifyEvent(int type) {

        InterNotifyEventMessage notifyEvent = InterNotifyEventMessage.obtain();
        notifyEvent.eventType = 8;
        // Type 0 means connected and sends an empty Bundle; any other type sends null.
        if (type == 0) {
            notifyEvent.setData(new Bundle());
        } else {
            notifyEvent.setData(null);
        }

        EventBus.getDefault().post(notifyEvent);
    }

}
