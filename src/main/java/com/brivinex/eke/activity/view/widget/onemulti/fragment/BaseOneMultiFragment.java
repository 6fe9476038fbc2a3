/*
 * Base fragment for screens hosted by BaseOneMultiActivity. onAttach copies the activity's shared
 * application, database session, DAO master and image loader into public fields. Navigation,
 * results, dialogs and keyboard calls are all forwarded to that activity. HTTP requests go out
 * through sendRequest, which tags them with this fragment's class so the activity can route the
 * response back to onEventReceived. Back presses are debounced through the activity's touchTime
 * and waitTime. The enter and exit animations report their end to a listener held weakly and set
 * by the activity's performTransaction.
 */
package com.brivinex.eke.activity.view.widget.onemulti.fragment;

import static android.os.Build.VERSION_CODES.JELLY_BEAN;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.brivinex.eke.activity.view.widget.onemulti.activity.BaseOneMultiActivity;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseIntent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

import java.lang.ref.WeakReference;

public abstract class BaseOneMultiFragment<T extends FennonixApp> extends Fragment {

    public BaseOneMultiActivity<T> activity;
    public T app;
    public View view;
    public AbstractDaoSession daoSession;
    public AbstractDaoMaster daoMaster;
    public ImageLoader imageLoader;
    public Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Any other host throws ClassCastException at attach time, because every forwarding method
        // here relies on the activity field.
        if (context instanceof BaseOneMultiActivity) {
            activity = (BaseOneMultiActivity<T>) context;
            app = activity.mApp;
            daoMaster = activity.mDaoMaster;
            daoSession = activity.mDaoSession;
            imageLoader = activity.mImageLoader;
        } else {
            throw new ClassCastException(getClass().getName() + " must extends BaseOneMultiFragment<T>");
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starting from the activity rather than the fragment keeps requestCode unchanged. The
        // activity's onActivityResult then forwards the result to the visible fragment.
        activity.startActivityForResult(intent, requestCode);
    }

    @TargetApi(JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * 启动Fragment
     *
     * @param baseIntent
     */
    protected final void startFragment(BaseIntent baseIntent) {
        activity.startFragment(baseIntent);
    }

    /**
     * 不带动画
     *
     * @param baseIntent
     */
    protected final void startFragmentWithoutAnimation(BaseIntent baseIntent) {
        activity.startFragment(baseIntent, false);
    }

    /**
     * See {@link BaseOneMultiActivity#startFragmentForResult}
     *
     * @param baseIntent
     * @param requestCode
     */
    protected final void startFragmentForResult(BaseIntent baseIntent, int requestCode) {
        activity.startFragmentForResult(baseIntent, requestCode);
    }

    /**
     * See {@link BaseOneMultiActivity#setFragmentResult}
     *
     * @param resultCode
     */
    public final void setFragmentResult(int resultCode) {
        // Stores the result on the activity. It is delivered when this fragment is finished from
        // the top of the stack, or passed to setResult when the activity finishes.
        synchronized (this) {
            activity.setFragmentResult(resultCode);
        }
    }

    /**
     * See {@link BaseOneMultiActivity#setFragmentResult}
     *
     * @param resultCode
     * @param data
     */
    public final void setFragmentResult(int resultCode, Intent data) {
        synchronized (this) {
            activity.setFragmentResult(resultCode, data);
        }
    }

    /**
     * See {@link BaseOneMultiActivity#finishFragment}
     */
    public void finishFragment(Class<?> cls) {
        // With transition false the activity removes the matching fragment after a 250 ms delay,
        // not at once.
        finishFragment(cls, false);
    }

    /**
     * See {@link BaseOneMultiActivity#finishFragment}
     */
    public void finishFragment(Class<?> cls, boolean transition) {
        activity.finishFragment(cls, transition);
    }

    /**
     * See {@link BaseOneMultiActivity#finishFragment}
     */
    public void finishCurrentFragment() {
        activity.finishFragment();
    }

    /**
     * Finish current Activity
     */
    public void finishActivity() {
        synchronized (this) {
            activity.finishActivity();
        }
    }

    public void showSoftInput(EditText editText) {
        activity.showSoftInput(editText);
    }

    public void hideSoftInput() {
        activity.hiddenSoftInput();
    }

    public void showProgressDialog() {
        activity.showProgressDialog();
    }

    public void showProgressDialog(int strResId) {
        activity.showProgressDialog(strResId);
    }

    public void showProgressDialog(int strResId, boolean cancelable) {
        activity.showProgressDialog(strResId, cancelable);
    }

    public void dismissProgressDialog() {
        activity.dismissProgressDialog();
    }

    /**
     * 处理Http响应消息
     *
     * @param message
     */
    public abstract void onEventReceived(HttpResponseEventMessage message);

    /**
     * 发送消息给Activity
     *
     * @param message
     */
    protected final void sendRequest(BaseEventMessage message) {
        Bundle bundle = message.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
            message.setBundle(bundle);
        }
        // The key lets BaseOneMultiActivity.onActivityResult(HttpResponseEventMessage) find this
        // fragment again by its exact class.
        bundle.putSerializable("fragment_class", getClass());
        activity.onFragmentRequest(message);
    }


    public boolean handleBackPress(){

        // 比较本次Back按钮触发时间与上次的触发时间
        long currentTime = System.currentTimeMillis();
        boolean flag = true;
        // For example, with touchTime 1000 and waitTime 250, a press at 1100 gives 100 < 250 and
        // is swallowed by returning true. A press at 1300 gives 300 >= 250, so touchTime becomes
        // 1300 and interceptBackPress decides.
        if ((currentTime - activity.touchTime) >= activity.waitTime) {
            activity.touchTime = currentTime;
            // 执行自定义的返回逻辑，如已处理则不再继续执行后续回调
            flag = interceptBackPress();
        }
        return flag;
    }

    /**
     * Back key pressed back.
     * 拦截处理返回按钮被按下后的具体逻辑，返回按钮按下的逻辑已在基类统一处理，无需单独实现
     * 目的：当返回被拦截处理时，基类不再回退当前fragment
     *
     * @return Return true 已处理,Return false 未处理
     */
    protected boolean interceptBackPress() {
        // Returning false lets BaseOneMultiActivity.onBackPressed clear the result and finish the
        // top fragment.
        return false;
    }

    /**
     * 退出动画完成调用的方法
     */
    public void onExitAnimationEnd(){

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        AnimationSet as = null;
        // A nextAnim of 0 returns null, which leaves the default behavior and means no end
        // callback fires.
        if (nextAnim != 0) {
            Animation an = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            an.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationEndListener endListener = animationEndListenerRef.get();
                    if (endListener != null) {
                        // The activity's listener then calls onExitAnimationEnd on the fragment
                        // currently in the content container.
                        endListener.onTransitionEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            as = new AnimationSet(true);
            as.addAnimation(an);
        }

        return as;
    }

    private WeakReference<AnimationEndListener> animationEndListenerRef;

    public void setAnimationEndListener(AnimationEndListener listener) {
        // Held weakly so the fragment does not keep the listener alive; BaseOneMultiActivity keeps
        // it in a field.
        animationEndListenerRef = new WeakReference<AnimationEndListener>(listener);
    }

    public interface AnimationEndListener {
        void onTransitionEnd();
    }
}
