/*
 * Abstract base for the app's Tinker ApplicationLike. onCreate caches the contexts; then, only in
 * the main process, it calls subclass hooks to start services and register the event subscriber,
 * creates the activity list, opens a database session from the master the subclass builds, and
 * configures the shared image loader. Subclasses supply the services, subscriber, database master
 * and disk cache size through the abstract methods. Open activities are kept as weak references in
 * a newest-first list, so finished ones can be garbage-collected; each list operation first drops
 * cleared references.
 */
package com.fennonix.lib.manager.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base application-like that, on the main process, starts services, registers the
 * EventBus subscriber, initializes the database session and the image loader,
 * and keeps track of the open activities.
 */
public abstract class FennonixApp extends DefaultApplicationLike {
    private static final String TAG = "FennonixApp";

    /**
     * Static copy of the application context, set in onCreate and null before it runs.
     */
    public static Context sAppContext = null;
    public Context mBaseContext = null;
    public Context mAppContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Cache base and application context.
        mBaseContext = getApplication().getBaseContext();
        // Both contexts must be set before isUiProcess runs, because it reads them.
        mAppContext = getApplication().getApplicationContext();
        sAppContext = mAppContext;

        // Work inside this block runs only in the main process; other processes of the app skip
        // services, the event subscriber, the database and the image loader.
        if (isUiProcess()) {
            // Start service on the main process.
            startService();
            // Register EventBus subscriber.
            registerEventBus();
            // initialize activity list.
            if (mActivityList == null) {
                // Synchronized because activities may be added or removed from different threads.
                // It is created only here, so the activity methods below require onCreate to have
                // run in the main process.
                mActivityList = Collections.synchronizedList(new LinkedList<WeakReference<FragmentActivity>>());
            }
            // initialize data access object master and session for queries
            initializeDaoSession();
            // initialize image loader components
            initializeImageLoader();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // unregister EventBus here
        if (isUiProcess()) {
            // Unregisters only in the main process, mirroring the registration that happened only
            // there.
            unRegisterEventBus();
        }
    }

    // start local service(s)
    public abstract void startService();

    // initialize database object mapper master
    public abstract void initializeDaoMaster();

    // register EventBus subscriber
    public abstract void registerEventBus();

    // unregister EventBus subscriber
    public abstract void unRegisterEventBus();

    // indicates the maximum size for image cache on disk, get from subclass.
    public abstract int getMaxDiskUsage();

    // check if the process is the main process
    protected boolean isUiProcess() {
        // True only when the current process name is non-empty and equals the package name.
        // Secondary processes, named like "package:suffix", give false, and so does an empty name.
        boolean result = false;
        String processName = AndroidUtils.getProcessName(mBaseContext);
        String packageName = mAppContext.getPackageName();
        // only execute the following code on main process
        if (!(TextUtils.isEmpty(processName) || !packageName.equals(processName))) {
            result = true;
        }

        return result;
    }

    public FennonixApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                    long applicationStartElapsedTime, long applicationStartMillisTime, Intent resultIntent) {
        // All arguments are passed through unchanged to the Tinker base class.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, resultIntent);
    }

    protected AbstractDaoMaster mDaoMaster = null;
    protected AbstractDaoSession mDaoSession = null;

    /**
     * The subclass's initializeDaoMaster must assign mDaoMaster, or newSession below is called on
     * null.
     */
    private void initializeDaoSession() {
        if (mDaoMaster == null)
            initializeDaoMaster();

        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * Guards initializeImageLoader so the global ImageLoader is configured at most once per
     * instance.
     */
    private boolean mIsImageLoaderConfigured = false;

    public void initializeImageLoader() {
        if (!mIsImageLoaderConfigured) {
            mIsImageLoaderConfigured = true;

            // Images are cached on disk only, not in memory, and decoded as RGB_565 (2 bytes per
            // pixel instead of 4). Placeholder drawables cover an empty URI, a failed load and a
            // load in progress.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .showImageOnLoading(R.drawable.default_image_bg)
                    .cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
            // Allows a 1 MB memory cache with a 480x800 size cap, and a disk cache whose size
            // comes from getMaxDiskUsage, limited to 100 files named by MD5. Three threads take
            // tasks newest first (LIFO). Downloads use a 5 s connect timeout and a 30 s read
            // timeout.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplication().getApplicationContext())
                    .memoryCacheExtraOptions(480, 800)
                    .threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024))
                    .memoryCacheSize(1024 * 1024).diskCacheSize(getMaxDiskUsage())
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCacheFileCount(100)
                    .defaultDisplayImageOptions(options)
                    .imageDownloader(new BaseImageDownloader(getApplication().getApplicationContext(), 5 * 1000, 30 * 1000)).build();

            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * @return the dao session
     */
    public AbstractDaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * @return the dao master
     */
    public AbstractDaoMaster getDaoMaster() {
        return mDaoMaster;
    }

    /**
     * Index 0 holds the most recently added activity.
     */
    private List<WeakReference<FragmentActivity>> mActivityList = null;

    /**
     * Drops cleared references first, then inserts at the front. For example, with list [B, A],
     * adding C gives [C, B, A].
     */
    public void addActivity(FragmentActivity act) {
        removeElement(null);
        mActivityList.add(0, new WeakReference<>(act));
    }

    public void removeActivity(FragmentActivity act) {
        removeElement(act);
    }

    // removes cleared references and the references to the given activity
    private void removeElement(FragmentActivity act) {
        try {
            Iterator<WeakReference<FragmentActivity>> iter = mActivityList.iterator();
            while (iter.hasNext()) {
                WeakReference<FragmentActivity> wr = iter.next();
                if (wr.get() == null || wr.get().equals(act))
                    iter.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty name matches no ordinary named activity class, so every tracked activity is
     * finished. The analytics agent is told about the process kill before System.exit ends the
     * process.
     */
    public void forceExit() {
        finishAllActivityBeside("");
        MobclickAgent.onKillProcess(getApplication());
        System.exit(0);
    }

    /**
     * Finishes only the first match by simple class name, which, with newest-first order, is the
     * most recently added instance.
     */
    public void finishActivityByName(String name) {
        removeElement(null);
        FragmentActivity a = null;

        for (WeakReference<FragmentActivity> wr : mActivityList) {
            if (wr.get() != null && wr.get().getClass().getSimpleName().equals(name)) {
                a = wr.get();
                a.finish();
                break;
            }
        }
        if (a != null)
            mActivityList.remove(a);
    }

    /**
     * Pruning first keeps wr.get() non-null in the loop below. When several instances match, a
     * ends up as the last one, the oldest. For example, with [C, B, A] and name "B", C and A are
     * finished, the list is cleared, and B is re-added, giving [B].
     */
    public void finishAllActivityBeside(String name) {
        FragmentActivity a = null;
        removeElement(null);
        for (WeakReference<FragmentActivity> wr : mActivityList) {
            if (!wr.get().getClass().getSimpleName().equals(name))
                wr.get().finish();
            else
                a = wr.get();
        }

        mActivityList.clear();

        //the activity to keep alive
        if (a != null)
            addActivity(a);
    }
}
