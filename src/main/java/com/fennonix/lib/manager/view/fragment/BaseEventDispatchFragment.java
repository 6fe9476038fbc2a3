/*
 * Adds an EventBus subscription, a set of alias fields and a chain of empty setup hooks on top of
 * BaseFragment. The instance is subscribed from onCreate to onDestroy, so it receives HTTP
 * response events for its whole lifetime, not only while its view exists. The alias fields copy
 * the base activity, context, app, DAO session and image loader references at attach time and
 * again before each view build. The one-time setup hooks run only when the view is built for the
 * first time, while onBecomeVisible runs each time the page is shown after a view exists.
 */
package com.fennonix.lib.manager.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.AbstractDaoSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收事件消息的Fragment基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理。
 * <p>
 * 视图创建顺序：布局（getLayoutId 或 getLayoutResId）加载后，
 * initView 中依次调用 findViews、bindViews、initViews，然后 initData，
 * 之后依次调用 setupViews、setupList、initAdapter、loadData、refreshUserInfo、onFragmentReady，子类按需重写；
 * bindData、refreshMenus、showOrder 由子类在需要时调用。
 */
public abstract class BaseEventDispatchFragment<T extends FennonixApp> extends BaseFragment<T> {

    /**
     * 页面的根视图（即 contentView）
     */
    public View rootView;

    /**
     * 所在Activity及上下文（与 activity、context 相同）
     */
    public Activity hostActivity;
    public Context hostContext;
    public Context mContext;

    /**
     * 应用对象（与 app 相同）
     */
    public T appLike;
    public T mAppLike;
    public T application;
    public T mApplication;
    public T guideApp;
    public T guideAppLike;
    public T session;
    public T userSession;
    public T userInfo;
    public T loginUser;

    /**
     * 数据库会话（与 daoSession 相同）
     */
    public AbstractDaoSession dbHelper;
    public AbstractDaoSession callback;

    /**
     * 图片下载器（与 imageLoader 相同）
     */
    public ImageLoader imageLoadingListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Aliases are copied right after the base onAttach, so they match whatever the base fields
        // hold at that point.
        bindAliases();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 先注册，页面初始化中发出的请求的响应都能收到
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is read before the base builds the view. Null means this is the first build;
        // a non-null value means this instance already has its view, so the one-time hooks below
        // are skipped.
        boolean firstCreate = contentView == null;
        // Aliases are copied again here, so they reflect the base fields as they stand just before
        // the view is built, not only as they stood at attach time.
        bindAliases();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (firstCreate) {
            setupViews();
            setupList();
            initAdapter();
            loadData();
            refreshUserInfo();
            onFragmentReady();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events keep arriving until the base
        // teardown has finished.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This only fires once a view exists. A true hint that arrives before the first view build
        // is dropped and not replayed later, while each later true hint fires again.
        if (isVisibleToUser && contentView != null) {
            onBecomeVisible();
        }
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        // The default returns true, which means skip. EventBus calls this on the posting thread
        // and does not use the returned value.
        return true;
    }

    /**
     * These are plain reference copies. Reassigning an alias does not change the base field or the
     * other aliases, and a base field that changes after the last call leaves its aliases stale
     * until the next attach or view build.
     */
    private void bindAliases() {
        hostActivity = activity;
        hostContext = context;
        mContext = context;
        appLike = app;
        mAppLike = app;
        application = app;
        mApplication = app;
        guideApp = app;
        guideAppLike = app;
        session = app;
        userSession = app;
        userInfo = app;
        loginUser = app;
        dbHelper = daoSession;
        callback = daoSession;
        imageLoadingListener = imageLoader;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        // rootView is set as soon as the base reports contentView inflated, so findView can use it
        // from this point on.
        rootView = contentView;
    }

    @Override
    protected int getLayoutId() {
        // A subclass overrides either getLayoutResId or getLayoutId itself; with neither
        // overridden, the base receives 0.
        return getLayoutResId();
    }

    /**
     * 页面布局
     */
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        findViews(inflater);
        bindViews(inflater);
        initViews(inflater);
    }

    @Override
    protected void initData() {
    }

    protected void findViews(LayoutInflater inflater) {
    }

    protected void bindViews(LayoutInflater inflater) {
    }

    protected void initViews(LayoutInflater inflater) {
    }

    protected void setupViews() {
    }

    protected void setupList() {
    }

    protected void initAdapter() {
    }

    protected void bindData() {
    }

    protected void refreshUserInfo() {
    }

    protected void refreshMenus() {
    }

    protected void showOrder() {
    }

    protected void loadData() {
    }

    /**
     * 视图与数据初始化完成
     */
    public void onFragmentReady() {
    }

    /**
     * 页面变为可见
     */
    public void onBecomeVisible() {
    }

    /**
     * 所在Activity转来的 onActivityResult
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 在根视图中查找控件
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        // Falls back to contentView while rootView is unset, and returns null when neither exists.
        // Because the cast is unchecked, a wrong V only fails, with a ClassCastException, where
        // the caller uses the result.
        View root = rootView != null ? rootView : contentView;
        return root == null ? null : (V) root.findViewById(viewId);
    }

    /**
     * 关闭当前页面
     */
    public void closePage() {
        closeFragment();
    }

    public void finishFragment() {
        closeFragment();
    }

    /**
     * 关闭所在Activity
     */
    public void finishActivity() {
        // getActivity is null once the fragment is detached, and in that case nothing happens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void finish() {
        finishActivity();
    }

    /**
     * 打开新的页面
     */
    public void startFragment(android.support.v4.app.Fragment fragment) {
        addFragment(fragment);
    }

    /**
     * 设置所在Activity的返回结果
     */
    public void setActivityResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }
}
