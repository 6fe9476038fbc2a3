/*
 * Same shape as QuotaStoreSalesBean, but holds a QuotaStoreVo and a QuotaSalesVo instead of two
 * QuotaBean objects, plus the isSales flag and showIndex.
 */
package com.brivinex.eke.activity.model.vo;

public class QuotaStoreSalesVo {
    private boolean isSales;

    public boolean isSales() {
        return isSales;
    }

    public void setSales(boolean sales) {
        isSales = sales;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    private int showIndex;

    /**
     * Null until setQuotaStoreVo is called; both object fields start as null, while showIndex
     * starts at 0.
     */
    public QuotaStoreVo getQuotaStoreVo() {
        return quotaStoreVo;
    }

    public void setQuotaStoreVo(QuotaStoreVo quotaStoreVo) {
        this.quotaStoreVo = quotaStoreVo;
    }

    public QuotaSalesVo getQuotaSalesVo() {
        return quotaSalesVo;
    }

    public void setQuotaSalesVo(QuotaSalesVo quotaSalesVo) {
        this.quotaSalesVo = quotaSalesVo;
    }

    private QuotaStoreVo quotaStoreVo;
    private QuotaSalesVo quotaSalesVo;


}
