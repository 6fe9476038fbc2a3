/*
 * Application delegate for the app's startup and shared state. At startup it starts analytics,
 * push registration, crash reporting and emoji loading, and it keeps session values (token, store,
 * supplier, sales ids) that fall back to stored login data while unset. It also routes messages on
 * the default EventBus. HTTP request events are recorded by message id and forwarded as intent
 * extras to RemoteServerService; response events are parsed, matched to the recorded request by
 * id, and reposted as HttpResponseEventMessage. Pushed TCP messages become either a kick-off
 * broadcast or a PushCoreService start, and a daemon timer periodically sends a TCP request that
 * notify events can start or stop.
 */
package com.brivinex.eke.activity.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.EventBusSubscriberIndex;
import com.brivinex.eke.activity.common.tinker.AppContextHolder;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.EmojiManager;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.db.dao.DaoMaster;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.service.PushCoreService;
import com.brivinex.eke.activity.service.WebviewService;
import com.meituan.android.walle.WalleChannelReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.app.FennonixApp;
import com.fennonix.lib.manager.app.RequestPair;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.model.vo.HttpResponseData;
import com.fennonix.lib.manager.model.vo.TcpResponseData;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.InterHttpEventMessage;
import com.fennonix.lib.manager.mq.InterNotifyEventMessage;
import com.fennonix.lib.manager.mq.InterTcpEventMessage;
import com.fennonix.lib.manager.mq.TcpRequestEventMessage;
import com.fennonix.lib.manager.service.RemoteServerService;
import com.cyvemex.activity.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideAppLike extends FennonixApp {
    private final static String TAG = "fennonix-app";

    private static GuideAppLike sInstance = null;
    /**
     * Rebuilt by initFaceMap in the UI process only, so other processes see the empty map; keys
     * have the form "/" plus a face name.
     */
    public static Map<String, String> sFaceMap = new HashMap<String, String>();
    /**
     * The first timer run comes 30,000 ms (30 s) after scheduling, and later runs follow every
     * 60,000 ms (one minute).
     */
    private static final int WATCH_DELAY = 30000;
    private static final int WATCH_INTERVAL = 60000;

    /**
     * Session caches in which null or empty, zero, or the initial 1 for permission mean unset,
     * making the getters fall back to stored login or sales data.
     */
    private String mToken = null;
    private int mStoreId = 0;
    private long mSupplierId = 0;
    private int mPermission = 1;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private long mSalesId = 0;
    private int mLoginRole = 0;

    /**
     * Created lazily on the first recorded HTTP request and keyed by the request's msgId as a
     * string; each entry is removed when the response with the same id is handled.
     */
    private Map<String, RequestPair> mHttpRequestData = null;
    private TimerTask mWatchTimerTask = null;
    private Timer mWatchTimer = null;
    private int mBaseProductId;//基础产品ID
    private int mHasProduct;//是否有商品

    // 判断App是否存在于界面上
    private boolean isForeground = true;

    public GuideAppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * Null until onCreate runs, since sInstance is assigned there.
     */
    public static GuideAppLike getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(TAG, "GuideApp->onCreate");
        String umengChannel = WalleChannelReader.getChannel(mAppContext);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getApplication(), "YOUR_UMENG_APP_KEY", umengChannel));
        LogUtils.debug("GuideApp", "GuideAppLike: umengChannel " + umengChannel);
        // Assigned after the analytics start, so code called from those first lines cannot reach
        // this instance through getInstance.
        sInstance = this;

        // Push, face map, emoji and crash-report setup run only in the UI process, while the watch
        // timer below starts in every process that creates this delegate.
        if (isUiProcess()) {
            registerOtherPushSdk();
            LogUtils.enabled = false;
            initFaceMap(getApplication());
            initEmoji();
            CrashReport.initCrashReport(getApplication().getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        startWatchTimer();
    }

    /**
     * 启动定时器.
     */
    private void startWatchTimer() {
        // The null checks let repeated calls reuse the existing timer and task instead of
        // scheduling the request twice; true makes the timer thread a daemon, so it does not keep
        // the process alive.
        if (null == mWatchTimer) {
            mWatchTimer = new Timer(true);
        }

        if (null == mWatchTimerTask) {
            mWatchTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.info("fennonix-im", "GuideApp->startWatchTimer execute." );
                    // Sends TCP request code 4 with no payload through CommonUtils on the timer
                    // thread.
                    CommonUtils.sendTcpRequest(4, null);
                }
            };

            // Timer.schedule uses fixed delay, so each run starts 60 s after the previous run
            // began, with late runs pushing later ones back.
            mWatchTimer.schedule(mWatchTimerTask, WATCH_DELAY, WATCH_INTERVAL);
        }
    }

    /**
     * 停止定时器
     */
    private void stoptWatchTimer() {
        // Both references are cleared afterwards because a cancelled Timer or TimerTask cannot be
        // scheduled again; startWatchTimer then builds fresh ones.
        if (null != mWatchTimer && null != mWatchTimerTask) {
            mWatchTimerTask.cancel();
            mWatchTimer.cancel();
        }
        mWatchTimer = null;
        mWatchTimerTask = null;
    }

    private void registerOtherPushSdk() {
        // 注册小米push
        MiPushClient.registerPush(getApplication().getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed while the base context is attached, before any class from a
        // secondary dex file is loaded.
        MultiDex.install(base);

        AppContextHolder.setContext(this);
        AppContextHolder.init();
        AppContextHolder.setDebugMode(true);
        AppContextHolder.register(this);
    }

    public LoginBean getLoginBean() {
        return CommonUtils.getCurrentUserInfo(mAppContext);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The image memory cache is cleared only in the UI process, but the tools process is
        // killed on low memory from any process.
        if (isUiProcess()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        killWebviewProcess();
    }

    public void killWebviewProcess() {
        // A pid of 0 means no process with that name was found, and then nothing is killed.
        int pid = AndroidUtils.getPidByProcessName(getApplication(), "com.brivinex.eke.activity:tools");

        if (pid != 0) {
            android.os.Process.killProcess(pid);
        }
    }

    public long getSupplierId() {
        // While no positive id has been set, each call reads the stored SalesBean again without
        // caching it, preferring the store-sales supplier id over the boss's and returning 0 when
        // neither exists.
        if (0 >= mSupplierId) {
            final SalesBean salesBean = CommonUtils.getSalesBean(mAppContext);
            if (salesBean != null && salesBean.getStoreSales() != null) {
                return salesBean.getStoreSales().getSupplierId();
            }else if (salesBean != null && salesBean.getBoss() != null){
                return salesBean.getBoss().getSupplierId();
            }
        }
        return mSupplierId;
    }

    public void setSupplierId(long supplierId) {
        this.mSupplierId = supplierId;
    }

    public void setPermission(int permission) {
        this.mPermission = permission;
    }

    public int getPermission() {
        // A value of 1 counts as unset, so even after setPermission(1) the stored store-sales
        // permission is returned when one exists.
        if (1 == mPermission) {
            final SalesBean salesBean = CommonUtils.getSalesBean(mAppContext);
            if (null != salesBean) {
                final StoreSales storeSales = salesBean.getStoreSales();
                if (null != storeSales) {
                    return storeSales.getPermission();
                }
            }
        }
        return mPermission;
    }

    /**
     * 初始化表情Map
     */
    private void initFaceMap(Context mContext) {
        StringBuffer sb = FileUtils.readFileToBuffer(mContext, "weixin_face");
        // Splitting "/a/b" on "/" gives ["", "a", "b"], and the loop starts at 1 to skip the
        // leading empty piece.
        String[] strings = sb.toString().split("/");
        String[] faces = mContext.getResources().getStringArray(
                R.array.emojis);
        // A new map replaces the previous instance rather than clearing it, so holders of the old
        // reference keep the old entries.
        sFaceMap = new HashMap<String, String>();
        if (sb != null) {
            for (int i = 1; i < strings.length; i++) {
                // Piece i pairs with emoji i-1, so "/a" maps to faces[0] and "/b" to faces[1];
                // R.array.emojis needs at least as many entries as there are pieces after the
                // first.
                sFaceMap.put("/" + strings[i], faces[i - 1]);
            }
        }
    }

    /**
     * init face emojis.
     */
    private void initEmoji() {
        // A new cached pool is made per call, so emoji loading runs off the calling thread.
        ExecutorService service = Executors.newCachedThreadPool();
        service.execute(new Runnable() {
            @Override
            public void run() {
                EmojiManager.getInstance().loadEmojis(mAppContext);
            }
        });
    }

    /**
     * Init DaoMaster.
     */
    @Override
    public void initializeDaoMaster() {
        // The database is opened only once per process; with greenDAO's DevOpenHelper, a schema
        // version change drops and recreates all tables.
        if (mDaoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(getApplication().getApplicationContext(), "new-fennonix-db.db",null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
    }

    /**
     * 磁盘缓存的大小
     */
    @Override
    public int getMaxDiskUsage() {
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        return 50 * 1024 * 1024;
    }

    public String getToken() {
        // A null or empty token falls back to the stored login bean's token, which is returned but
        // not cached.
        if (TextUtils.isEmpty(mToken)) {
            final LoginBean loginBean = getLoginBean();
            if (null != loginBean) {
                return loginBean.getToken();
            }
        }
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public int getStoreId() {
        // Same fallback as getSupplierId: while the id is 0 or less, the stored store-sales id is
        // read on every call.
        if (0 >= mStoreId) {
            final SalesBean salesBean = CommonUtils.getSalesBean(mAppContext);
            if (null != salesBean) {
                final StoreSales storeSales = salesBean.getStoreSales();
                if (null != storeSales) {
                    return storeSales.getStoreId();
                }
            }
        }
        return mStoreId;
    }

    public void setStoreId(int storeId) {
        this.mStoreId = storeId;
    }

    public long getSalesId() {
        // Unlike the other getters, the fallback here is cached, so after the first positive
        // result no further lookup happens.
        if (0 >= mSalesId) {
            mSalesId = CommonUtils.getSalesId(mAppContext);
        }
        return mSalesId;
    }

    public void setSalesId(long salesId) {
        this.mSalesId = salesId;
    }

    public void setLoginRole(int loginRole) {
        this.mLoginRole = loginRole;
    }

    public int getLoginRole() {
        return mLoginRole;
    }

    public int getScreenWidth() {
        // Width and height read storage while unset; their setters ignore values of 0 or less and
        // persist positive ones before caching them.
        return (0 >= mScreenWidth) ? CommonUtils.getScreenWidth(mAppContext) : mScreenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        if (0 < screenWidth) {
            CommonUtils.setScreenWidth(mAppContext, screenWidth);
            this.mScreenWidth = screenWidth;
        }
    }

    public int getScreenHeight() {
        return (0 >= mScreenHeight) ? CommonUtils.getScreenHeight(mAppContext) : mScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        if (0 < screenHeight) {
            CommonUtils.setScreenHeight(mAppContext, screenHeight);
            this.mScreenHeight = screenHeight;
        }
    }

    /**
     * Any exception while parsing or handling the response is printed and the response is dropped
     * without an event.
     */
    private void onReceivedHttpResponse(String responseData) {
        try {
            if (!TextUtils.isEmpty(responseData)) {
                final HttpResponseData msgData = JSONObject.parseObject(responseData, HttpResponseData.class);
                // token过期
                if (msgData.getStatus() == 401) {
                    Intent intentStatus = new Intent("com.fennonix.lib.action.TOKEN_EXPIRED");
                    LocalBroadcastManager.getInstance(mBaseContext).sendBroadcast(intentStatus);
                }
                final String id = String.valueOf(msgData.getId());
                final HttpResponseEventMessage message = new HttpResponseEventMessage();
                // The event type comes from statusToEventType; for example status 0 gives SUCCESS.
                message.eventType = statusToEventType(msgData.getStatus()).ordinal();
                final RequestPair requestPair = mHttpRequestData.get(id);
                // Without a recorded request for this id, the event is posted without an action or
                // extra data.
                if (null != requestPair) {
                    message.actionEnum = requestPair.getActionEnum();
                    if (null != requestPair.getExtra()) {
                        message.setData(requestPair.getExtra());
                    }
                }
                // The entry is removed right after lookup, so a second response with the same id
                // finds no request.
                mHttpRequestData.remove(id);
                message.obj = msgData.getData();
                message.msgId = msgData.getId();
                EventBus.getDefault().post(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收到推送的TCP消息
     * @param content 推送消息的JSON内容
     */
    private void onReceivedTcpPushMessage(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                final TcpResponseData msgData = JSONObject.parseObject(content, TcpResponseData.class);
                // Type 111 is handled in place as a kick-off; every other type is handed to
                // PushCoreService with its type and raw data as extras.
                if (msgData.getType() == 111) {
                    onReceiveKickOffMessage();
                } else {
                    Intent serverData = new Intent(mBaseContext, PushCoreService.class);
                    serverData.putExtra("type", msgData.getType());
                    serverData.putExtra("content", msgData.getData());
                    mBaseContext.startService(serverData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReceiveKickOffMessage() {
        LocalBroadcastManager.getInstance(mBaseContext).sendBroadcast(new Intent(
                "com.fennonix.guide.service_DOWN_LINE"));
    }

    private EventStatusEnum statusToEventType(int status) {
        EventStatusEnum eventStatusEnum;
        // Status 0 maps to SUCCESS and the seven listed codes map to ERROR; any other code, such
        // as 401, maps to NOT_ZERO.
        switch (status) {
            case 0:
                eventStatusEnum = EventStatusEnum.SUCCESS;
                break;
            case 502:
            case 900:
            case 600:
            case 1000:
            case 800:
            case 700:
            case 801:
                eventStatusEnum = EventStatusEnum.ERROR;
                break;
            default:
                eventStatusEnum = EventStatusEnum.NOT_ZERO;
                break;
        }
        return eventStatusEnum;
    }

    @Override
    public void registerEventBus() {
        // installDefaultEventBus fails if a default EventBus already exists, so this has to run
        // once, before anything calls EventBus.getDefault().
        EventBus.builder().addIndex(new EventBusSubscriberIndex()).installDefaultEventBus();
        EventBus.getDefault().register(this);
    }

    @Override
    public void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void startService() {
        // 实体店后台服务
        Intent serviceIntent = new Intent(mBaseContext, RemoteServerService.class);
        // Starts the remote server, push and webview preload services in that order; each
        // startService call only queues the start.
        mBaseContext.startService(serviceIntent);
        // 推送消息服务
        Intent serverData = new Intent(mBaseContext, PushCoreService.class);
        mBaseContext.startService(serverData);
        // webview预加载服务
        Intent serviceIntentWebview = new Intent(mBaseContext, WebviewService.class);
        mBaseContext.startService(serviceIntentWebview);
    }



    /**
     * POSTING mode runs each handler on the thread that posted the event, so these handlers should
     * stay short.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public void onInterNotify(InterNotifyEventMessage message) {
        // For event type 8, a message carrying data starts the watch timer and one without data
        // stops it.
        if (null != message && 8 == message.eventType) {
            if (null != message.getData()) {
                startWatchTimer();
            } else {
                stoptWatchTimer();
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public void onHttpRequestReceived(HttpRequestEventMessage message) {
        if (null != message) {
            Bundle data = null;
            // Only event type 2 is recorded and forwarded; for any other type data stays null and
            // the request is dropped.
            if (2 == message.eventType) {
                if (null == mHttpRequestData) {
                    mHttpRequestData = new HashMap<String, RequestPair>();
                }
                final RequestPair requestPair = new RequestPair(message.actionEnum, message.getExtra());
                // The request is recorded before it is forwarded so that onReceivedHttpResponse
                // can match the response by msgId; a repeated msgId overwrites the earlier entry.
                mHttpRequestData.put(String.valueOf(message.msgId), requestPair);
                data = message.getData();
            }
            if (null != data) {
                sendRequestToRemoteService(data);
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public void onHttpResponseReceived(InterHttpEventMessage message) {
        if (null != message) {
            onReceivedHttpResponse(message.getData());
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public void onTcpRequestReceived(TcpRequestEventMessage message) {
        if (null != message) {
            final Bundle data = message.getData();
            if (null != data) {
                sendRequestToRemoteService(data);
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public void onMessagePushReceived(InterTcpEventMessage message) {
        if (null != message) {
            onReceivedTcpPushMessage(message.getData());
        }
    }

    public void sendRequestToRemoteService(Bundle data) {
        // Each call starts RemoteServerService with a new intent whose extras are the request
        // bundle's entries.
        Intent serviceIntent = new Intent(mBaseContext, RemoteServerService.class);
        serviceIntent.putExtras(data);
        mBaseContext.startService(serviceIntent);
    }

    public int getBaseProductId() {
        return mBaseProductId;
    }

    public void setBaseProductId(int baseProductId) {
        this.mBaseProductId = baseProductId;
    }

    public int getHasProduct() {
        return mHasProduct;
    }

    public void setHasProduct(int hasProduct) {
        this.mHasProduct = hasProduct;
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Starts true and changes only through this setter.
     */
    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
