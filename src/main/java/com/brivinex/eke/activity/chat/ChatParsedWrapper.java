/*
 * Holds one ChatParsed reference with the same get and set shape as ChatParsedHolder, left null by
 * the no-argument constructor.
 */
package com.brivinex.eke.activity.chat;

import com.brivinex.eke.activity.common.chat.Model.ChatParsed;

public class ChatParsedWrapper{
    /**
     * Stored and returned as the same reference, with no check or copy.
     */
    private ChatParsed chatParsed;

    public ChatParsedWrapper(ChatParsed chatParsed) {
        this.chatParsed = chatParsed;
    }

    public ChatParsedWrapper() {
    }

    public ChatParsed getChatParsed() {
        return chatParsed;
    }

    public void setChatParsed(ChatParsed chatParsed) {
        this.chatParsed = chatParsed;
    }
}
