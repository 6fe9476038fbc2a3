/*
 * Bean for a grabbed-order result: the numeric order id, the order code text and a content
 * message.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 28: the result of a grabbed order.
 */
public class ChatGrabOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * orderId is a primitive long and reads 0 when absent; orderCode and content stay null in that
     * case.
     */
    private long orderId;
    private String orderCode;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
