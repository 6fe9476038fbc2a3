/*
 * Holds one SKU, tying a productId to color, size, shape codes and a raw property string, and can
 * be written by Java serialization. Every value is stored and returned as given; nothing parses
 * propertyJson or relates shapeCode to storeShapeCode.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ProductSku implements Serializable {


    /**
     * productId : 999
     * color : 沙棕色
     * size : XXL

     * propertyJson : {2:4;5:7;3:9}
     * id : 13
     * gmtCreate : 1441875627569
     * shapeCode : D2454XXL
     */

    private int productId;
    private String color;
    private String size;
    /**
     * Timestamps are Strings here, unlike the long ones in Product, so a value such as
     * 1441875627569 arrives as text and must be parsed before any arithmetic.
     */
    private String gmtUpdate;
    private String propertyJson;
    private int id;
    private String gmtCreate;
    private String shapeCode;
    private String storeShapeCode;

    public void setStoreShapeCode(String storeShapeCode) {
        this.storeShapeCode = storeShapeCode;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setGmtUpdate(String gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setPropertyJson(String propertyJson) {
        this.propertyJson = propertyJson;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setShapeCode(String shapeCode) {
        this.shapeCode = shapeCode;
    }

    public String getStoreShapeCode() {
        return storeShapeCode;
    }

    public int getProductId() {
        return productId;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getGmtUpdate() {
        return gmtUpdate;
    }

    public String getPropertyJson() {
        return propertyJson;
    }

    public int getId() {
        return id;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getShapeCode() {
        return shapeCode;
    }

    /**
     * A fixed serialVersionUID keeps streams readable across builds while it is unchanged. Adding
     * a field still reads old data with the new field at its default, but changing a field's type
     * does not.
     */
    private static final long serialVersionUID = 9202630064331704187L;
}
