/*
 * Gathers everything for one order: the customer, the order itself, its payments as
 * CustomerOrderPayVo, its lines as OrderItemVo and its remarks as OrderRemarkVo, plus the coupon,
 * sales and invoice id. It holds references only, and no method totals the payments or lines.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class OrderListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Coupon coupon;
    private CustomerVo customer;
    private CustomerOrder customerOrder;
    /**
     * The lists are stored and returned as the same instances, not copies, so editing a returned
     * list changes this object. Each list stays null until set, so check it before iterating.
     */
    private List<CustomerOrderPayVo> customerOrderPayList;
    /**
     * Boxed Long, so null means the order has no invoice id set.
     */
    private Long invoiceId;
    private List<OrderItemVo> orderItemList;
    private List<OrderRemarkVo> orderRemarkList;
    private Sales sales;

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public CustomerVo getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerVo customer) {
        this.customer = customer;
    }

    public CustomerOrder getCustomerOrder() {
        return customerOrder;
    }

    public void setCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
    }

    public List<CustomerOrderPayVo> getCustomerOrderPayList() {
        return customerOrderPayList;
    }

    public void setCustomerOrderPayList(List<CustomerOrderPayVo> customerOrderPayList) {
        this.customerOrderPayList = customerOrderPayList;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public List<OrderItemVo> getOrderItemList() {
        return orderItemList;
    }

    public void setOrderItemList(List<OrderItemVo> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public List<OrderRemarkVo> getOrderRemarkList() {
        return orderRemarkList;
    }

    public void setOrderRemarkList(List<OrderRemarkVo> orderRemarkList) {
        this.orderRemarkList = orderRemarkList;
    }

    public Sales getSales() {
        return sales;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

}
