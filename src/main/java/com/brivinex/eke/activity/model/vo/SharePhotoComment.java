/*
 * Holds one comment on a shared design photo: which photo it belongs to, who wrote it as a sales,
 * account or customer id, its type and text, and the customer or sales id it answers. Fields are
 * only got and set; nothing ties commentType to which id fields are filled.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SharePhotoComment implements Serializable {
	private static final long serialVersionUID = 3475127651790230841L;

	// id自增
	private int id;

	// 创建时间
	private long gmtCreate;

	// 修改时间
	private long gmtUpdate;

	// 设计方案id
	private int sharePhotoId;

	// 接待客服id
	private int commentSalesId;

	// 设计师id
	private int commentAccountId;

	// 所属顾客id
	private String commentCustomerId;

	// 评论类型 1：顾客评论 2：销售回复 4：设计师回复
	private int commentType;

	// 评论内容
	private String commentContent;

	// 被回复的顾客id
	private int toCustomerId;

	// 被回复的销售id
	private int toSalesId;

	public void setCommentSalesId(int commentSalesId) {
		this.commentSalesId = commentSalesId;
	}

	public void setGmtUpdate(long gmtUpdate) {
		this.gmtUpdate = gmtUpdate;
	}

	/**
	 * Any int is stored; the 1, 2 and 4 values listed on the field are not checked here.
	 */
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public void setSharePhotoId(int sharePhotoId) {
		this.sharePhotoId = sharePhotoId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setCommentAccountId(int commentAccountId) {
		this.commentAccountId = commentAccountId;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	/**
	 * The author customer id is a String, while toCustomerId is an int, so matching the two needs
	 * a conversion.
	 */
	public void setCommentCustomerId(String commentCustomerId) {
		this.commentCustomerId = commentCustomerId;
	}

	public int getCommentSalesId() {
		return commentSalesId;
	}

	public long getGmtUpdate() {
		return gmtUpdate;
	}

	public int getCommentType() {
		return commentType;
	}

	public int getSharePhotoId() {
		return sharePhotoId;
	}

	public int getId() {
		return id;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public int getCommentAccountId() {
		return commentAccountId;
	}

	public long getGmtCreate() {
		return gmtCreate;
	}

	public String getCommentCustomerId() {
		return commentCustomerId;
	}

	/**
	 * Returns 0 when never set, as an int field defaults to zero.
	 */
	public int getToCustomerId() {
		return toCustomerId;
	}

	public void setToCustomerId(int toCustomerId) {
		this.toCustomerId = toCustomerId;
	}

	public int getToSalesId() {
		return toSalesId;
	}

	public void setToSalesId(int toSalesId) {
		this.toSalesId = toSalesId;
	}

}
