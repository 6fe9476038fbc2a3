/*
 * Groups a title and date string, a list of QuotaVo rows, a QuotaBean and an int quotaStatus, all
 * with plain accessors and no checks.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class QuotaSalesVo {
    private String date;
    private List<QuotaVo> quotaList;
    private String title;

    public int getQuotaStatus() {
        return quotaStatus;
    }

    public void setQuotaStatus(int quotaStatus) {
        this.quotaStatus = quotaStatus;
    }

    private QuotaBean quotaBean;
    private int quotaStatus;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this object; it is
     * null until setQuotaList is called.
     */
    public List<QuotaVo> getQuotaList() {
        return quotaList;
    }

    public void setQuotaList(List<QuotaVo> quotaList) {
        this.quotaList = quotaList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public QuotaBean getQuotaBean() {
        return quotaBean;
    }

    public void setQuotaBean(QuotaBean quotaBean) {
        this.quotaBean = quotaBean;
    }
}
