/*
 * Pairs two QuotaBean objects, salesQuotaBean and storeQuotaBean, with an isSales flag and a
 * showIndex, all set and read through plain accessors.
 */
package com.brivinex.eke.activity.model.vo;

public class QuotaStoreSalesBean {
    private boolean isSales;
    private QuotaBean salesQuotaBean;
    private int showIndex;
    private QuotaBean storeQuotaBean;

    /**
     * Bean naming makes the property "sales": the getter is isSales() and the setter is
     * setSales(boolean).
     */
    public boolean isSales() { return isSales; }

    public void setSales(boolean sales) { isSales = sales; }

    public int getShowIndex() { return showIndex; }

    public void setShowIndex(int showIndex) { this.showIndex = showIndex; }

    public QuotaBean getSalesQuotaBean() { return salesQuotaBean; }

    public void setSalesQuotaBean(QuotaBean salesQuotaBean) {
        this.salesQuotaBean = salesQuotaBean; }

    public QuotaBean getStoreQuotaBean() { return storeQuotaBean; }

    public void setStoreQuotaBean(QuotaBean storeQuotaBean) {
        this.storeQuotaBean = storeQuotaBean; }
}
