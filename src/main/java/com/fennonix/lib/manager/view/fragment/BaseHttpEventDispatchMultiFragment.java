/*
 * Base for MultiFragment pages that send HTTP requests through the default EventBus and recognise
 * the responses to them. Each request becomes an HttpRequestEventMessage whose Bundle carries
 * "type" as RemoteServerService.TYPE_HTTP and "data" as JSON-serialized HttpRequestData built from
 * the HttpAction's method, URL and retry count. The message id is stored in pendingRequests, and
 * onReceiveHttpResponseEvent answers false only when a response carries one of those ids. The
 * WithData aliases forward to the overload that attaches an extra Bundle.
 */
package com.fennonix.lib.manager.view.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理Http消息的分发,子类需要实现处理
 */
public abstract class BaseHttpEventDispatchMultiFragment<T extends FennonixApp> extends BaseEventDispatchMultiFragment<T> {

    /**
     * 记录本页面发出的请求msgId
     */
    private Map<Long, Boolean> pendingRequests = new HashMap<>(20);

    /**
     * obj is cast to HttpAction below and hashed for the id, so it must be a non-null HttpAction.
     * Example id: 2000000 ms + 120 + 5 = 2000125; negative hash codes lower the sum.
     */
    protected void sendHttpRequest(Map<String, String> dataMap, Object obj) {

        HttpRequestEventMessage eventMessage = HttpRequestEventMessage.obtain();
        eventMessage.eventType = 2;// Http请求事件
        eventMessage.actionEnum = obj;
        long msgId = System.currentTimeMillis() + this.hashCode() + obj.hashCode();
        // Recorded before posting, so the id is already known if a response comes back quickly.
        pendingRequests.put(msgId, true);

        HttpAction httpAction = (HttpAction) eventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);

        HttpRequestData httpRequestData = new HttpRequestData(msgId, httpAction.getHttpMethod(), true,
                httpAction.getUrl(), httpAction.getRetryCount(), dataMap);
        String dataJson = JSONObject.toJSONString(httpRequestData);
        bundle.putString("data", dataJson);
        eventMessage.msgId = msgId;
        eventMessage.setData(bundle);
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Same request as the two-argument form, with an empty "extra" string placed in the data
     * Bundle and the caller's Bundle set as the message extra.
     */
    protected void sendHttpRequest(Map<String, String> dataMap, Object obj, Bundle extra) {

        HttpRequestEventMessage eventMessage = HttpRequestEventMessage.obtain();
        eventMessage.eventType = 2;// Http请求事件
        eventMessage.actionEnum = obj;
        long msgId = System.currentTimeMillis() + this.hashCode() + obj.hashCode();
        pendingRequests.put(msgId, true);

        HttpAction httpAction = (HttpAction) eventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);

        HttpRequestData httpRequestData = new HttpRequestData(msgId, httpAction.getHttpMethod(), true,
                httpAction.getUrl(), httpAction.getRetryCount(), dataMap);
        String dataJson = JSONObject.toJSONString(httpRequestData);
        bundle.putString("data", dataJson);
        bundle.putString("extra", "");
        eventMessage.msgId = msgId;
        eventMessage.setData(bundle);
        eventMessage.setExtra(extra);
        EventBus.getDefault().post(eventMessage);

    }

    /**
     * 同 sendHttpRequest
     */
    protected void sendRequest(Map<String, String> httpRequestParams, Object actionEnum) {
        sendHttpRequest(httpRequestParams, actionEnum);
    }

    /**
     * 同 sendHttpRequest
     */
    protected void sendRequestWithData(Map<String, String> httpRequestParams, Object actionEnum, Bundle bundle) {
        // Both this and sendHttpRequestWithData pass the Bundle through unchanged to the
        // three-argument sendHttpRequest.
        sendHttpRequest(httpRequestParams, actionEnum, bundle);
    }

    /**
     * 同 sendHttpRequest
     */
    protected void sendHttpRequestWithData(Map<String, String> httpRequestParams, Object actionEnum, Bundle bundle) {
        sendHttpRequest(httpRequestParams, actionEnum, bundle);
    }

    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage httpResponseEventMessage) {
        // Yields false only for a positive id that this page recorded and onDestroy has not yet
        // cleared; a null message, id 0 or below, or a foreign id all yield true.
        return httpResponseEventMessage == null || httpResponseEventMessage.msgId <= 0
                || pendingRequests.get(httpResponseEventMessage.msgId) == null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recorded ids are dropped only here, so responses arriving after destruction all yield
        // true.
        pendingRequests.clear();
    }
}
