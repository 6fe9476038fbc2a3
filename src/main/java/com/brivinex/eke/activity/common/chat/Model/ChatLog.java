package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 27: a log line of a grab-consult conversation.
 */
public class ChatLog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field read from the content; other keys are not kept.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
