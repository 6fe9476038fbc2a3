/*
 * Groups icon, title and content resource ids with a pay type, all in public mutable fields.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 优惠券支付方式
 */
public class CouponPaymentTypeInfo {

    public int contentResId;
    public int iconResId;
    public int titleResId;
    public int payType;

    /**
     * The arguments run icon, title, content, pay type, which differs from the field order.
     */
    public CouponPaymentTypeInfo(int iconResId, int titleResId, int contentResId, int payType) {
        this.contentResId = contentResId;
        this.iconResId  = iconResId;
        this.titleResId = titleResId;
        this.payType = payType;
    }
}
