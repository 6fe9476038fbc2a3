/*
 * Wraps one string as an EventBus message with a getter and setter.
 */
package com.fennonix.lib.manager.mq;

public class InterHttpEventMessage {

    private String data;

    public InterHttpEventMessage(String data) {
        this.data = data;
    }

    public InterHttpEventMessage() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
