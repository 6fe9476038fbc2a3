/*
 * Base activity that sets up the shared app object, database session and image loader, then runs
 * the subclass setup hooks in a fixed order. When the global app state is -1, it instead closes
 * the other activities and schedules a relaunch. onCreate sets the layout, registers the activity
 * with the app, calls initView, findViews, initData and initListener, then checks the state;
 * onDestroy removes the activity from the app's list again. Resume and pause are reported to the
 * analytics agent, and small helpers handle the soft keyboard and carry an Intent between
 * fragments.
 */
package com.fennonix.lib.manager.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.app.AppState;
import com.fennonix.lib.manager.app.TinkerManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity<T extends FennonixApp> extends FragmentActivity {

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public T mApp;
    public Context mContext;
    public AbstractDaoMaster mDaoMaster;
    public AbstractDaoSession mDaoSession = null;
    public InputMethodManager mInputMethodManager = null;
    public ImageLoader mImageLoader;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 or less skips setContentView, so a subclass can build its content
        // itself in initView.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        mContext = this;
        // The application object comes from TinkerManager and is cast to the subclass's app type;
        // it must be set before addActivity and the DAO lookups below.
        mApp = (T) TinkerManager.getApplicationLike();
        mApp.addActivity(this);
        mDaoMaster = mApp.getDaoMaster();
        mDaoSession = mApp.getDaoSession();
        mImageLoader = ImageLoader.getInstance();
        // The hooks run after the fields above are filled, so subclasses can use mApp, mDaoSession
        // and mImageLoader in them; findViews follows initView, and BaseTitleActivity uses that
        // hook to bind its title views.
        initView();
        findViews();
        initData();
        initListener();
        rootView = findViewById(android.R.id.content);
        int status = AppState.getInstance().getState();
        // 状态为-1时关闭其他页面并重启应用
        if (status == -1) {
            if (mApp != null) {
                mApp.finishAllActivityBeside(getClass().getSimpleName());
            }
            //200毫秒后重新启动
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent of the
            // same shape, so repeated restarts leave only one pending launch.
            PendingIntent restartIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm is set before System.exit because the process ends on that call; the
            // system then fires the launch about 200 ms later, e.g. at t+200 for a call made at
            // time t.
            mgr.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 200, restartIntent);
            MobclickAgent.onKillProcess(this);
            finish();
            System.exit(0);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }


    /**
     * 调用系统软键盘
     *
     * @param editText
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showSoftInput(EditText editText) {
        // Focus is requested first so the keyboard attaches to this field; the input manager is
        // fetched once and then reused.
        editText.requestFocus();
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void hidenSoftInput() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hiding needs a window token from a focused view; with nothing focused, nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void findViews() {
    }

    /**
     * 状态变化时的回调，子类可以复写此方法
     *
     * @param connectState 连接状态
     */
    @SuppressLint("NewApi")
    protected void onStatusChanged(int connectState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        mApp.removeActivity(this);
    }


    /**
     * Intent handed between fragments; it stays null until setFragmentResultData is called.
     */
    private Intent fragmentResultData = null;

    public Intent getFragmentResultData() {
        return fragmentResultData;
    }

    public void setFragmentResultData(Intent fragmentResultData) {
        this.fragmentResultData = fragmentResultData;
    }


}
