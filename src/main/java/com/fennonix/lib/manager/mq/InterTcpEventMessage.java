/*
 * Wraps one JSON string for EventBus; ClientHandler posts it holding a serialized TcpResponseData.
 */
package com.fennonix.lib.manager.mq;

public class InterTcpEventMessage {

    private String data;

    public InterTcpEventMessage(String data) {
        this.data = data;
    }

    public InterTcpEventMessage() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
