/*
 * Serializable value object holding ids, names, a picture URL, spec ids, JSON text for preview and
 * attributes, limits, commission figures and several int or short flags. Each field has a plain
 * getter and setter with no checks or side effects. Boxed fields (Long, Integer) start as null and
 * primitive ones start at 0. So a caller can tell an unset supplierId from zero, but cannot do the
 * same for limitCount or supplySalesId.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ProductSupplier implements Serializable{
    /**
     * Pins the stream version for Java serialization; changing it makes bytes written with the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 5063978725645737854L;
    private String description;
    private String tags;
    /**
     * Boxed Long, so it is null until set; unboxing it, as in long s = getSupplierId(), then
     * throws NullPointerException. The same holds for productId, gmtCreate, gmtUpdate and id.
     */
    private Long supplierId;
    /**
     * Primitive int, so an unset limit reads as 0 and cannot be told apart from an explicit 0;
     * limitDelivery behaves the same way.
     */
    private int limitCount;
    private Long productId;
    private String picUrl;
    private Long gmtCreate;
    private String norms1Id;
    private String norms2Id;
    private Long gmtUpdate;
    private String previewJson;
    private String attributesJson;
    private int limitDelivery;
    /**
     * Binary float: a rate set as 0.1f is stored as about 0.100000001, so compare commission
     * values with a tolerance rather than ==.
     */
    private float commissionRate;
    private float commissionValue;
    /**
     * Boxed Integer that may be null; == between two Integers checks identity, which can be false
     * for equal values outside -128..127, so compare with equals.
     */
    private Integer commissionType;
    private String name;
    private Long id;//商品ID
    private long supplySalesId;

    public int getSupportAppointment() {
        return supportAppointment;
    }

    public void setSupportAppointment(int supportAppointment) {
        this.supportAppointment = supportAppointment;
    }

    /**
     * Declared below its accessors; Java resolves fields wherever they appear in the class body.
     */
    private int supportAppointment;

    private long supplyStoreId;

    private int supplyType;

    /**
     * Stored as a short, so callers passing an int literal must cast, e.g.
     * setCouponDisable((short) 1).
     */
    private short couponDisable;

    /**
     * Static and only returns the constant; Java serialization reads the field itself and does not
     * call this method.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getMemberDiscountDisable() {
        return memberDiscountDisable;
    }

    public void setMemberDiscountDisable(int memberDiscountDisable) {
        this.memberDiscountDisable = memberDiscountDisable;
    }

    private int memberDiscountDisable;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getNorms1Id() {
        return norms1Id;
    }

    public void setNorms1Id(String norms1Id) {
        this.norms1Id = norms1Id;
    }

    public String getNorms2Id() {
        return norms2Id;
    }

    public void setNorms2Id(String norms2Id) {
        this.norms2Id = norms2Id;
    }

    public Long getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public String getPreviewJson() {
        return previewJson;
    }

    public void setPreviewJson(String previewJson) {
        this.previewJson = previewJson;
    }

    public String getAttributesJson() {
        return attributesJson;
    }

    public void setAttributesJson(String attributesJson) {
        this.attributesJson = attributesJson;
    }

    public int getLimitDelivery() {
        return limitDelivery;
    }

    public void setLimitDelivery(int limitDelivery) {
        this.limitDelivery = limitDelivery;
    }

    public float getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(float commissionRate) {
        this.commissionRate = commissionRate;
    }

    public float getCommissionValue() {
        return commissionValue;
    }

    public void setCommissionValue(float commissionValue) {
        this.commissionValue = commissionValue;
    }

    public Integer getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(Integer commissionType) {
        this.commissionType = commissionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSupplySalesId() {
        return supplySalesId;
    }

    public void setSupplySalesId(long supplySalesId) {
        this.supplySalesId = supplySalesId;
    }

    public long getSupplyStoreId() {
        return supplyStoreId;
    }

    public void setSupplyStoreId(long supplyStoreId) {
        this.supplyStoreId = supplyStoreId;
    }

    public int getSupplyType() {
        return supplyType;
    }

    public void setSupplyType(int supplyType) {
        this.supplyType = supplyType;
    }

    public short getCouponDisable() {
        return couponDisable;
    }

    public void setCouponDisable(short couponDisable) {
        this.couponDisable = couponDisable;
    }
}
