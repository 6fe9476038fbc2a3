/*
 * Bean for a text message holding the channel, the raw text and a cached spannable for display.
 */
package com.brivinex.eke.activity.common.chat.Model;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * Type 0: plain text, with the emoji-rendered text the chat row shows.
 */
public class ChatText implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * channelId reads 0 when absent.
     */
    private int channelId;
    private String content;
    /**
     * Built locally from content; not serialized.
     */
    private transient SpannableString spannableString;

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

    /**
     * Null until a caller sets it, and null again after Java deserialization because the field is
     * transient; rebuild it from content then.
     */
    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

}
