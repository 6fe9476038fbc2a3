package com.fennonix.lib.manager.common.utils.download;

import android.content.Context;

import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.common.utils.AndroidUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载缓存目录工具：下载目录、远程文件大小、清理缓存
 */
public class CacheCleaner {

    /**
     * 下载文件存放目录
     */
    public static final String DOWNLOAD_DIR = AppConstants.CACHE_ROOT_DIR + "download/";

    /**
     * The directory is created on every call so callers can write straight into the returned path.
     */
    public static String getDownloadDir() {
        ensureDir(new File(DOWNLOAD_DIR));
        return DOWNLOAD_DIR;
    }

    /**
     * 清空下载目录
     */
    public static void clean() {
        clearDirectory(new File(DOWNLOAD_DIR));
    }

    /**
     * 删除目录下的所有内容（保留目录本身）
     */
    public static void clearDirectory(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Contents are emptied first because File.delete removes only empty directories.
                // Delete results are ignored, so leftovers stay silently.
                clearDirectory(file);
            }
            file.delete();
        }
    }

    public static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 远程文件长度（字节），取不到返回 -1
     */
    public static long getContentLength(String url) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(HttpConfig.resolveUrl(url)).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            // A full GET is sent only to read the headers. The body is never read before
            // disconnect.
            conn.setRequestMethod("GET");
            // Asks for identity encoding so that Content-Length is the raw file size and not a
            // compressed transfer length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            // Any status outside 200–299 yields -1.
            if (conn.getResponseCode() / 100 != 2) {
                return -1;
            }
            String length = conn.getHeaderField("Content-Length");
            // A missing or malformed header gives -1. Connection failures propagate as
            // IOException.
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Alias of getContentLength with the same -1 and exception rules.
     */
    public static long getRemoteFileSize(String url) throws IOException {
        return getContentLength(url);
    }

    public static String getVersionName(Context context) {
        return AndroidUtils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return AndroidUtils.getVersionCode(context);
    }
}
