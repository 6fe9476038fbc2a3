/*
 * Starts the system camera activity so it writes its photo to a given URI, with read/write grants
 * on that URI so the camera app can write to a content URI.
 */
package com.fennonix.lib.manager.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 系统相机工具类
 */
public class CameraUtils {

    /**
     * 打开系统相机拍照，照片写入 uri，结果通过 onActivityResult(requestCode) 返回
     */
    public static void startCapture(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
