package com.fennonix.lib.manager.common.jsbridge;

/**
 * 与 {@link DefaultHandler} 相同, 用于 {@link JsBridgeHandler} 一族
 */
public class DefaultJsHandler implements JsBridgeHandler {

    @Override
    public void handle(String data, JsCallback jsCallback) {
        // jsCallback is null when no reply is wanted. The reply text is fixed.
        if (jsCallback != null) {
            jsCallback.onResult("DefaultJsHandler response data");
        }
    }
}
