/*
 * Gathers what a shared photo view shows: the SharePhoto itself, the receiving sales, a praise
 * total with one praising sales or customer, a recent-praise list and the comment count. Every
 * member is a plain getter or setter, so counts and list come only from whoever fills the object.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class SharePhotoVo implements Serializable {
	private static final long serialVersionUID = 8376711049262764711L;
	
	// 点赞的总数
	private int allPraiseCount;
	
	// 赞过我的销售
	private Sales praiseSales;
	
	// 点赞过我的用户
	private CustomerVo praiseCustomer;
	
	// 概念效果图
	private SharePhoto sharePhoto;
	
	// 接待我的销售
	private Sales sales;
	
	// 最近点赞的记录
	private List<RecentPraise> recentPraiseList;
	
	// 所有的评论数
	private int allCommentCount;

	/**
	 * Stored as given; it is not derived from recentPraiseList's size.
	 */
	public void setAllPraiseCount(int allPraiseCount) {
		this.allPraiseCount = allPraiseCount;
	}

	public void setPraiseSales(Sales praiseSales) {
		this.praiseSales = praiseSales;
	}

	public void setSharePhoto(SharePhoto sharePhoto) {
		this.sharePhoto = sharePhoto;
	}

	public void setSales(Sales sales) {
		this.sales = sales;
	}

	public int getAllPraiseCount() {
		return allPraiseCount;
	}

	public Sales getPraiseSales() {
		return praiseSales;
	}

	public SharePhoto getSharePhoto() {
		return sharePhoto;
	}

	public Sales getSales() {
		return sales;
	}

	public List<RecentPraise> getRecentPraiseList() {
		return recentPraiseList;
	}

	/**
	 * Keeps the caller's list reference; null stays null.
	 */
	public void setRecentPraiseList(List<RecentPraise> recentPraiseList) {
		this.recentPraiseList = recentPraiseList;
	}

	public int getAllCommentCount() {
		return allCommentCount;
	}

	public void setAllCommentCount(int allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	public CustomerVo getPraiseCustomer() {
		return praiseCustomer;
	}

	public void setPraiseCustomer(CustomerVo praiseCustomer) {
		this.praiseCustomer = praiseCustomer;
	}
	
}
