/*
 * Carries one entry of an order list as a serializable bean: title and content text, status and
 * type codes, an id, a creation time and an expiry count in seconds, each stored and returned
 * without checks.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class AsignOrderListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Held as an int, so the expiry value is capped at Integer.MAX_VALUE seconds, and it reads 0
     * until set.
     */
    private int expireSecond;
    private long gmtCreate;
    private long id;
    private int status;
    private String title;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getExpireSecond() {
        return expireSecond;
    }

    public void setExpireSecond(int expireSecond) {
        this.expireSecond = expireSecond;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
