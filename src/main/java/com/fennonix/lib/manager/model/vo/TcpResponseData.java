package com.fennonix.lib.manager.model.vo;

import java.io.Serializable;

/**
 * IM服务推送的消息：type 为消息类型，data 为消息原文（MessageTemplate的JSON）
 */
public class TcpResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;

    private int type;

    private String data;

    public TcpResponseData() {
    }

    public TcpResponseData(long id, int type, String data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
