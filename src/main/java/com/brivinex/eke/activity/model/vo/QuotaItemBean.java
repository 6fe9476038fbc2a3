/*
 * Mutable holder with ids tied to a quota and a quota setting, an item name, double objective and
 * complete amounts, and an int surplus, each reached through a plain getter and setter. Every
 * numeric field is primitive, so an unset value reads as 0. Unlike ProductSupplier in the same
 * package, this class does not implement Serializable.
 */
package com.brivinex.eke.activity.model.vo;

public class QuotaItemBean {
    private double complete;
    private long id;
    private double objective;
    private long quotaId;
    private String quotaItemName;
    private long quotaSettingId;
    private int surplus;

    public double getComplete() { return complete; }

    public void setComplete(double complete) {this.complete = complete; }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public double getObjective() { return objective; }

    public void setObjective(double objective) { this.objective = objective; }

    public long getQuotaId() { return quotaId; }

    public void setQuotaId(long quotaId) { this.quotaId = quotaId; }

    public String getQuotaItemName() { return quotaItemName; }

    public void setQuotaItemName(String quotaItemName) {
        this.quotaItemName = quotaItemName; }

    public long getQuotaSettingId() { return quotaSettingId; }

    public void setQuotaSettingId(long quotaSettingId) {
        this.quotaSettingId = quotaSettingId; }

    public int getSurplus() { return surplus; }

    public void setSurplus(int surplus) { this.surplus = surplus; }
}
