/*
 * Reads the EXIF orientation tag from in-memory JPEG bytes and turns it into a clockwise rotation
 * in degrees that callers can apply to the decoded image.
 */
package com.fennonix.lib.manager.common.utils;

import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 图片 Exif 信息工具类
 */
public class ExifUtils {

    /**
     * 读取 JPEG 数据中的旋转角度（0/90/180/270），读取失败返回 0
     */
    public static int readPictureDegree(byte[] data) {
        int degree = 0;
        // ExifInterface's InputStream constructor exists only from API 24, so older devices and
        // null input get 0 without any parsing.
        if (data == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return degree;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; normal, undefined and the mirrored
            // orientations all keep 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
