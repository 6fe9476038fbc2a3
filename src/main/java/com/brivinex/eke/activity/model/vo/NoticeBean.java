/*
 * Holds one notice: its content, an extra String and a type code. type is a primitive int that
 * reads 0 until set, and extra is kept as an unparsed String.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class NoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String extra;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
