/*
 * Reports a sales account's status: identity fields, whether it is on the job, and whether it is
 * scheduled this month and next. The three flags are Boolean objects, so each can also be null
 * when never set, besides true or false.
 */
package com.brivinex.eke.activity.model.vo;

public class SalesWorkStatus {
    //工号id
	private int salesId;
	//手机号
	private String salesName;
	//真实姓名
	private String salesRealName;
	//在职状态
	private Boolean onLine;
	//本月是否排班
	private Boolean rightMonthWork;
	//下月是否排班
	private Boolean nextMonthWork;
	//头像
	private String avatar;
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * May return null; assigning the result to a boolean unboxes it and then throws
	 * NullPointerException, so test for null first.
	 */
	public Boolean getNextMonthWork() {
		return nextMonthWork;
	}
	public void setNextMonthWork(Boolean nextMonthWork) {
		this.nextMonthWork = nextMonthWork;
	}
	public Boolean getOnLine() {
		return onLine;
	}
	public void setOnLine(Boolean onLine) {
		this.onLine = onLine;
	}
	public Boolean getRightMonthWork() {
		return rightMonthWork;
	}
	public void setRightMonthWork(Boolean rightMonthWork) {
		this.rightMonthWork = rightMonthWork;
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
	public String getSalesRealName() {
		return salesRealName;
	}
	public void setSalesRealName(String salesRealName) {
		this.salesRealName = salesRealName;
	}
	
	
}
