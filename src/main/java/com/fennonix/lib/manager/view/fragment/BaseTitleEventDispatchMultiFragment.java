/*
 * Adds an EventBus subscription, app and title aliases and renamed hook chains to
 * BaseTitleMultiFragment. There are two response paths: onReceiveHttpResponseEvent for bus events,
 * and onHttpResponse, a base override that forwards to handleHttpResponse. The base initViews and
 * initListeners callbacks are replaced by fixed hook sequences, and onViewsCreated keeps the base
 * behaviour before copying the title widgets. The remaining public methods are one-line aliases
 * for base result, navigation and progress dialog calls.
 */
package com.fennonix.lib.manager.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带标题栏、接收事件消息的多Fragment基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理，
 * 所在Activity转来的响应交给 {@link #handleHttpResponse(HttpResponseEventMessage)}。
 * <p>
 * 初始化顺序：视图加载并绑定标题栏后，initViews 中依次调用
 * beforeInitView、findViews、bindViews、initView、setupView、setupViews，之后 initListeners 中调用 setupList；
 * initListener 由子类在需要时调用。子类按需重写。
 * 布局可由 getLayoutId 或 getLayoutResId 给出。
 */
public abstract class BaseTitleEventDispatchMultiFragment<T extends FennonixApp> extends BaseTitleMultiFragment<T> {

    /**
     * 应用对象（与 app 相同）
     */
    public T appLike;
    public T application;
    public T guideApp;

    /**
     * 标题栏控件（与 titleTextView、rightTextView、rightImageView 为同一控件）
     */
    protected TextView titleView;
    protected TextView titleText;
    protected TextView editButton;
    protected ImageView rightImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These aliases are set only here, from the base app field as it stands after attach.
        appLike = app;
        application = app;
        guideApp = app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 先注册，页面初始化中发出的请求的响应都能收到
        EventBus.getDefault().register(this);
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

    @Override
    public void onHttpResponse(HttpResponseEventMessage httpResponseEventMessage) {
        // super.onHttpResponse is not called, so this path's handling rests entirely on
        // handleHttpResponse.
        handleHttpResponse(httpResponseEventMessage);
    }

    /**
     * 处理所在Activity转来的Http响应
     */
    public void handleHttpResponse(HttpResponseEventMessage httpResponseEventMessage) {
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

    /** The title aliases are set before initViews, also for pages with an initViews of their own. */
    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        titleView = titleTextView;
        titleText = titleTextView;
        editButton = rightTextView;
        rightImage = rightImageView;
    }

    @Override
    protected void initViews() {
        // super.initViews is not called. beforeInitView runs first so it can prepare state before
        // any view lookup, and the rest follow in this fixed order.
        beforeInitView();
        findViews();
        bindViews();
        initView();
        setupView();
        setupViews();
    }

    /** setupList runs after initViews, also for pages that look up their views in an initViews of their own. */
    @Override
    protected void initListeners() {
        // super.initListeners is not called, and setupList is the only hook run here.
        setupList();
    }

    protected void beforeInitView() {
    }

    protected void findViews() {
    }

    protected void bindViews() {
    }

    protected void initView() {
    }

    protected void setupView() {
    }

    protected void setupViews() {
    }

    protected void setupList() {
    }

    protected void initListener() {
    }

    public void finishPage() {
        finish();
    }

    /**
     * 打开Intent指定的页面
     */
    public void startPage(Intent intent) {
        startFragment(intent);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 设置返回给上一页面的结果
     */
    public void setFragmentResult(int resultCode, Intent data) {
        // Forwards both values unchanged to the base setResult, the same call that setResultCode
        // makes with only a code.
        setResult(resultCode, data);
    }

    public void setResultCode(int resultCode) {
        setResult(resultCode);
    }

    public void showLoading() {
        showProgressDialog();
    }

    public void showLoadingDialog() {
        showProgressDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void hideLoadingDialog() {
        dismissProgressDialog();
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    /**
     * 清除输入框焦点并隐藏软键盘
     */
    public void clearInputFocus() {
        hideSoftInput();
        // getActivity is checked because the fragment may be detached. The keyboard is hidden
        // first, and only then is the focused view's focus cleared.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }
}
