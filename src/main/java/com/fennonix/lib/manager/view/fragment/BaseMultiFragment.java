/*
 * Base page for the MultiFragment library: on attach it copies the host's app, database and image
 * loader objects into fields. It wires three subclass hooks into the lifecycle: initData from
 * onCreate, initListeners before super.onViewCreated, and initViews after onViewsCreated in the a
 * override. Pages talk to a BaseOneActivity host through dispatchEvent and its progress dialog,
 * and report page start and end to MobclickAgent on resume and pause. Navigation helpers all end
 * in the library's finish(), and the keyboard helpers use the current Activity's
 * InputMethodManager.
 */
package com.fennonix.lib.manager.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.activity.BaseOneActivity;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.model.vo.OneMultiEvent;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.onemulti.MultiFragment;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

/**
 * 多Fragment基类
 *
 * @param <T> 支持自定类型的QiakrApp
 */
public abstract class BaseMultiFragment<T extends FennonixApp> extends MultiFragment {

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 应用程序对象
     */
    public T app;

    public AbstractDaoMaster daoMaster;
    public AbstractDaoSession daoSession;

    public ImageLoader imageLoader;

    /**
     * 所在Activity
     */
    public BaseOneActivity<T> activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so initData must not touch views.
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a BaseOneActivity host sets the activity field; any other host must be a
        // BaseActivity (else the cast throws) and leaves activity null, so dispatchEvent and the
        // progress dialog methods need a BaseOneActivity host.
        if (!(getActivity() instanceof BaseOneActivity)) {
            // a page of a pager in another kind of host (e.g. OrdersActivity): the host's shared objects
            com.fennonix.lib.manager.activity.BaseActivity<T> host = (com.fennonix.lib.manager.activity.BaseActivity<T>) getActivity();
            this.app = host.mApp;
            this.daoMaster = host.mDaoMaster;
            this.daoSession = host.mDaoSession;
            this.imageLoader = host.mImageLoader;
            return;
        }
        this.activity = (BaseOneActivity<T>) getActivity();
        this.app = this.activity.mApp;
        this.daoMaster = this.activity.mDaoMaster;
        this.daoSession = this.activity.mDaoSession;
        this.imageLoader = this.activity.mImageLoader;
    }

    @Override
    protected void a(View view, ViewGroup viewGroup, Bundle savedInstanceState) {
        // 先通知视图已创建，再初始化控件
        onViewsCreated();
        initViews();
    }

    /**
     * 在 {@link #a(View, ViewGroup, Bundle)} 中、initViews之前调用，子类可按需重写
     */
    protected void onViewsCreated() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // 在super.onViewCreated之前初始化监听
        initListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计的实现方法
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        this.context = null;
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * Being final, every event gets the stamp: the sending page's class is stored under
     * MULTI_FRAGMENT_CLASS_NAME, creating the Bundle when the event has none, before the host's
     * onFragmentRequest receives it.
     */
    protected final void dispatchEvent(OneMultiEvent event) {
        //在发送消息时，统一添加参数
        Bundle bundle = event.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
            event.setBundle(bundle);
        }
        bundle.putSerializable("MULTI_FRAGMENT_CLASS_NAME", this.getClass());
        activity.onFragmentRequest(event);
    }

    /**
     * 子fragment在发出请求后重写该方法，处理Http响应
     *
     * @param httpResponseEventMessage
     */
    public void onHttpResponse(HttpResponseEventMessage httpResponseEventMessage) {
    }

    public void showProgressDialog() {
        this.activity.showProgressDialog();
    }

    public void showProgressDialogById(int resId) {
        activity.showProgressDialog(resId);
    }

    public void showProgressDialogCancelable(boolean cancelable) {
        this.activity.showProgressDialog(cancelable);
    }

    public void showProgressDialogById(int resId, boolean cancelable) {
        this.activity.showProgressDialog(resId, cancelable);
    }

    public void dismissProgressDialog() {
        this.activity.dismissProgressDialog();
    }

    /**
     * 在页面视图中查找控件
     */
    public View findViewById(int viewId) {
        // Delegates to the library's findView rather than to the Activity's view tree.
        return findView(viewId);
    }

    /**
     * 返回，关闭当前页面
     */
    public void goBack() {
        // goBack, finishCurrentFragment and popBackStack are aliases; all three just call the
        // library's finish().
        finish();
    }

    public void finishCurrentFragment() {
        finish();
    }

    public void popBackStack() {
        finish();
    }

    /**
     * 打开Intent指定的页面并关闭当前页面
     */
    public void replaceFragment(Intent intent) {
        // The target page is started while this page still exists, and only then is this page
        // finished.
        startFragment(intent);
        finish();
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInput(EditText editText) {
        // Focus is requested first so the keyboard has a target view; SHOW_FORCED keeps it up
        // until it is hidden explicitly; nothing happens without an Activity.
        editText.requestFocus();
        InputMethodManager manager = getInputMethodManager();
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public void showSoftKeyboard(EditText editText) {
        showSoftInput(editText);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager manager = getInputMethodManager();
        // Hiding needs the window token of the focused view; with no Activity or no focused view
        // this does nothing.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (manager != null && focus != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideKeyboard() {
        hideSoftInput();
    }

    public void hideSoftKeyboard() {
        hideSoftInput();
    }

    private InputMethodManager getInputMethodManager() {
        // Null when the fragment has no Activity, which both keyboard helpers check before use.
        return getActivity() == null ? null
                : (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
