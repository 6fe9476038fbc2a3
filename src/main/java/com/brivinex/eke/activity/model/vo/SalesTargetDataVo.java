/*
 * One row of target data: a name, a long saleId, money as a double, an int total and an int ratio.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesTargetDataVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private double money;
    private String name;
    /**
     * An int, so any fraction is lost. The class never computes it from money or total; it only
     * stores what is set.
     */
    private int ratio;
    private long saleId;
    private int total;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public long getSaleId() {
        return saleId;
    }

    public void setSaleId(long saleId) {
        this.saleId = saleId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
