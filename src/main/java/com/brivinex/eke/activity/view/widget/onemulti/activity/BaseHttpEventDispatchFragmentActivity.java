/*
 * Adds HTTP request sending on top of the event-dispatch base activity. Each request is posted on
 * the default EventBus as an HttpRequestEventMessage with a generated id. The id is remembered so
 * that onReceiveHttpResponseEvent can tell responses to this activity's own requests from all
 * others. The pending ids stay until onDestroy clears them.
 */
package com.brivinex.eke.activity.view.widget.onemulti.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 增加事件管理器，处理网络请求服务回复的消息
 */
public abstract class BaseHttpEventDispatchFragmentActivity<T extends FennonixApp> extends BaseEventDispatchFragmentActivity<T> {
    /**
     * Ids of requests sent by this activity; the value is always true, and only onDestroy removes
     * entries.
     */
    private Map<Long, Boolean> pendingRequests = new HashMap<>(20);

    /**
     * 发送请求到MQ
     */
    protected void sendHttpRequest(Map<String, String> paramsMap, Object actionEnum) {
        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        // The id is the current time plus this activity's and the action's hash codes, so two
        // sends of the same action in the same millisecond share one id and one map entry.
        long msgId = System.currentTimeMillis() + hashCode();
        msgId += actionEnum.hashCode();
        pendingRequests.put(msgId, true);

        // actionEnum must be an HttpAction, or this cast throws after the id has already been
        // recorded.
        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // The payload is the request serialized to JSON with fastjson: the id, the HTTP method,
        // url and retry count from the action, and the parameters.
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(msgId, action.getHttpMethod(), true, action
                .getUrl(), action.getRetryCount(), paramsMap)));
        requestEventMessage.msgId = msgId;
        // This overload also sets obj to the id; the overload taking extra does not.
        requestEventMessage.obj = msgId;
        requestEventMessage.setData(bundle);
        EventBus.getDefault().post(requestEventMessage);

    }

    protected void sendHttpRequest(Map<String, String> paramsMap, Object actionEnum,Bundle extra) {
        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        long msgId = System.currentTimeMillis() + hashCode();
        msgId += actionEnum.hashCode();
        pendingRequests.put(msgId, true);
        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(msgId, action.getHttpMethod(), true, action
                .getUrl(), action.getRetryCount(), paramsMap)));
        requestEventMessage.msgId = msgId;
        requestEventMessage.setData(bundle);
        // Same as the first overload, but the caller's Bundle travels with the request as extra.
        requestEventMessage.setExtra(extra);
        EventBus.getDefault().post(requestEventMessage);
    }

    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage response) {
        // Returns true for a null response, a non-positive id or an id this activity never sent,
        // and false only for one of its own pending requests; a matched id stays in the map.
        if (null == response || response.msgId <= 0 || pendingRequests.get(response.msgId) == null) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending ids, so any response arriving later is treated as unknown.
        pendingRequests.clear();
    }

}
