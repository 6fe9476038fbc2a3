/*
 * Serializable wrapper that attaches a Coupon to a promotion id, a customer-coupon id, an order id
 * and a status code, plus a selection flag. The flag starts false and the coupon starts null, so
 * getCoupon returns null until setCoupon is called.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 优惠券对象(含实际对象)
 */
public class CouponModel implements Serializable {
    private static final long serialVersionUID = 1834961328729001270L;

    private int couponPromotionId;

    private int customerCouponId;

    private int orderId;

    private Coupon coupon = null;

    /**
     * couponStatus is an unchecked int whose values are not defined in this class; it defaults to
     * 0.
     */
    private int couponStatus;
    
    private boolean isChecked = false;//是否被选中

    public int getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(int couponStatus) {
        this.couponStatus = couponStatus;
    }

    public int getCustomerCouponId() {
        return customerCouponId;
    }

    public void setCustomerCouponId(int customerCouponId) {
        this.customerCouponId = customerCouponId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCouponPromotionId() {
        return couponPromotionId;
    }

    public void setCouponPromotionId(int couponPromotionId) {
        this.couponPromotionId = couponPromotionId;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Only stores the flag and raises no change notification.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
