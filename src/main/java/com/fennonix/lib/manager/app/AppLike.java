package com.fennonix.lib.manager.app;

/**
 * 应用运行期共用的目录
 */
public class AppLike {

    /**
     * 图片压缩、裁剪等临时文件目录：root + "picture/temp/"
     */
    public static String cachedDir = AppConstants.PICTURE_TEMP_DIR;

}
