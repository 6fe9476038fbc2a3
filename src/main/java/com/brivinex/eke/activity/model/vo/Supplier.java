/*
 * Serializable supplier record: int id and auth codes, company name, settlement period, commission
 * rate as a double, long creation and update times, and three short stock-setting codes. Every
 * field has a plain getter and setter with no checks.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * members changes it and earlier serialized Supplier objects then fail to deserialize.
 */
public class Supplier implements Serializable {
    private int id;
    private int auth;
    private String companyName;
    private int settlementPeriod;
    private int wechatAuth;
    /**
     * The rate is a binary double, so decimal rates such as 0.1 are stored approximately; no scale
     * or range is enforced.
     */
    private double defaultCommissionRate;
    private long gmtUpdate;
    private long gmtCreate;
    /**
     * The three stock settings are shorts: int arguments need a cast, and casting a value outside
     * -32768..32767 wraps, e.g. (short) 32768 gives -32768.
     */
    private short useStoreStock;
    private short deliveryStockType;
    private short pickupStockType;

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setDefaultCommissionRate(double defaultCommissionRate) {
        this.defaultCommissionRate = defaultCommissionRate;
    }

    public void setSettlementPeriod(int settlementPeriod) {
        this.settlementPeriod = settlementPeriod;
    }

    public void setWechatAuth(int wechatAuth) {
        this.wechatAuth = wechatAuth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public int getAuth() {
        return auth;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

    public double getDefaultCommissionRate() {
        return defaultCommissionRate;
    }

    public int getSettlementPeriod() {
        return settlementPeriod;
    }

    public int getWechatAuth() {
        return wechatAuth;
    }

    public int getId() {
        return id;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public short getUseStoreStock() {
        return useStoreStock;
    }

    public void setUseStoreStock(short useStoreStock) {
        this.useStoreStock = useStoreStock;
    }

    public short getDeliveryStockType() {
        return deliveryStockType;
    }

    public void setDeliveryStockType(short deliveryStockType) {
        this.deliveryStockType = deliveryStockType;
    }

    public short getPickupStockType() {
        return pickupStockType;
    }

    public void setPickupStockType(short pickupStockType) {
        this.pickupStockType = pickupStockType;
    }
}
