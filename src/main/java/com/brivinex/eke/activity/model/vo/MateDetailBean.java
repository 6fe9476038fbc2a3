/*
 * Holds an order volume, a praise count and a shared-photo count alongside related Sales, Store
 * and StoreSales objects. Each field has a plain getter and setter. Numeric fields read 0 and
 * object fields read null until set, so callers must check the objects before dereferencing them.
 * The class is not Serializable.
 */
package com.brivinex.eke.activity.model.vo;

public class MateDetailBean  {
    /**
     * Float volume; above 16777216 not every whole number fits, for example 16777217f is stored as
     * 16777216.
     */
    private float orderVolume;
    private int praiseOtherCount;
    private int sharePhotoCount;

    /**
     * Null until set, like store and storeSales.
     */
    private Sales sales;
    private Store store;
    private StoreSales storeSales;

    public float getOrderVolume() {
        return orderVolume;
    }

    public void setOrderVolume(float orderVolume) {
        this.orderVolume = orderVolume;
    }

    public int getPraiseOtherCount() {
        return praiseOtherCount;
    }

    public void setPraiseOtherCount(int praiseOtherCount) {
        this.praiseOtherCount = praiseOtherCount;
    }

    public int getSharePhotoCount() {
        return sharePhotoCount;
    }

    public void setSharePhotoCount(int sharePhotoCount) {
        this.sharePhotoCount = sharePhotoCount;
    }

    public Sales getSales() {
        return sales;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public StoreSales getStoreSales() {
        return storeSales;
    }

    public void setStoreSales(StoreSales storeSales) {
        this.storeSales = storeSales;
    }
}
