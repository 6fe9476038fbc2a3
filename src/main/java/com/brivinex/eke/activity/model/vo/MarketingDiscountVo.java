/*
 * Bundles one MarketingDiscount with its list of DiscountVehicleType entries and its list of
 * ActivityStock entries. Both lists are stored and returned as given, so null means never set, and
 * callers share the same list instance.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also serializes every reachable element, so it throws
 * NotSerializableException if any element type is not Serializable.
 */
public class MarketingDiscountVo implements Serializable {
    private MarketingDiscount marketingDiscount;

    /**
     * Returned as the same list instance, so adding to it changes this object.
     */
    private List<DiscountVehicleType> discountVehicleTypeList;

    private List<ActivityStock>stockList;

    public MarketingDiscount getMarketingDiscount() {
        return marketingDiscount;
    }

    public void setMarketingDiscount(MarketingDiscount marketingDiscount) {
        this.marketingDiscount = marketingDiscount;
    }

    public List<DiscountVehicleType> getDiscountVehicleTypeList() {
        return discountVehicleTypeList;
    }

    public void setDiscountVehicleTypeList(List<DiscountVehicleType> discountVehicleTypeList) {
        this.discountVehicleTypeList = discountVehicleTypeList;
    }

    public List<ActivityStock> getStockList() {
        return stockList;
    }

    public void setStockList(List<ActivityStock> stockList) {
        this.stockList = stockList;
    }
}
