/*
 * Base fragment for pages stacked inside a BaseActivity. onAttach copies the host's app, database,
 * image loader and fragment manager into fields, and onCreateView inflates getLayoutId() once,
 * then runs onViewInflated, initView and initData in that order. Pages are pushed over the window
 * content area with a back-stack entry by addFragment, addFragmentWithTag or
 * startFragmentForResult. They are closed by closeFragment, which finishes the host instead when
 * at most one page is added. Results travel through the host: request and result codes sit in the
 * host Intent, the data Intent in the host's fragment result data, and a back-stack listener hands
 * them to onFragmentResult.
 */
package com.fennonix.lib.manager.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.activity.BaseActivity;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.common.utils.LogUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

import java.util.List;

/**
 * Fragment基类
 *
 * @param <T> 支持自定类型的QiakrApp
 */
public abstract class BaseFragment<T extends FennonixApp> extends Fragment {

    /**
     * Taken from getFragmentManager() in onAttach; the back-stack listener and the close methods
     * read it, so they need the fragment to have been attached first.
     */
    protected FragmentManager fragmentManager;

    /**
     * RESULT_CODE_KEY is written in two places: setResultCode puts it in the host Intent, which
     * the listener reads, while setFragmentResult puts it inside the data Intent.
     */
    public static final String REQUEST_CODE_KEY = "request_code_key";
    public static final String RESULT_CODE_KEY = "result_code_key";

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 应用程序对象
     */
    public T app;

    /**
     * 数据库相关对象
     */
    public AbstractDaoMaster daoMaster;
    public AbstractDaoSession daoSession;

    /**
     * 图片下载器
     */
    public ImageLoader imageLoader;

    /**
     * 所在Activity
     */
    public BaseActivity<T> activity;

    public View contentView;

    /**
     * Depth recorded by startFragmentForResult right after its push is committed; a later
     * startFragmentForResult overwrites it.
     */
    private int backStackCount;

    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Runs on every back-stack change, the push included; e.g. depth recorded as 1, the
            // push lands and makes it 2 (no callback), popping the page brings it back to 1 and
            // delivers the result.
            int nowCount = fragmentManager.getBackStackEntryCount();
            if (activity != null && backStackCount == nowCount) {
                // 回到发起startFragmentForResult时的栈深度，取出回传数据
                Intent intent = activity.getIntent();
                // -1 when the extra is absent; the 0 default of getIntExtra is never reached
                // because hasExtra is checked first.
                int requestCode = -1;
                if (intent.hasExtra(REQUEST_CODE_KEY)) {
                    requestCode = intent.getIntExtra(REQUEST_CODE_KEY, 0);
                }
                // Read from the host Intent, where setResultCode stores it; a code stored by
                // setFragmentResult stays inside the data Intent passed below.
                int resultCode = -1;
                if (intent.hasExtra(RESULT_CODE_KEY)) {
                    resultCode = intent.getIntExtra(RESULT_CODE_KEY, 0);
                }
                onFragmentResult(requestCode, resultCode, activity.getFragmentResultData());
                // 回调完成后移除监听，避免重复回调
                fragmentManager.removeOnBackStackChangedListener(backStackListener);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws ClassCastException; its shared app,
        // database and image loader objects are reused by every page.
        this.activity = (BaseActivity<T>) activity;
        this.context = this.activity;
        this.app = this.activity.mApp;
        this.daoMaster = this.activity.mDaoMaster;
        this.daoSession = this.activity.mDaoSession;
        this.imageLoader = this.activity.mImageLoader;
        this.fragmentManager = this.getFragmentManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, methods that dereference activity directly (setResult, setFragmentResult,
        // hideSoftInput, startFragmentForResult) must not be called; only setResultCode looks the
        // host up again.
        this.activity = null;
        this.context = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page returning from the back stack gets onCreateView again; the kept view is removed
        // from its old parent because a view can have only one parent, and the init hooks are not
        // rerun.
        if (contentView != null) {
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            // With a non-positive id nothing is inflated and contentView stays null unless a hook
            // assigns it; the hooks run either way.
            if (getLayoutId() > 0) {
                // attachToRoot is false because the fragment manager adds the returned view to
                // container itself.
                contentView = inflater.inflate(getLayoutId(), container, false);
            }
            // 通知子类onViewInflated，让子类初始化控件
            onViewInflated();
            // 初始化View
            initView(inflater);
            // 初始化数据
            initData();
        }
        return contentView;
    }

    /**
     * 设置所在Activity的回传数据
     *
     * @param resultCode
     * @param intent
     */
    public final void setResult(int resultCode, Intent intent) {

        // Sets the host Activity's own result, separate from the fragment result channel that
        // feeds onFragmentResult.
        activity.setResult(resultCode, intent);
    }

    /**
     * setFragmentResult 如果Fragment又嵌套了更下游的Fragment
     * 上级getActivity().getFragmentResultData()获取到的就是下一个Fragment的值
     * 这个时候调用setFragmentResult、resultCode并不影响setResult、resultCode
     *
     * @param resultCode
     * @param intent
     */
    public final void setFragmentResult(int resultCode, Intent intent) {
        // Adds resultCode to the given Intent (a new one when null) under RESULT_CODE_KEY and
        // makes it the host's shared result data, replacing any earlier data; the caller's Intent
        // object is modified.
        Intent tIntent = activity.getFragmentResultData();
        if (intent == null)
            intent = new Intent();

        intent.putExtra(RESULT_CODE_KEY, resultCode);
        activity.setFragmentResultData(intent);
    }

    /**
     * 设置该Fragment回传给上级的resultCode
     *
     * @param resultCode
     */
    public final void setResultCode(int resultCode) {
        // Unlike the other helpers, it tolerates a cleared activity field by asking getActivity()
        // again, and does nothing when there is no host.
        if (activity == null) {
            activity = (BaseActivity<T>) getActivity();
        }
        if (activity != null) {
            Intent intent = activity.getIntent();
            intent.putExtra(RESULT_CODE_KEY, resultCode);
        }
    }

    /**
     * 在contentView中查找控件
     *
     * @param viewId
     * @return
     */
    @Nullable
    public View findViewById(int viewId) {

        // Searches only the page's own view, so contentView must be set, i.e. a positive layout id
        // was inflated or a hook assigned it.
        return contentView.findViewById(viewId);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        activity.hidenSoftInput();
    }

    /**
     * 打开输入法键盘
     */
    protected void showSoftInput(EditText editText) {
        activity.showSoftInput(editText);
    }

    /**
     * Fragment的返回键 比如页面上的"返回"按钮
     */
    public void goBack() {
        closeFragment();
    }

    /**
     * 关闭当前Fragment
     */
    public void closeFragment() {
        // Counts fragments currently added to this manager, skipping null slots; at most one added
        // (this page alone) finishes the host, e.g. 1 added finishes, 3 added falls through to
        // detach and pop.
        boolean finish = false;
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {
            int len = 0;
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isAdded()) {
                    len++;
                }
            }
            LogUtils.d("BaseFragment", "len: " + len);
            if (1 >= len) {
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                    finish = true;
                }
            }
        }
        // Reached when the list is null or empty, when more than one page is added, or when there
        // is no host to finish.
        if (!finish) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);// 设置动画
                transaction.detach(this);
                transaction
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                transaction.commit();
                // Popping the top entry is what lowers the back-stack depth, which lets the
                // opening page's listener deliver onFragmentResult.
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * 初始化View
     *
     * @param inflater
     */
    protected abstract void initView(LayoutInflater inflater);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 当前Fragment使用的布局文件ID
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * View构建完成
     */
    protected void onViewInflated() {
    }

    /**
     * 弹出一个Fragment 并处理他的返回用法
     * 设置RequestCode
     *
     * @param intent 可为空，为空时使用所在Activity的Intent
     * @param requestCode 只能使用低16位
     * @param fragment 要添加的Fragment
     */
    public void startFragmentForResult(Intent intent, int requestCode, Fragment fragment) {

        // 类似startActivityForResult的使用 不过Intent是可空的
        // Can only use lower 16 bits for requestCode
        if (requestCode != -1 && (requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        // 如果传入空,就从activity中获取Intent
        if (intent == null) {
            // With no Intent given, the host Intent is used, so the next two puts write to the
            // same object.
            intent = activity.getIntent();
        }
        // 把data放入Intent
        intent.putExtra(REQUEST_CODE_KEY, requestCode);
        // The listener reads the request code only from the host Intent, so it is written there
        // even when a separate Intent was passed.
        activity.getIntent().putExtra(REQUEST_CODE_KEY, requestCode);
        // 使用Activity的FragmentManager
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // 设置各种动画
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
        // The new page is added on top of the window content area, not put in place of the current
        // page; its back-stack entry is named after the pushed class's simple name.
        fragmentTransaction.add(Window.ID_ANDROID_CONTENT, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        // Allows the push even after the host has saved its state, at the cost that this
        // transaction is not kept if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // 清除上一个Fragment的回传数据
        activity.setFragmentResultData(null);
        // commitAllowingStateLoss is asynchronous, so this normally reads the depth before the new
        // entry lands, which is the depth the listener waits to see again.
        backStackCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    /**
     * 简单的添加Fragment,不需要设置Intent和onFragmentResult,
     *
     * @param fragment
     */
    public void addFragment(Fragment fragment) {

        // 需要把上个Fragment的结果吸入的Intent清除
        activity.setFragmentResultData(null);
        // Same push as startFragmentForResult but with a plain commit and no listener, so no
        // onFragmentResult follows; commit throws IllegalStateException if the host has already
        // saved its state.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
        fragmentTransaction.add(Window.ID_ANDROID_CONTENT, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Like addFragment but registers tag, so closeFragmentByTag and detachFragmentByTag can find
     * the page; the back-stack name is still the class name, not the tag.
     */
    public void addFragmentWithTag(Fragment fragment, String tag) {
        // 需要把上个Fragment的结果吸入的Intent清除
        activity.setFragmentResultData(null);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
        fragmentTransaction.add(Window.ID_ANDROID_CONTENT, fragment, tag);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * 关闭Fragment 指定Tag
     *
     * @param tag
     */
    public void closeFragmentByTag(@NonNull String tag) {

        // Looks the tag up in the host's support manager; a missing tag or a fragment that is not
        // a BaseFragment is ignored.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).closeFragment();
        }
    }

    public void detachFragmentByTag(@NonNull String tag) {

        // Same lookup, but the page found is handled by finishOrDetach instead of closeFragment.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).finishOrDetach();
        }
    }

    /**
     * Counts every entry of getFragments(), including null slots and pages no longer added, unlike
     * closeFragment; exactly one entry finishes the host, otherwise this page is detached with no
     * animation and no back-stack pop, so its entry remains.
     */
    public void finishOrDetach() {
        boolean finish = false;
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null && !fragmentList.isEmpty()) {

            if (1 >= fragmentList.size()) {
                this.getActivity().finish();
                finish = true;
            }
        }
        if (!finish) {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(this);
                transaction.commit();
            }
        }
    }

    /**
     * 这里是开启另一个Fragment回调 注意是另一个Fragment的回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

}
