package com.fennonix.lib.manager.mq;

import android.os.Bundle;

/**
 * Http请求事件：data 为发给 RemoteServerService 的请求数据（type=1，data=HttpRequestData的JSON），
 * extra 为调用方需要随响应带回的信息
 */
public class HttpRequestEventMessage extends EventMessage {

    /**
     * 随请求携带、在响应时原样返回的信息
     */
    private Bundle extra;

    public static HttpRequestEventMessage obtain() {
        return new HttpRequestEventMessage();
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

}
