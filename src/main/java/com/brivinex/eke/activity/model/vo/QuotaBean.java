/*
 * Describes one quota: its id and name, the beginTime and endTime that bound it, and its items as
 * QuotaItemBean entries. MemberReturnVo refers to it.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class QuotaBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long beginTime;
    private long endTime;
    private long id;
    /**
     * Stored and returned as the same list instance, not a copy. It stays null until set, so check
     * it before iterating.
     */
    private List<QuotaItemBean> itemVoList;
    private String quotaName;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<QuotaItemBean> getItemVoList() {
        return itemVoList;
    }

    public void setItemVoList(List<QuotaItemBean> itemVoList) {
        this.itemVoList = itemVoList;
    }

    public String getQuotaName() {
        return quotaName;
    }

    public void setQuotaName(String quotaName) {
        this.quotaName = quotaName;
    }

}
