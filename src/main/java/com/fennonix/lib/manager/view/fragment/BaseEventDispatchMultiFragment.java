/*
 * Adds an EventBus subscription, alias fields and renamed hook chains to BaseMultiFragment. The
 * instance is subscribed from onCreate to onDestroy, and initParams runs between registration and
 * the base onCreate. The base view callbacks are fanned out: onViewsCreated goes to findViews,
 * initViews to four view-setup hooks and initListeners to four listener hooks, each empty until
 * overridden. The remaining public methods are one-line aliases for progress dialog, result and
 * activity-finishing calls.
 */
package com.fennonix.lib.manager.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import de.greenrobot.dao.AbstractDaoSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收事件消息的多Fragment基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理。
 * <p>
 * 初始化顺序：创建时 initParams、initData；视图加载后 initViews 中依次调用
 * findViews、initView、setupView、setupViews、setUpViews；视图创建完成后 initListeners 中依次调用
 * initListener、initEvents、bindListeners、initHeaderAndListeners。子类按需重写。
 * 布局可由 getLayoutId 或 getLayoutResId 给出。
 */
public abstract class BaseEventDispatchMultiFragment<T extends FennonixApp> extends BaseMultiFragment<T> {

    /**
     * 上下文（与 context 相同）
     */
    public Context mContext;

    /**
     * 应用对象（与 app 相同）
     */
    public T mApp;
    public T appLike;
    public T mAppLike;
    public T guideApp;
    public T guideAppLike;

    /**
     * 数据库会话（与 daoSession 相同）
     */
    public AbstractDaoSession database;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Aliases are copied only here, so a base field that changes after attach is not reflected
        // in them.
        bindAliases();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 先注册，页面初始化中发出的请求的响应都能收到
        EventBus.getDefault().register(this);
        // initParams runs after registration but before the base onCreate, so fields it sets are
        // in place before any base creation work, including initData.
        initParams();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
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
        // The default is true. The event is delivered on the posting thread, and EventBus does not
        // use the return value.
        return true;
    }

    /**
     * These are reference copies of context, app and daoSession; reassigning an alias does not
     * write back to the base field.
     */
    private void bindAliases() {
        mContext = context;
        mApp = app;
        appLike = app;
        mAppLike = app;
        guideApp = app;
        guideAppLike = app;
        database = daoSession;
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initData() {
    }

    /** findViews runs before initViews, so subclasses that override initViews still have their views. */
    @Override
    protected void onViewsCreated() {
        // super.onViewsCreated is not called, so findViews is the only work done at this point.
        findViews();
    }

    @Override
    protected void initViews() {
        // super.initViews is not called. The four hooks run in this fixed order, so a later one
        // can rely on what an earlier one set up.
        initView();
        setupView();
        setupViews();
        setUpViews();
    }

    @Override
    protected void initListeners() {
        // super.initListeners is not called. The four listener hooks run in this fixed order.
        initListener();
        initEvents();
        bindListeners();
        initHeaderAndListeners();
    }

    protected void initParams() {
    }

    protected void findViews() {
    }

    protected void initView() {
    }

    protected void setupView() {
    }

    protected void setupViews() {
    }

    protected void setUpViews() {
    }

    protected void initListener() {
    }

    protected void initEvents() {
    }

    protected void bindListeners() {
    }

    protected void initHeaderAndListeners() {
    }

    /**
     * 所在页面转来的 onActivityResult
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 关闭所在Activity
     */
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 设置所在Activity的返回结果
     */
    public void setActivityResult(int resultCode, Intent intent) {
        if (getActivity() != null) {
            // The result is set on the host Activity directly; with no activity attached, the call
            // is dropped.
            getActivity().setResult(resultCode, intent);
        }
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void showLoadingDialog() {
        showProgressDialog();
    }

    public void showLoadingDialog(boolean cancelable) {
        // Only this overload passes a cancelable flag; the other loading methods use
        // showProgressDialog as it is.
        showProgressDialogCancelable(cancelable);
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }
}
