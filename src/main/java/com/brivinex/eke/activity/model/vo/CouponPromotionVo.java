/*
 * Serializable pair of a CustomerCouponVo and its Coupon; both are null until set and are stored
 * as given.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponPromotionVo implements Serializable {

    private CustomerCouponVo customerCoupon;

    private Coupon coupon;

    /**
     * Returns the stored reference, so edits made through it show in this object.
     */
    public CustomerCouponVo getCustomerCoupon() {
        return customerCoupon;
    }

    public void setCustomerCoupon(CustomerCouponVo customerCoupon) {
        this.customerCoupon = customerCoupon;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }


}
