/*
 * Bundles the stock, supplier and SKU data for one product together with a price range, discount
 * details and a selection count, and can be written by Java serialization. Values are stored as
 * given. Nothing computes the price range from the SKU lists, keeps the two SKU lists in step, or
 * checks selectCount against stockTotalSkuCount.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class ProductSkuListPack implements Serializable
{
    /**
     * Every non-transient field's type, including StockSkuVo, Stock, ProductSupplier and Supplier,
     * must itself be Serializable, or writing this object throws NotSerializableException.
     */
    private static final long serialVersionUID = -6851729691730716957L;
    private int selectCount;//前台选择数量

    /**
     * The two lists are separate references; replacing one leaves the other as it was, and each is
     * null until set.
     */
    private List<StockSkuVo> stockSkuVoList;
    private List<StockSkuVo> nativeStockSkuVoList;

    private Stock stock;
    private ProductSupplier productSupplier;
    private Supplier supplier;

    private String productDiscount;

    /**
     * Nothing keeps minSkuPrice at or below maxSkuPrice; both are float, so a price such as 19.99
     * is held only approximately.
     */
    private float minSkuPrice;//售价区间
    private float maxSkuPrice;

    private String deductString;
    private int stockTotalSkuCount;
    /**
     * Unlike the float prices this is a boxed Double and may be null; unboxing it into a double
     * without a check throws NullPointerException.
     */
    private Double flashSkuPriceVip;//vip价格
    private boolean isDiscount;//是否打折

    private boolean off;
    private String brandName;

    public List<StockSkuVo> getStockSkuVoList() {
        return stockSkuVoList;
    }

    public void setStockSkuVoList(List<StockSkuVo> stockSkuVoList) {
        this.stockSkuVoList = stockSkuVoList;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public ProductSupplier getProductSupplier() {
        return productSupplier;
    }

    public void setProductSupplier(ProductSupplier productSupplier) {
        this.productSupplier = productSupplier;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public float getMinSkuPrice() {
        return minSkuPrice;
    }

    public void setMinSkuPrice(float minSkuPrice) {
        this.minSkuPrice = minSkuPrice;
    }

    public float getMaxSkuPrice() {
        return maxSkuPrice;
    }

    public void setMaxSkuPrice(float maxSkuPrice) {
        this.maxSkuPrice = maxSkuPrice;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public List<StockSkuVo> getNativeStockSkuVoList() {
        return nativeStockSkuVoList;
    }

    public void setNativeStockSkuVoList(List<StockSkuVo> nativeStockSkuVoList) {
        this.nativeStockSkuVoList = nativeStockSkuVoList;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public String getDeductString() {
        return deductString;
    }

    public void setDeductString(String deductString) {
        this.deductString = deductString;
    }

    public int getStockTotalSkuCount() {
        return stockTotalSkuCount;
    }

    public void setStockTotalSkuCount(int stockTotalSkuCount) {
        this.stockTotalSkuCount = stockTotalSkuCount;
    }

    public Double getFlashSkuPriceVip() {
        return flashSkuPriceVip;
    }

    public void setFlashSkuPriceVip(Double flashSkuPriceVip) {
        this.flashSkuPriceVip = flashSkuPriceVip;
    }

    /**
     * The accessors getIsDiscount and setIsDiscount make bean-style tools see a property named
     * isDiscount, while isOff and setOff below give one named off.
     */
    public boolean getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(boolean discount) {
        isDiscount = discount;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
