/*
 * Bundles one SharePhotoComment with the Sales and CustomerVo of its writer and the Sales and
 * CustomerVo it replies to, through plain getters and setters.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SharePhotoCommentVo implements Serializable {
	private static final long serialVersionUID = 878089196063553564L;

	private SharePhotoComment sharePhotoComment;

	private Sales sales;

	private CustomerVo customer;
	
	/**
	 * Reply-target side, matching sales and customer on the writer side; any of the four people
	 * fields can be null when the producer leaves it unset.
	 */
	private Sales toSales;
	
	private CustomerVo toCustomer;

	public void setSharePhotoComment(SharePhotoComment sharePhotoComment) {
		this.sharePhotoComment = sharePhotoComment;
	}

	public void setSales(Sales sales) {
		this.sales = sales;
	}

	public void setCustomer(CustomerVo customer) {
		this.customer = customer;
	}

	public SharePhotoComment getSharePhotoComment() {
		return sharePhotoComment;
	}

	public Sales getSales() {
		return sales;
	}

	public CustomerVo getCustomer() {
		return customer;
	}

	public Sales getToSales() {
		return toSales;
	}

	public void setToSales(Sales toSales) {
		this.toSales = toSales;
	}

	public CustomerVo getToCustomer() {
		return toCustomer;
	}

	public void setToCustomer(CustomerVo toCustomer) {
		this.toCustomer = toCustomer;
	}
	
}
