/*
 * Plain value holder for one chat message, with one field per CHAT_INFO column. ChatInfoDao copies
 * values in and out through the getters, setters and full constructor. Each field is a boxed type,
 * so a SQL NULL can be held as null.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 一条聊天消息. The same object is read from the server JSON (by these property names) and stored in CHAT_INFO; owner is the account that holds the copy.
 */
public class ChatInfo implements Serializable {

    /**
     * Fixed value, so serialized instances stay readable after recompiling. Changing it makes
     * copies serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 4302934731212212071L;

    /**
     * Primary key, stored in the _id column. If it is null at insert, the database assigns one and
     * ChatInfoDao writes it back into this field.
     */
    private Long id;
    private Long msgId;
    /**
     * Short fields are stored in INTEGER columns and read back with getShort.
     */
    private Short type;
    private Short contentType;
    /**
     * JSON envelope of the message: type, channelId and the inner content.
     */
    private String content;
    private Long owner;
    /**
     * Stored in the FROM_ID column, and to is stored in TO_ID, so these column names differ from
     * the property names.
     */
    private Long from;
    private Long to;
    private Short fromRole;
    private Short toRole;
    private Long groupId;
    private Long sendTime;
    private Integer state;
    private Integer status;
    /**
     * Copied from sendTime when the message is stored; local queries sort by it.
     */
    private Long createTime;
    private String labelName;

    public ChatInfo() {
    }

    /**
     * Builds an object with only the key set and every other field null.
     */
    public ChatInfo(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that ChatInfoDao.readEntity passes.
     */
    public ChatInfo(Long id, Long msgId, Short type, Short contentType, String content, Long owner, Long from, Long to, Short fromRole, Short toRole, Long groupId, Long sendTime, Integer state, Integer status, Long createTime, String labelName) {
        this.id = id;
        this.msgId = msgId;
        this.type = type;
        this.contentType = contentType;
        this.content = content;
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.fromRole = fromRole;
        this.toRole = toRole;
        this.groupId = groupId;
        this.sendTime = sendTime;
        this.state = state;
        this.status = status;
        this.createTime = createTime;
        this.labelName = labelName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public Short getContentType() {
        return contentType;
    }

    public void setContentType(Short contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }

    public Short getFromRole() {
        return fromRole;
    }

    public void setFromRole(Short fromRole) {
        this.fromRole = fromRole;
    }

    public Short getToRole() {
        return toRole;
    }

    public void setToRole(Short toRole) {
        this.toRole = toRole;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

}
