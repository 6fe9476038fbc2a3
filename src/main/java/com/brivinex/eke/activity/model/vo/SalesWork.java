/*
 * Describes one sales account's work for a single day: its id, two names, store, the day stamp
 * statDate and a list of ClassTemplateVo layout entries. Members only get and set fields; no value
 * is derived or checked.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class SalesWork {

	//销售工号
	private int salesId;
	//销售名称: 电话号码
	private String salesName;
	//销售备注名称:真实姓名
	private String salesWorkDetail;
	//所属门店
	private String storeName;
	//日统计时间（精确到日）
	private int statDate;
	//排版布局集合
	private List<ClassTemplateVo> salesWorkPattern;
	
	// 头像url
	private String avatar;
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getSalesId() {
		return salesId;
	}
	public void setSalesId(int salesId) {
		this.salesId = salesId;
	}
	public String getSalesName() {
		return salesName;
	}
	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}
	public String getSalesWorkDetail() {
		return salesWorkDetail;
	}
	public void setSalesWorkDetail(String salesWorkDetail) {
		this.salesWorkDetail = salesWorkDetail;
	}
	public List<ClassTemplateVo> getSalesWorkPattern() {
		return salesWorkPattern;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show
	 * through getSalesWorkPattern; null is stored as is.
	 */
	public void setSalesWorkPattern(List<ClassTemplateVo> salesWorkPattern) {
		this.salesWorkPattern = salesWorkPattern;
	}
	public int getStatDate() {
		return statDate;
	}
	public void setStatDate(int statDate) {
		this.statDate = statDate;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
}
