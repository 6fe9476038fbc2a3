/*
 * Gathers everything about one external order into a single serializable object. It holds the
 * order, its ExtOrderItemVo line items, payment records, coupon, customer, sales, a store and a
 * pickup store. Accessors store and return the given references directly, so lists and nested
 * objects are shared with the caller rather than copied.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class ExternalOrderListVo implements Serializable {

	/**
	 * Fixed stream version id; changing it breaks deserialization of previously serialized
	 * instances.
	 */
	private static final long serialVersionUID = -8695041781614987795L;

	private Coupon coupon;
	
	private CustomerVo customer;
	
	private List<CustomerOrderPayVo> customerOrderPayList;
	
	private ExternalOrder externalOrder;
	
	private List<ExtOrderItemVo> externalOrderItemList;
	
	private Sales sales;
	
	private Store store;

	/**
	 * Set independently of store; nothing here ties the two Store fields together, and either may
	 * be null.
	 */
	private Store pickupStore;
	
	public Coupon getCoupon() {return coupon;}
	
	public void setCoupon(Coupon coupon) {this.coupon = coupon;}
	
	public ExternalOrder getExternalOrder() {return externalOrder;}
	
	public void setExternalOrder(ExternalOrder externalOrder) {
		this.externalOrder = externalOrder;
	}	
	
	/**
	 * Returns the held list itself, or null if never set, so edits made through it change this
	 * object's contents.
	 */
	public List<ExtOrderItemVo> getExternalOrderItemList() {return externalOrderItemList;}
	
	public void setExternalOrderItemList(List<ExtOrderItemVo> externalOrderItemList) {
		this.externalOrderItemList = externalOrderItemList;
	}
	
	public CustomerVo getCustomer() {return customer;}
	
	public void setCustomer(CustomerVo customer) {this.customer = customer;}
	
	public Store getStore() {return store;}
	
	public void setStore(Store store) {this.store = store;}

	public Store getPickupStore() {
		return pickupStore;
	}

	public void setPickupStore(Store pickupStore) {
		this.pickupStore = pickupStore;
	}

	public Sales getSales() {return sales;}
	
	public void setSales(Sales sales) {this.sales = sales;}
	
	public List<CustomerOrderPayVo> getCustomerOrderPayList() {return customerOrderPayList;}
	
	public void setCustomerOrderPayList(List<CustomerOrderPayVo> customerOrderPayList) {
		this.customerOrderPayList = customerOrderPayList;
	}

}
