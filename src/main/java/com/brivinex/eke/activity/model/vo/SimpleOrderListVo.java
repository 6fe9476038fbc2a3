/*
 * Groups the parts of one order: the customer, the order itself, its payments, the handling store,
 * an optional invoice id and the order items. It adds no logic beyond getters, setters and
 * serialization.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class SimpleOrderListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private CustomerVo customer;
    private CustomerOrder customerOrder;
    /**
     * Either list may be null until set. The setters store the caller's list itself, so later
     * changes to that list show up here.
     */
    private List<CustomerOrderPayVo> customerOrderPayList;
    private Store handleStore;
    /**
     * A boxed Long, so null can mean no invoice id was set, where a primitive would read 0.
     */
    private Long invoiceId;
    private List<OrderItemVo> orderItemList;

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

    public Store getHandleStore() {
        return handleStore;
    }

    public void setHandleStore(Store handleStore) {
        this.handleStore = handleStore;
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

}
