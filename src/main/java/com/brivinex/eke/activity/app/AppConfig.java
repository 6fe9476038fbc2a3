/*
 * Mutable static settings: a debug flag, the version name and code, and the distribution channel.
 */
package com.brivinex.eke.activity.app;

/**
 * 常量定义
 */
public class AppConfig {
    public static boolean DEBUG = false;

    // 版本名
    public static String VERSION_NAME = "1.0.1";

    // 版本号
    public static int VERSION_CODE = 101;

    // 渠道(方式)
    public static String CHANNEL = "all";
}
