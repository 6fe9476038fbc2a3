/*
 * Pairs a statistics date, stored as a long, with the number of customers added for it; both read
 * 0 until set.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 新增顾客记录VO
 *
 */
public class AddCustomerCountByDayEntity {

	private long statDate;
	private long addCustomerCount;

	public void setStatDate(long statDate) {
		this.statDate = statDate;
	}

	public long getStatDate(){
		return statDate;
	}

	public long getAddCustomerCount() {
		return addCustomerCount;
	}

	public void setAddCustomerCount(long addCustomerCount) {
		this.addCustomerCount = addCustomerCount;
	}
}
