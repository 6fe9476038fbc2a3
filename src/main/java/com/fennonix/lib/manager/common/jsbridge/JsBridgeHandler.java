package com.fennonix.lib.manager.common.jsbridge;

/**
 * 与 {@link BridgeHandler} 相同, 回应用 {@link JsCallback}
 */
public interface JsBridgeHandler {
    /**
     * jsCallback is null when the caller asked for no reply.
     */
    void handle(String data, JsCallback jsCallback);
}
