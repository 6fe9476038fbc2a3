/*
 * Static file helpers over java.io: saving a bitmap as a JPEG in the camera directory, listing,
 * copying, deleting and sizing files, creating directories and extracting a zip archive. The
 * directory helpers feed the others: saveBitmap and unzip call ensureDirectory, which goes through
 * createDirectory. Every stream is released through the private close helper, so a failure while
 * closing never hides the result. Most methods report failure through a null, false or 0 return
 * instead of throwing; unzip differs and passes IOException to its caller.
 */
package com.fennonix.lib.manager.common.utils;

import android.graphics.Bitmap;

import com.fennonix.lib.manager.app.AppConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 保存图片到相机缓存目录（JPEG），返回文件路径，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The directory is created first because FileOutputStream does not create missing parent
        // directories.
        ensureDirectory(AppConstants.CAMERA_ROOT_DIR);
        File file = new File(AppConstants.CAMERA_ROOT_DIR,
                AppConstants.IMAGE_PREFIX + System.currentTimeMillis() + AppConstants.JPG_SUFFIX);
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the highest JPEG quality; the path is returned whenever no
            // IOException occurs, whatever compress returns.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(os);
        }
    }

    /**
     * 列出目录下以 suffix 结尾的文件（按文件名排序），目录不存在返回空列表
     */
    public static List<File> listFiles(File dir, String suffix) {
        List<File> result = new ArrayList<>();
        if (dir == null || !dir.isDirectory()) {
            return result;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        // File's natural order compares the abstract pathnames, so within one directory the files
        // come out in name order.
        Arrays.sort(files);
        for (File file : files) {
            // Directories are never returned; the suffix match ignores case, so ".JPG" matches
            // "a.jpg", and a null suffix accepts every file.
            if (file.isFile() && (suffix == null || file.getName().toLowerCase().endsWith(suffix.toLowerCase()))) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * 解压 zip 文件到目标目录
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        ensureDirectory(targetDir);
        // Canonical paths resolve "..", "." and symbolic links, so the containment check below
        // compares real locations.
        String targetCanonical = target.getCanonicalPath();
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            byte[] buffer = new byte[8 * 1024];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // 不解压到目标目录之外
                String outCanonical = out.getCanonicalPath();
                // An entry named "../x" resolves to the target's parent and is skipped; appending
                // the separator keeps a sibling such as "out2" from passing as inside "out".
                if (!outCanonical.equals(targetCanonical)
                        && !outCanonical.startsWith(targetCanonical + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry rather than the archive,
                        // so each file gets only its own bytes; the one buffer is reused across
                        // entries.
                        while ((len = zis.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        close(os);
                    }
                }
                zis.closeEntry();
            }
        } finally {
            close(zis);
        }
    }

    /**
     * 准备目录：不存在时创建
     */
    public static void prepareDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 创建目录（含父目录）
     */
    public static boolean createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            // An existing path counts as success only if it is a directory; a regular file with
            // that name returns false.
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * 确保目录存在
     */
    public static void ensureDirectory(String dirPath) {
        // The result is discarded; callers that need to know whether the directory exists use
        // createDirectory.
        createDirectory(dirPath);
    }

    /**
     * 递归删除目录及其内容
     */
    public static boolean deleteDir(File dir) {
        // A null or already missing path counts as deleted, which lets the recursion treat
        // vanished children as done.
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if any child remains, the parent's own delete
                    // fails, and that false is what the caller sees.
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * 删除文件；目录则连同内容一起删除
     */
    public static boolean deleteFile(File file) {
        return deleteDir(file);
    }

    /**
     * Unlike the File overload, a null path returns false here rather than true.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * 复制文件，成功返回 true
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // Missing parent directories are created; an existing destination is truncated and
        // overwritten.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in finally even after a failed copy, each through close, so
            // a failure on one cannot skip the other.
            close(is);
            close(os);
        }
    }

    /**
     * 文件大小（KB），文件不存在返回 0
     */
    public static double getFileSizeKb(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        // The cast forces floating division: with a KB of 1024, 1536 bytes gives 1.5 instead of
        // the 1 that long division would yield.
        return file.length() / (double) AppConstants.KB;
    }

    /**
     * Null-safe close that swallows IOException, used in finally blocks where a close failure must
     * not replace the method's own result or exception.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
