package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * The JSON envelope every chat message is stored and sent in: {"type", "channelId", "content"}. For most types
 * content is itself a JSON object, which fastjson hands over here as its JSON text for the typed parse that follows.
 */
public class BaseChat implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the class content is parsed into, e.g. 0 text, 1 picture, 2 voice.
     */
    private int type;
    /**
     * Channel the message came through (1 when absent, see ChatRecordHelper.getChannelId).
     */
    private int channelId;
    /**
     * Kept as raw text so parsing can wait until type is known.
     */
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
