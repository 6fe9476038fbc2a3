/*
 * Bean for a consultation waiting to be grabbed: its id, title and content text.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 23: a customer consultation waiting to be grabbed (抢咨询).
 */
public class ChatGrabConsult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id is primitive, so it is 0 when the key is absent.
     */
    private long id;
    private String title;
    /**
     * content is this card's own text, separate from BaseChat's content.
     */
    private String content;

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

}
