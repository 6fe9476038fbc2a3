/*
 * Bean for a goods card: name, picture url, a price pair, stock and sku ids, colour and size,
 * store and sales ids, and a delivery text.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 8: a goods card (MessageBuilder.goodsMessage).
 */
public class ChatGoods implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized cards readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String productName;
    private String productPicUrl;
    /**
     * price and maxPrice are separate doubles, and nothing here keeps maxPrice at or above price.
     */
    private double price;
    private double maxPrice;
    /**
     * Read stockId together with stockSkuId: a non-zero sku id narrows the card to one sku of this
     * stock.
     */
    private long stockId;
    /**
     * 0 when the card stands for the goods rather than one sku.
     */
    private long stockSkuId;
    /**
     * color and size are strings kept as received, and are null when absent.
     */
    private String color;
    private String size;
    /**
     * storeId and salesId are primitive longs, so an absent key reads as 0.
     */
    private long storeId;
    private long salesId;
    /**
     * delivery is held as text and is null when absent.
     */
    private String delivery;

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public long getStockId() {
        return stockId;
    }

    public void setStockId(long stockId) {
        this.stockId = stockId;
    }

    public long getStockSkuId() {
        return stockSkuId;
    }

    public void setStockSkuId(long stockSkuId) {
        this.stockSkuId = stockSkuId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getSalesId() {
        return salesId;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

}
