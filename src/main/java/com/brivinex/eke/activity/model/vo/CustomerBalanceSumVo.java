/*
 * Serializable totals for a customer's balance: order payment, actual payment, balance, refund and
 * reward, all held as floats except the refund.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerBalanceSumVo implements Serializable {


    private float orderPay;// 订单付款

    private float realPay;// 消费实付

    private float balance;// 订单余额

    /**
     * refundValue is an int while the other amounts are floats, so it can only hold whole units,
     * and whoever sets a fractional refund must round it first.
     */
    private int refundValue;// 退款

    private float reward;// 消费返利

    public float getReward() {
        return reward;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    public float getRealPay() {
        return realPay;
    }

    public void setRealPay(float realPay) {
        this.realPay = realPay;
    }

    public int getRefundValue() {
        return refundValue;
    }

    public void setRefundValue(int refundValue) {
        this.refundValue = refundValue;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getOrderPay() {
        return orderPay;
    }

    public void setOrderPay(float orderPay) {
        this.orderPay = orderPay;
    }
}
