/*
 * Answers any call that asked for a reply with a fixed text; calls with no reply callback are
 * ignored.
 */
package com.fennonix.lib.manager.common.jsbridge;

/**
 * JS 调用没有指定处理器名(或名字未注册)时使用的处理器: 只回应收到
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handle(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
