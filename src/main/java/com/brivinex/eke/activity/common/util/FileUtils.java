/*
 * File helpers for reading text assets as UTF-8, deleting or sizing files and folders recursively,
 * and checking whether external storage is mounted. Both asset readers open the asset through
 * openAsset and always close it through close in a finally block. They differ in what they return
 * on failure: readAssetLines returns null, while readFile returns whatever was read before the
 * error (possibly nothing).
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具类：assets 文本读取、文件/目录大小、SD 卡状态
 */
public class FileUtils {

    /**
     * The charset used to decode every asset read by this class.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * 递归删除目录（或文件）
     */
    public static boolean deleteDir(File dir) {
        // A null or missing path counts as already deleted and returns true.
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The results for the children are ignored. If any child survives, the
                    // directory is not empty, the final delete fails and false is returned.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String dirPath) {
        // An empty path returns false, unlike deleteDir(File), which returns true for null.
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        return deleteDir(new File(dirPath));
    }

    /**
     * 路径非空且文件存在
     */
    public static boolean exists(String path) {
        // True for directories as well as files; fileExists below accepts only regular files.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 路径非空且指向已存在的文件
     */
    public static boolean isValidPath(String path) {
        return fileExists(path);
    }

    /**
     * 文件大小（字节），不存在返回 0
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // A missing file gives 0, the same as an empty file.
        return file.exists() ? file.length() : 0;
    }

    /**
     * 目录总大小（字节，递归）
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // A null or missing file gives 0; a plain file gives its own length.
        if (file == null || !file.exists()) {
            return size;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Adds file lengths and recurses into subfolders. Example: a folder holding a
                // 10-byte file and a subfolder with a 5-byte file totals 15.
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * 是否有可读写的 SD 卡
     */
    public static boolean hasSdCard() {
        // Only the MOUNTED state counts; read-only mounted storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardMounted() {
        return hasSdCard();
    }

    /**
     * 按行读取 assets 文件，读取失败返回 null
     */
    public static List<String> readAssetLines(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            // If the open fails, reader stays null, the catch returns null, and close skips the
            // null reader.
            reader = openAsset(context, fileName);
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            // A readable but empty asset returns an empty list, not null, so null means only that
            // reading failed.
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 读取 assets 文件全部内容（不保留换行），读取失败返回空内容
     */
    public static StringBuilder readFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = openAsset(context, fileName);
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped: lines "a" and "b" become "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        // On an IOException the builder keeps the lines appended before the error, possibly none.
        return sb;
    }

    public static StringBuffer readFileToBuffer(Context context, String fileName) {
        // Copies the builder's text into a new StringBuffer, with the same failure behaviour as
        // readFile.
        return new StringBuffer(readFile(context, fileName));
    }

    private static BufferedReader openAsset(Context context, String fileName) throws IOException {
        InputStream is = context.getResources().getAssets().open(fileName);
        // The reader decodes the asset as UTF-8 whatever the platform default charset is.
        return new BufferedReader(new InputStreamReader(is, ENCODING));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are ignored, since the content has already been read or the read
                // has already failed.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
