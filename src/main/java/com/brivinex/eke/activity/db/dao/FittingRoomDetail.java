/*
 * Holds one fitting-room line: the sales account, store, stock and SKU it belongs to, the
 * product's display data, how many are added and whether it is checked. Every field is boxed, so
 * each one can be absent as well as set, and instances can pass through Java serialization.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 试衣间/购物车商品: one SKU the sales account put into the fitting room, with its count and checked status.
 */
public class FittingRoomDetail implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1641275931005520387L;

    /**
     * Row key; it stays null until the id-only constructor, the full constructor or setId supplies
     * one.
     */
    private Long id;
    private Long salesId;
    private Long storeId;
    private Long stockId;
    private Long skuId;
    /**
     * Boxed, so null (no price) is distinct from 0.0; callers that unbox it must check for null
     * first.
     */
    private Double marketPrice;
    private String productName;
    private String productPicUrl;
    private String color;
    private String size;
    private String norms1Name;
    private String norms2Name;
    /**
     * Unboxing a null count into an int throws NullPointerException, so arithmetic on it needs a
     * null check.
     */
    private Integer shoppingCount;
    /**
     * Checked (selected for the order) or not.
     */
    private Boolean status;
    /**
     * This class ties no rule between shoppingCount and this value; the setters accept any
     * Integer, including null and negatives.
     */
    private Integer limitCount;

    /**
     * Every field starts null and is filled through the setters.
     */
    public FittingRoomDetail() {
    }

    /**
     * Sets only the key and leaves the rest null.
     */
    public FittingRoomDetail(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that FittingRoomDetailDao.readEntity passes.
     */
    public FittingRoomDetail(Long id, Long salesId, Long storeId, Long stockId, Long skuId, Double marketPrice, String productName, String productPicUrl, String color, String size, String norms1Name, String norms2Name, Integer shoppingCount, Boolean status, Integer limitCount) {
        // Assigns each argument to the field of the same name with no checks, so nulls pass
        // straight through.
        this.id = id;
        this.salesId = salesId;
        this.storeId = storeId;
        this.stockId = stockId;
        this.skuId = skuId;
        this.marketPrice = marketPrice;
        this.productName = productName;
        this.productPicUrl = productPicUrl;
        this.color = color;
        this.size = size;
        this.norms1Name = norms1Name;
        this.norms2Name = norms2Name;
        this.shoppingCount = shoppingCount;
        this.status = status;
        this.limitCount = limitCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalesId() {
        return salesId;
    }

    public void setSalesId(Long salesId) {
        this.salesId = salesId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public Double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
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

    public String getNorms1Name() {
        return norms1Name;
    }

    public void setNorms1Name(String norms1Name) {
        this.norms1Name = norms1Name;
    }

    public String getNorms2Name() {
        return norms2Name;
    }

    public void setNorms2Name(String norms2Name) {
        this.norms2Name = norms2Name;
    }

    public Integer getShoppingCount() {
        return shoppingCount;
    }

    public void setShoppingCount(Integer shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

}
