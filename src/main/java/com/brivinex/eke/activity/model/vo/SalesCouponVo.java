/*
 * Serializable record that pairs a Coupon with an amount, a promotion id, a sales coupon id, and
 * ids for a customer and that customer's coupon, all through plain accessors.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesCouponVo implements Serializable {
    private static final long serialVersionUID = 91532753939925954L;
    /**
     * amount : 0
     * coupon : {}
     * couponPromotionId : 0
     */

    private int amount;
    /**
     * Default serialization also writes this Coupon, so its runtime class must be Serializable or
     * writing fails with NotSerializableException.
     */
    private Coupon coupon;
    /**
     * The int ids top out at 2147483647, while customerId and customerCouponId are longs; a
     * promotion or sales coupon id above that limit cannot be held here.
     */
    private int couponPromotionId;
    private int salesCouponId;
    private long customerId;//目标顾客id
    private long customerCouponId;//顾客优惠券id

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setCouponPromotionId(int couponPromotionId) {
        this.couponPromotionId = couponPromotionId;
    }

    public int getAmount() {
        return amount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public int getCouponPromotionId() {
        return couponPromotionId;
    }

	public int getSalesCouponId()
	{
		return this.salesCouponId;
	}

	public void setSalesCouponId(int salesCouponId)
	{
		this.salesCouponId = salesCouponId;
	}

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getCustomerCouponId() {
        return customerCouponId;
    }

    public void setCustomerCouponId(long customerCouponId) {
        this.customerCouponId = customerCouponId;
    }
}
