/*
 * Wraps a single String v, null until set, behind a getter and setter.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class PropertyValueBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String v;

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

}
