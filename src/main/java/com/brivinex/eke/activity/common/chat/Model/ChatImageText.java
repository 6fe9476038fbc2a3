/*
 * Bean for a link card with a channel, title, description, picture url, target url and a content
 * type number.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Types 7 and 100: an image-text link card (MessageBuilder.linkMessage). The server JSON uses the capitalised keys
 * Title, Description, PicUrl, Url and ContentType; fastjson matches them to these properties.
 */
public class ChatImageText implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored cards readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ints read 0 when their key is absent, for channelId and contentType alike.
     */
    private int channelId;
    private String title;
    private String description;
    /**
     * picUrl and url are separate strings, and either may be null when absent.
     */
    private String picUrl;
    private String url;
    /**
     * contentType is its own int, independent of the envelope type, which is 7 or 100 for this
     * card.
     */
    private int contentType;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

}
