/*
 * Private-field holder grouping an order with its items, linked sales, customer and store, an
 * appraised flag and a refund value.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class PickUpGoodsOrderVo {
    private CustomerOrder customerOrder;  //order

    private boolean orderAppraised; //订单是否评价过

    private List<OrderItemVo> orderItemList; //订单项列表

    private Sales sales; //关联的导购员

    private CustomerVo customer; //关联的客户

    private Store store; //关联的门店

    private double refundValue;
}
