/*
 * Hosts a stack of fragments inside one activity, placing every screen in the window's content
 * container instead of starting new activities. onCreate adds a root fragment, and fragments then
 * call startFragment, startFragmentForResult or changeFragment, which all build a fragment by
 * reflection and commit it through performTransaction. Going back is done by finishFragment: it
 * removes the top non-removing fragment, and when only one is left it finishes the activity.
 * resultCode and resultIntent hold a pending result that finishFragment hands to the target
 * fragment or that finishActivity passes to setResult. HTTP responses and activity results are
 * routed to the fragment named in the message, or else to the visible one.
 */
package com.brivinex.eke.activity.view.widget.onemulti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.brivinex.eke.activity.view.widget.onemulti.fragment.BaseOneMultiFragment;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseEventMessage;
import com.brivinex.eke.activity.view.widget.onemulti.model.BaseIntent;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseOneMultiActivity<T extends FennonixApp> extends BaseHttpEventDispatchFragmentActivity<T> {

    private String tag = BaseOneMultiActivity.class.getSimpleName();

    /**
     * Root fragment class, used when the launching intent has no "fragment_class" extra.
     */
    protected abstract Class getFragmentClass();

    /**
     * The order follows the four-argument setCustomAnimations: enter, exit, popEnter, popExit.
     */
    private final int[] slideRightAnims = {R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_left_out};
    /**
     * Zero enter and exit ids mean no animation when the fragment is added; only the pop
     * animations are set.
     */
    private final int[] backAnims = {0, 0, R.anim.slide_left_in, R.anim.slide_left_out};
    /**
     * The mirror of slideRightAnims, so a removed fragment slides the other way from how it came
     * in.
     */
    private final int[] reverseAnims = {R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out};

    /**
     * Pending result shared by setFragmentResult, finishFragment, finishActivity and
     * onBackPressed; it is reset to 0 and null after each delivery.
     */
    int resultCode = 0;
    Intent resultIntent = null;

    /**
     * Debounce state read and written by BaseOneMultiFragment.handleBackPress. A back press less
     * than waitTime milliseconds after touchTime is swallowed.
     */
    public long waitTime = 250;
    public long touchTime = 0;

    /**
     * Fragment事务模式
     */
    public static enum Mode {
        ADD, ADD_TO_BACK_STACK, REPLACE, REPLACE_TO_BACK_STACK, SHOW, REMOVE, DETACH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is installed, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores its own fragments, so adding the root again
        // would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A caller can choose the root fragment with a "fragment_class" extra, which must be a
        // Fragment class. All of the extras become the fragment's arguments.
        if (intent != null && intent.hasExtra("fragment_class")) {
            initFragment((Class<?>) intent.getSerializableExtra("fragment_class"), intent.getExtras());
        } else {
            initFragment(getFragmentClass(), intent == null ? null : intent.getExtras());
        }
    }

    public void onFragmentRequest(BaseEventMessage message) {
        // A message with an action enum becomes an HTTP request; the response comes back through
        // onActivityResult(HttpResponseEventMessage).
        if (message.getActionEnum() != null) {
            sendHttpRequest(message.getHttpRequestParams(), message.getActionEnum(), message.getBundle());
        } else if (!TextUtils.isEmpty(message.getMethodName())) {
            String methodName = message.getMethodName();
            try {
                Class objClass = this.getClass();
                // getDeclaredMethod searches only the runtime subclass itself, not its
                // superclasses, for a method taking exactly one Bundle. A missing method is only
                // logged, and any other failure is only printed.
                Method method = objClass.getDeclaredMethod(methodName, Bundle.class);
                method.invoke(this, message.getBundle());
            } catch (NoSuchMethodException e) {
                // didn't find the method or it was expected to be public
                LogUtils.log(tag, "didn't find the method or it was expected to be public");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives HTTP responses. BaseOneMultiFragment.sendRequest stores its own class under
     * "fragment_class" in the request bundle, so when the response data carries that key it
     * reaches the requesting fragment even if another one is now on top.
     */
    public void onActivityResult(HttpResponseEventMessage message) {
        Bundle bundle = message.getData();
        Fragment fragment;
        if (bundle != null && bundle.containsKey("fragment_class")) {
            fragment = getFragmentFromBackStack((Class<?>) bundle.getSerializable("fragment_class"));
            if (fragment != null && fragment instanceof BaseOneMultiFragment)
                ((BaseOneMultiFragment) fragment).onEventReceived(message);
        } else {
            // Without a class key the response goes to the topmost visible fragment. It is dropped
            // if that fragment is not a BaseOneMultiFragment or if none is visible.
            fragment = getVisibleFragment();
            if (fragment instanceof BaseOneMultiFragment)
                ((BaseOneMultiFragment) fragment).onEventReceived(message);
        }
    }

    public void initFragment(Class<?> clazz, Bundle bundle) {
        Fragment fragment = getFragment(clazz);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // This two-argument form sets only enter and exit, both 0, so the root appears without
        // animation.
        ft.setCustomAnimations(backAnims[0], backAnims[1]);
        ft.add(android.R.id.content, fragment);
        // Only the root is put on the back stack; startFragment defaults to Mode.ADD, which does
        // not add to the back stack.
        ft.addToBackStack(null);
        ft.commit();
    }

    public final Fragment getFragment(Class<?> clazz) {
        Fragment fragment = null;
        try {
            // The class needs an accessible no-argument constructor. Instantiation or access
            // failures are rethrown as IllegalArgumentException.
            fragment = (Fragment) clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(clazz + " cannot be instantiated");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(clazz + " is inaccessible");
        }
        return fragment;
    }

    /**
     * 启动新Fragment
     *
     * @param baseIntent
     */
    public final void startFragment(BaseIntent baseIntent) {
        // Adds the fragment over the current one without a back stack entry and slides it in from
        // the right.
        startFragment(baseIntent, Mode.ADD);
    }

    /**
     * 启动新Fragment
     *
     * @param baseIntent
     * @param mode
     */
    public final void startFragment(BaseIntent baseIntent, Mode mode) {
        startFragment(baseIntent, mode, slideRightAnims);
    }

    /**
     * 启动新Fragment
     *
     * @param baseIntent
     * @param withAnimation
     */
    public final void startFragment(BaseIntent baseIntent, boolean withAnimation) {
        if (withAnimation) {
            startFragment(baseIntent, Mode.ADD, slideRightAnims);
        } else {
            // A null animation array makes performTransaction skip setCustomAnimations entirely.
            startFragment(baseIntent, Mode.ADD, null);
        }
    }

    /**
     * 启动新Fragment
     *
     * @param baseIntent
     * @param mode
     * @param anims
     */
    public final void startFragment(BaseIntent baseIntent, Mode mode, int[] anims) {
        Fragment fragment = getFragment(baseIntent.getCls());
        fragment.setArguments(baseIntent.getExtras());
        performTransaction(fragment, anims, mode);
    }

    /**
     * 启动新Fragment，并监听执行结果
     *
     * @param baseIntent
     * @param requestCode Fragment specific request code to match with a result
     *                    reported to {@link Fragment#onActivityResult(int, int, android.content.Intent)}.
     */
    public final void startFragmentForResult(BaseIntent baseIntent, int requestCode) {
        startFragmentForResult(baseIntent, requestCode, Mode.ADD);
    }

    /**
     * 启动新Fragment，并监听执行结果
     *
     * @param baseIntent
     * @param requestCode Fragment specific request code to match with a result
     *                    reported to {@link Fragment#onActivityResult(int, int, android.content.Intent)}.
     * @param mode
     */
    public final void startFragmentForResult(BaseIntent baseIntent, int requestCode, Mode mode) {
        Fragment fragment = getFragment(baseIntent.getCls());
        // The fragment carried in baseIntent becomes the target. finishFragment later calls its
        // onActivityResult with requestCode and the pending result.
        fragment.setTargetFragment(baseIntent.getFragment(), requestCode);
        fragment.setArguments(baseIntent.getExtras());
        performTransaction(fragment, slideRightAnims, mode);
    }

    /**
     * 切换Fragment。将源Fragment的Arguments赋给新Fragment，并remove源Fragment
     *
     * @param baseIntent
     */
    public final void changeFragment(BaseIntent baseIntent) {
        Fragment newFragment = getFragment(baseIntent.getCls());
        Fragment preFragment = baseIntent.getFragment();
        // The new fragment inherits the old one's target, request code and arguments, so a pending
        // result still reaches the original requester.
        newFragment.setTargetFragment(preFragment.getTargetFragment(), preFragment.getTargetRequestCode());
        newFragment.setArguments(preFragment.getArguments());
        performTransaction(newFragment, slideRightAnims, Mode.ADD);

        // The old fragment is removed in a second transaction, after the replacement has been
        // added.
        performTransaction(baseIntent.getFragment(), slideRightAnims, Mode.REMOVE);
    }

    /**
     * Actual commit the transaction
     *
     * @param fragment
     * @param anims
     * @param mode
     * @return
     */
    private final int performTransaction(Fragment fragment, int[] anims, Mode mode) {
        // hiddenSoftInput comes from the superclass and runs before every transaction.
        hiddenSoftInput();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only arrays of length 4 (enter, exit, popEnter, popExit) or 2 (enter, exit) are applied;
        // arrays of any other length commit without custom animations.
        if (anims != null) {
            if (anims.length == 4) {
                ft.setCustomAnimations(anims[0], anims[1], anims[2], anims[3]);
            } else if (anims.length == 2) {
                ft.setCustomAnimations(anims[0], anims[1]);
            }
        }
        // Every fragment passed through here gets the activity's listener, so the end of its
        // animation triggers onExitAnimationEnd on the current top fragment.
        if (fragment instanceof BaseOneMultiFragment)
            ((BaseOneMultiFragment) fragment).setAnimationEndListener(animationEndListener);
        // Only the *_TO_BACK_STACK modes record a back stack entry. SHOW, REMOVE and DETACH act on
        // a fragment that is already in the manager.
        switch (mode) {
            case REPLACE:
                ft.replace(android.R.id.content, fragment);
                break;
            case ADD:
                ft.add(android.R.id.content, fragment);
                break;
            case ADD_TO_BACK_STACK:
                ft.add(android.R.id.content, fragment);
                ft.addToBackStack(null);
                break;
            case REPLACE_TO_BACK_STACK:
                ft.replace(android.R.id.content, fragment);
                ft.addToBackStack(null);
                break;
            case SHOW:
                ft.show(fragment);
                break;
            case REMOVE:
                ft.remove(fragment);
                break;
            case DETACH:
                ft.detach(fragment);
                break;
            default:
                ft.add(android.R.id.content, fragment);
                ft.addToBackStack(null);
        }
        // Returns the id that commit gives to the transaction.
        return ft.commit();
    }

    /**
     * 设置Fragment执行结果
     *
     * @param resultCode
     */
    public final void setFragmentResult(int resultCode) {
        this.resultCode = resultCode;
        // Clears any data from an earlier call, so only the code is delivered.
        resultIntent = null;
    }

    /**
     * 设置Fragment执行结果
     *
     * @param resultCode
     * @param data
     */
    public final void setFragmentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        resultIntent = data;
    }

    /**
     * Pops the top fragment off the stack, and restores the state of the previous fragment.
     */
    public final void finishFragment() {
        // A null class sends the call to the branch that removes the top fragment or closes the
        // activity.
        finishFragment(null, true);
    }

    /**
     * Removes the fragment of the given class
     *
     * @param cls
     * @param transition
     */
    public final void finishFragment(Class<?> cls, boolean transition) {
        finishFragment(cls, transition, false);
    }

    /**
     * Removes the fragment of the given class
     *
     * @param cls
     * @param transition
     * @param reverseAnim
     */
    public final void finishFragment(final Class<?> cls, boolean transition, final boolean reverseAnim) {
        hiddenSoftInput();
        if (cls != null) {
            final Fragment backFragment = getFragmentFromBackStack(cls);
            if (backFragment != null) {
                // When transition is true the fragment is removed at once without animation.
                // Otherwise the removal is posted 250 ms later, using reverseAnims only when
                // reverseAnim is true.
                if (transition) {
                    performTransaction(backFragment, null, Mode.REMOVE);
                } else {
                    // The Handler is bound to the calling thread's looper, which is normally the
                    // main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (reverseAnim) {
                                performTransaction(backFragment, reverseAnims, Mode.REMOVE);
                            } else {
                                performTransaction(backFragment, null, Mode.REMOVE);
                            }
                        }
                    }, 250);// 延迟250毫秒
                }
            }
        } else if (countBackStackFragments() <= 1) {// 仅剩一个Fragment时关闭Activity
            finishActivity();
        } else {
            // The list is reversed: if the manager holds [A, B], it returns [B, A], so index 0 is
            // the last-added fragment.
            List<Fragment> fragments = getActiveFragments();
            // 当前fragment显示时才返回onActivityResult，且没有finish
            if (fragments.size() > 1 && fragments.get(0).isVisible()) {
                Fragment fragment = fragments.get(0);
                if (fragment.getTargetFragment() != null) {
                    // For example, after A called startFragmentForResult(intent, 7) and B called
                    // setFragmentResult(1, data), this calls A.onActivityResult(7, 1, data).
                    fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), resultCode, resultIntent);
                }
                // The pending result is cleared before removal, so the next finish starts from 0
                // and null.
                resultCode = 0;
                resultIntent = null;
                performTransaction(fragments.get(0), reverseAnims, Mode.REMOVE);
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Finish current Activity
     */
    public final void finishActivity() {
        // Passes the pending fragment result to the calling activity; after a plain back press it
        // is 0, which is RESULT_CANCELED.
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Gives the same count as the size of getActiveFragments, without building the list.
     */
    private int countBackStackFragments() {
        int count = 0;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && !fragment.isRemoving()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects the non-null fragments that are not being removed, walking from the end of the
     * manager's list so that the newest comes first.
     */
    private List<Fragment> getActiveFragments() {
        List<Fragment> list = new ArrayList<Fragment>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && !fragment.isRemoving()) {
                    list.add(fragment);
                }
            }
        }
        return list;
    }

    /**
     * Return current visible Fragment
     *
     * @return
     */
    public Fragment getVisibleFragment() {
        // Scans from the end of the list and returns the last fragment that is currently visible,
        // or null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * 从Back Stack中寻找
     *
     * @param cls
     * @return
     */
    public Fragment getFragmentFromBackStack(Class<?> cls) {
        // Despite its name, this searches every fragment held by the manager, not only back stack
        // entries. It matches the exact runtime class, not subclasses, and returns the last match
        // in the list.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment.getClass() == cls) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Fragments start activities through the activity (see
        // BaseOneMultiFragment.startActivityForResult), so results arrive here and are forwarded
        // to the visible fragment unchanged.
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof BaseOneMultiFragment)
            ((BaseOneMultiFragment) fragment).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if(permissions != null && grantResults != null) {
            // The callback is posted 100 ms later on the visible fragment's view. If the fragment
            // has no view, or either array is null, the result is not forwarded.
            final Fragment fragment = getVisibleFragment();
            if (fragment instanceof BaseOneMultiFragment && fragment.getView() != null) {
                fragment.getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }, 100);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        @SuppressWarnings("unchecked")
        BaseOneMultiFragment fragment = (BaseOneMultiFragment)getSupportFragmentManager().
                findFragmentById(android.R.id.content);
        // handleBackPress returns true both for a press that is debounced and for one the fragment
        // intercepts; in either case nothing is popped.
        boolean isHandle = fragment.handleBackPress();
        if(!isHandle){
            // A back press discards any result set earlier, so the requester receives 0 and null.
            resultCode = 0;
            resultIntent = null;
            finishFragment();
        }
    }

    /**
     * Fragments keep this listener only through a WeakReference, so this field is what keeps it
     * reachable for as long as the activity exists.
     */
    private BaseOneMultiFragment.AnimationEndListener animationEndListener = new BaseOneMultiFragment.AnimationEndListener() {
        @Override
        public void onTransitionEnd() {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                // This is the fragment the manager currently reports for the content container,
                // which is not necessarily the fragment whose animation ended.
                BaseOneMultiFragment fragment = (BaseOneMultiFragment) fm.findFragmentById(android.R.id.content);
                if (fragment != null) {
                    fragment.onExitAnimationEnd();
                }
            }
        }
    };
}
