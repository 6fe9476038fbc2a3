/*
 * Holds one day's payment as a float and its date as a long number in the form of the sample
 * 20150101, both returned exactly as set.
 */
package com.brivinex.eke.activity.model.vo;

public class PaymentMapListByDayEntity {
    /**
     * payment : 12
     * statDate : 20150101
     */

    private float payment;
    private long statDate;

    public void setPayment(float payment) {
        this.payment = payment;
    }

    public void setStatDate(long statDate) {
        this.statDate = statDate;
    }

    public float getPayment() {
        return payment;
    }

    public long getStatDate() {
        return statDate;
    }
}
