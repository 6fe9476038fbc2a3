/*
 * Serializable bean for one chat entry: the message content, the customer's name and avatar, an
 * id, a status code, and creation and expiry time values.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ChatActionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chatContent;
    private String customerAvatar;
    private String customerName;
    /**
     * expireTime is stored as a raw long; this class never compares it with the clock, so any
     * expiry check belongs to the caller.
     */
    private long expireTime;
    private long gmtCreate;
    private long id;
    /**
     * status is an int code with no range check; it reads 0 until set.
     */
    private int status;

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getCustomerAvatar() {
        return customerAvatar;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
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

}
