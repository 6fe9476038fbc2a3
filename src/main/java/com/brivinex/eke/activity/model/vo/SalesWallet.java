/*
 * Holds one sales account's wallet totals: money received, paid out and on balance as float
 * amounts, and star counts as ints. Every member is a plain getter or setter, so each total is
 * only what the caller last stored, with zero as the default.
 */
package com.brivinex.eke.activity.model.vo;

public class SalesWallet {
	// 销售钱包id
	private int id;

	// 销售id
	private int salesId;

	// 已收金额合计
	private float incomeTotal;

	// 已付金额合计
	private float payoutTotal;

	// 钱包余额
	private float balanceTotal;

	// 星星数量合计
	private int starsTotal;

	// 已收星星数量合计
	private int starsIncomeTotal;

	// 已支付星星数量合计
	private int startPayoutTotal;

	public void setId(int id) {
		this.id = id;
	}

	public void setSalesId(int salesId) {
		this.salesId = salesId;
	}

	public void setIncomeTotal(float incomeTotal) {
		this.incomeTotal = incomeTotal;
	}

	public void setPayoutTotal(float payoutTotal) {
		this.payoutTotal = payoutTotal;
	}

	/**
	 * Stored as given; nothing here recomputes it from incomeTotal and payoutTotal or checks that
	 * the three agree.
	 */
	public void setBalanceTotal(float balanceTotal) {
		this.balanceTotal = balanceTotal;
	}

	public void setStarsTotal(int starsTotal) {
		this.starsTotal = starsTotal;
	}

	public void setStarsIncomeTotal(int starsIncomeTotal) {
		this.starsIncomeTotal = starsIncomeTotal;
	}

	/**
	 * Writes startPayoutTotal, which getStartPayoutTotal reads back; no other member touches it.
	 */
	public void setStartPayoutTotal(int startPayoutTotal) {
		this.startPayoutTotal = startPayoutTotal;
	}

	public int getId() {

		return id;
	}

	public int getSalesId() {
		return salesId;
	}

	public float getIncomeTotal() {
		return incomeTotal;
	}

	public float getPayoutTotal() {
		return payoutTotal;
	}

	public float getBalanceTotal() {
		return balanceTotal;
	}

	public int getStarsTotal() {
		return starsTotal;
	}

	public int getStarsIncomeTotal() {
		return starsIncomeTotal;
	}

	public int getStartPayoutTotal() {
		return startPayoutTotal;
	}

}
