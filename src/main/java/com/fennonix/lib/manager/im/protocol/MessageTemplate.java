package com.fennonix.lib.manager.im.protocol;

/**
 * IM消息帧（JSON）：type 为 {@link MessageTypes} 中的消息类型，content 为消息内容
 */
public class MessageTemplate {

    /**
     * All fields are boxed so that absent values stay null instead of becoming 0, both when the
     * frame is built and when it is read.
     */
    private Short type;

    private Short contentType;

    /**
     * 发出的帧为JSON对象；收到的帧按服务端原样（JSON对象、字符串或数字），不在此解析
     */
    private Object content;

    private Long msgId;

    private Short fromRole;

    private Short toRole;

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

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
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
}
