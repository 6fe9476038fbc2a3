/*
 * Static helpers that read facts about the running app and device from Android services: package
 * version data, whether a service, task root or process is running (through ActivityManager),
 * display size from the default display's metrics, build fields, the secure Android ID and SIM
 * state. The methods keep no state and are independent, except that the screen width and height
 * getters go through getDisplayMetrics and canDial delegates to isSimReady. getProcessName reads
 * /proc first and falls back to the ActivityManager process list only when that read throws.
 * Failures come back as fallback values such as an empty string, 0, false or null rather than as
 * exceptions.
 */
package com.fennonix.lib.manager.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Android设备相关工具类
 */
public class AndroidUtils {
	

	/**
	 * 获得版本名
	 * 
	 * @return ""表示发生异常
	 */
	public static String getVersionName(Context context) {

		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			// Flags 0 asks only for the basic PackageInfo; if the lookup throws
			// NameNotFoundException, packageInfo stays null and the method returns the empty
			// string.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return packageInfo == null ? "" : packageInfo.versionName;
	}
	
	/**
	 * 获得版本号VersionCode
	 * 
	 * @return 0表示发生异常
	 */
	public static int getVersionCode(Context context) {

		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		// 0 is the failure value, matching the version-name getter's empty string.
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	/**
	 * 获取应用程序的包名
	 * 
	 * @param context
	 *            上下文
	 * @return 包名
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		try {
			// Any exception from the context is swallowed, so the result can be null.
			packageName = context.getPackageName();
		} catch (Exception e) {}
		return packageName;
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param mContext
	 * @param packageName : 为应用程序的包名
	 * @param serverClass : 服务的类名            
	 * @return true，服务已运行
	 */
	public static boolean isServiceRunning(Context mContext, String packageName, String serverClass) {
		boolean isRunning = false;
		try {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 1000 running services are examined; a null or empty list means false.
			List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(1000);
			if (serviceList == null || !(serviceList.size() > 0)) {
				return false;
			}
			for (int i = 0; i < serviceList.size(); i++) {
				// The package must match exactly, but the service's short class name only has to
				// end with serverClass, so passing "SyncService" matches a short name of
				// ".sync.SyncService".
				if (serviceList.get(i).service.getPackageName().equals(packageName) == true
						&& serviceList.get(i).service.getShortClassName()
								.endsWith(serverClass) == true) {
					isRunning = true;
					break;
				}
			}
		} catch (SecurityException se) {
			// A SecurityException from the service query is logged and the method reports false.
			se.printStackTrace();
		}
		return isRunning;
	}

	/**
	 * 根据类名判断指定类是否为某个运行中任务栈的根Activity。
	 * @param context 上下文
	 * @param className 类名
	 * @return
	 */
	public static boolean isActivityRunning(Context context, String className) {
		// 获取Activity管理的实例，并使用方法getRunningTasks获取当前正在运行的任务栈
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(0x7FFF); //参数maxNum代表要返回运行中任务栈的最大值;

		// 循环对比当前正在运行的任务栈是否存在指定的任务
		for (ActivityManager.RunningTaskInfo info : list) {
			// Only each task's base (root) Activity is compared, by exact fully qualified class
			// name; an Activity higher up a task's stack does not count.
			if (info.baseActivity.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
	
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5 instead of the truncated 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}
	
	public static int getDimenPixelSize(Context context, int id){
		return context.getResources().getDimensionPixelSize(id);
	}

	public static int getScreenWidth(Context context){
		// Each call fills a fresh DisplayMetrics from the default display rather than reusing one.
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context){
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.heightPixels;
	}

	public static DisplayMetrics getDisplayMetrics(Context context){
		DisplayMetrics metrics = new DisplayMetrics();   //DisplayMetrics 是一个描述普通显示信息的结构   
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);   //从默认显示区域获得显示尺寸并存入metrics
		return metrics;
	}



	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		BufferedReader reader = null;
		try {
			// cmdline holds this process's NUL-separated command line, whose first argument is the
			// process name.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				// trim also strips trailing NUL padding, because String.trim removes every leading
				// and trailing char at or below U+0020.
				processName = processName.trim();
			}
			// A null or empty read is returned as is; the process-list fallback below runs only
			// when opening or reading the file throws.
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// Where /proc can't be read, the process list names this pid's process.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		// The empty string means no running process had this pid.
		return "";
	}

	@SuppressWarnings("ResourceType")
	public static  int getPidByProcessName(@NonNull Context context, @NonNull String processName){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (final ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.processName.equals(processName)) {
				// The first process whose name matches exactly wins; 0 is returned when none does.
				return info.pid;
			}
		}
		return 0;
	}


	public static String getDeviceName() {
		// Manufacturer and model joined with an underscore.
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	//check whether has simcard
	public static boolean isSimReady(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as not ready, and any SIM state other than
		// SIM_STATE_READY, such as absent or locked, returns false.
		if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否可以拨打电话（SIM 卡可用），同 isSimReady
	 */
	public static boolean canDial(Context ctx) {
		// No dial-specific check is made; the answer is exactly the SIM-ready state.
		return isSimReady(ctx);
	}
}
