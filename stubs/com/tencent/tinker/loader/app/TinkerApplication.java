// Stand-in for Tinker's com.tencent.tinker.loader.app.TinkerApplication (not served): the
// Application named in the manifest. It loads no patch; it creates the ApplicationLike whose class
// name the subclass passes to its constructor (by reflection, constructor
// (Application, int, boolean, long, long, Intent)) and hands it every Application call:
// attachBaseContext -> onBaseContextAttached, onCreate, onLowMemory, onTerminate, onTrimMemory,
// onConfigurationChanged.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import java.lang.reflect.Constructor;

/**
 * Unlike Tinker's TinkerApplication, which runs the given loader class in attachBaseContext and
 * hands the loader's result Intent to the delegate, this stub ignores loaderClassName and gives
 * the delegate an empty Intent. The start times are read in attachBaseContext before delegate()
 * first builds the delegate, so its constructor receives them.
 */
public abstract class TinkerApplication extends Application {

    private final int tinkerFlags;
    private final String delegateClassName;
    private final boolean tinkerLoadVerifyFlag;
    private ApplicationLike applicationLike;
    private long applicationStartElapsedTime;
    private long applicationStartMillisTime;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    protected TinkerApplication(int tinkerFlags, String delegateClassName) {
        this(tinkerFlags, delegateClassName, "com.tencent.tinker.loader.TinkerLoader", false);
    }

    private ApplicationLike createDelegate() {
        try {
            Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
            Constructor<?> constructor = delegateClass.getConstructor(Application.class, int.class, boolean.class,
                    long.class, long.class, Intent.class);
            return (ApplicationLike) constructor.newInstance(this, tinkerFlags, tinkerLoadVerifyFlag,
                    applicationStartElapsedTime, applicationStartMillisTime, new Intent());
        } catch (Exception e) {
            throw new IllegalStateException("createDelegate failed: " + delegateClassName, e);
        }
    }

    private ApplicationLike delegate() {
        if (applicationLike == null) {
            applicationLike = createDelegate();
        }
        return applicationLike;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationStartElapsedTime = SystemClock.elapsedRealtime();
        applicationStartMillisTime = System.currentTimeMillis();
        delegate().onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate().onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        delegate().onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        delegate().onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate().onConfigurationChanged(newConfig);
    }
}
