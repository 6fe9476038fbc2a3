/*
 * Sends HTTP requests as events on the default EventBus and filters responses so that only those
 * whose message id this activity issued are handled. Each send derives an id, records it in
 * requestIds, packs the request as JSON in a Bundle typed TYPE_HTTP and posts the event.
 * onReceiveHttpResponseEvent later checks a response's msgId against the same map, and onDestroy
 * clears it.
 */
package com.fennonix.lib.manager.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于处理enum  网络请求时使用
 */
public abstract class BaseHttpEventDispatchActivity<T extends FennonixApp> extends BaseEventDispatchActivity<T> {

    /**
     * Ids issued by this activity; only presence matters, since the stored Boolean is always true.
     */
    private Map<Long, Boolean> requestIds = new HashMap<Long, Boolean>(20);

    /**
     * @param httpRequestParams 网络请求参数
     * @param actionEnum        行为
     */
    protected void sendHttpRequest(Map<String, String> httpRequestParams, Object actionEnum) {

        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        // The id adds the current time, this activity's hash and the action's hash, e.g. 1000 + 20
        // + 5 = 1025; actionEnum must be non-null and implement HttpAction, or this line or the
        // cast below throws.
        long time = System.currentTimeMillis() + this.hashCode();
        long requestId = time + requestEventMessage.actionEnum.hashCode();
        requestIds.put(requestId, true);


        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);
        // The receiver reads "type" to pick HTTP handling and "data" for the JSON request: id,
        // method, a true flag, URL, retry count and parameters.
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(
                requestId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                httpRequestParams
        )));
        requestEventMessage.msgId = requestId;//用于消息识别的msgid,之后请求返回的消息msgid需要和这个对应
        requestEventMessage.obj = requestId;//对于http 网络请求,obj即为返回消息的msgid
        requestEventMessage.setData(bundle);
        EventBus.getDefault().post(requestEventMessage);
    }


    /**
     * @param httpRequestParams    可能需要的参数
     * @param actionEnum           请求类型的枚举
     * @param bundle               需要携带的信息
     */
    protected void sendHttpRequest(Map<String, String> httpRequestParams, Object actionEnum,
                                   Bundle bundle) {
        // Same steps as the two-argument form, but the caller's bundle rides along through
        // setExtra, and obj is not set.
        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        long time = System.currentTimeMillis() + this.hashCode();
        long requestId = time + requestEventMessage.actionEnum.hashCode();
        requestIds.put(requestId, true);
        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle httpBundle = new Bundle();
        httpBundle.putInt("type", RemoteServerService.TYPE_HTTP);
        httpBundle.putString("data", JSONObject.toJSONString(new HttpRequestData(
                requestId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                httpRequestParams
        )));
        requestEventMessage.msgId = requestId;
        requestEventMessage.setData(httpBundle);
        requestEventMessage.setExtra(bundle);
        EventBus.getDefault().post(requestEventMessage);
    }


    /**
     * 同 sendHttpRequest
     */
    protected void sendHttpRequestWithExtras(Map<String, String> httpRequestParams, Object actionEnum, Bundle bundle) {
        sendHttpRequest(httpRequestParams, actionEnum, bundle);
    }

    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        // Returns true to skip the response: a null message, a msgId of 0 or less, or an id not in
        // requestIds. With 1025 recorded, msgId 1025 gives false and is handled, while 1026 gives
        // true.
        return responseEventMessage == null
                || responseEventMessage.msgId <= 0
                || requestIds.get(responseEventMessage.msgId) == null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the map is cleared, any responses that arrive later no longer match.
        requestIds.clear();
    }

}
