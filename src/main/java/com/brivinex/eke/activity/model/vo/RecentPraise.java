/*
 * Serializable holder that bundles a SharePhotoComment, a Sales and a CustomerVo with plain
 * accessors.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * Default serialization also writes each referenced object, so writing an instance throws
 * NotSerializableException if any set field's class is not Serializable; Sales is Serializable.
 */
public class RecentPraise implements Serializable
{
	private static final long serialVersionUID = 5888885131478549481L;

	/**
	 * SharePhotoComment
	 */
	private SharePhotoComment sharePhotoComment;

	/**
	 * Sales
	 */
	private Sales sales;

	/**
	 * CustomerVo
	 */
	private CustomerVo customer;

	public void setSharePhotoComment(SharePhotoComment sharePhotoComment)
	{
		this.sharePhotoComment = sharePhotoComment;
	}

	public void setSales(Sales sales)
	{
		this.sales = sales;
	}

	public void setCustomer(CustomerVo customer)
	{
		this.customer = customer;
	}

	public SharePhotoComment getSharePhotoComment()
	{
		return this.sharePhotoComment;
	}

	public Sales getSales()
	{
		return this.sales;
	}

	public CustomerVo getCustomer()
	{
		return this.customer;
	}
}
