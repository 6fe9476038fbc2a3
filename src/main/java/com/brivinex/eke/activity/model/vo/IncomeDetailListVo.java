/*
 * Pairs one IncomeDetailItemVo with the code of the order it belongs to.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * Has no serialVersionUID, so any member change alters the JVM-computed id and breaks older
 * serialized data.
 */
public class IncomeDetailListVo implements Serializable {
	private IncomeDetailItemVo salesWalletDetail;
	private String orderCode;


	public IncomeDetailItemVo getSalesWalletDetail() {return salesWalletDetail;}

	public void setSalesWalletDetail(IncomeDetailItemVo salesWalletDetail) {
		this.salesWalletDetail = salesWalletDetail;
	}

	/**
	 * Second accessor pair for the same salesWalletDetail field; both getters return the same
	 * object, and either setter replaces it for both.
	 */
	public IncomeDetailItemVo getIncomeDetailItemVo() {return salesWalletDetail;}

	public void setIncomeDetailItemVo(IncomeDetailItemVo salesWalletDetail) {
		this.salesWalletDetail = salesWalletDetail;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

}
