package com.fennonix.lib.manager.model.vo;

/**
 * IM服务信息，登录返回的 imServer/imPort 及认证所需的 token、门店、登录类型与角色
 */
public class ServerInfo {

    private String host;

    private int port;

    private String token;

    private long storeId;

    /**
     * 1 手动登录，2 自动登录
     */
    private short type;

    /**
     * 登录角色
     */
    private short fromRole;

    public ServerInfo() {
    }

    public ServerInfo(String host, int port, String token, long storeId, short type, short fromRole) {
        this.host = host;
        this.port = port;
        this.token = token;
        this.storeId = storeId;
        this.type = type;
        this.fromRole = fromRole;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getFromRole() {
        return fromRole;
    }

    public void setFromRole(short fromRole) {
        this.fromRole = fromRole;
    }
}
