package com.fennonix.lib.manager.common.jsbridge;

/**
 * 与 {@link CallBackFunction} 相同, 配合 {@link JsBridgeHandler} 使用
 */
public interface JsCallback {
    /**
     * data may be null when the other side replied with nothing.
     */
    void onResult(String data);
}
