/*
 * Sends HTTP requests as events on the default EventBus and filters responses down to the ids this
 * activity issued. Each send derives an id from the time and two hashes, records it in a
 * LongSparseArray, and posts a request event carrying a TYPE_HTTP bundle with the request as JSON.
 * onReceiveHttpResponseEvent later keeps only responses whose msgId was recorded, and onDestroy
 * empties the record.
 */
package com.fennonix.lib.manager.activity;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于处理enum  网络请求时使用
 */
public abstract class BaseTitleHttpEventDispatchActivity<T extends FennonixApp> extends BaseTitleEventDispatchActivity<T> {

    /**
     * An entry means this activity sent the request with that id; the stored Boolean is always
     * true.
     */
    private LongSparseArray<Boolean> requestIds = new LongSparseArray<>();

    /**
     * @param httpRequestParams 网络请求参数
     * @param actionEnum        行为
     */
    protected void sendHttpRequest(Map<String, String> httpRequestParams, Object actionEnum) {

        HttpRequestEventMessage requestEventMessage = HttpRequestEventMessage.obtain();
        requestEventMessage.eventType = 2;
        requestEventMessage.actionEnum = actionEnum;
        // requestId is the time plus this activity's hash plus the action's hash, e.g. 1000 + 20 +
        // 5 = 1025; a null actionEnum, or one that is not an HttpAction, throws here or at the
        // cast below.
        long time = System.currentTimeMillis() + this.hashCode();
        long requestId = time + requestEventMessage.actionEnum.hashCode();
        requestIds.put(requestId, true);


        HttpAction action = (HttpAction) requestEventMessage.actionEnum;
        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);
        // The receiver reads "type" to choose HTTP handling and "data" for the JSON request: id,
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
        // Same steps with the caller's bundle attached through setExtra; only msgId carries the id
        // here.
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
    protected void sendHttpRequestWithData(Map<String, String> httpRequestParams, Object actionEnum, Bundle bundle) {
        // Passes all three arguments through unchanged.
        sendHttpRequest(httpRequestParams, actionEnum, bundle);
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {

        // True means skip: a null message, a msgId of 0 or less, or an id that was not recorded.
        // With 1025 recorded, msgId 1025 returns false and is handled, while 1026 returns true.
        return responseEventMessage == null
                || responseEventMessage.msgId <= 0
                || requestIds.get(responseEventMessage.msgId) == null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown; responses that arrive later no longer match any id.
        requestIds.clear();
    }

}
