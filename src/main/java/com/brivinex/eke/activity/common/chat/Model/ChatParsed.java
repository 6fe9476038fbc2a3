/*
 * Flat bean that joins a stored message's columns with display data: the sender's avatar and name
 * and the decoded contentObject. The numeric columns are primitives, so readers never meet null,
 * and content keeps the raw envelope text beside the decoded object.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * A chat message ready for display: the ChatInfo columns with nulls turned into 0 (see
 * ChatMessageParser.toParsed), the sender's avatar and name, and contentObject, the typed content
 * the row is drawn from (ChatText, ChatImage, ChatAudio ..., an Integer for type 11 or a String for
 * types 25 and 26).
 */
public class ChatParsed implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * type and contentType are shorts, so values must fit -32768 to 32767; 100, used for link
     * cards, fits.
     */
    private short type;
    private short contentType;
    /**
     * msgId and id are two distinct longs, and neither is derived from the other here.
     */
    private long msgId;
    private long owner;
    /**
     * state and status are two separate ints; only status has the -2 sending value noted below.
     */
    private int state;
    /**
     * -2 while an outgoing message is being sent; see ChatRecordHelper.
     */
    private int status;
    /**
     * to and from pair with toRole and fromRole below.
     */
    private long to;
    private long from;
    /**
     * sendTime and createTime are two separate stamps, and nothing here orders or compares them.
     */
    private long sendTime;
    private long createTime;
    /**
     * The roles are shorts like type, with the same range limit.
     */
    private short fromRole;
    private short toRole;
    /**
     * groupId is 0 for rows whose column was null.
     */
    private long groupId;
    /**
     * The stored JSON envelope (ChatInfo.content).
     */
    private String content;
    /**
     * avatar and name describe the sender rather than coming from the stored columns, and may be
     * null until set.
     */
    private String avatar;
    private String name;
    /**
     * Callers cast this by type. Java serialization of a ChatParsed succeeds only if this object's
     * class is Serializable, which holds for the types listed above; a ChatText arrives without
     * its transient spannable string.
     */
    private Object contentObject;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getContentType() {
        return contentType;
    }

    public void setContentType(short contentType) {
        this.contentType = contentType;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public short getFromRole() {
        return fromRole;
    }

    public void setFromRole(short fromRole) {
        this.fromRole = fromRole;
    }

    public short getToRole() {
        return toRole;
    }

    public void setToRole(short toRole) {
        this.toRole = toRole;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getContentObject() {
        return contentObject;
    }

    public void setContentObject(Object contentObject) {
        this.contentObject = contentObject;
    }

}
