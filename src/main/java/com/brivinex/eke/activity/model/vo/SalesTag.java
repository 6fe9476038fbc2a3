/*
 * Holds a tag text with its long id and an int count. No method here changes count, so any
 * counting happens wherever the setter is called.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private long id;
    private String tag;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
