/*
 * Describes one order entry with the customer's avatar and name, and the order's id and code. It
 * also holds an item count with one item picture, a payment string and two time values, gmtCreate
 * and expireSecond.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class WaitForGrabOrderVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customerAvatar;
    private String customerName;
    /**
     * Stored as set. The class never changes it or relates it to gmtCreate, so any timing based on
     * it is computed by the caller.
     */
    private long expireSecond;
    private long gmtCreate;
    private long id;
    private String orderCode;
    /**
     * Only one picture string sits next to this count, so an order with several items still
     * carries a single picture.
     */
    private int orderItemCount;
    private String orderItemPicUrl;
    /**
     * A string, not a number, so it keeps whatever formatting it arrives with and cannot be summed
     * without parsing.
     */
    private String payment;

    public String getCustomerAvatar() {
        return customerAvatar;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getExpireSecond() {
        return expireSecond;
    }

    public void setExpireSecond(long expireSecond) {
        this.expireSecond = expireSecond;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getOrderItemCount() {
        return orderItemCount;
    }

    public void setOrderItemCount(int orderItemCount) {
        this.orderItemCount = orderItemCount;
    }

    public String getOrderItemPicUrl() {
        return orderItemPicUrl;
    }

    public void setOrderItemPicUrl(String orderItemPicUrl) {
        this.orderItemPicUrl = orderItemPicUrl;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

}
