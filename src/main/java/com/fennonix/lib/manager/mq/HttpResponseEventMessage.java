package com.fennonix.lib.manager.mq;

/**
 * Http响应事件：eventType 为 {@link EventStatusEnum} 的序号，actionEnum 为请求时的行为，
 * obj 为返回的数据（成功时为 result 的JSON字符串），msgId 与请求的 msgId 对应，data 为请求时携带的 extra
 */
public class HttpResponseEventMessage extends EventMessage {

    public static HttpResponseEventMessage obtain() {
        return new HttpResponseEventMessage();
    }

}
