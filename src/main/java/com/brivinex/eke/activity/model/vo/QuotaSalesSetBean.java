/*
 * Holds ids for a record, its quota, its quota setting and a sales entry, plus a double finish
 * amount, finishTime and gmtCreate longs and an int status, all with plain accessors. Every field
 * is primitive, so an unset value reads as 0 and a null can never be stored. The class defines no
 * constants for status, and nothing here checks or links the ids.
 */
package com.brivinex.eke.activity.model.vo;

public class QuotaSalesSetBean {
    private double finish;
    private long finishTime;
    private long gmtCreate;
    private long id;
    private long quotaId;
    private long quotaSettingId;
    private long salesId;
    private int status;

    public double getFinish() { return finish; }

    public void setFinish(double finish) { this.finish = finish; }

    public long getFinishTime() { return finishTime; }

    public void setFinishTime(long finishTime) { this.finishTime = finishTime; }

    public long getGmtCreate() { return gmtCreate; }

    public void setGmtCreate(long gmtCreate) { this.gmtCreate = gmtCreate; }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getQuotaId() { return quotaId; }

    public void setQuotaId(long quotaId) { this.quotaId = quotaId; }

    public long getQuotaSettingId() { return quotaSettingId; }

    public void setQuotaSettingId(long quotaSettingId) { this.quotaSettingId = quotaSettingId; }

    public long getSalesId() { return salesId; }

    public void setSalesId(long salesId) { this.salesId = salesId; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }
}
