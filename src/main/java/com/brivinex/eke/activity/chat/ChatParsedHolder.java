/*
 * Mutable holder for one ChatParsed reference, which stays null until given through the
 * constructor or setter.
 */
package com.brivinex.eke.activity.chat;

import com.brivinex.eke.activity.common.chat.Model.ChatParsed;

public class ChatParsedHolder{
    /**
     * Stored and returned as the same reference, with no check or copy.
     */
    private ChatParsed chatParsed;

    public ChatParsedHolder(ChatParsed chatParsed) {
        this.chatParsed = chatParsed;
    }

    public ChatParsedHolder() {
    }

    public ChatParsed getChatParsed() {
        return chatParsed;
    }

    public void setChatParsed(ChatParsed chatParsed) {
        this.chatParsed = chatParsed;
    }
}
