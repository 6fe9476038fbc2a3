/*
 * Serializable bean for one order entry: ids for the entry and for the order, the order code, a
 * status code, a creation time, an expiry count in seconds, and three BigDecimal money values for
 * the payment and the platform and supplier rewards.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerOrderActionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the int in AsignOrderListVo, expireSecond here is a long; it reads 0 until set.
     */
    private long expireSecond;
    private long gmtCreate;
    private long id;
    private String orderCode;
    private long orderId;
    /**
     * All three amounts start as null, not zero, so adding rewardPlatform and rewardSupplier, for
     * example, needs a null check first; BigDecimal arithmetic returns new values and leaves these
     * fields unchanged.
     */
    private BigDecimal payment;
    private BigDecimal rewardPlatform;
    private BigDecimal rewardSupplier;
    private int status;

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

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getRewardPlatform() {
        return rewardPlatform;
    }

    public void setRewardPlatform(BigDecimal rewardPlatform) {
        this.rewardPlatform = rewardPlatform;
    }

    public BigDecimal getRewardSupplier() {
        return rewardSupplier;
    }

    public void setRewardSupplier(BigDecimal rewardSupplier) {
        this.rewardSupplier = rewardSupplier;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
