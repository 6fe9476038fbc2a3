/*
 * Holds one stock record for a product: ids for the item, product, owner, supplier and category,
 * prices, stock and shopping counts, status and timing stamps, and specification fields such as
 * displacement, maxPower and brakeMode. Every member reads or writes one field without checks or
 * derived values. Fields mix wrapper types, which are null until set, with primitives, which start
 * at 0, so callers must know which kind a getter returns before unboxing or comparing.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class Stock implements Serializable {

    /**
     * Fixed version id so serialized records stay readable after compatible class changes;
     * getSerialVersionUID exposes it.
     */
    private static final long serialVersionUID = -3598177323558598266L;

    /**
     * Long and Integer fields can be null; comparing two of them with == tests identity, so use
     * equals or unbox after a null check.
     */
    private Long id;
    private Integer type;
    private Integer shoppingCount;
    private Integer off;
    private Long offTime;
    private String productNick;
    private Integer categoryId;
    private Long supplierId;
    private String productName;
    private Long productId;
    private Long ownerId;
    /**
     * marketPrice and tagPrice are float primitives, so an unset price reads as 0 rather than
     * null.
     */
    private float marketPrice;
    private float tagPrice;
    private Long count; // 库存
    private String productPicUrl;
    private Long gmtCreate;
    private Long gmtUpdate;
    private Long statusTime;
    private Long listedTime;
    private Integer status;
    /**
     * sourceType, stockType, abs and auditing are ints and start at 0, unlike the Integer fields
     * above.
     */
    private int sourceType;
    private int stockType;
    private String modelType;
    private String lwh;
    private float curbWeight;
    private float displacement;
    /**
     * cylinders is a String while displacement is a float, so the two cannot be compared without
     * parsing.
     */
    private String cylinders; // 汽缸容量
    private String maxPower;
    private String maxTorque;
    private String shiftForm;
    private String fuelSupplyForm;
    private String brakeMode;
    private String eps;
    private int abs;
    private String bz;
    private int auditing;
    private Integer favoriteCount;


    public String getCylinders() {
        return cylinders;
    }

    public void setCylinders(String cylinders) {
        this.cylinders = cylinders;
    }

    public String getEps() {
        return eps;
    }

    public void setEps(String eps) {
        this.eps = eps;
    }

    /**
     * Returns the Long stock count, which is null until set; unboxing it into a long then throws
     * NullPointerException.
     */
    public Long getCount() {
        return count;
    }

    /**
     * Any value is stored, including null or a negative count.
     */
    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * May return null; check before switching on it or unboxing into an int.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Integer getShoppingCount() {
        return shoppingCount;
    }

    public void setShoppingCount(Integer shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    /**
     * Integer that may be null; treat null separately from any numeric value.
     */
    public Integer getOff() {
        return off;
    }

    public void setOff(Integer off) {
        this.off = off;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * Null until set, so a missing favorite count differs from zero.
     */
    public Integer getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(Integer favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Returns 0 when unset, since the field is a float primitive.
     */
    public float getTagPrice() {
        return tagPrice;
    }

    public void setTagPrice(float tagPrice) {
        this.tagPrice = tagPrice;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }

    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

    public Long getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(Long statusTime) {
        this.statusTime = statusTime;
    }

    public Long getOffTime() {
        return offTime;
    }

    public void setOffTime(Long offTime) {
        this.offTime = offTime;
    }

    public Long getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * Null until set; a record without an id returns null here, not 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Same float behavior as getTagPrice: unset reads as 0.
     */
    public float getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(float marketPrice) {
        this.marketPrice = marketPrice;
    }

    /**
     * Returns 0 until set.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialVersionUID() {
        // Static, so it reads the class constant and needs no instance.
        return serialVersionUID;
    }

    public int getStockType() {
        return stockType;
    }

    public void setStockType(int stockType) {
        this.stockType = stockType;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getProductNick() {
        return productNick;
    }

    public void setProductNick(String productNick) {
        this.productNick = productNick;
    }

    /**
     * Long stamp that is null until set; the unit is whatever the producer stored.
     */
    public Long getListedTime() {
        return listedTime;
    }

    public void setListedTime(Long listedTime) {
        this.listedTime = listedTime;
    }

    public String getLwh() {
        return lwh;
    }

    public void setLwh(String lwh) {
        this.lwh = lwh;
    }

    /**
     * curbWeight and displacement are floats that read as 0 when unset.
     */
    public float getCurbWeight() {
        return curbWeight;
    }

    public void setCurbWeight(float curbWeight) {
        this.curbWeight = curbWeight;
    }

    public float getDisplacement() {
        return displacement;
    }

    public void setDisplacement(float displacement) {
        this.displacement = displacement;
    }

    public String getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(String maxPower) {
        this.maxPower = maxPower;
    }

    public String getMaxTorque() {
        return maxTorque;
    }

    public void setMaxTorque(String maxTorque) {
        this.maxTorque = maxTorque;
    }

    public String getShiftForm() {
        return shiftForm;
    }

    public void setShiftForm(String shiftForm) {
        this.shiftForm = shiftForm;
    }

    public String getFuelSupplyForm() {
        return fuelSupplyForm;
    }

    public void setFuelSupplyForm(String fuelSupplyForm) {
        this.fuelSupplyForm = fuelSupplyForm;
    }

    public String getBrakeMode() {
        return brakeMode;
    }

    public void setBrakeMode(String brakeMode) {
        this.brakeMode = brakeMode;
    }

    /**
     * abs is an int stored as given; no range is checked.
     */
    public int getAbs() {
        return abs;
    }

    public void setAbs(int abs) {
        this.abs = abs;
    }

    /**
     * Returns bz as stored; null until set.
     */
    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    /**
     * auditing is an int stored as given; 0 until set.
     */
    public int getAuditing() {
        return auditing;
    }

    public void setAuditing(int auditing) {
        this.auditing = auditing;
    }

}
