/*
 * Base class for background services that send HTTP requests through EventBus and receive the
 * answers as events. onCreate starts a HandlerThread, registers the service with EventBus and
 * loads the application context, the app object and the DAO session. onStartCommand records the
 * start id and queues the intent, and LoopHandler passes it to the subclass's handleIntent on that
 * thread. sendRequest and sendRequestWithExtras post an HttpRequestEventMessage and remember its
 * id in pendingRequests, which subclasses check in onReceiveHttpResponseEvent before handling a
 * response. stopWithStartId stops the service with the latest start id, and onDestroy quits the
 * looper, unregisters from EventBus and clears pendingRequests.
 */
package com.brivinex.eke.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class LoopRequestService extends Service {

    protected Context appContext = null;
    protected GuideAppLike app = null;
    protected AbstractDaoSession daoSession = null;
    private boolean redeliverIntent;
    private String threadName;
    private volatile Looper workerLooper;
    /**
     * Ids of requests sent by this instance; entries are only ever added, and all of them are
     * dropped together in onDestroy.
     */
    protected Map<Long, Boolean> pendingRequests = new HashMap<>(20);
    public volatile LoopHandler handler;
    /**
     * Overwritten by every onStartCommand, so stopWithStartId always uses the most recent start
     * id.
     */
    private int startId;

    public LoopRequestService(String name) {
        super();
        threadName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Worker thread on which handleIntent runs, one intent at a time in arrival order.
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();
        workerLooper = thread.getLooper();
        handler = new LoopHandler(workerLooper);
        // EventBus registration needs the concrete class to declare at least one @Subscribe
        // method, as the subclasses here do on onReceiveHttpResponseEvent.
        EventBus.getDefault().register(this);
        appContext = getApplicationContext();
        app = (GuideAppLike) TinkerManager.getApplicationLike();
        daoSession = app.getDaoSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;
        onStart(intent, startId);
        // Returns START_REDELIVER_INTENT only after setRedeliverIntent(true); otherwise it returns
        // START_NOT_STICKY, so a killed service is not recreated just to redeliver its last
        // intent.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.handler.sendMessage(msg);
    }

    private final class LoopHandler extends Handler {
        public LoopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleIntent((Intent) msg.obj);
        }
    }

    protected abstract void handleIntent(Intent intent);

    public abstract boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg);

    protected void stopWithStartId() {
        // stopSelf(int) stops the service only if startId is the latest one received, so a newer
        // pending start keeps the service alive.
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the worker thread; any queued intents that have not been handled yet are discarded.
        workerLooper.quit();
        EventBus.getDefault().unregister(this);
        pendingRequests.clear();
    }


    public void setRedeliverIntent(boolean enabled) {
        redeliverIntent = enabled;
    }

    protected void sendRequest(Map<String, String> parameter, Object actionEnum) {
        HttpRequestEventMessage msg = HttpRequestEventMessage.obtain();
        msg.eventType = 2;
        msg.actionEnum = actionEnum;
        // Builds the id from the current time, this instance's hash and the action's hash; for
        // example 1,000,000 + 50 + 7 = 1,000,057. Responses are matched against this id.
        long gapPendingId = System.currentTimeMillis() + hashCode();
        long pendingId = gapPendingId + actionEnum.hashCode();
        pendingRequests.put(pendingId, true);
        HttpAction action = (HttpAction) msg.actionEnum;
        Bundle data = new Bundle();
        data.putInt("type", 1);
        HttpRequestData requestData = new HttpRequestData(pendingId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                parameter);
        String strData = JSONObject.toJSONString(requestData);
        data.putString("data", strData);
        // msgId carries the id so that the response can be looked up in pendingRequests.
        msg.msgId = pendingId;
        msg.obj = pendingId;
        msg.setData(data);
        EventBus.getDefault().post(msg);
    }

    /**
     * Same as sendRequest, but attaches the caller's bundle as the message extra instead of
     * setting msg.obj; CustomerUpdateService uses it to send refresh_time.
     */
    protected void sendRequestWithExtras(Map<String, String> parameter, Object actionEnum, Bundle bundle) {
        HttpRequestEventMessage msg = HttpRequestEventMessage.obtain();
        msg.eventType = 2;
        msg.actionEnum = actionEnum;
        long gapPendingId = System.currentTimeMillis() + hashCode();
        long pendingId = gapPendingId + actionEnum.hashCode();
        pendingRequests.put(pendingId, true);
        HttpAction action = (HttpAction) msg.actionEnum;
        Bundle data = new Bundle();
        data.putInt("type", 1);
        HttpRequestData requestData = new HttpRequestData(pendingId,
                action.getHttpMethod(),
                true,
                action.getUrl(),
                action.getRetryCount(),
                parameter);
        String strData = JSONObject.toJSONString(requestData);
        data.putString("data", strData);
        msg.msgId = pendingId;
        msg.setData(data);
        msg.setExtra(bundle);
        EventBus.getDefault().post(msg);
    }


}
