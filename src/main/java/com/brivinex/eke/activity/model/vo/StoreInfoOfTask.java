/*
 * Store subclass adding a selection flag and an int sales count; neither setter notifies binding
 * observers, unlike the inherited setName.
 */
package com.brivinex.eke.activity.model.vo;

public class StoreInfoOfTask extends Store {
    private boolean isSelect;
    private int salesCount;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }
}
