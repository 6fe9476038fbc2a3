/*
 * Holds a title, a date string, a QuotaBean and two separate QuotaVo lists, quotaBoardList and
 * quotaList, each stored and returned as given.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class QuotaStoreVo {
    /**
     * title : 色彩多少多少
     * quotaBean : {}
     * quotaBoardList : []
     * quotaList : []
     */

    private String title;
    private QuotaBean quotaBean;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    private String date;

    public List<QuotaVo> getQuotaList() {
        return quotaList;
    }

    public void setQuotaList(List<QuotaVo> quotaList) {
        this.quotaList = quotaList;
    }

    /**
     * Returns the stored reference, so callers share the list with this object. It stays null
     * unless setQuotaBoardList is called, and quotaList behaves the same way.
     */
    public List<QuotaVo> getQuotaBoardList() {
        return quotaBoardList;
    }

    public void setQuotaBoardList(List<QuotaVo> quotaBoardList) {
        this.quotaBoardList = quotaBoardList;
    }

    private List<QuotaVo> quotaBoardList;
    private List<QuotaVo> quotaList;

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
