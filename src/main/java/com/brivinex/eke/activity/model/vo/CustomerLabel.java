/*
 * Serializable bean for a customer tag: a string id, the tag name, a count, an int hasTag marker
 * and a boolean able flag.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    /**
     * hasTag is an int and able is a boolean; both read as zero or false until set, and neither is
     * tied to the other.
     */
    private int hasTag;
    private String id;
    private String tagName;
    private boolean able;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getHasTag() {
        return hasTag;
    }

    public void setHasTag(int hasTag) {
        this.hasTag = hasTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

}
