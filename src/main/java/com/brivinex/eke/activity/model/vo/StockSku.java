/*
 * Holds one sku's count, id and price, and the id of its stock.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class StockSku implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Integer, so it can be null when no count was set. Unboxing it into an int then
     * throws a NullPointerException.
     */
    private Integer skuCount;
    private long skuId;
    /**
     * A float, so prices with more than about seven significant digits are rounded.
     */
    private float skuPrice;
    private long stockId;

    public Integer getSkuCount() {
        return skuCount;
    }

    public void setSkuCount(Integer skuCount) {
        this.skuCount = skuCount;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public float getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(float skuPrice) {
        this.skuPrice = skuPrice;
    }

    public long getStockId() {
        return stockId;
    }

    public void setStockId(long stockId) {
        this.stockId = stockId;
    }

}
