/*
 * Tracks whether the app is in the foreground by counting activities that are started but not yet
 * stopped. A stop that brings the count to zero marks the app as in the background, and the next
 * start brings it back to the foreground. Registered listeners are told about each change. There
 * is one instance per process: getInstance registers it with the Application, and release
 * unregisters it, clears its listeners and drops it so a later getInstance builds a new one.
 */
package com.brivinex.eke.activity.common.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听应用前后台切换：按已启动（onStart 未 onStop）的 Activity 数计数，
 * 计数归零即进入后台，由 0 变 1 即回到前台。单例，release 后注销。
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Callbacks run on whatever thread the lifecycle callbacks use, which for Activity lifecycle
     * is the main thread.
     */
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Set and cleared only inside the synchronized getInstance and release.
     */
    private static AppForegroundMonitor instance;

    /**
     * A copy-on-write list, so a listener may add or remove listeners while a change is being
     * delivered without breaking the loop over them.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The number of started activities that have not been stopped; it is never allowed below zero.
     */
    private int startedCount = 0;
    /**
     * Starts false, so the very first activity start after creation does not fire onForeground;
     * only a return from a real background state does.
     */
    private boolean inBackground = false;

    private AppForegroundMonitor() {
    }

    /**
     * 获取单例，首次调用时注册到 application
     */
    public static synchronized AppForegroundMonitor getInstance(Application application) {
        if (instance == null) {
            instance = new AppForegroundMonitor();
            // Registration happens only here, once per instance, so repeated getInstance calls
            // never register the same callbacks twice.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Same as getInstance; it also registers on first use.
     */
    public static AppForegroundMonitor get(Application application) {
        return getInstance(application);
    }

    /**
     * 注销监听并释放单例
     */
    public static synchronized void release(Application application) {
        if (instance != null) {
            application.unregisterActivityLifecycleCallbacks(instance);
            // Listeners are cleared so a later instance created by getInstance starts with none.
            instance.listeners.clear();
            instance = null;
        }
    }

    public void addListener(ForegroundListener listener) {
        // Duplicates are ignored, so one listener gets at most one call per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts every start, including one that only recreates an activity after a configuration
        // change.
        startedCount++;
        if (inBackground) {
            inBackground = false;
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards against a stop arriving without a matching counted start, for example when the
        // instance was created after an activity had already started.
        if (startedCount > 0) {
            startedCount--;
        }
        // A stop caused by a configuration change (such as rotation) is not treated as leaving.
        // The recreated activity's start then raises the count again without firing onForeground,
        // because inBackground stayed false.
        if (startedCount == 0 && !inBackground && !activity.isChangingConfigurations()) {
            inBackground = true;
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
