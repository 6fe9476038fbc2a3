/*
 * Wraps a list of Long values named time. The list is neither copied nor checked, and may be null.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class Time implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> time;

    public List<Long> getTime() {
        return time;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }

}
