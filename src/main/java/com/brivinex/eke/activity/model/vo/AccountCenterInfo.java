/*
 * Holds the account-center summary: whether the account has auth, the frozen amount, the total
 * balance and the frozen days. Every field is a boxed type and is null until set, so a caller that
 * unboxes one must check for null first.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 账号中心
 */
public class AccountCenterInfo {
	private Boolean hasAuth;
	private Float frozenAmount;
	private Float balanceTotal;
	private Integer frozenDays;
	
	public Boolean getHasAuth() {
		return hasAuth;
	}
	public void setHasAuth(Boolean hasAuth) {
		this.hasAuth = hasAuth;
	}
	public Float getFrozenAmount() {
		return frozenAmount;
	}
	public void setFrozenAmount(Float frozenAmount) {
		this.frozenAmount = frozenAmount;
	}
	public Float getBalanceTotal() {
		return balanceTotal;
	}
	public void setBalanceTotal(Float balanceTotal) {
		this.balanceTotal = balanceTotal;
	}
	public Integer getFrozenDays() {
		return frozenDays;
	}
	public void setFrozenDays(Integer frozenDays) {
		this.frozenDays = frozenDays;
	}

	
	
}
