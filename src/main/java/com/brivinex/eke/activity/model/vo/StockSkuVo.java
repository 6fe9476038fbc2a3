package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 包含规格店铺库存信息和规格详细信息
 */
public class StockSkuVo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable if fields change compatibly.
	 */
	private static final long serialVersionUID = 7011729707042848924L;
	/**
	 * <p> 规格店铺库存信息</p>
	 */
	private StockSku stockSku;
	/**
	 * <p> 规格详细信息</p>
	 */
	private ProductSku productSku;
	/**
	 * @return the stockSku
	 */
	public StockSku getStockSku() {
		return stockSku;
	}
	/**
	 * @param stockSku the stockSku to set
	 */
	public void setStockSku(StockSku stockSku) {
		this.stockSku = stockSku;
	}
	/**
	 * @return the productSku
	 */
	public ProductSku getProductSku() {
		return productSku;
	}
	/**
	 * @param productSku the productSku to set
	 */
	public void setProductSku(ProductSku productSku) {
		this.productSku = productSku;
	}

}
