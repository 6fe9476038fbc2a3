/*
 * Serializable plan template line for one vehicle model: price, down payment, periods, monthly
 * payment, several rates, loan and interest amounts, fees, merchant discount, subsidy and sale
 * quantity. Every value, including amounts, rates and counts, is held as a String, and nothing
 * here parses, validates or computes. Any arithmetic across these fields must first convert each
 * value and handle null or non-numeric text.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 方案模板
 *
 */
public class ApplicationDiscountVehicleType implements Serializable {

	/**
	 * The key is a String, so compare it with equals, not ==.
	 */
	private String stockId; // 车型主键
	private String stockName; // 车型名称
	private String price;
	private String downPayment; // 首付
	/**
	 * To use periods as a count, parse the text and check for null or non-numeric input first.
	 */
	private String periods; // 分期数
	private String monthlySupply; //月供
	/**
	 * grossInterestRate, interestRate and interestRatio are three independent rate fields. This
	 * class derives none from another, so setting one leaves the others unchanged.
	 */
	private String grossInterestRate; // 总费率
	private String interestRate; // 年利率
	private String loanAmount; // 贷款额
	private String interestAmount; // 年息
	private String handlingCharge; // 手续费
	/**
	 * The service charge is kept as both an amount and a ratio, as is the business discount. This
	 * class does not keep each pair consistent, so a caller that changes one must update the other
	 * itself.
	 */
	private String servicechargeAmount; // 服务费金额
	private String servicechargeRatio; // 服务费比率
	private String businessDiscountRate; // 商家优惠比率
	private String businessDiscountAmount; // 商家优惠金额
	private String cyvemexSpree; // 折扣

	/**
	 * gps, temp and open are plain String fields with no format or checks applied.
	 */
	private String gps;
	private String temp;
	private String open;
	private String interestRatio;//利息费率
	private String subsidy; // 补贴金额
	private String saleQuantity; // 销售数量


	/**
	 * Accessors appear in no field order; each one reads or writes its field with no conversion.
	 */
	public String getServicechargeRatio() {
		return servicechargeRatio;
	}

	public void setServicechargeRatio(String servicechargeRatio) {
		this.servicechargeRatio = servicechargeRatio;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getInterestAmount() {
		return interestAmount;
	}

	public void setInterestAmount(String interestAmount) {
		this.interestAmount = interestAmount;
	}

	public String getCyvemexSpree() {
		return cyvemexSpree;
	}

	public void setCyvemexSpree(String cyvemexSpree) {
		this.cyvemexSpree = cyvemexSpree;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public String getLoanAmount() {
		return loanAmount;
	}

	public void setLoanAmount(String loanAmount) {
		this.loanAmount = loanAmount;
	}

	public String getGrossInterestRate() {
		return grossInterestRate;
	}

	public void setGrossInterestRate(String grossInterestRate) {
		this.grossInterestRate = grossInterestRate;
	}

	public String getServicechargeAmount() {
		return servicechargeAmount;
	}

	public void setServicechargeAmount(String servicechargeAmount) {
		this.servicechargeAmount = servicechargeAmount;
	}

	public String getBusinessDiscountAmount() {
		return businessDiscountAmount;
	}

	public void setBusinessDiscountAmount(String businessDiscountAmount) {
		this.businessDiscountAmount = businessDiscountAmount;
	}

	public String getHandlingCharge() {
		return handlingCharge;
	}

	public void setHandlingCharge(String handlingCharge) {
		this.handlingCharge = handlingCharge;
	}

	public String getInterestRatio() {
		return interestRatio;
	}

	public void setInterestRatio(String interestRatio) {
		this.interestRatio = interestRatio;
	}

	public String getBusinessDiscountRate() {
		return businessDiscountRate;
	}

	public void setBusinessDiscountRate(String businessDiscountRate) {
		this.businessDiscountRate = businessDiscountRate;
	}

	public String getMonthlySupply() {
		return monthlySupply;
	}

	public void setMonthlySupply(String monthlySupply) {
		this.monthlySupply = monthlySupply;
	}

	public String getInterestRate() {
		return interestRate;
	}

	public void setInterestRate(String interestRate) {
		this.interestRate = interestRate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDownPayment() {
		return downPayment;
	}

	public void setDownPayment(String downPayment) {
		this.downPayment = downPayment;
	}

	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getSubsidy() {
		return subsidy;
	}

	public void setSubsidy(String subsidy) {
		this.subsidy = subsidy;
	}

	public String getSaleQuantity() {
		return saleQuantity;
	}

	public void setSaleQuantity(String saleQuantity) {
		this.saleQuantity = saleQuantity;
	}

}
