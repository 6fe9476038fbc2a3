/*
 * One quick reply: its content, an id and a status code. The id is a String, not a number, and
 * status is a primitive int that reads 0 until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class QuickReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String id;
    private int status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
