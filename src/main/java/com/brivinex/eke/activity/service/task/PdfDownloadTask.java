/*
 * Downloads a remote PDF into the download cache directory off the main thread, resuming a partial
 * file with an HTTP range request when one exists. Progress goes to the handler as what 9 with
 * each new whole percent, what 10 with the saved path on success, and what 11 on cancellation. The
 * file name is the MD5 of the url plus .pdf, so one url always maps to one file, and a complete
 * copy is returned without being downloaded again.
 */
package com.brivinex.eke.activity.service.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.common.utils.download.CacheCleaner;
import com.fennonix.lib.manager.common.utils.download.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfDownloadTask extends AsyncTask<Void, Integer, String> {

    /**
     * Static and public, so it reflects the most recently started download across every instance,
     * and each constructor call resets it to false.
     */
    public static boolean downloading = false;

    private String url;

    private String directory;

    private boolean resumable = true;

    private Context appContext;

    private Handler handler;

    public PdfDownloadTask(Context context, String url, Handler handler) {
        super();
        this.url = url;
        this.appContext = context.getApplicationContext();
        this.directory = CacheCleaner.getDownloadDir();
        downloading = false;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        RandomAccessFile accessFile = null;
        FileOutputStream outputStream = null;
        InputStream is = null;
        downloading = true;
        String result = null;
        String fileName;
        try {
            // The remote size is fetched before the download connection opens. It decides between
            // skipping, resuming and downloading from scratch, and it is the denominator for every
            // percentage.
            long total = CacheCleaner.getRemoteFileSize(url);
            URL downloadUrl = new URL(HttpConfig.resolveUrl(url));
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            fileName = Md5Utils.md5(url) + ".pdf";
            int count = 0;
            File f = new File(directory);
            File saveFile = new File(f, fileName);
            // Resume only when the existing file is no larger than the remote size; a larger
            // leftover falls through to the fresh branch and is overwritten.
            if (resumable && saveFile.exists() && saveFile.length() <= total) {
                long progress = saveFile.length();//已经下载的长度
                if (progress == total) {//第一步：已经下载过，直接跳过
                    result = saveFile.getAbsolutePath();
                    return result;
                }
                //第二步：之前下载过部分继续下载
                conn.setRequestProperty("RANGE", "bytes=" + progress + "-");//设置请求数据的范围
                conn.connect();
                is = conn.getInputStream();
                int length = 0;
                byte[] buffer = new byte[1024 * 60];
                accessFile = new RandomAccessFile(saveFile, "rws");
                // A server that ignores the range replies with the full body instead of 206
                // Partial Content. In that case the file is truncated and writing restarts at 0,
                // so a 300 KB partial file met by a 200 reply is discarded.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    progress = 0;
                    accessFile.setLength(0);
                }
                accessFile.seek(progress);// 跳到指定位置开始写数据
                while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                    if (isCancelled()) {//取消时返回空
                        result = null;
                        return result;
                    }
                    accessFile.write(buffer, 0, length);
                    progress += length;
                    // The percentage counts bytes already on disk, so resuming at 50 of 200 bytes
                    // reports from at least 25. A value is published only when the whole percent
                    // rises.
                    int percent = (int) ((progress * 100) / total);
                    if (percent - count > 0) {
                        count = percent;
                        //后台更新进度
                        publishProgress(percent);
                    }
                }
                accessFile.close();
                result = saveFile.getAbsolutePath();
            } else {
                //第三步：从未下载过重新下载
                long progress = saveFile.length();//初始进度
                // This branch is reached when no file exists or a leftover is larger than the
                // remote size; the size-equality shortcut only matters when resumable is false.
                if (saveFile.exists() && progress == total) {
                    result = saveFile.getAbsolutePath();
                    return result;
                }
                conn.connect();
                is = conn.getInputStream();
                CacheCleaner.ensureDir(f);
                long readSize = 0;
                int per = 0;
                int length = 0;
                outputStream = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024 * 60];
                while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                    if (isCancelled()) {//取消时返回空
                        result = null;
                        return result;
                    }
                    outputStream.write(buffer, 0, length);
                    readSize += length;
                    int percent = (int) ((readSize * 100) / total);
                    if (percent - per > 0) {
                        per = percent;
                        //后台更新进度
                        publishProgress(percent);
                    }
                }
                outputStream.flush();
                result = saveFile.getAbsolutePath();
            }
        } catch (MalformedURLException e) {
            // Network and file errors both become a cancellation, so the caller receives what 11
            // instead of a path.
            cancel(true);
        } catch (IOException e) {
            cancel(true);
        } finally {
            CacheCleaner.closeQuietly(is);
            CacheCleaner.closeQuietly(outputStream);
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException ignored) {
                    //已经关闭ingored
                }
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // A value of 100 is never forwarded; completion is signalled only by the what 10 message.
        if (values[0] < 100) {
            handler.obtainMessage(9, values[0]).sendToTarget();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // A null or empty path sends nothing and leaves the downloading flag as it was.
        if (!TextUtils.isEmpty(s)) {
            super.onPostExecute(s);
            downloading = false;
            handler.obtainMessage(10, s).sendToTarget();
        }
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        downloading = false;
        handler.obtainMessage(11, s).sendToTarget();
    }
}
