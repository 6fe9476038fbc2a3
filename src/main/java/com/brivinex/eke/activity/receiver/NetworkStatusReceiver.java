/*
 * Listens for connectivity broadcasts and re-sends each one inside the app as a local broadcast
 * with the same action. It then acts on the current network state. When a network is available, it
 * starts RemoteServerService, sends TCP requests 5 then 4, and posts notify code 0. Otherwise it
 * sends request 7 and posts code 1.
 */
package com.brivinex.eke.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.NetworkUtils;
import com.fennonix.lib.manager.service.RemoteServerService;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Created lazily on the first onReceive and reused by this receiver instance afterwards.
     */
    private LocalBroadcastManager localBroadcastManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("storeapp-im", "NetworkStatusReceiver->onReceive.");
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // Any other action is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 将网络变化转发为应用内的本地广播
            Intent intentLocal = new Intent();
            // The local intent carries only the action, not the extras of the system broadcast.
            intentLocal.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
            localBroadcastManager.sendBroadcast(intentLocal);

            // The state is queried at receipt time rather than read from the broadcast's extras.
            boolean isConnected = NetworkUtils.isNetworkAvailable(context);
            if (isConnected) {
                //开启连接
                Intent startIntent = new Intent(context, RemoteServerService.class);
                context.startService(startIntent);
                CommonUtils.sendTcpRequest(5, null);
                CommonUtils.sendTcpRequest(4, null);
                CommonUtils.postInterNotify(0);
            } else {
                CommonUtils.sendTcpRequest(7, null);
                CommonUtils.postInterNotify(1);
            }
        }
    }
}
