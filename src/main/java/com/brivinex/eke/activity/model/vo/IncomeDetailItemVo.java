/*
 * Serializable record of one wallet cash-flow entry: a type string, a creation time, an amount,
 * and the order, order item and sales ids it relates to. The boxed Long fields read null until
 * set, while money is a float that reads 0.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * changing members makes older serialized streams unreadable.
 */
public class IncomeDetailItemVo implements Serializable {

	private String cashflowType;
	private Long gmtCreate;
	/**
	 * Float amount; not every decimal value is exact, for example 0.1f is only approximately 0.1.
	 */
	private float money;
	private Long orderId;
	private Long orderItemId;
	private Long salesId;

	public Long getOrderId() {return orderId;}

	public void setOrderId(Long orderId) {this.orderId = orderId;}

	public Long getSalesId() {return salesId;}

	public void setSalesId(Long salesId) {this.salesId = salesId;}

	public String getCashflowType() {return cashflowType;}

	public void setCashflowType(String cashflowType) {this.cashflowType = cashflowType;}

	public float getMoney() {return money;}

	public void setMoney(float money) {this.money = money;}

	public Long getGmtCreate() {return gmtCreate;}

	public void setGmtCreate(Long gmtCreate) {this.gmtCreate = gmtCreate;}

    public Long getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(Long orderItemId) {
        this.orderItemId = orderItemId;
    }
}
