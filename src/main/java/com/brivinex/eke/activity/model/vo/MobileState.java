/*
 * Holds three separate boolean flags, reg, supplier and sales, each false until its setter runs;
 * no method links one flag to another, so any mix of values is allowed.
 */
package com.brivinex.eke.activity.model.vo;

public class MobileState {
    private boolean reg;
    private boolean supplier;
    private boolean sales;

    public boolean isReg() {
        return reg;
    }

    public void setReg(boolean reg) {
        this.reg = reg;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public boolean isSales() {
        return sales;
    }

    public void setSales(boolean sales) {
        this.sales = sales;
    }
}
