/*
 * Carries one sales account's online summary: id and names, total online minutes, an online flag
 * and an avatar url, through plain getters and setters.
 */
package com.brivinex.eke.activity.model.vo;

public class SalesWorkDayCountVo {

	//销售id
	private int saleId;
	//工号名称
	private String salesName;
	//工号真实姓名
	private String salesRealName;
	//总共在线时长
	private int allOnlineMinute;
	//是否在线
	private boolean onLine;
	
    // 头像url
	private String avatar;
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * Returns 0 until set, since an int field defaults to zero; the value is whole minutes and no
	 * upper bound is enforced.
	 */
	public int getAllOnlineMinute() {
		return allOnlineMinute;
	}
	public void setAllOnlineMinute(int allOnlineMinute) {
		this.allOnlineMinute = allOnlineMinute;
	}
	
	/**
	 * Returns false until set.
	 */
	public boolean getOnLine() {
		return onLine;
	}
	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}
	public int getSaleId() {
		return saleId;
	}
	public void setSaleId(int saleId) {
		this.saleId = saleId;
	}
	public String getSalesName() {
		return salesName;
	}
	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}
	public String getSalesRealName() {
		return salesRealName;
	}
	public void setSalesRealName(String salesRealName) {
		this.salesRealName = salesRealName;
	}
	
}
