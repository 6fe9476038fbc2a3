package com.fennonix.lib.manager.model.vo;

/**
 * 发给 RemoteServerService 的TCP请求数据（以JSON传递）
 * type：1 登录IM，2 退出，3 重新登录，4 检查连接，5 重连，6 发送消息，7 关闭连接
 */
public class TcpRequestData {

    private long id;

    private int type;

    private String data;

    public TcpRequestData() {
    }

    public TcpRequestData(long id, int type, String data) {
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
