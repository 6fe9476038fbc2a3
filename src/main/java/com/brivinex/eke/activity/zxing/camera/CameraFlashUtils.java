/*
 * Static helpers that switch the flash of an open Camera between continuous torch and off. Each
 * one reads the camera's parameters, changes only the flash mode and writes them back, and a null
 * camera is ignored.
 */
package com.brivinex.eke.activity.zxing.camera;

import android.hardware.Camera;

/**
 * 闪光灯开关
 */
public class CameraFlashUtils {

    private CameraFlashUtils() {
    }

    /**
     * 打开闪光灯(常亮)
     */
    public static void openFlashLight(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /**
     * 关闭闪光灯
     */
    public static void closeFlashLight(Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
