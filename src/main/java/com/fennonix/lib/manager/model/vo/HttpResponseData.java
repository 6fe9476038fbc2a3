package com.fennonix.lib.manager.model.vo;

/**
 * RemoteServerService 返回的Http响应数据（以JSON传递）
 * status 为 0 时 data 为返回报文中 result 的内容，其他情况为整个报文或本地错误说明
 */
public class HttpResponseData {

    /**
     * 对应请求的id
     */
    private long id;

    private int status;

    private String data;

    public HttpResponseData() {
    }

    public HttpResponseData(int status, String data) {
        this.status = status;
        this.data = data;
    }

    public HttpResponseData(long id, int status, String data) {
        this.id = id;
        this.status = status;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
