/*
 * Describes one member return entry: title, content, date, progress text and a status code, plus
 * the QuotaBean and QuotaSettingBean it refers to. Date and progress are Strings, kept as given
 * rather than parsed.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class MemberReturnVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String date;
    private String progress;
    /**
     * Null until set. Its own times are longs, while date on this class is a String, so the two
     * can't be compared without parsing.
     */
    private QuotaBean quotaBean;
    private QuotaSettingBean quotaSettingBean;
    /**
     * Primitive int, so an unset status reads 0.
     */
    private int status;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public QuotaBean getQuotaBean() {
        return quotaBean;
    }

    public void setQuotaBean(QuotaBean quotaBean) {
        this.quotaBean = quotaBean;
    }

    public QuotaSettingBean getQuotaSettingBean() {
        return quotaSettingBean;
    }

    public void setQuotaSettingBean(QuotaSettingBean quotaSettingBean) {
        this.quotaSettingBean = quotaSettingBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
