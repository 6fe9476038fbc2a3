package com.fennonix.lib.manager.common.jsbridge;

/**
 * 把处理结果回传给调用方(JS 调 Java 时回传给 JS, Java 调 JS 时收到 JS 的回应)
 */
public interface CallBackFunction {
    /**
     * data may be null when no handler exists or nothing was replied.
     */
    void onCallBack(String data);
}
