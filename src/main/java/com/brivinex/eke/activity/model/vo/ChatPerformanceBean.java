/*
 * Serializable bean holding a titled text field with its content, a unit string and an int
 * maxLength.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ChatPerformanceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * maxLength is only stored; nothing here trims or rejects content longer than it, and it reads
     * 0 until set.
     */
    private int maxLength;
    private String title;
    private String unit;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
