/*
 * Holds one payment record of an order: the phase, time, type code and amount of that payment.
 * OrderListVo keeps a list of these, one per payment.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerOrderPayVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int payPhase;
    /**
     * Boxed Long, so an unset time stays null, unlike the int and double fields here that read 0
     * until set.
     */
    private Long payTime;
    private int payType;
    private double payment;

    public int getPayPhase() {
        return payPhase;
    }

    public void setPayPhase(int payPhase) {
        this.payPhase = payPhase;
    }

    public Long getPayTime() {
        return payTime;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

}
