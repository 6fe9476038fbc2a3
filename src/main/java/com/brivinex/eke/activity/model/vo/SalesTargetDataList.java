/*
 * Bundles a list of SalesTargetDataVo rows with a money amount as a double, an int total and an
 * int type.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class SalesTargetDataList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set. Callers that loop over it must check for null, since neither the setter nor
     * the default constructor puts an empty list here.
     */
    private List<SalesTargetDataVo> salesTargetDataVos;
    /**
     * Stored as a double, so sums carry binary rounding; 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double money;
    private int total;
    private int type;

    public List<SalesTargetDataVo> getSalesTargetDataVos() {
        return salesTargetDataVos;
    }

    public void setSalesTargetDataVos(List<SalesTargetDataVo> salesTargetDataVos) {
        this.salesTargetDataVos = salesTargetDataVos;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
