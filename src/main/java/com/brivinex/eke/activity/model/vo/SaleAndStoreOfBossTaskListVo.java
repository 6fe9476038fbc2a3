/*
 * Carries two lists side by side, SaleInfoOfTask entries and StoreInfoOfTask entries; the getters
 * return the stored lists, or null if never set.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class SaleAndStoreOfBossTaskListVo {
    private List<SaleInfoOfTask> salesList;
    private List<StoreInfoOfTask> storeList;

    public List<SaleInfoOfTask> getSalesList() {
        return salesList;
    }

    public void setSalesList(List<SaleInfoOfTask> salesList) {
        this.salesList = salesList;
    }

    public List<StoreInfoOfTask> getStoreList() {
        return storeList;
    }

    public void setStoreList(List<StoreInfoOfTask> storeList) {
        this.storeList = storeList;
    }
}
