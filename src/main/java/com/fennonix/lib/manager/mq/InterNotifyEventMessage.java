package com.fennonix.lib.manager.mq;

/**
 * 进程内通知事件，如 eventType=8 时 data 不为空开启心跳定时器，为空则停止
 */
public class InterNotifyEventMessage extends EventMessage {

    public static InterNotifyEventMessage obtain() {
        return new InterNotifyEventMessage();
    }

}
