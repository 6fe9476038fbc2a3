/*
 * Holds one ranking row: an int count, a payment as a double, a picture string, and the salesName
 * and storename strings.
 */
package com.brivinex.eke.activity.model.vo.userInformation;

import java.io.Serializable;

public class PerformanceRankListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    /**
     * A primitive double, so an absent payment reads 0.0.
     */
    private double payment;
    private String pic;
    private String salesName;
    /**
     * Spelled storename in lowercase. A serializer that maps fields by name therefore expects the
     * key storename, not storeName as in SalesSignVo.
     */
    private String storename;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

}
