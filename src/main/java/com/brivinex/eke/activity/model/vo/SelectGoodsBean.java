/*
 * Describes one selectable goods entry: product name and picture, color and size strings, price
 * and maxPrice as floats, and two stock ids.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SelectGoodsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String color;
    /**
     * Kept as a string, not a flag; the class does not parse it.
     */
    private String limitDelivery;
    /**
     * A float keeps about seven significant digits, so 123456.78 is stored as 123456.78125. The
     * same holds for price.
     */
    private float maxPrice;
    private float price;
    private String productName;
    private String productPicUrl;
    private String size;
    /**
     * A boxed Long that can be null, unlike stockSkuId, which is a primitive long and reads 0 when
     * unset.
     */
    private Long stockId;
    private long stockSkuId;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLimitDelivery() {
        return limitDelivery;
    }

    public void setLimitDelivery(String limitDelivery) {
        this.limitDelivery = limitDelivery;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }

    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public long getStockSkuId() {
        return stockSkuId;
    }

    public void setStockSkuId(long stockSkuId) {
        this.stockSkuId = stockSkuId;
    }

}
