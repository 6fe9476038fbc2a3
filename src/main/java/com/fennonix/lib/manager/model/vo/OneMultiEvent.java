package com.fennonix.lib.manager.model.vo;

import android.os.Bundle;

import java.util.Map;

/**
 * MultiFragment 发给所在 BaseOneActivity 的事件：
 * 设置了 actionEnum 时由Activity发送Http请求，否则按 methodName 调用Activity中参数为Bundle的方法
 */
public class OneMultiEvent {

    private Map<String, String> httpRequestParams;

    private Object actionEnum;

    private Bundle bundle;

    private String methodName;

    public Map<String, String> getHttpRequestParams() {
        return httpRequestParams;
    }

    public void setHttpRequestParams(Map<String, String> httpRequestParams) {
        this.httpRequestParams = httpRequestParams;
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
