/*
 * Describes who a batch message goes to: customers picked by hand in a store, a tag group, or a
 * filter expression, with type telling which of the three applies. The two-argument constructor
 * puts its condition string into tagName when type equals TAG_NAME, and into filter for any other
 * type. Callers therefore read the field that matches type.
 */
package com.brivinex.eke.activity.model.dto;

import java.io.Serializable;

public class BatchMsgInfo implements Serializable {
	/**
	 * These are the values for type. MANUAL is set only by the four-argument constructor; TAG_NAME
	 * and FILTER come in through the two-argument constructor or setType.
	 */
	public static final short MANUAL = 1 ; // 手工选择发送
	public static final short TAG_NAME = 2 ; // 通过标签组发送
	public static final short FILTER = 3 ; // 通过筛选条件发送
	
	private String customerIdList ;  //已选择的顾客id字段值(可为空)
	private String excludeIdList ; // 要排除的顾客id(可为空)
	// 是否已选择店内所有顾客
	private short selectAll ;
	private long storeId ;
	private short type ;
	
	// 标签组id(从标签组搜索)
	private String tagName ;
	// 筛选条件(从筛选条件搜索)
	private String filter ;
	
	/**
	 * Leaves type at 0, which matches none of the three constants until setType is called.
	 */
	public BatchMsgInfo() {
		
	}
	
	// 通过选择的方式
	public BatchMsgInfo(String customerIdList, String excludeIdList, short selectAll, long storeId) {
		// type is fixed to MANUAL here, and tagName and filter stay null.
		this.type=MANUAL ;
		this.customerIdList = customerIdList;
		this.excludeIdList = excludeIdList;
		this.selectAll = selectAll;
		this.storeId = storeId;
	}
	
	// 通过筛选条件或标签组的方式
	public BatchMsgInfo(short type ,String condition) {
		this.type = type ;
		// Any type other than TAG_NAME, including MANUAL or an unlisted value, lands in filter.
		// For example, new BatchMsgInfo((short) 3, "x") sets filter to "x" and leaves tagName
		// null.
		if (this.type==TAG_NAME) {
			this.tagName = condition ;
		} else 
			this.filter = condition ;
	}
	
	

	public String getCustomerIdList() {
		return customerIdList;
	}

	public void setCustomerIdList(String customerIdList) {
		this.customerIdList = customerIdList;
	}

	public String getExcludeIdList() {
		return excludeIdList;
	}

	public void setExcludeIdList(String excludeIdList) {
		this.excludeIdList = excludeIdList;
	}

	public short getSelectAll() {
		return selectAll;
	}

	public void setSelectAll(short selectAll) {
		this.selectAll = selectAll;
	}

	public long getStoreId() {
		return storeId;
	}

	public void setStoreId(long storeId) {
		this.storeId = storeId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}
	
	

}
