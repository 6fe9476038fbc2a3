/*
 * Holds one product's code, name, numeric ids and two timestamps, each returned exactly as set;
 * nothing here validates the code or links brandId or categoryId to other records.
 */
package com.brivinex.eke.activity.model.vo;

public class Product {

    /**
     * productCode : D2429
     * gmtUpdate : 1441875136185
     * brandId : 1
     * name : DOLE苹果
     * id : 6
     * gmtCreate : 1441875136185
     * categoryId : 419
     */

    private String productCode;
    /**
     * The timestamps are long because sample values such as 1441875136185 exceed the int maximum
     * of 2147483647.
     */
    private long gmtUpdate;
    /**
     * The ids are int and start at zero, so an unset id cannot be told apart from an id of 0.
     */
    private int brandId;
    private String name;
    private int id;
    private long gmtCreate;
    private int categoryId;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductCode() {
        return productCode;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
