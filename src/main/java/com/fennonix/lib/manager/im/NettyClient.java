/*
 * Keeps one process-wide Netty TCP connection to an IM server, authenticates over it, sends
 * heartbeats and reconnects with growing delays. initialize starts a daemon thread running
 * connectToServer, which connects, stores mChannel and blocks until the channel closes, then
 * clears mChannel and isRunning. checkChannelStatus, when called, either sends a heartbeat or
 * calls reconnect once mLastActiveTime, which refreshActiveTime updates, is older than
 * ACTIVE_TIMEOUT. reconnect closes the channel and starts or wakes a reconnect thread that waits
 * on RESTART_LOCK and launches new connect threads while canReconnect holds. release sets the
 * static terminated flag and a stored preference so later attempts stop, and drops the singleton.
 */
package com.fennonix.lib.manager.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.NetworkUtils;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.im.client.ClientHandler;
import com.fennonix.lib.manager.im.client.PipelineInitializer;
import com.fennonix.lib.manager.im.protocol.MessageTemplate;
import com.fennonix.lib.manager.im.protocol.MessageTypes;
import com.fennonix.lib.manager.model.vo.ServerInfo;
import com.fennonix.lib.manager.model.vo.TcpResponseData;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NettyClient {

    private static final String LOG_TAG = "fennonix-im";
    /**
     * Milliseconds, passed to Netty as the connect timeout.
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Minimum gap between reconnect calls unless the caller passes ignoreInterval.
     */
    public static final int RECONNECT_INTERVAL = 10 * 1000;
    /**
     * Silence longer than this makes checkChannelStatus force a reconnect; the check itself is
     * throttled to ACTIVE_TIMEOUT minus 35 seconds, that is 55,000 ms.
     */
    public static final int ACTIVE_TIMEOUT = 90 * 1000;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; release
     * sets it back to null.
     */
    private static volatile NettyClient instance = null;
    /**
     * Monitor the reconnect thread waits on between attempts; notifyRestart wakes it early.
     */
    private static final Object RESTART_LOCK = new Object();

    /**
     * Static and not cleared anywhere in this class, so once release sets it, even a new instance
     * made after release sees it set.
     */
    public static final AtomicBoolean terminated = new AtomicBoolean(false);
    /**
     * Set just before the reconnect thread starts a connect thread and cleared when that connect
     * completes or fails, so the loop does not start a second one meanwhile.
     */
    public static final AtomicBoolean connecting = new AtomicBoolean(false);
    private Context mContext = null;

    /**
     * Written by the connect thread and read by callers on other threads; null whenever no
     * connection exists.
     */
    private volatile Channel mChannel = null;

    private Thread mReconnectThread = null;
    private Thread mNettyThread = null;
    /**
     * These times start at construction, so the first status check waits the full 55 seconds.
     */
    private volatile long mLastReconnectTime = System.currentTimeMillis();
    private volatile long mLastActiveTime = System.currentTimeMillis();
    private volatile long mLastCheckTime = System.currentTimeMillis();
    /**
     * True while a reconnect thread's loop runs; restartReconnect uses it to choose between waking
     * that thread and starting a new one.
     */
    private volatile boolean isRestarting = false;

    /**
     * True from just before the bootstrap is built until connectToServer returns.
     */
    private volatile boolean isRunning = false;

    private ServerInfo mServerInfo = null;
    /**
     * Replaced on each connection attempt; null until connectToServer has run once.
     */
    private ClientHandler mSession = null;

    private NettyClient(Context context) {
        // Holding the application context keeps the singleton from keeping an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * The context is only used on the first call; later calls return the existing client.
     */
    public static NettyClient getInstance(Context context) {
        if (null == instance) {
            synchronized (NettyClient.class) {
                if (null == instance) {
                    instance = new NettyClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads server info from preferences, not from mServerInfo; returns null when the preference
     * is missing or empty or parses to null.
     */
    protected String buildAuthContent() {
        String content = null;
        String str = PreferenceHelper.getString(mContext, "service_info_key");
        LogUtils.log(LOG_TAG, "buildAuthContent str empty : " + TextUtils.isEmpty(str));
        if (!TextUtils.isEmpty(str)) {
            ServerInfo serviceInfo = JSONObject.parseObject(str, ServerInfo.class);
            if (null != serviceInfo) {
                JSONObject obj = new JSONObject();
                obj.put("token", serviceInfo.getToken());
                obj.put("did", AndroidUtils.getAndroidId(mContext));
                obj.put("type", serviceInfo.getType());
                obj.put("storeId", serviceInfo.getStoreId());

                MessageTemplate messageTemplate = new MessageTemplate();
                messageTemplate.setContent(obj);
                messageTemplate.setType(MessageTypes.TYPE_AUTH);
                messageTemplate.setFromRole(serviceInfo.getFromRole());
                content = JSONObject.toJSONString(messageTemplate);
            }
        }
        return content;
    }

    /**
     * Goes through write, so the message is dropped without notice when not connected.
     */
    public synchronized void authenticate() {
        String content = buildAuthContent();
        if (!TextUtils.isEmpty(content)) {
            write(content);
        }
    }

    /**
     * Takes the channel explicitly, so it can authenticate on a channel that has not been stored
     * in mChannel.
     */
    public synchronized void authenticate(Channel channel) {
        String content = buildAuthContent();
        if (!TextUtils.isEmpty(content) && null != channel && channel.isActive() && channel.isWritable()) {
            channel.pipeline().writeAndFlush(content);
        }
    }

    /**
     * The heartbeat carries only its type; like authenticate, it is dropped if not connected.
     */
    public synchronized void sendHeartbeat() {
        MessageTemplate messageTemplate = new MessageTemplate();
        messageTemplate.setType(MessageTypes.TYPE_HEARTBEAT);
        String content = JSONObject.toJSONString(messageTemplate);
        write(content);
    }

    /**
     * Not synchronized; the field is volatile, so the handler thread's update is visible to
     * checkChannelStatus.
     */
    public void refreshActiveTime(long time) {
        LogUtils.log(LOG_TAG, "NettyClient->refreshActiveTime, time : " + time);
        mLastActiveTime = time;
    }

    public synchronized boolean isConnected() {
        return null != mChannel && mChannel.isActive();
    }

    public synchronized boolean isChannelValid() {
        return null != mChannel && mChannel.isOpen() && mChannel.isActive() && mChannel.isWritable();
    }

    /**
     * All three must be false, so an open but inactive channel counts neither as valid nor as
     * closed; initialize's last branch handles that case.
     */
    public synchronized boolean isChannelClosed() {
        return null != mChannel && !mChannel.isOpen() && !mChannel.isActive() && !mChannel.isWritable();
    }

    public synchronized void checkChannelStatus() {
        LogUtils.log(LOG_TAG, "NettyClient->checkChannelStatus.");
        long now = System.currentTimeMillis();
        // Example: last check at 0 s, a call at 40 s does nothing, a call at 60 s passes since
        // 60,000 ≥ 55,000 and becomes the new check time.
        if (0 != mLastCheckTime && now - mLastCheckTime >= NettyClient.ACTIVE_TIMEOUT - 35 * 1000 && !NettyClient.terminated.get()) {
            mLastCheckTime = now;
            if (isChannelValid()) {
                LogUtils.log(LOG_TAG, "NettyClient->checkChannelStatus, isValid : true, mLastActiveTime : " + mLastActiveTime
                        + ", now : " + now);
                // Resetting mLastActiveTime before reconnecting means another forced reconnect
                // needs a further 90 seconds of silence.
                if (0 != mLastActiveTime && now - mLastActiveTime > NettyClient.ACTIVE_TIMEOUT) {
                    mLastActiveTime = now;
                    reconnect(true);
                } else {
                    sendHeartbeat();
                }
            } else {
                LogUtils.log(LOG_TAG, "NettyClient->checkChannelStatus, isValid : false, mLastActiveTime : " + mLastActiveTime
                        + ", now : " + now);
                // With a dead channel the activity time is still reset, but reconnect only runs
                // when the network is up.
                if (0 != mLastActiveTime && now - mLastActiveTime > NettyClient.ACTIVE_TIMEOUT) {
                    mLastActiveTime = now;
                    if (NetworkUtils.isNetworkActive(mContext)) {
                        reconnect(true);
                    }
                }
            }
        }
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.mServerInfo = serverInfo;
    }

    /**
     * A valid channel is re-authenticated only if nothing arrived in the last 5 seconds; a fully
     * closed one is reconnected; otherwise a connect thread starts unless one is already running.
     */
    public synchronized void initialize(ServerInfo serverInfo) {
        LogUtils.log(LOG_TAG, "NettyClient->initialize.");

        this.mServerInfo = serverInfo;

        if (isChannelValid()) {
            long now = System.currentTimeMillis();
            if (0 == mLastActiveTime || now - mLastActiveTime >= 5000) {
                authenticate();
                login();
            }
        } else if (isChannelClosed()) {
            // reconnect sleeps one second while holding this object's monitor, blocking other
            // synchronized calls meanwhile.
            reconnect(true);
        } else if (null == mNettyThread || !mNettyThread.isAlive() || !isRunning) {
            mNettyThread = new Thread(mConnectTask);
            mNettyThread.setName("netty client thread");
            mNettyThread.setDaemon(true);
            mNettyThread.start();
        }
    }

    /**
     * Relies on mSession set by connectToServer; it is only called when a valid channel exists,
     * which a past connect implies.
     */
    private void login() {
        mSession.setToken(mServerInfo.getToken());
    }

    /**
     * Shared by every connect thread that initialize or the reconnect thread starts.
     */
    private Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            connectToServer();
        }
    };

    /**
     * Runs on the connect thread and blocks for the whole life of one connection.
     */
    private void connectToServer() {
        boolean isUserTerminated = PreferenceHelper.getBoolean(mContext, "is_user_terminated", false);
        LogUtils.log(LOG_TAG, "NettyClient->portal");
        // release stores this preference, so after it no connect attempt gets past here.
        if (isUserTerminated) {
            return;
        }

        // Without server info in memory the stored JSON is used; if that is absent too, an
        // unauthorized status message is broadcast locally and no connection is tried.
        if (null == mServerInfo || TextUtils.isEmpty(mServerInfo.getHost())) {
            String str = PreferenceHelper.getString(mContext, "service_info_key");
            if (TextUtils.isEmpty(str)) {
                JSONObject obj = new JSONObject();
                obj.put("status", AppConstants.ErrorCode.UNAUTHORIZED);
                MessageTemplate messageTemplate = new MessageTemplate();
                messageTemplate.setType((short) 2);
                messageTemplate.setContent(obj);
                Intent localIntent = new Intent("com.fennonix.lib.action.IM_NEW_MESSAGE");
                localIntent.putExtra("data", JSONObject.toJSONString(new TcpResponseData(0, 2,
                        JSONObject.toJSONString(messageTemplate))));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
                return;
            } else {
                mServerInfo = JSONObject.parseObject(str, ServerInfo.class);
                if (null == mServerInfo) {
                    return;
                }
            }
        }
        // Each attempt gets a fresh handler carrying the current token.
        mSession = new ClientHandler(mContext, mServerInfo.getToken());

        isRunning = true;

        EventLoopGroup group = null;
        try {
            group = new NioEventLoopGroup();
            Bootstrap b = new Bootstrap();
            // Socket buffers of 32 KiB each, keep-alive on, and the 10-second connect timeout.
            b.group(group).channel(NioSocketChannel.class).handler(new PipelineInitializer(mSession))
                    .option(ChannelOption.SO_RCVBUF, 32 * 1024)
                    .option(ChannelOption.SO_SNDBUF, 32 * 1024)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT);

            // HttpConfig may point the IM address of the login answer at another machine.
            ChannelFuture future = b.connect(HttpConfig.resolveImHost(mServerInfo.getHost()),
                    HttpConfig.resolveImPort(mServerInfo.getPort()));
            // sync throws if the connect fails, jumping to the catch that clears connecting; the
            // listener is added to an already completed future, so Netty runs it at once.
            future = future.sync().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    NettyClient.connecting.set(false);
                }
            });

            mChannel = future.channel();

            // blocks until the channel is closed
            mChannel.closeFuture().sync();
        } catch (Exception e) {
            // Connect failures and interrupts both end up here; the finally block still resets
            // state.
            e.printStackTrace();
            connecting.set(false);
        } finally {
            try {
                if (null != group && !group.isShutdown()) {
                    // Each attempt has its own event loop group, so it must be shut down here or
                    // its threads stay alive.
                    group.shutdownGracefully();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing these lets initialize and the reconnect thread see that a new connect
            // thread may be started; nothing here starts one itself.
            mChannel = null;
            isRunning = false;
        }
    }

    /**
     * True only means the string was handed to the pipeline; writeAndFlush completes
     * asynchronously.
     */
    public synchronized boolean write(String content) {
        LogUtils.log(LOG_TAG, "NettyClient->write, message length: " + (null == content ? 0 : content.length()));
        boolean ok = false;
        if (isConnected()) {
            mChannel.pipeline().writeAndFlush(content);
            ok = true;
        }
        return ok;
    }

    public synchronized void reconnect(boolean ignoreInterval) {
        LogUtils.log(LOG_TAG, "NettyClient->reconnect, sIsTerminated : " + terminated.get() + ", mLastReconnectTime : " + mLastActiveTime);
        if (!terminated.get()) {
            long now = System.currentTimeMillis();
            // Example: last reconnect at 0 s, a call at 4 s without ignoreInterval is skipped, one
            // at 12 s proceeds.
            if (now - mLastReconnectTime >= RECONNECT_INTERVAL || ignoreInterval) {
                mLastReconnectTime = now;
                // Closing the channel completes its close future, so the old connect thread
                // unblocks and clears its state before a new one is started.
                close();
                try {
                    Thread.sleep(1000);
                    restartReconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Network state is checked twice, once inside canReconnect.
     */
    private boolean isConnectionAllowed() {
        boolean isWorking = canReconnect();
        boolean isNetworkActive = NetworkUtils.isNetworkActive(mContext);
        LogUtils.log(LOG_TAG, "NettyClient->isConnectionAllow, isWorking : "
                + isWorking + ", isNetworkActive :" + isNetworkActive);
        return isWorking && isNetworkActive;
    }

    private boolean canReconnect() {
        boolean isNetworkActive = NetworkUtils.isNetworkActive(mContext);
        return !isConnected() && !terminated.get() && isNetworkActive;
    }

    /**
     * The backoff counter lives in each thread, so starting a new thread restarts the delays from
     * one second.
     */
    private synchronized void restartReconnect() {
        LogUtils.log(LOG_TAG, "NettyClient->restart, mReconnectThread : " + (null == mReconnectThread ? false : mReconnectThread.isAlive()));
        if (null != mReconnectThread && mReconnectThread.isAlive() && isRestarting) {
            notifyRestart();
        } else {
            mReconnectThread = new Thread() {
                private int attempts = 0;

                // Attempts 1 to 3 give 1 s, 4 and 5 give 3 s, 6 and 7 give 9 s, 8 to 13 give 45 s,
                // and from 14 on 104 s.
                private int nextSleepTime() {
                    //[1, 3, 9, 45, 104]
                    attempts++;
                    int time = 1;
                    if (attempts > 13) {
                        time = 104;
                    } else if (attempts > 7) {
                        time = 45;
                    } else if (attempts > 5) {
                        time = 9;
                    } else if (attempts > 3) {
                        time = 3;
                    }
                    return time;
                }

                @Override
                public void run() {
                    try {
                        // Cleared at start so a flag left by an earlier thread cannot block this
                        // loop's first attempt.
                        connecting.set(false);
                        isRestarting = true;
                        // The loop ends once a connection is active, the client is terminated or
                        // the network is down.
                        while (canReconnect()) {
                            try {
                                int sleepTime = nextSleepTime();
                                LogUtils.log(LOG_TAG, "NettyClient->restart, sleepTime : " + sleepTime);
                                synchronized (RESTART_LOCK) {
                                    // Timed wait in milliseconds; notifyRestart or an early wakeup
                                    // only makes the next check come sooner.
                                    RESTART_LOCK.wait(sleepTime * 1000);
                                }
                                LogUtils.log(LOG_TAG, "NettyClient->restart, continue.");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            try {
                                // A connect still in progress makes this pass do nothing; the loop
                                // just waits again.
                                if (isConnectionAllowed() && !connecting.get()) {
                                    // If a connect thread is still running the reconnect thread
                                    // exits through the break rather than starting another.
                                    if (null == mNettyThread || !mNettyThread.isAlive() || !isRunning) {
                                        connecting.set(true);
                                        mNettyThread = new Thread(mConnectTask);
                                        mNettyThread.setName("netty client thread");
                                        mNettyThread.setDaemon(true);
                                        mNettyThread.start();
                                    } else {
                                        // the connection thread is already running
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Lets the next restartReconnect call start a new thread instead of
                        // notifying a finished one.
                        isRestarting = false;
                    }
                }
            };
            mReconnectThread.setName("reconnect_thread");
            mReconnectThread.setDaemon(true);
            mReconnectThread.start();
        }
    }

    /**
     * Only wakes waiters; the reconnect thread then re-evaluates canReconnect.
     */
    public void notifyRestart() {
        try {
            LogUtils.log(LOG_TAG, "NettyClient->notifyRestart.");
            synchronized (RESTART_LOCK) {
                RESTART_LOCK.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing ends the connect thread's wait on the close future; mChannel is cleared here at once
     * rather than waiting for that thread's finally.
     */
    public synchronized void close() {
        LogUtils.log(LOG_TAG, "NettyClient->close.");
        if (null != mChannel) {
            mChannel.close();
            mChannel = null;
        }
    }

    public synchronized void release() {
        LogUtils.log(LOG_TAG, "NettyClient->release.");
        // Set before notifyRestart so a woken reconnect thread finds terminated and leaves its
        // loop.
        terminated.set(true);
        PreferenceHelper.putBoolean(mContext, "is_user_terminated", true);

        close();
        notifyRestart();

        // The threads are only dereferenced, not stopped; the connect thread ends once its channel
        // is closed.
        mReconnectThread = null;
        mNettyThread = null;

        instance = null;
    }
}
