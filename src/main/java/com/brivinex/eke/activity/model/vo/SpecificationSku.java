/*
 * Describes one SKU option by price, store shape code, color, size and count, through plain
 * getters and setters.
 */
package com.brivinex.eke.activity.model.vo;

public class SpecificationSku {
	/**
	 * Price is a float and defaults to 0 until set.
	 */
	private float skuPrice;
	private String storeShapeCode;
	private String color;
	private String size;
	/**
	 * Count defaults to 0 until set; negative values are stored as given.
	 */
	private int skuCount;
	
	public void setSkuPrice(float skuPrice) {
		this.skuPrice = skuPrice;
	}

	public void setStoreShapeCode(String storeShapeCode) {
		this.storeShapeCode = storeShapeCode;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSkuCount(int skuCount) {
		this.skuCount = skuCount;
	}
	
	public float getSkuPrice() {
		return skuPrice;
	}

	public String getStoreShapeCode() {
		return storeShapeCode;
	}

	public String getColor() {
		return color;
	}

	public String getSize() {
		return size;
	}

	public int getSkuCount() {
		return skuCount;
	}
	
}
