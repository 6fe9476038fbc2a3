/*
 * Holds two coupon counts, one for the customer and one for the sales side, both plain ints that
 * start at 0 and are not checked for negatives.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 客户优惠券
 */
public class CustomerCouponInfo {
    private int customerCouponNum;// 客户优惠券数目
    private int salesCouponNum;// 销售优惠券数目

    public int getCustomerCouponNum() {
        return customerCouponNum;
    }

    public void setCustomerCouponNum(int customerCouponNum) {
        this.customerCouponNum = customerCouponNum;
    }

    public int getSalesCouponNum() {
        return salesCouponNum;
    }

    public void setSalesCouponNum(int salesCouponNum) {
        this.salesCouponNum = salesCouponNum;
    }
}
