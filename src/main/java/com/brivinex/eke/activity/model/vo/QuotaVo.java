/*
 * Holds three strings (title, content and progress), a hasData flag, and references to a
 * QuotaItemBean and a QuotaSettingBean, all through plain accessors with no logic.
 */
package com.brivinex.eke.activity.model.vo;

public class QuotaVo {
    private boolean hasData;

    /**
     * Named isHasData so that bean tools see a boolean property called hasData.
     */
    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Progress is a String, so numeric use needs parsing: Double.parseDouble throws
     * NumberFormatException for non-numeric text and NullPointerException when progress is null.
     */
    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    private String progress;
    private QuotaItemBean quotaItemBean;

    public QuotaItemBean getQuotaItemBean() {
        return quotaItemBean;
    }

    public void setQuotaItemBean(QuotaItemBean quotaItemBean) {
        this.quotaItemBean = quotaItemBean;
    }

    public QuotaSettingBean getQuotaSettingBean() {
        return quotaSettingBean;
    }

    public void setQuotaSettingBean(QuotaSettingBean quotaSettingBean) {
        this.quotaSettingBean = quotaSettingBean;
    }

    private QuotaSettingBean quotaSettingBean;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
