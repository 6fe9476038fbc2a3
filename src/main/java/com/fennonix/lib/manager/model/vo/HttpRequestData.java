package com.fennonix.lib.manager.model.vo;

import java.util.Map;

/**
 * 发给 RemoteServerService 的Http请求数据（以JSON传递）
 */
public class HttpRequestData {

    /**
     * 请求id，响应的 HttpResponseData.id 与之对应
     */
    private long id;

    /**
     * 请求方式，Volley的 Request.Method（0 GET，1 POST）
     */
    private int httpMethod;

    /**
     * 是否使用缓存
     */
    private boolean shouldCache;

    private String url;

    private int retryCount;

    /**
     * 请求参数
     */
    private Map<String, String> params;

    /**
     * The empty constructor lets JSON mappers create an instance before filling its fields.
     */
    public HttpRequestData() {
    }

    public HttpRequestData(long id, int httpMethod, boolean shouldCache, String url, int retryCount,
                           Map<String, String> params) {
        this.id = id;
        this.httpMethod = httpMethod;
        this.shouldCache = shouldCache;
        this.url = url;
        this.retryCount = retryCount;
        // The params map is stored as given, not copied, so later changes by the caller show up
        // here.
        this.params = params;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public boolean isShouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
