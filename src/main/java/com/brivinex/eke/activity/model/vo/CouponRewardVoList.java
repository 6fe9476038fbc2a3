/*
 * Despite the List in its name, this holds a single pair of strings, a coupon name and a
 * couponSend value, in a serializable bean.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CouponRewardVoList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String couponName;
    private String couponSend;

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponSend() {
        return couponSend;
    }

    public void setCouponSend(String couponSend) {
        this.couponSend = couponSend;
    }

}
