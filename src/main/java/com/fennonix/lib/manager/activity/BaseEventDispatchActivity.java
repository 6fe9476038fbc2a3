/*
 * Activity base that keeps the screen subscribed to EventBus from onCreate to onDestroy. After
 * BaseActivity's own setup it runs a fixed sequence of empty hooks, so subclasses override only
 * the steps they need.
 */
package com.fennonix.lib.manager.activity;

import android.os.Bundle;

import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收事件消息的Activity基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理。
 * <p>
 * 页面初始化顺序：{@link BaseActivity} 的 initView、findViews、initData、initListener 之后，
 * 依次调用 initViews、setupView、setupViews、loadData、loadSplashContent，子类按需重写。
 * 布局可由 getLayoutId 或 getLayoutResId 给出。
 */
public abstract class BaseEventDispatchActivity<T extends FennonixApp> extends BaseActivity<T> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先注册，页面初始化中发出的请求的响应都能收到
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        initViews();
        setupView();
        setupViews();
        loadData();
        loadSplashContent();
    }

    @Override
    protected void onDestroy() {
        // Unregistering after super.onDestroy means events posted during the base teardown still
        // reach this subscriber.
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
        // Called on the thread that posted the event, which need not be the main thread.
        return true;
    }

    @Override
    protected int getLayoutId() {
        // Routing through getLayoutResId lets subclasses supply the layout under either name.
        return getLayoutResId();
    }

    /**
     * 页面布局，0 表示子类自行设置
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    /**
     * 查找控件
     */
    protected void initViews() {
    }

    /**
     * 设置控件
     */
    protected void setupView() {
    }

    protected void setupViews() {
    }

    /**
     * 加载数据
     */
    protected void loadData() {
    }

    /**
     * 加载页面内容（启动页的闪屏与广告）
     */
    protected void loadSplashContent() {
    }
}
