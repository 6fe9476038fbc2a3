/*
 * Carries either an HTTP request, as params plus action, or a method call, as method name plus
 * bundle, from a fragment to its host. The setters store references as given, except the request
 * params, which are copied into a map of strings.
 */
package com.brivinex.eke.activity.view.widget.onemulti.model;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BaseOneMultiFragment 发给所在 BaseOneMultiActivity 的消息：
 * 设置了 actionEnum 时由Activity发送Http请求，否则按 methodName 调用Activity中参数为Bundle的方法
 */
public class BaseEventMessage {

    private Map<String, String> httpRequestParams;

    /**
     * Typed as Object so any action enum can be carried.
     */
    private Object actionEnum;

    private Bundle bundle;

    private String methodName;

    public Map<String, String> getHttpRequestParams() {
        return httpRequestParams;
    }

    /**
     * 参数值按字符串发送
     */
    public void setHttpRequestParams(Map<String, ?> httpRequestParams) {
        // Passing null clears the params.
        if (httpRequestParams == null) {
            this.httpRequestParams = null;
            return;
        }
        // Copies into a new LinkedHashMap that keeps the caller's order, so later changes to the
        // caller's map do not reach it. Null values stay null rather than becoming "null". For
        // example, {index=20, flag=true} becomes {"index":"20","flag":"true"}.
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : httpRequestParams.entrySet()) {
            Object value = entry.getValue();
            params.put(entry.getKey(), value == null ? null : String.valueOf(value));
        }
        this.httpRequestParams = params;
    }

    public Object getActionEnum() {
        return actionEnum;
    }

    public void setActionEnum(Object actionEnum) {
        this.actionEnum = actionEnum;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
