/*
 * Holds online totals as int counts and minutes, an int id, and a list of SalesWorkDayCountVo
 * breakdowns.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class StoreWorkDayCountVo {
	private int allOnlineCount;
	/**
	 * Minute total as an int; the setter takes it as given, so keeping it non-negative and within
	 * int range is up to the caller.
	 */
	private int allOnlineMinute;
	private int id;
	private int realOnlineCount;
	/**
	 * Null until set; the getter hands back this same list, so edits made through it change this
	 * object's contents.
	 */
	private List<SalesWorkDayCountVo> salesWorkDayCountVoList;

	public int getAllOnlineCount() {
		return allOnlineCount;
	}

	public void setAllOnlineCount(int allOnlineCount) {
		this.allOnlineCount = allOnlineCount;
	}

	public int getAllOnlineMinute() {
		return allOnlineMinute;
	}

	public void setAllOnlineMinute(int allOnlineMinute) {
		this.allOnlineMinute = allOnlineMinute;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRealOnlineCount() {
		return realOnlineCount;
	}

	public void setRealOnlineCount(int realOnlineCount) {
		this.realOnlineCount = realOnlineCount;
	}

	public List<SalesWorkDayCountVo> getSalesWorkDayCountVoList() {
		return salesWorkDayCountVoList;
	}

	public void setSalesWorkDayCountVoList(List<SalesWorkDayCountVo> salesWorkDayCountVoList) {
		this.salesWorkDayCountVoList = salesWorkDayCountVoList;
	}
}
