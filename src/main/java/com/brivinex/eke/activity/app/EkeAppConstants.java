package com.brivinex.eke.activity.app;

import com.fennonix.lib.manager.app.AppConstants;

/**
 * 应用目录等常量（目录均以 "/" 结尾，可直接拼接文件名）
 */
public class EkeAppConstants {

    /**
     * 外部存储根目录
     */
    public static final String externalStorageRoot = AppConstants.EXTERNAL_STORAGE_PATH;

    /**
     * 缓存根目录：root + "cache/"
     */
    public static final String CACHE_ROOT_PATH = AppConstants.CACHE_ROOT_DIR;

    /**
     * 资源（如拍照蒙版）目录：root + "cache/resource/"
     */
    public static final String resourceDir = AppConstants.RESOURCE_ROOT_DIR;

    /**
     * 分享图片目录：root + "share/"
     */
    public static final String shareDir = AppConstants.APP_ROOT_DIR + "share/";

    /**
     * 聊天发送图片目录：root + "picture/chat/"
     */
    public static final String postChatImageFullDir = AppConstants.APP_ROOT_DIR + AppConstants.PICTURE_DIR + "chat/";

    /**
     * 客户来源渠道名称，下标为渠道类型 0~4
     */
    public static final String[] saleChannelNames = {"其他", "CAPP", "微商城", "M站", "悦途公众号"};

}
