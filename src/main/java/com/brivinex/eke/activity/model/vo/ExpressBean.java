/*
 * Wraps a tracking reply: a success flag and a list of ExpressStatusBean entries, each a time and
 * a text. data is null until set, and success defaults to false.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class ExpressBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ExpressStatusBean> data;
    private boolean success;

    public List<ExpressStatusBean> getData() {
        return data;
    }

    public void setData(List<ExpressStatusBean> data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
