/*
 * Serializable bean for a named template with an id and with start and end times kept as strings.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ClassTemplateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Times are strings, not numbers, so any parsing or comparison happens where they are used; no
     * format is enforced here.
     */
    private String endTime;
    private long id;
    private String name;
    private String startTime;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
