/*
 * Combines BaseTitleFragment with an EventBus subscription, title bar aliases and a once-only lazy
 * load. The title aliases are refreshed whenever the base reports an inflated view or
 * initTitleViews looks the bar up again, so both sets of names point at the same widgets. lazyLoad
 * fires the first time the page is both built and visible: either right after the first view build
 * when the hint is already true, or later from setUserVisibleHint. The navigation helpers either
 * delegate to base methods or run support-library fragment transactions against the host
 * activity's content frame.
 */
package com.fennonix.lib.manager.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 带标题栏、接收事件消息的Fragment基类：创建时注册到EventBus，销毁时注销，
 * Http响应交给 {@link #onReceiveHttpResponseEvent(HttpResponseEventMessage)} 处理。
 * <p>
 * 视图创建顺序：布局加载并绑定标题栏后，initView 中依次调用 findViews、initViews，然后 initData，
 * 之后依次调用 setupViews、loadData；页面对用户可见时调用一次 lazyLoad。子类按需重写。
 * 自行创建根视图（rootView）的子类可调用 initTitleViews 绑定标题栏。
 */
public abstract class BaseTitleEventDispatchFragment<T extends FennonixApp> extends BaseTitleFragment<T> {

    /**
     * 页面的根视图（即 contentView，或子类自行创建的视图）
     */
    public View rootView;

    /**
     * 标题栏控件（与 titleTextView、backImageView、rightImageView 为同一控件）
     */
    protected TextView titleView;
    protected ImageView backView;
    protected ImageView rightActionView;

    /**
     * 所在Activity（与 activity 相同）
     */
    public Activity hostActivity;

    /**
     * 应用对象（与 app 相同）
     */
    public T appLike;
    public T session;
    public T user;
    public T userInfo;

    /**
     * This flag belongs to the instance and is never reset, so lazyLoad runs at most once even if
     * the view is destroyed and built again.
     */
    private boolean lazyLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // A null value before the base builds the view marks the first build; later builds skip
        // setupViews, loadData and the lazy load check.
        boolean firstCreate = contentView == null;
        bindAliases();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (firstCreate) {
            setupViews();
            loadData();
            // getUserVisibleHint defaults to true, so a page outside a pager lazy-loads right
            // after loadData. A pager page whose hint is false waits for setUserVisibleHint(true).
            if (getUserVisibleHint()) {
                doLazyLoad();
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView counts too, for subclasses that build their own view without contentView.
        if (isVisibleToUser && (contentView != null || rootView != null)) {
            doLazyLoad();
        }
    }

    private void doLazyLoad() {
        // The flag is set before lazyLoad runs, so a visibility change triggered from inside
        // lazyLoad cannot start it a second time.
        if (!lazyLoaded) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    /**
     * 用于网络回调处理
     *
     * @return 如果为true 则过滤不对此次消息进行处理，false 为处理此消息事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        // The default is true. EventBus delivers this on the posting thread and ignores the
        // result.
        return true;
    }

    /**
     * These are plain copies of activity and app, refreshed at attach and before every view build.
     */
    private void bindAliases() {
        hostActivity = activity;
        appLike = app;
        session = app;
        user = app;
        userInfo = app;
    }

    /**
     * Copies the current base title widgets. When initTitleViews replaces those widgets, this runs
     * again so the aliases follow.
     */
    private void bindTitleAliases() {
        titleView = titleTextView;
        backView = backImageView;
        rightActionView = rightImageView;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        rootView = contentView;
        bindTitleAliases();
    }

    /**
     * 在根视图中绑定标题栏控件（供自行创建根视图的子类调用）
     */
    protected void initTitleViews() {
        // rootView is tried first so that a view built by the subclass is searched. With no view
        // at all, the title fields keep their previous values.
        View root = rootView != null ? rootView : contentView;
        if (root == null) {
            return;
        }
        // An id missing from the layout leaves the matching field null, and only the back icon
        // gets this fragment as its click listener.
        backImageView = (ImageView) root.findViewById(R.id.back_image_view);
        titleTextView = (TextView) root.findViewById(R.id.title_text_view);
        rightTextView = (TextView) root.findViewById(R.id.right_text_view);
        rightImageView = (ImageView) root.findViewById(R.id.right_image_view);
        if (backImageView != null) {
            backImageView.setOnClickListener(this);
        }
        bindTitleAliases();
    }

    protected void initTitleBar() {
        initTitleViews();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        findViews(inflater);
        initViews(inflater);
    }

    @Override
    protected void initData() {
    }

    protected void findViews(LayoutInflater inflater) {
    }

    protected void initViews(LayoutInflater inflater) {
    }

    /**
     * 由自行创建视图的子类调用
     */
    protected void initViews() {
    }

    protected void initPlaceholder(LayoutInflater inflater) {
    }

    protected void initTitle() {
    }

    /**
     * 视图初始化后由子类调用
     */
    protected void afterInitView() {
    }

    protected void setupViews() {
    }

    protected void loadData() {
    }

    /**
     * 页面首次对用户可见时调用
     */
    protected void lazyLoad() {
    }

    /**
     * 在根视图中查找控件
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        // Same lookup as in the layout-built case: rootView first, then contentView, and null when
        // neither exists.
        View root = rootView != null ? rootView : contentView;
        return root == null ? null : (V) root.findViewById(viewId);
    }

    /**
     * 返回处理，默认关闭当前页面
     */
    public void handleBack() {
        // goBack is the base back handling, whereas onBackPressed and confirmQuit close the page
        // through closeFragment instead.
        goBack();
    }

    public void onBackPressed() {
        close();
    }

    public void onBackClick() {
        goBack();
    }

    /**
     * 退出确认，默认直接关闭
     */
    public void showQuitDialog() {
        // No dialog is shown by default, so the quit is confirmed immediately.
        confirmQuit();
    }

    /**
     * 确认退出，关闭当前页面
     */
    public void confirmQuit() {
        close();
    }

    /**
     * 关闭前的处理，默认隐藏软键盘
     */
    protected void beforeClose() {
        hideKeyboard();
    }

    public void close() {
        closeFragment();
    }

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
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void finishPage() {
        finishActivity();
    }

    public void finish() {
        finishActivity();
    }

    public void hideKeyboard() {
        // Skipped while the base activity field is null.
        if (activity != null) {
            hideSoftInput();
        }
    }

    /**
     * 所在Activity转来的 onActivityResult
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 设置所在Activity的返回结果
     */
    public void setResult(int resultCode) {
        // Calls the two-argument setResult with no Intent.
        setResult(resultCode, null);
    }

    /**
     * 设置返回给打开本页面的页面的结果
     */
    public void setFragmentResult(int resultCode) {
        // Calls the two-argument setFragmentResult with no Intent.
        setFragmentResult(resultCode, null);
    }

    /**
     * 打开新的页面
     */
    public void startFragment(Fragment fragment) {
        addFragment(fragment);
    }

    /**
     * 用新页面替换当前页面
     */
    public void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        activity.setFragmentResultData(null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Four animations: enter and exit for this change, then the same pair reused when the back
        // stack pops it.
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
        // This page is removed and the new one added in a single transaction, recorded on the back
        // stack under the new page's simple class name. A back press therefore reverses both
        // steps: the new page is removed and this one is added again.
        transaction.remove(this);
        // Window.ID_ANDROID_CONTENT is the activity's content frame, so the new page is placed
        // there.
        transaction.add(Window.ID_ANDROID_CONTENT, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        // commit runs the transaction asynchronously on the main thread, and it throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * 移除指定tag（或类名）的页面
     */
    public void removeFragment(String tag) {
        if (getActivity() == null) {
            return;
        }
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // A tag match wins; the class-name scan below only runs when no fragment has that tag.
        Fragment target = manager.findFragmentByTag(tag);
        if (target == null) {
            List<Fragment> fragments = manager.getFragments();
            if (fragments != null) {
                // The loop does not stop at a match, so with several fragments of that class, the
                // last one in the manager's list is removed. For example, the tag OrderFragment
                // with no tagged fragment and two OrderFragment instances removes the second
                // instance.
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.getClass().getSimpleName().equals(tag)) {
                        target = fragment;
                    }
                }
            }
        }
        // If nothing matches by tag or by class name, every fragment is left in place.
        if (target != null) {
            manager.beginTransaction().remove(target).commit();
        }
    }
}
