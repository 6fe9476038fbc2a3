/*
 * Base activity that subscribes itself to the default EventBus for its lifetime. It registers
 * before super.onCreate and unregisters after super.onDestroy. Subclasses override the default
 * handler to receive HttpResponseEventMessage on the thread that posted it.
 */
package com.brivinex.eke.activity.view.widget.onemulti.activity;

import android.os.Bundle;

import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收事件消息的Activity基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理
 */
public abstract class BaseEventDispatchFragmentActivity<T extends FennonixApp> extends BaseFragmentActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering first lets events posted during the superclass's onCreate reach this
        // activity's handlers.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        return true;
    }
}
