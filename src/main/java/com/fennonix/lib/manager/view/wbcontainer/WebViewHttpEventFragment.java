/*
 * Base fragment that stays registered on the default EventBus from onCreate to onDestroy and posts
 * HTTP request events for a parameter map plus an HttpAction. Each request is JSON-encoded into a
 * Bundle tagged with RemoteServerService.TYPE_HTTP, and its id is recorded in pendingRequests.
 * Incoming response events are then checked against those recorded ids.
 */
package com.fennonix.lib.manager.view.wbcontainer;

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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class WebViewHttpEventFragment<T extends FennonixApp>extends WebViewFragment{
    /**
     * Ids of requests this fragment has posted; the response handler looks ids up here, and
     * onDestroy empties it.
     */
    private Map<Long, Boolean> pendingRequests = new HashMap<>(20);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must pair with the unregister in onDestroy, or the bus keeps delivering events to a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        pendingRequests.clear();
    }

    protected void sendHttpRequest(final Map<String, String> params, final Object actionEnum) {
        HttpRequestEventMessage message = HttpRequestEventMessage.obtain();
        message.eventType = 2;
        message.actionEnum = actionEnum;

        // Id is the current time plus this fragment's and the action's hash codes, e.g. 1000 + 5 +
        // 7 = 1012.
        long msgId = System.currentTimeMillis() + this.hashCode();
        msgId += actionEnum.hashCode();

        pendingRequests.put(msgId, true);

        // The action object must be an HttpAction, or this cast throws ClassCastException.
        HttpAction action = (HttpAction) message.actionEnum;

        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(msgId, action.getHttpMethod(), true, action.getUrl(), action.getRetryCount(), params)));

        message.msgId = msgId;
        message.setData(bundle);

        EventBus.getDefault().post(message);
    }

    /**
     * Same request as above, but it also writes an empty "extra" string into the data bundle and
     * attaches the caller's Bundle through setExtra.
     */
    protected void sendHttpRequest(final Map<String, String> params, final Object actionEnum, Bundle extra) {
        HttpRequestEventMessage message = HttpRequestEventMessage.obtain();
        message.eventType = 2;
        message.actionEnum = actionEnum;

        long msgId = System.currentTimeMillis() + this.hashCode();
        msgId += actionEnum.hashCode();

        pendingRequests.put(msgId, true);

        HttpAction action = (HttpAction) message.actionEnum;

        Bundle bundle = new Bundle();
        bundle.putInt("type", RemoteServerService.TYPE_HTTP);
        bundle.putString("data", JSONObject.toJSONString(new HttpRequestData(msgId, action.getHttpMethod(), true, action.getUrl(), action.getRetryCount(), params)));
        bundle.putString("extra", "");

        message.msgId = msgId;
        message.setData(bundle);
        message.setExtra(extra);
        EventBus.getDefault().post(message);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Runs on the posting thread. It returns false only for a positive id found in
        // pendingRequests; null messages, ids of zero or less, and unknown ids return true.
        if (message == null || message.msgId <= 0 || pendingRequests.get(message.msgId) == null) {
            return true;
        }
        return false;
    }
}
