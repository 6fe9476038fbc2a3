/*
 * Bean for a picture message: the channel, file name and extension, url, size and a Meta object.
 */
package com.brivinex.eke.activity.common.chat.Model;

import com.brivinex.eke.activity.model.vo.Meta;

import java.io.Serializable;

/**
 * Type 1: a picture, as MessageBuilder.photoMessage builds it.
 */
public class ChatImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * channelId appears at this level next to BaseChat's own channelId; both are ints and read 0
     * when absent.
     */
    private int channelId;
    private String name;
    private String ext;
    private String url;
    /**
     * size is a long, so large files fit.
     */
    private long size;
    /**
     * Picture width and height.
     */
    private Meta meta;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * May return null when the content carries no meta, so check it before reading the dimensions.
     */
    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
