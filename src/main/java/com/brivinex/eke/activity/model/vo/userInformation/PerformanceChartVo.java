/*
 * Holds one data point: a date kept as a string, an int count and a payment as a double.
 */
package com.brivinex.eke.activity.model.vo.userInformation;

import java.io.Serializable;

public class PerformanceChartVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    /**
     * A string, so sorting points by it follows text order, which matches date order only when
     * every value uses one fixed-width format.
     */
    private String date;
    private double payment;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

}
