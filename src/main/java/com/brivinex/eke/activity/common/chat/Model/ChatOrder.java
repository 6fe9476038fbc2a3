/*
 * Bean for an order card: a numeric id, an order code, one goods picture and name, and two text
 * fields, normal1 and normal2.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 21: an order card (MessageBuilder.orderMessage).
 */
public class ChatOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * orderId is primitive and reads 0 when absent; orderCode is a separate string kept beside it.
     */
    private long orderId;
    private String orderCode;
    /**
     * goodsPic and goodsName hold a single goods entry, not a list.
     */
    private String goodsPic;
    private String goodsName;
    /**
     * normal1 and normal2 are plain strings with no meaning set here, and are null when absent.
     */
    private String normal1;
    private String normal2;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public void setGoodsPic(String goodsPic) {
        this.goodsPic = goodsPic;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getNormal1() {
        return normal1;
    }

    public void setNormal1(String normal1) {
        this.normal1 = normal1;
    }

    public String getNormal2() {
        return normal2;
    }

    public void setNormal2(String normal2) {
        this.normal2 = normal2;
    }

}
