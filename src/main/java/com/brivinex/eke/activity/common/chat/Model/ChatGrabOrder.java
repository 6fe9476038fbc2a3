/*
 * Bean for an order waiting to be grabbed: its id, title, content text and order code.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 22: an order waiting to be grabbed (抢单).
 */
public class ChatGrabOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id defaults to 0 when absent.
     */
    private long id;
    private String title;
    private String content;
    /**
     * The order code is a string beside the numeric id, so leading zeros or letters survive.
     */
    private String orderCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

}
