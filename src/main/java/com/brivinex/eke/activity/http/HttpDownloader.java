/*
 * Downloads a URL to a file on a pool of two background threads shared by all instances. download
 * checks its arguments and queues downloadSync. downloadSync streams the HTTP GET body into
 * savePath plus ".tmp" and renames that over the target only after the whole body is written, so
 * an interrupted transfer leaves no partial file at savePath. The callback runs on the pool
 * thread, receiving the absolute saved path on success or the original url on failure.
 */
package com.brivinex.eke.activity.http;

import android.content.Context;
import android.text.TextUtils;

import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：在后台线程把 url 下载到指定路径（先写临时文件，完成后改名），
 * 回调在下载线程上执行
 */
public class HttpDownloader {

    private static final String TAG = "HttpDownloader";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Static, so every HttpDownloader shares these two threads: at most two downloads run at once
     * and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Context context;

    public HttpDownloader(Context context) {
        // Keeps the application context instead of the one passed in, so an Activity handed to the
        // constructor is not retained by this object.
        this.context = context.getApplicationContext();
    }

    /**
     * 下载文件，不关心结果
     */
    public void downloadFile(String url, String savePath) {
        download(url, savePath, null);
    }

    public void downloadFileWithCallback(String url, String savePath, FileDownloadCallback callback) {
        download(url, savePath, callback);
    }

    /**
     * 下载成功回调 onDownloaded(保存路径)，失败回调 onDownloadFailed(url)
     */
    public void download(final String url, final String savePath, final FileDownloadCallback callback) {
        // An empty url or path fails at once on the caller's own thread, so in this case the
        // callback runs synchronously, before download returns.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            if (callback != null) {
                callback.onDownloadFailed(url);
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = downloadSync(url, savePath);
                if (callback != null) {
                    if (ok) {
                        callback.onDownloaded(new File(savePath).getAbsolutePath());
                    } else {
                        callback.onDownloadFailed(url);
                    }
                }
            }
        });
    }

    private boolean downloadSync(String url, String savePath) {
        File target = new File(savePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates missing parent folders; if that does not work, opening the temp file throws
            // and the download is reported as failed.
            parent.mkdirs();
        }
        File temp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The address actually requested is whatever HttpConfig.resolveUrl returns for url;
            // the unresolved url is what gets logged and passed to onDownloadFailed.
            conn = (HttpURLConnection) new URL(HttpConfig.resolveUrl(url)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 404 or 500, counts as failure and nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.d(TAG, "download failed, code : " + conn.getResponseCode() + ", url : " + url);
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            // Setting out to null stops the finally block from closing the same stream a second
            // time.
            out = null;
            // Deleted first because File.renameTo can fail when the destination already exists,
            // depending on the platform.
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp file is gone, so this only removes a partial or
            // unrenamed download left by a failure.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * 下载结果回调
     */
    public interface FileDownloadCallback {

        /**
         * Runs on a download thread with the absolute path; UI updates from here have to be posted
         * to the main thread.
         */
        void onDownloaded(String filePath);

        void onDownloadFailed(String url);
    }
}
