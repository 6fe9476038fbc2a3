/*
 * Base activity that, in onCreate, ties each screen to the shared application object by
 * registering it and taking the app's DAO master and session and the image loader, and removes the
 * registration in onDestroy. When the global app state is -1, onCreate instead restarts the app:
 * it finishes the other activities, schedules the launch activity through AlarmManager and ends
 * the process. It also reports resume and pause to the analytics agent, and offers helpers for one
 * progress dialog at a time and for showing or hiding the soft keyboard.
 */
package com.brivinex.eke.activity.view.widget.onemulti.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.AppState;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.app.TinkerManager;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

/**
 * 所有Activity继承的基类
 * 
 */
public abstract class BaseFragmentActivity<T extends FennonixApp> extends FragmentActivity {
	public AbstractDaoMaster mDaoMaster;
	public AbstractDaoSession mDaoSession = null;
	public ImageLoader mImageLoader;
	public T mApp;
	public Context mContext;
	public InputMethodManager mInputMethodManager = null;
	
	private MaterialDialog progressDialog;




	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The cast to T is unchecked, so a mismatch with the subclass's T fails only where mApp is
		// later used as T.
		mApp = (T) TinkerManager.getApplicationLike();
		// Registers this activity with the app; onDestroy removes it again.
		mApp.addActivity(this);
		mDaoMaster = mApp.getDaoMaster();
		mDaoSession = mApp.getDaoSession();
		mImageLoader = ImageLoader.getInstance();
		//状态为 -1 时 应用程序重启
		if (AppState.getInstance().getState() == -1) {
			if (mApp != null) {
				mApp.finishAllActivityBeside(getClass().getSimpleName());
			}
			//1) get a valid context
			//2) get the package manager from context
			//3) get the launch intent from package manager
			//4) set that intent's flags
			//5) get the pending intent, using PendingIntent.getActivity(...)
			//6) get the alarm manager from the system services
			//7) use alarm manager's set method
			//8) reset process
			Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int mPendingIntentId = 0;
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
			// repeated restarts keep only the newest one.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// The alarm fires 200ms later by wall-clock time and must be set before System.exit
			// below, since it is what relaunches the app after the process ends.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);
			// The analytics agent is told about the kill before the process ends.
			MobclickAgent.onKillProcess(this);
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below, so each reported resume is closed by the matching pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void showProgressDialog(){
        showProgressDialog(0,true);
    }

    public void showProgressDialog(int messageId){
        showProgressDialog(messageId,true);
    }

    public void showProgressDialog(int messageId,boolean cancelable) {
        if(messageId == 0){
            // 0 selects the default loading text.
            messageId = R.string.app_loading;
        }
        // Any dialog already showing is dismissed first, so at most one dialog is held in
        // progressDialog.
        if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
        // Builds with mContext, which onCreate sets, so this must not run before onCreate;
        // progress is indeterminate, and cancelable decides whether the user can cancel the
        // dialog.
        progressDialog = new MaterialDialog.Builder(mContext)
                .content(messageId)
		.progress(true, 0)
		.progressIndeterminateStyle(false)
		.cancelable(cancelable)
		.build();
        progressDialog.show();
	}
	
	public void dismissProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public  void showSoftInput(final EditText et) {
		// Focus is requested first so the keyboard attaches to this field; the input manager is
		// fetched lazily and then reused.
		et.requestFocus();
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		try {
			// SHOW_FORCED keeps the keyboard open until it is explicitly hidden; any exception is
			// printed and ignored.
			mInputMethodManager.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 隐藏键盘的方法 */
    public void hiddenSoftInput() {
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		try {
			// Hiding needs the focused view's window token; with no focused view nothing happens.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty hook that subclasses can override to reload for the given request type.
	 */
	@SuppressLint("NewApi")
	protected void onReload(int httpType){
		//重载 接口

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the app, matching addActivity in onCreate.
		mApp.removeActivity(this);
	}




}
