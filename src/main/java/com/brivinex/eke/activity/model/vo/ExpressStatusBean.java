/*
 * One step in ExpressBean.data, with its text in context. Its time is kept as a String rather than
 * a number, so ordering steps by time needs parsing.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ExpressStatusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
