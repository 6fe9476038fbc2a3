package com.fennonix.lib.manager.http;

/**
 * http请求枚举类型中需要实现的接口
 * 通过getRetryCount() 获取请求次数
 * 通过getUrl() 获取请求地址
 */
public interface HttpAction {

    String getUrl();

    int getHttpMethod();

    int getRetryCount();

    /**
     * True marks a request that needs the session; the flag is not read by the senders shown.
     */
    boolean isSessionRequest();

}
