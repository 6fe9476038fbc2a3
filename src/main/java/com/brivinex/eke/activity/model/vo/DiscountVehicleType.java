/*
 * Describes one vehicle financing offer: the discount and stock ids, model name, price, down
 * payment, loan amount, term, rates, interest, monthly payment and several fees. It is a plain
 * Serializable value with getters and setters and performs no calculation, so every amount arrives
 * already computed and is stored as given. No serialVersionUID is declared, so the serialization
 * runtime derives one from the class structure. Adding, removing or retyping a field therefore
 * changes that value, and objects serialized earlier no longer read back.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 优惠方案详情
 */
public class DiscountVehicleType implements Serializable {

    /**
     * discountId : 10001
     * stockId : 00001006
     * typesName : 白富美款
     * price : 180000
     * downPayment : 20000
     * loanAmount : 90000
     * periods : 36
     * interestRate : 0.5000
     * grossInterestRate : 18000
     * businessDiscountAmount : 10000
     * businessDiscountRate : 0.5000
     * interestRatio : 0.5300
     * interestAmount : 47700
     * monthlySupply : 2833
     * servicechargeRatio : 0.3000
     * servicechargeAmount : 27000
     * gps : 1000
     * cyvemexSpree : 500
     * handlingCharge : 500
     */
    private Long discountId;
    private String stockId;
    private String typesName;
    /**
     * Amounts are float, which holds whole numbers exactly only up to 16,777,216; a value such as
     * 180000 is stored exactly, but a fractional amount such as 0.1 is stored approximately.
     */
    private float price; //  车辆报价
    private float downPayment; //  首期款
    private float loanAmount; //  贷款金额
    /**
     * A primitive int that stays 0 until set, so code that divides loanAmount by periods must
     * guard against zero.
     */
    private int periods; //  期数
    /**
     * interestRate, businessDiscountRate, interestRatio and servicechargeRatio are Strings, so
     * text such as "0.5000" keeps its four decimals, and callers must parse it, for instance with
     * Float.parseFloat, before doing arithmetic.
     */
    private String interestRate; //  利率
    private float grossInterestRate; //  毛利利息
    private float businessDiscountAmount;
    private String businessDiscountRate; //  商家贴息率
    private String interestRatio;
    private float interestAmount; //  客户利息
    private float monthlySupply; //  每期还款
    private String servicechargeRatio;
    private float servicechargeAmount;
    private float gps;
    private float cyvemexSpree;
    private float handlingCharge; //  手续费
    private String productNick;

    public String getProductNick() {
        return productNick;
    }

    public void setProductNick(String productNick) {
        this.productNick = productNick;
    }

    /**
     * discountId is the only boxed field here and can be null, while every other numeric field
     * falls back to 0.
     */
    public Long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(Long discountId) {
        this.discountId = discountId;
    }

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getTypesName() {
        return typesName;
    }

    public void setTypesName(String typesName) {
        this.typesName = typesName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(float downPayment) {
        this.downPayment = downPayment;
    }

    public float getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(float loanAmount) {
        this.loanAmount = loanAmount;
    }

    public int getPeriods() {
        return periods;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public float getGrossInterestRate() {
        return grossInterestRate;
    }

    public void setGrossInterestRate(float grossInterestRate) {
        this.grossInterestRate = grossInterestRate;
    }

    public float getBusinessDiscountAmount() {
        return businessDiscountAmount;
    }

    public void setBusinessDiscountAmount(float businessDiscountAmount) {
        this.businessDiscountAmount = businessDiscountAmount;
    }

    public String getBusinessDiscountRate() {
        return businessDiscountRate;
    }

    public void setBusinessDiscountRate(String businessDiscountRate) {
        this.businessDiscountRate = businessDiscountRate;
    }

    public String getInterestRatio() {
        return interestRatio;
    }

    public void setInterestRatio(String interestRatio) {
        this.interestRatio = interestRatio;
    }

    public float getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(float interestAmount) {
        this.interestAmount = interestAmount;
    }

    /**
     * Returned as stored; nothing here checks it against loanAmount, periods or interestAmount.
     */
    public float getMonthlySupply() {
        return monthlySupply;
    }

    public void setMonthlySupply(float monthlySupply) {
        this.monthlySupply = monthlySupply;
    }

    public String getServicechargeRatio() {
        return servicechargeRatio;
    }

    public void setServicechargeRatio(String servicechargeRatio) {
        this.servicechargeRatio = servicechargeRatio;
    }

    public float getServicechargeAmount() {
        return servicechargeAmount;
    }

    public void setServicechargeAmount(float servicechargeAmount) {
        this.servicechargeAmount = servicechargeAmount;
    }

    public float getGps() {
        return gps;
    }

    public void setGps(float gps) {
        this.gps = gps;
    }

    public float getCyvemexSpree() {
        return cyvemexSpree;
    }

    public void setCyvemexSpree(float cyvemexSpree) {
        this.cyvemexSpree = cyvemexSpree;
    }

    public float getHandlingCharge() {
        return handlingCharge;
    }

    /**
     * Like every setter here, this accepts any value, including negatives, NaN or infinity for the
     * float fields.
     */
    public void setHandlingCharge(float handlingCharge) {
        this.handlingCharge = handlingCharge;
    }
}
