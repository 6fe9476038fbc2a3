/*
 * Holds one activity record as a plain serializable bean: a title, description, banner and link, a
 * parallel set of spread-prefixed texts, a type code, and start, end and creation time values.
 * Nothing here validates input or relates one field to another; setters store values as given and
 * getters return them unchanged.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ActivityBean implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization accept instances written before fields were
     * added or removed; change it only when old serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String banner;
    private String descs;
    /**
     * Start and end are raw longs, and nothing checks that start comes before end; an unset value
     * reads as 0.
     */
    private long endTime;
    private long gmtCreate;
    private long id;
    private String spreadBanner;
    private String spreadDescs;
    private String spreadTitle;
    private long startTime;
    private String title;
    /**
     * type is an int code stored as given; an unset type reads as 0.
     */
    private int type;
    private String url;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSpreadBanner() {
        return spreadBanner;
    }

    public void setSpreadBanner(String spreadBanner) {
        this.spreadBanner = spreadBanner;
    }

    public String getSpreadDescs() {
        return spreadDescs;
    }

    public void setSpreadDescs(String spreadDescs) {
        this.spreadDescs = spreadDescs;
    }

    public String getSpreadTitle() {
        return spreadTitle;
    }

    public void setSpreadTitle(String spreadTitle) {
        this.spreadTitle = spreadTitle;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
