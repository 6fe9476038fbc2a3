/*
 * Pairs an image url with a Meta holding its height and width. meta stays null until set, so check
 * it before reading the dimensions.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class DesignImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private Meta meta;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
