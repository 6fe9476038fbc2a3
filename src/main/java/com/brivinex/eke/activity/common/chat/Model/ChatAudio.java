/*
 * Plain bean for a voice message's content JSON: the channel, the file name and extension, the
 * url, the size and an optional nested meta holding the length.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 2: a voice message, as MessageBuilder.audioMessage builds it. A message without meta is rebuilt from the
 * locally cached file.
 */
public class ChatAudio implements Serializable {

    private static final long serialVersionUID = 1L;

    private int channelId;
    private String name;
    private String ext;
    private String url;
    /**
     * size is a long, so counts past the int range fit.
     */
    private long size;
    /**
     * Null when the content has no meta, so check it before reading the duration.
     */
    private AudioMeta meta;

    /**
     * Length of the recording in seconds.
     */
    public static class AudioMeta implements Serializable {
        /**
         * AudioMeta is Serializable too because ChatAudio serializes its meta field; a
         * non-serializable meta would make writing a ChatAudio throw.
         */
        private static final long serialVersionUID = 1L;

        /**
         * A missing duration key leaves the default 0.
         */
        private int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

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

    public AudioMeta getMeta() {
        return meta;
    }

    public void setMeta(AudioMeta meta) {
        this.meta = meta;
    }

}
