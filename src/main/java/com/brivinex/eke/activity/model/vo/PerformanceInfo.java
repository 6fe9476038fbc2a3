/*
 * Bundles order counts, payment and deduction totals, customer counts, growth rates and two
 * per-day lists into one object that is filled through setters and read through getters. No value
 * is derived here: totals are not summed from the daily lists and rates are not worked out from
 * counts. Each figure is only what was last set, and nothing keeps the figures consistent. Numeric
 * fields start at zero and the two lists start as null until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class PerformanceInfo {
    /**
     * todayOrderCount : 10
     * totalOrderPayment : 20
     * totalOrderCount : 12
     * weekTotalPaymentAddRate : 100
     * monthOrderCount : 11
     * weekCustomerAddRate : 110
     * monthOrderPayment : 123
     * monthTotalPaymentAddRate : 30
     * weekOrderCount : 10
     * weekOrderPayment : 400
     * customerCount : 111
     * todayOrderPayment : 400
     */

    private int todayOrderCount;
    /**
     * Payment amounts are double while order counts are int, so a payment such as 12.5 keeps its
     * fraction and a count holds only whole numbers.
     */
    private double totalOrderPayment;
    private int totalOrderCount;
    /**
     * The two payment growth rates are float but weekCustomerAddRate is int, so a customer rate of
     * 12.5 cannot be stored and must arrive as a whole number. The scale of a rate, as in the
     * sample 100, is not set by this class.
     */
    private float weekTotalPaymentAddRate;
    private int monthOrderCount;
    private int weekCustomerAddRate;
    private double monthOrderPayment;
    private float monthTotalPaymentAddRate;
    private int weekOrderCount;
    private double weekOrderPayment;
    private int customerCount;
    private double todayOrderPayment;
    private int productCount;
    private int customerCountToday;

    /**
     * 最近一周客户新增数
     */
    private long weekCustomerAddCount;

    /**
     * todayOrderDeduct is an int while totalOrderDeduct is a double, so only the total can hold a
     * fractional deduction.
     */
    private int todayOrderDeduct;
    private double totalOrderDeduct;

    public void setTodayOrderDeduct(int todayOrderDeduct) {
        this.todayOrderDeduct = todayOrderDeduct;
    }

    public void setTodayOrderPayment(double todayOrderPayment) {
        this.todayOrderPayment = todayOrderPayment;
    }

    public void setWeekOrderPayment(double weekOrderPayment) {
        this.weekOrderPayment = weekOrderPayment;
    }

    public void setTodayOrderCount(int todayOrderCount) {
        this.todayOrderCount = todayOrderCount;
    }

    public void setMonthTotalPaymentAddRate(float monthTotalPaymentAddRate) {
        this.monthTotalPaymentAddRate = monthTotalPaymentAddRate;
    }

    public void setWeekOrderCount(int weekOrderCount) {
        this.weekOrderCount = weekOrderCount;
    }

    public void setMonthOrderPayment(double monthOrderPayment) {
        this.monthOrderPayment = monthOrderPayment;
    }

    public void setMonthOrderCount(int monthOrderCount) {
        this.monthOrderCount = monthOrderCount;
    }

    public void setTotalOrderDeduct(double totalOrderDeduct) {
        this.totalOrderDeduct = totalOrderDeduct;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show through the getter.
     */
    public void setCountAddCustomerListByDay(List<AddCustomerCountByDayEntity> countAddCustomerListByDay) {
        this.countAddCustomerListByDay = countAddCustomerListByDay;
    }

    public void setCustomerCountToday(int customerCountToday) {
        this.customerCountToday = customerCountToday;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setTotalOrderCount(int totalOrderCount) {
        this.totalOrderCount = totalOrderCount;
    }

    public void setPaymentMapListByDay(List<PaymentMapListByDayEntity> paymentMapListByDay) {
        this.paymentMapListByDay = paymentMapListByDay;
    }

    public void setWeekTotalPaymentAddRate(float weekTotalPaymentAddRate) {
        this.weekTotalPaymentAddRate = weekTotalPaymentAddRate;
    }

    public void setWeekCustomerAddRate(int weekCustomerAddRate) {
        this.weekCustomerAddRate = weekCustomerAddRate;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    public int getTodayOrderDeduct() {
        return todayOrderDeduct;
    }

    public double getTodayOrderPayment() {
        return todayOrderPayment;
    }

    public double getWeekOrderPayment() {
        return weekOrderPayment;
    }

    public int getTodayOrderCount() {
        return todayOrderCount;
    }

    public float getMonthTotalPaymentAddRate() {
        return monthTotalPaymentAddRate;
    }

    public int getWeekOrderCount() {
        return weekOrderCount;
    }

    public double getMonthOrderPayment() {
        return monthOrderPayment;
    }

    public int getMonthOrderCount() {
        return monthOrderCount;
    }

    public double getTotalOrderDeduct() {
        return totalOrderDeduct;
    }

    /**
     * Returns the stored reference, or null if the setter never ran, so callers should check for
     * null before iterating.
     */
    public List<AddCustomerCountByDayEntity> getCountAddCustomerListByDay() {
        return countAddCustomerListByDay;
    }

    public int getCustomerCountToday() {
        return customerCountToday;
    }

    public int getProductCount() {
        return productCount;
    }

    public int getTotalOrderCount() {
        return totalOrderCount;
    }

    public List<PaymentMapListByDayEntity> getPaymentMapListByDay() {
        return paymentMapListByDay;
    }

    public float getWeekTotalPaymentAddRate() {
        return weekTotalPaymentAddRate;
    }

    public int getWeekCustomerAddRate() {
        return weekCustomerAddRate;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    /**
     * Both list fields are declared after the methods that use them. Java allows that and their
     * position has no effect, so they stay null until their setters are called.
     */
    private List<PaymentMapListByDayEntity> paymentMapListByDay;

    private List<AddCustomerCountByDayEntity> countAddCustomerListByDay;

    public double getTotalOrderPayment() {
        return totalOrderPayment;
    }

    public void setTotalOrderPayment(double totalOrderPayment) {
        this.totalOrderPayment = totalOrderPayment;
    }

    public long getWeekCustomerAddCount() {
        return weekCustomerAddCount;
    }

    public void setWeekCustomerAddCount(long weekCustomerAddCount) {
        this.weekCustomerAddCount = weekCustomerAddCount;
    }

    /**
     * customerCountMonth and customerCountWeek are long, unlike the int customerCount and
     * customerCountToday; nothing checks that the week figure stays at or below the month figure.
     */
    private long customerCountMonth;

    public long getCustomerCountMonth() {
        return customerCountMonth;
    }

    public void setCustomerCountMonth(long customerCountMonth) {
        this.customerCountMonth = customerCountMonth;
    }

    private long customerCountWeek;

    public long getCustomerCountWeek() {
        return customerCountWeek;
    }

    public void setCustomerCountWeek(long customerCountWeek) {
        this.customerCountWeek = customerCountWeek;
    }
}
