/*
 * Serializable summary of one customer: id, comment, CustomerVo, payment and order totals, praise
 * count, creation time, last order and last active times, follow state, a card flag and a
 * selection marker. Most fields use boxed types, so each may be null and its getter can return
 * null. The full constructor sets ten fields, and after it hasCard stays false and selectStatus
 * stays 0.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerInfoVo implements Serializable {
	private Long id;

	// 客户分析
	private String comment;
	private CustomerVo customerVo;
	private Double orderPayment;  //订单支付
	private Integer orderCount;//订单数

	private Integer praiseCount;
	private Long gmtCreate; //取第一个得知用户注册时间
	private Long lastOrderPaytime;//最后一次购买时间
	private Long lastActiveTime;//最后一次浏览时间

	private Byte subscribe;  //关注状态 状态：0(未关注)、1(关注)
	private boolean hasCard;//是否有名片

	private int selectStatus = 0;//标记选中状态 0为初始化状态

	public CustomerInfoVo() {
		super();
	}

	public CustomerInfoVo(Long id, String comment, CustomerVo customerVo, Double orderPayment,
						  Integer orderCount, Integer praiseCount, Long gmtCreate, Long lastOrderPaytime, Long lastActiveTime,
						  Byte subscribe) {
		super();
		this.id = id;
		this.comment = comment;
		this.customerVo = customerVo;
		this.orderPayment = orderPayment;
		this.orderCount = orderCount;
		this.praiseCount = praiseCount;
		this.gmtCreate = gmtCreate;
		this.lastOrderPaytime = lastOrderPaytime;
		this.lastActiveTime = lastActiveTime;
		this.subscribe = subscribe;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public CustomerVo getCustomerVo() {
		return customerVo;
	}

	public void setCustomerVo(CustomerVo customerVo) {
		this.customerVo = customerVo;
	}

	/**
	 * Returns a Double that may be null, and assigning it to a double unboxes it and throws
	 * NullPointerException when it is null; the same holds for the other boxed getters.
	 */
	public Double getOrderPayment() {
		return orderPayment;
	}

	public void setOrderPayment(Double orderPayment) {
		this.orderPayment = orderPayment;
	}

	public Integer getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Long getLastOrderPaytime() {
		return lastOrderPaytime;
	}

	public void setLastOrderPaytime(Long lastOrderPaytime) {
		this.lastOrderPaytime = lastOrderPaytime;
	}

	public Long getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(Long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	/**
	 * Per the field note, 0 means not followed and 1 means followed; a null value carries neither
	 * state.
	 */
	public Byte getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Byte subscribe) {
		this.subscribe = subscribe;
	}

	public int getSelectStatus() {
		return selectStatus;
	}

	/**
	 * selectStatus 0 is the initial state, and no other values are defined in this class.
	 */
	public void setSelectStatus(int selectStatus) {
		this.selectStatus = selectStatus;
	}
}
