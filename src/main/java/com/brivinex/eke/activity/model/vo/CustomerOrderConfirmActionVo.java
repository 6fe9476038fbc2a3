/*
 * Serializable bean for an order confirmation entry: an id, the order code, the customer name and
 * the payment as a BigDecimal.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerOrderConfirmActionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customerName;
    private long id;
    private String orderCode;
    /**
     * payment is null until set; compare it with compareTo rather than equals, because equals
     * treats 1.0 and 1.00 as different.
     */
    private BigDecimal payment;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

}
