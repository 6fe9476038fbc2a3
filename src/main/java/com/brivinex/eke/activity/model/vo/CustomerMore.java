/*
 * Gathers the data for one customer: a CustomerBean, payment and coupon info, and two tag lists of
 * different types. Every field starts null, and each setter stores the reference it is given.
 */
package com.brivinex.eke.activity.model.vo;

import com.brivinex.eke.activity.db.dao.CustomerBean;

import java.util.List;

public class CustomerMore {

	/**
	 * tagVolist holds LabelItemDetailListVo entries and tagInfo holds CustomerLabel entries;
	 * nothing in this class relates or syncs the two lists.
	 */
	private List<LabelItemDetailListVo> tagVolist;

	private CustomerBean customerBean;
	private CustomerPayInfo payInfo;
	private CustomerCouponInfo couponInfo;
	private List<CustomerLabel> tagInfo;
	
	
	public List<LabelItemDetailListVo> getTagVolist() {
		return tagVolist;
	}
	public void setTagVolist(List<LabelItemDetailListVo> tagVolist) {
		this.tagVolist = tagVolist;
	}
	public CustomerBean getCustomerBean() {
		return customerBean;
	}
	public void setCustomerBean(CustomerBean customerBean) {
		this.customerBean = customerBean;
	}
	public CustomerPayInfo getPayInfo() {
		return payInfo;
	}
	public void setPayInfo(CustomerPayInfo payInfo) {
		this.payInfo = payInfo;
	}
	public CustomerCouponInfo getCouponInfo() {
		return couponInfo;
	}
	public void setCouponInfo(CustomerCouponInfo couponInfo) {
		this.couponInfo = couponInfo;
	}
	public List<CustomerLabel> getTagInfo() {
		return tagInfo;
	}
	public void setTagInfo(List<CustomerLabel> tagInfo) {
		this.tagInfo = tagInfo;
	}
	
}
