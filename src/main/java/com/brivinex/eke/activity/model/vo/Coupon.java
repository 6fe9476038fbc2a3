/*
 * Serializable data holder for one coupon: validity times, supplier, name, color, receive counts,
 * minimum spend and item thresholds, limit type, face value, paid amount and description.
 * Product-specific coupons also carry the product id, name and URL. Every setter stores its
 * argument as given, with no validation or cross-field checks, and the getters return the stored
 * values.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {
    /**
     * The fixed serialVersionUID lets Java serialization keep accepting older streams after fields
     * change; it must stay the same unless breaking compatibility with stored or transferred
     * instances is intended.
     */
    private static final long serialVersionUID = -6018215223647371331L;

    private int id;
    private long startTime;
    private long endTime;
    private int supplierId;
    private String couponName;
    private String color;
    /**
     * Both receive counts are Strings, unlike the int orderCount, so any arithmetic on them needs
     * the caller to parse them first.
     */
    private String totalReceiveCount;// 已领取优惠券总数
    private String dayReceiveCount;// 当天领取优惠券数目
    /**
     * The money fields are double, so sums of them carry binary floating-point rounding.
     */
    private double orderLimitValue;//最低消费额
    private int orderCount;//最低消费件数
    private long gmtCreate;
    private long gmtUpdate;
    private int limitType;// 0：每人限领 1：每天每人限领
    private double couponValue;//优惠券面额
    private double orderPayment;//订单优惠券实付金额
    private String couponDescription;
    private int couponType;//1:通用券 2~N：商品专享券
    private String productId;//优惠券类型为商品专享时，销售领券产品ID
    private String productName;//优惠券类型为商品专享时，销售领券产品名称
    private String productUrl;//优惠券类型为商品专享时，销售领券产品URL

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setTotalReceiveCount(String totalReceiveCount) {
        this.totalReceiveCount = totalReceiveCount;
    }

    public void setDayReceiveCount(String dayReceiveCount) {
        this.dayReceiveCount = dayReceiveCount;
    }

    public void setOrderLimitValue(double orderLimitValue) {
        this.orderLimitValue = orderLimitValue;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setOrderPayment(double orderPayment) {
        this.orderPayment = orderPayment;
    }

    public void setCouponDescription(String couponDescription) {
        this.couponDescription = couponDescription;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * startTime and endTime are set independently, and this class does not check that startTime
     * comes before endTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getColor() {
        return color;
    }

    public String getTotalReceiveCount() {
        return totalReceiveCount;
    }

    public String getDayReceiveCount() {
        return dayReceiveCount;
    }

    public double getOrderLimitValue() {
        return orderLimitValue;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public int getLimitType() {
        return limitType;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public double getOrderPayment() {
        return orderPayment;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Static accessor that returns the serialVersionUID constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Per the field note, 1 means a general coupon and 2 or more means a product-specific one;
     * nothing here restricts the value to that range.
     */
    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    /**
     * productId, productName and productUrl only carry meaning for product-specific coupon types.
     * For a general coupon they keep whatever was set, which is null by default.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }
}
