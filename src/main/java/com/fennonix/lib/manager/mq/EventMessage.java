/*
 * Mutable EventBus payload with an action, event type, object, message id and Bundle.
 */
package com.fennonix.lib.manager.mq;

import android.os.Bundle;

public class EventMessage {

    /**
     * 事件动作
     */
    public Object actionEnum;

    public int eventType;

    /**
     * 对象内容
     */
    public Object obj;

    public long msgId;

    Bundle data;

    /**
     * Returns a new instance each time; nothing is pooled.
     */
    public static EventMessage obtain() {
        return new EventMessage();
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

}
