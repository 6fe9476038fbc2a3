/*
 * Mutable holder for a single long stock id, zero until set.
 */
package com.brivinex.eke.activity.model.vo;

public class StockInfo {
	private long stockId;

	public long getStockId() {
		return stockId;
	}

	public void setStockId(long stockId) {
		this.stockId = stockId;
	}
	

}
