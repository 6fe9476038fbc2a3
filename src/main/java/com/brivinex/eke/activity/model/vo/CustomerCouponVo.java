/*
 * Serializable bean for a customer's coupon: a long id plus barCode and couponCode strings, stored
 * as given without format checks.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerCouponVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barCode;
    private String couponCode;
    private long id;

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
