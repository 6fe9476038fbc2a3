/*
 * Holds one row of the MORE_CUSTOMER_CHAT table as a plain bean. MoreCustomerChatDao builds it
 * through the six-argument constructor when reading a cursor, and reads it back through the
 * getters when binding an insert or update. Every field is a boxed type or String, so a NULL
 * column stays null instead of turning into zero.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 群发消息: one message sent to several customers at once; msg holds the same JSON envelope as ChatInfo.content.
 */
public class MoreCustomerChat implements Serializable {

    private static final long serialVersionUID = -1204711736254807723L;

    /**
     * Null until MoreCustomerChatDao.updateKeyAfterInsert copies the new SQLite row id into it.
     */
    private Long id;
    private Long ownId;
    private String msg;
    private String labelName;
    /**
     * Stored unchanged in an INTEGER column through bindLong; this class sets no unit or range for
     * it.
     */
    private Long sendTime;
    private Integer status;

    public MoreCustomerChat() {
    }

    public MoreCustomerChat(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that MoreCustomerChatDao.readEntity passes.
     */
    public MoreCustomerChat(Long id, Long ownId, String msg, String labelName, Long sendTime, Integer status) {
        this.id = id;
        this.ownId = ownId;
        this.msg = msg;
        this.labelName = labelName;
        this.sendTime = sendTime;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnId() {
        return ownId;
    }

    public void setOwnId(Long ownId) {
        this.ownId = ownId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
