/*
 * Bean holding one coupon card's fields, with getters and setters only; it does no checking, so a
 * missing key leaves numbers at 0 and strings null.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 10: a coupon card (MessageBuilder.couponMessage).
 */
public class ChatCoupon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * couponId and salesCouponId are separate ids; a 0 in either cannot be told apart from an
     * absent key.
     */
    private long couponId;
    private String couponName;
    /**
     * couponValue and orderLimitValue are doubles, so amounts carry binary rounding when summed or
     * compared; for example, 0.1 is not stored exactly.
     */
    private double couponValue;
    private int couponType;
    private double orderLimitValue;
    /**
     * startTime and endTime are kept as raw longs, and nothing here checks that startTime is not
     * after endTime.
     */
    private long startTime;
    private long endTime;
    /**
     * color is a free string, kept exactly as received.
     */
    private String color;
    private String productName;
    private long salesCouponId;

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public double getOrderLimitValue() {
        return orderLimitValue;
    }

    public void setOrderLimitValue(double orderLimitValue) {
        this.orderLimitValue = orderLimitValue;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getSalesCouponId() {
        return salesCouponId;
    }

    public void setSalesCouponId(long salesCouponId) {
        this.salesCouponId = salesCouponId;
    }

}
