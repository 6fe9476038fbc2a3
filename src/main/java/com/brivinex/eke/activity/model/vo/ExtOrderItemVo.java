/*
 * Holds one line item of an external order as a plain serializable value object. Each getter and
 * setter returns or stores its field unchanged, with no checks and no derived values. The four
 * money fields (discountFee, payment, skuPrice, totalPrice) are set independently, so totalPrice
 * is whatever the caller last stored. It is not computed from skuPrice and shoppingCount. Ids mix
 * primitive long fields, which read 0 until set, with boxed Long fields, which read null until
 * set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ExtOrderItemVo implements Serializable {
    /**
     * Fixed stream version id; if it changes, instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8748790259127030094L;

    private long brandId;
    private String brandName;
    private long categoryFamilyId;
    private long categoryId;
    /**
     * Money is held as binary float, so amounts like 0.1 are not exact and sums of several fields
     * can drift by a fraction of a cent.
     */
    private float discountFee;
    private String extOrderCode;
    private String extSkuCode;
    /**
     * Boxed, so the getter returns null until set; unboxing that null into a long throws
     * NullPointerException.
     */
    private Long externalOrderId;
    private Long id;
    private String norms1Name;
    private String norms1Value;
    private String norms2Name;
    private String norms2Value;
    /**
     * Above 16777216 a float cannot hold every whole number, for example 16777217f is stored as
     * 16777216.
     */
    private float payment;
    /**
     * Null until set, like externalOrderId, and likewise set only through a primitive-long setter.
     */
    private Long productId;
    private String productName;
    private String productPicUrl;
    /**
     * Primitive int, so an unset status reads 0; the meaning of each status value is not defined
     * in this class.
     */
    private int refundStatus;
    /**
     * Boxed Integer, so it may be null; unboxing it into an int for arithmetic throws
     * NullPointerException when unset.
     */
    private Integer shoppingCount;
    private Long skuId;
    private float skuPrice;
    private int giftStatus;
    private float totalPrice;

    public long getBrandId() {return brandId;}

    public void setBrandId(long brandId) {this.brandId = brandId;}

    public String getBrandName() {return brandName;}

    public void setBrandName(String brandName) {this.brandName = brandName;}

    public long getCategoryFamilyId() {return categoryFamilyId;}

    public void setCategoryFamilyId(long categoryFamilyId) {
        this.categoryFamilyId = categoryFamilyId;
    }

    public long getCategoryId() {return categoryId;}

    public void setCategoryId(long categoryId) {this.categoryId = categoryId;}

    public float getDiscountFee() {return discountFee;}

    public void setDiscountFee(float discountFee) {this.discountFee = discountFee;}

    public String getExtOrderCode() {return extOrderCode;}

    public void setExtOrderCode(String extOrderCode) {
        this.extOrderCode = extOrderCode;
    }

    public String getExtSkuCode() {return extSkuCode;}

    public void setExtSkuCode(String extSkuCode) {this.extSkuCode = extSkuCode;}

    public Long getExternalOrderId() {return externalOrderId;}

    /**
     * Takes a primitive long that is autoboxed into the Long field, so this setter cannot put null
     * back into externalOrderId.
     */
    public void setExternalOrderId(long externalOrderId) {
        this.externalOrderId = externalOrderId;
    }

    public Long getId() {return id;}

    public void setId(Long id) {this.id = id;}

    public String getNorms1Name() {return norms1Name;}

    public void setNorms1Name(String norms1Name) {this.norms1Name = norms1Name;}

    public String getNorms1Value() {return norms1Value;}

    public void setNorms1Value(String norms1Value) {this.norms1Value = norms1Value;}

    public String getNorms2Name() {return norms2Name;}

    public void setNorms2Name(String norms2Name) {this.norms2Name = norms2Name;}

    public String getNorms2Value() {return norms2Value;}

    public void setNorms2Value(String norms2Value) {this.norms2Value = norms2Value;}

    public float getPayment() {return payment;}

    public void setPayment(float payment) {this.payment = payment;}

    public Long getProductId() {return productId;}

    /**
     * Takes a primitive long that is autoboxed, so productId cannot be reset to null through this
     * setter.
     */
    public void setProductId(long productId) {this.productId = productId;}

    public String getProductName() {return productName;}

    public void setProductName(String productName) {this.productName = productName;}

    public String getProductPicUrl() {return productPicUrl;}

    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

    public int getRefundStatus() {return refundStatus;}

    public void setRefundStatus(int refundStatus) {this.refundStatus = refundStatus;}

    /**
     * Returns null when no count was set.
     */
    public Integer getShoppingCount() {return shoppingCount;}

    public void setShoppingCount(Integer shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    public Long getSkuId() {return skuId;}

    public void setSkuId(Long skuId) {this.skuId = skuId;}

    public float getSkuPrice() {return skuPrice;}

    public void setSkuPrice(float skuPrice) {this.skuPrice = skuPrice;}

    public int getGiftStatus() {return giftStatus;}

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
}
