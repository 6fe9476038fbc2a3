/*
 * Holds a single url String, null until set; the class only stores it and renders nothing.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class QRcodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
