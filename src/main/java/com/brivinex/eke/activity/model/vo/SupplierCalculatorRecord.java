/*
 * Serializable value object holding one supplier calculator entry: product and SKU codes, car
 * type, prices, loan payment, installment count, subsidy, monthly supply, profit and two long gmt
 * values. It only holds data: each setter stores its argument unchanged and each getter returns
 * the stored field, with no validation or calculation linking the values.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * All fields are String, float, Integer or long, each of which Java serialization can write, so a
 * whole record serializes without extra handling.
 */
public class SupplierCalculatorRecord implements Serializable {
    private String productCode;
    private String skuCode;
    private String carType;
    private float sellingPrice;
    private float costPrice;
    private float loanPayment;
    /**
     * Unlike the float and long fields, which default to 0, this boxed Integer stays null until
     * set, so callers that unbox it must check for null first.
     */
    private Integer installmentNumber;
    private float subsidy;
    private float monthlySupply;
    private float myProfit;
    private long gmtUpdate;
    private long gmtCreate;

    /**
     * Leaves the three strings and installmentNumber null and every primitive at zero, so a new
     * record reports 0 prices rather than missing ones.
     */
    public SupplierCalculatorRecord() {
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getSkuCode() {
        return this.skuCode;
    }

    public String getCarType() {
        return this.carType;
    }

    public float getSellingPrice() {
        return this.sellingPrice;
    }

    public float getCostPrice() {
        return this.costPrice;
    }

    public float getLoanPayment() {
        return this.loanPayment;
    }

    public Integer getInstallmentNumber() {
        return this.installmentNumber;
    }

    public float getSubsidy() {
        return this.subsidy;
    }

    public float getMonthlySupply() {
        return this.monthlySupply;
    }

    public float getMyProfit() {
        return this.myProfit;
    }

    public long getGmtUpdate() {
        return this.gmtUpdate;
    }

    public long getGmtCreate() {
        return this.gmtCreate;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setSellingPrice(float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public void setLoanPayment(float loanPayment) {
        this.loanPayment = loanPayment;
    }

    /**
     * Accepts null, which puts the installment count back to unset.
     */
    public void setInstallmentNumber(Integer installmentNumber) {
        this.installmentNumber = installmentNumber;
    }

    public void setSubsidy(float subsidy) {
        this.subsidy = subsidy;
    }

    public void setMonthlySupply(float monthlySupply) {
        this.monthlySupply = monthlySupply;
    }

    public void setMyProfit(float myProfit) {
        this.myProfit = myProfit;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

}
