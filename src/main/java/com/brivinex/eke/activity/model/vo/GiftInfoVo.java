/*
 * Mutable holder for one gift entry: a SKU id, how many are sent, product name and picture URL,
 * plus fullActivityId and stockId. Unlike several neighbouring value objects it does not implement
 * Serializable, so it cannot sit inside an object graph written with Java serialization.
 */
package com.brivinex.eke.activity.model.vo;

public class GiftInfoVo {

    /**
     * Held as int, whereas ExtOrderItemVo holds skuId as Long, so copying between them needs a
     * narrowing cast that truncates values above 2147483647.
     */
    private int skuId;
    private int sendCount;
    private String productName;
    private String picUrl;
    private int fullActivityId;
    /**
     * Primitive long, so an unset stock id reads 0.
     */
    private long stockId;

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getFullActivityId() {
        return fullActivityId;
    }

    public void setFullActivityId(int fullActivityId) {
        this.fullActivityId = fullActivityId;
    }

    public long getStockId() {
        return stockId;
    }

    public void setStockId(long stockId) {
        this.stockId = stockId;
    }
}
