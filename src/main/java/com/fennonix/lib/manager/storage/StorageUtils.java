/*
 * Reports sizes of file systems and memory as byte counts. The size methods pick StatFs's long
 * getters on API 18 and later, and older int getters otherwise. The external and data helpers call
 * the path-based ones below API 18. Total memory comes from parsing /proc/meminfo, available
 * memory from ActivityManager.
 */
package com.fennonix.lib.manager.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Utilities for querying memory and file storage sizes.
 */
public class StorageUtils {

    /**
     * Returns 0 for a null or empty path; otherwise multiplies the block count by the block size.
     */
    public static long getTotalBytesAt(String patternPath) {
        if (TextUtils.isEmpty(patternPath)) {
            return  0;
        }
        StatFs statFs = new StatFs(patternPath);
        long blocks;
        long blockSize;
        // Below API 18 the int getters are widened into long variables, so the product is computed
        // in long. For example, 1,000,000 blocks × 4096 = 4,096,000,000, which would overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blocks = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            blocks = statFs.getBlockCount();
        }
        return blocks * blockSize;
    }

    /**
     * Get the available size of the file system at a path.
     *
     * @param patternPath the path of directory
     * @return the number of bytes
     */
    public static long getAvailableBytesAt(String patternPath) {
        // Uses available blocks, the free space usable by the app, where getTotalBytesAt uses the
        // total block count.
        if (TextUtils.isEmpty(patternPath)) {
            return 0;
        }
        StatFs statFs = new StatFs(patternPath);
        long blocks;
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            blocks = statFs.getAvailableBlocks();
        }
        return blocks * blockSize;
    }

    /**
     * Get the total storage size.
     * @return the number of bytes
     */
    public static long getExternalTotalBytes() {
        File dir = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(dir.getPath());
        // On API 18 and later the byte total is read directly; older versions fall back to
        // multiplying blocks by block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        }
        return getTotalBytesAt(dir.getPath());
    }

    /**
     * Get the available storage size.
     * @return the number of bytes
     */
    public static long getExternalAvailableBytes() {
        File dir = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(dir.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        return getAvailableBytesAt(dir.getPath());
    }

    /**
     * Check whether external storage is mounted and its total size is above the given bytes.
     */
    public static boolean isExternalAbove(long bytes) {
        // Strictly greater than: a size equal to bytes returns false, as does unmounted storage.
        return isExternalStorageMounted() && (bytes < getExternalTotalBytes());
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state passes; a read-only mount reports a different state string
        // and returns false.
        return state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    public static long getDataTotalBytes() {
        // Measures the internal data partition rather than external storage.
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        }
        return getTotalBytesAt(path.getPath());
    }

    public static long getDataAvailableBytes() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        return getAvailableBytesAt(path.getPath());
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        // Reports the system's available memory as seen by ActivityManager, in bytes.
        return memInfo.availMem;
    }

    // reads the first line of /proc/meminfo (total memory in kB) and returns it in bytes
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String line;
        String[] parts;
        // Stays 0 if the file cannot be read or parsed, so 0 means unknown.
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            line = bufferedReader.readLine();
            if (null != line && line.length() > 0) {
                // Splits on runs of whitespace, so "MemTotal:  2048000 kB" gives parts[1] =
                // "2048000", which becomes 2048000 * 1024 = 2,097,152,000 bytes. The long literal
                // 1024L keeps the multiply from overflowing int.
                parts = line.split("\\s+");
                initial_memory = Integer.valueOf(parts[1]).intValue() * 1024L;
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return initial_memory;
    }
}
