package com.fennonix.lib.manager.mq;

/**
 * TCP请求事件：data 为发给 RemoteServerService 的请求数据（type=2，data=TcpRequestData的JSON）
 */
public class TcpRequestEventMessage extends EventMessage {

    public static TcpRequestEventMessage obtain() {
        return new TcpRequestEventMessage();
    }

}
