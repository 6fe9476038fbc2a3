/*
 * Holds one process-wide Volley request queue, backed by a disk cache and an HTTP stack whose URLs
 * pass through HttpConfig's rewriter. getInstance builds the single instance lazily with
 * double-checked locking, and addToRequestQueue hands requests to the already started queue.
 */
package com.fennonix.lib.manager.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.fennonix.lib.manager.HttpConfig;

import java.io.File;

/**
 * http request manager
 */
public class RequestManager {

    /**
     * volatile makes the fully built instance visible to other threads during the double check.
     */
    private volatile static RequestManager instance = null;  //静态可见变量,多线程间共享
    private RequestQueue requestQueue = null;
    private Context context = null;

    private RequestManager(Context context) {
        // Only the application context is kept, so holding the singleton does not keep an activity
        // alive; the context from the first getInstance call is used, and later ones are ignored.
        this.context = context.getApplicationContext();
        requestQueue = createRequestQueue(this.context);
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {//同步块
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    public <T> Request<T> addToRequestQueue(Request<T> req) {
        //request加入queue
        return requestQueue.add(req);
    }


    //parameters : context就是applicatoncontext,在外部定义好了
    private RequestQueue createRequestQueue(Context context) {

        // The external cache is preferred; when it is unavailable and null comes back, the
        // internal cache is used instead.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = context.getCacheDir();

        File file = new File(cacheDir, "/http_cache");
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        // Request URLs go through HttpConfig, which can point the server addresses at another machine.
        HurlStack stack = new HurlStack(HttpConfig.URL_REWRITER);
        BasicNetwork basicNetwork = new BasicNetwork(stack);
        //缓存 通过硬盘缓存，上面创建了一个File对象，这个File对象是我们创建的目的是为了指定硬盘缓存的位置，接着一个DiskBasedCache，在范围中创建一个RequestQueue，并且start开启它的线程
        DiskBasedCache diskBasedCache = new DiskBasedCache(file, 25 * 1024 * 1024);
        RequestQueue queue = new RequestQueue(diskBasedCache, basicNetwork);
        // start launches the queue's dispatcher threads; without it, added requests would never
        // run.
        queue.start();
        return queue;
    }


}
