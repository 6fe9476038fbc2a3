package com.brivinex.eke.activity.common.chat.Model;

import com.fennonix.lib.manager.mq.EventMessage;

/**
 * EventBus message announcing a newly received group chat message; obj holds its ChatParsed.
 */
public class GroupChatMessage extends EventMessage {

    /**
     * Returns a new instance on every call, so posted events never share obj.
     */
    public static GroupChatMessage obtain() {
        return new GroupChatMessage();
    }

}
