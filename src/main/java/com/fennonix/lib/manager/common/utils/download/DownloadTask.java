/*
 * Downloads an APK from a URL on a background thread and reports progress, completion and failure
 * through one system notification. doInBackground hands off to downloadApk, which names the file
 * by an MD5 of the URL plus the app's version name and code, then either appends to a partial file
 * with a Range request or clears the download directory and writes from the start. Each rise in
 * the integer percentage is published to updateProgress, which refreshes the notification. A
 * returned path reaches installApk, which builds an install intent, posts message 10 to the
 * caller's handler and starts the installer, while cancellation, including after an I/O error,
 * ends in showDownloadFailed. The static isDownloading flag is shared by every instance.
 */
package com.fennonix.lib.manager.common.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    /**
     * Static, so one value covers all instances: set true when downloadApk starts, and false in
     * the constructor, after the installer is launched, and on failure.
     */
    public static boolean isDownloading = false;

    private String url;
    /**
     * 保存的apk 地址
     */
    private String saveDir;
    /**
     * 记录点
     */
    private boolean resume = false;

    private NotificationManager notificationManager;
    private Handler handler;
    /**
     * Computed once per class load, so every instance and every update in this process targets the
     * same notification, and each new build replaces the previous one.
     */
    private static final int NOTIFICATION_ID = (int)System.currentTimeMillis();
    private NotificationCompat.Builder builder;
    private Notification notification;

    @Override
    protected String doInBackground(Void... params) {
        return downloadApk(params);
    }

    @Override
    protected void onCancelled(String filePath) {
        showDownloadFailed(filePath);
    }

    @Override
    protected void onPostExecute(String filePath) {
        installApk(filePath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public DownloadTask(Context context, String url, Handler handler) {
        this.url = url;
        this.context = context.getApplicationContext();
        this.saveDir = CacheCleaner.getDownloadDir();
        // Must follow the context assignment, because initNotification creates the builder and
        // reads strings through this.context.
        initNotification(context);
        isDownloading = false;
        this.handler = handler;
    }

    private void initNotification(Context context) {
        //获取系统的NotificationManager服务
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context);
        builder.setAutoCancel(false);
        builder.setContentTitle(this.context.getString(R.string.upgrade_is_loading));//设置通知的标题
        builder.setSmallIcon(R.drawable.ic_notification);//设置通知的图标
        builder.setProgress(100, 0, false);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(this.context.getString(R.string.upgrade_is_loading));
        builder.setContentIntent(PendingIntent.getBroadcast(this.context, 1, new Intent(), 0));
        notification = builder.build();
        notification.flags= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
    }

    @Override
    protected void onPreExecute() {
        // 开启进度条等待
        notification = builder.build();
        // Flags, sound and LED values are set on the built Notification, not on the builder, so
        // each build needs them set again; the rebuilds in updateProgress do not set them.
        notification.flags= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;//设置提示音
        notification.ledARGB = 0xff00ffff;//设置指示灯颜色
        notification.ledOffMS = 2000;//设置指示灯灭的时间
        notification.ledOnMS = 2000;//设置指示灯亮的时间
        // Shows the notification at 0% before the background work starts.
        notificationManager.notify(NOTIFICATION_ID, notification);
        super.onPreExecute();
    }

    protected String downloadApk(Void... params) {
        isDownloading = true;
        InputStream is = null;
        OutputStream os = null;
        RandomAccessFile raf = null;

        // The size comes from CacheCleaner.getContentLength before this connection is opened, and
        // it is the divisor for every percentage below.
        try {
            // 获得文件的大小
            long fileSize = CacheCleaner.getContentLength(url);
            // URL地址
            URL myUrl = new URL(HttpConfig.resolveUrl(url));
            HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
            // Connect timeout is 5 s and read timeout is 10 s; a timeout surfaces as an
            // IOException and cancels the task.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");

            // 根据url md5
            String urlMd5 = Md5Utils.md5(url + CacheCleaner.getVersionName(context) + CacheCleaner.getVersionCode(context));
            // The name changes whenever the URL, version name or version code changes, so a file
            // from another request or app version is never picked up for resuming.
            String fileName = urlMd5 + ".apk";
            // tmpFile表示要下载的文件
            File dir = new File(saveDir);
            File tmpFile = new File(dir, fileName);


			// Resuming needs the partial file to be no longer than the reported size; a longer
			// file falls to the else branch and is written again.
			if (resume && tmpFile.exists()
                    && tmpFile.length() <= fileSize) {

                // 当前已经下载的长度
                long downLoadedSize = tmpFile.length();
                // 如果当前已经下载完毕，则什么操作都不需要
                if (downLoadedSize == fileSize) {
                    // A complete file is returned before connect() is called, so nothing is read
                    // from the network.
                    return tmpFile.getAbsolutePath();
                }

                // 表示开始下载的位置
                conn.setRequestProperty("RANGE", "bytes=" + downLoadedSize
                        + "-");
                conn.connect();
                is = conn.getInputStream();

                // 表示续传下载
                raf = new RandomAccessFile(tmpFile, "rws");
                byte[] buffer = new byte[60 * 1024];
                int currentPercent = 0;
                int preCurrentPercent = 0;

                int len;
                long total = downLoadedSize;
                // Writing starts right after the existing bytes, matching the Range start, so the
                // file grows without gaps.
                raf.seek(total);
                while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                    if (isCancelled())
                        return null;
                    raf.write(buffer, 0, len);
                    total += len;

                    // Bytes already on disk count toward the percentage: 51200 existing plus 20480
                    // read, out of 102400, gives 71680 * 100 / 102400 = 70.
                    currentPercent = (int) (total * 100 / fileSize);

                    // 防止更新太过于频繁
                    if ((currentPercent - preCurrentPercent) > 0) {
                        // Publishes only when the integer percentage rises, at most once per
                        // percent step rather than once per 60 KB buffer.
                        preCurrentPercent = currentPercent;
                        publishProgress(preCurrentPercent);
                    }
                }
                raf.close();

                return tmpFile.getAbsolutePath();
            } else {
                conn.connect();
                is = conn.getInputStream();
                // Runs only after getInputStream succeeds, so a connection failure goes to the
                // catch before the directory is touched.
                CacheCleaner.clearDirectory(dir);
                os = new FileOutputStream(tmpFile);

                byte[] tmps = new byte[60 * 1024];
                int len;
                long total = 0;
                int currentPercent = 0;
                int preCurrentPercent = 0;
                while ((len = is.read(tmps, 0, tmps.length)) > 0) {
                    // Returning null here leaves the partly written file; because the task is
                    // cancelled, AsyncTask calls onCancelled, not onPostExecute.
                    if (isCancelled())
                        return null;
                    os.write(tmps, 0, len);
                    total += len;

                    currentPercent = (int) (total * 100 / fileSize);
                    if ((currentPercent - preCurrentPercent) > 0) {
                        preCurrentPercent = currentPercent;
                        publishProgress(preCurrentPercent);
                    }
                }
                // Only flushed here; the stream is closed in finally on every exit path.
                os.flush();
                return tmpFile.getAbsolutePath();
            }
        } catch (MalformedURLException e) {
            // Cancelling instead of rethrowing sends the failure to onCancelled, which shows the
            // failure notification.
            cancel(true);
        } catch (IOException e) {
            cancel(true);
        } finally {
            CacheCleaner.closeQuietly(is);
            CacheCleaner.closeQuietly(os);
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // 100% is not drawn here; installApk shows the completed state with its own title and
        // install intent.
        if (values[0] < 100) {
            builder.setContentText(context.getString(R.string.has_downed) + " " + values[0] + "%");
            notification = builder.setProgress(100, values[0], false).build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    protected void installApk(String filePath) {
        // A null or empty path leaves the progress notification and isDownloading unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            super.onPostExecute(filePath);
            isDownloading = false;

            Intent install = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            builder.setTicker(context.getString(R.string.downed_complete));
            builder.setContentTitle(context.getString(R.string.downed_complete));
            // Tapping the completed notification opens the same installer intent that is started
            // below.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentText(context.getString(R.string.has_downed) + " 100%");
            builder.setDefaults(Notification.DEFAULT_SOUND);
            notification = builder.setProgress(100, 100, false).build();
            notification.flags= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;//设置提示音
            notification.ledARGB = 0xff00ffff;//设置指示灯颜色
            notification.ledOffMS = 2000;//设置指示灯灭的时间
            notification.ledOnMS = 2000;//设置指示灯亮的时间
            notificationManager.notify(NOTIFICATION_ID, notification);

            //通过handler 发送消息
            Message msg = handler.obtainMessage(10);
            // Sent before the installer starts; the meaning of 10 rests with the handler's owner.
            msg.sendToTarget();

            context.startActivity(install);
        }
    }

    protected void showDownloadFailed(String filePath) {
        isDownloading = false;
        builder.setTicker(context.getString(R.string.download_fail));
        builder.setContentTitle(context.getString(R.string.download_fail));
        builder.setContentText(context.getString(R.string.please_try_later));
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists,
        // and then no content intent is set.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_NO_CREATE));
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // Unlike the progress state, the failure notice goes away when tapped.
        builder.setAutoCancel(true);
        notification = builder.build();
        notification.flags= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;//设置提示音
        notification.ledARGB = 0xff00ffff;//设置指示灯颜色
        notification.ledOffMS = 2000;//设置指示灯灭的时间
        notification.ledOnMS = 2000;//设置指示灯亮的时间
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification(){
        if(notificationManager!=null){
            // Removes whichever state is showing, since progress, completion and failure all use
            // NOTIFICATION_ID.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
