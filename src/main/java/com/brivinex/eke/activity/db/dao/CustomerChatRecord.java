/*
 * Holds one row of the CUSTOMER_CHAT_RECORD table, filled by CustomerChatRecordDao from a cursor
 * or by callers through setters. Three getters replace unset values with defaults: send time,
 * content type and unread count. Because the DAO binds values through these getters, those
 * defaults are written instead of NULL. setContent reduces JSON text to its "content" field, while
 * the full constructor stores content exactly as given.
 */
package com.brivinex.eke.activity.db.dao;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 客户聊天对象
 */
public class CustomerChatRecord {

    /**
     * Null until the record is inserted; the DAO then writes the SQLite row id back here.
     */
    private Long id;
    /**
     * Together with other and type this forms a unique index on the table, so two rows cannot
     * share all three non-null values.
     */
    private Long ownId;
    private Long other;
    private Long sendTime;
    private String otherName;
    private String content;
    private Short contentType;
    private String otherAvatar;
    private String otherComment;
    private Integer unReadSum;
    private Long groupId;
    private Integer type;
    private String typeName;
    private String realName;

    public CustomerChatRecord() {
    }

    public CustomerChatRecord(Long id) {
        this.id = id;
    }

    public CustomerChatRecord(Long id, Long ownId, Long other, Long sendTime, String otherName, String content,
                              Short contentType, String otherAvatar, String otherComment, Integer unReadSum, Long groupId,
                              Integer type, String typeName, String realName) {
        this.id = id;
        this.ownId = ownId;
        this.other = other;
        this.sendTime = sendTime;
        this.otherName = otherName;
        this.content = content;
        this.contentType = contentType;
        this.otherAvatar = otherAvatar;
        this.otherComment = otherComment;
        this.unReadSum = unReadSum;
        this.groupId = groupId;
        this.type = type;
        this.typeName = typeName;
        this.realName = realName;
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

    public Long getOther() {
        return other;
    }

    public void setOther(Long other) {
        this.other = other;
    }

    public Long getSendTime() {
        // With no stored time, each call returns the clock at that moment, so two reads can differ
        // and a record saved with no time gets the time its values were bound.
        return null == sendTime ? System.currentTimeMillis() : sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stores the "content" field of a JSON message; text that is not a JSON object is stored as it is.
     */
    public void setContent(String json) {
        String text = "";
        if (TextUtils.isEmpty(json)) {
            text = "";
        } else {
            try {
                JSONObject jsonObject = JSONObject.parseObject(json);
                // Only an object holding a "content" key changes text: input like {"a":1} parses
                // but stores "", while input that fails to parse is stored unchanged by the catch.
                if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("content"))
                    text = jsonObject.getString("content");
            } catch (Exception e) {
                e.printStackTrace();
                text = json;
            }
        }

        this.content = text;

    }

    public Short getContentType() {
        // Unset reads as 0, never null, so the DAO stores 0 for it.
        return null == contentType ? 0 : contentType;
    }

    public void setContentType(Short contentType) {
        this.contentType = contentType;
    }

    public String getOtherAvatar() {
        return otherAvatar;
    }

    public void setOtherAvatar(String otherAvatar) {
        this.otherAvatar = otherAvatar;
    }

    public String getOtherComment() {
        return otherComment;
    }

    public void setOtherComment(String otherComment) {
        this.otherComment = otherComment;
    }

    public Integer getUnReadSum() {
        // Same default as content type: an unset count reads as 0 and is stored as 0.
        return null == unReadSum ? 0 : unReadSum;
    }

    public void setUnReadSum(Integer unReadSum) {
        this.unReadSum = unReadSum;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
