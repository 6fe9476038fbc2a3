package com.fennonix.lib.manager.common.jsbridge;

/**
 * 按名字注册到 {@link BridgeWebView} 的 Java 处理器, 处理网页 JS 发来的调用
 */
public interface BridgeHandler {
    /**
     * @param data     JS 传来的数据
     * @param function 回应 JS, JS 没有要求回应时为 null
     */
    void handle(String data, CallBackFunction function);
}
