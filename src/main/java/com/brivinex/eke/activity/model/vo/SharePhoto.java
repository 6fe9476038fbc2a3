/*
 * Holds one shared design photo record: ids, timestamps, price, property and content JSON strings,
 * and two arrays of image and product entries kept both as raw JSON text and as parsed lists.
 * Setting picArray or productArray with non-empty text parses it with fastjson into
 * DesignImageInfo or DesignProductInfo lists; the list setters store lists directly without
 * touching the text.
 */
package com.brivinex.eke.activity.model.vo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class SharePhoto implements Serializable {
	/**
	 * Fixed version id so serialized copies stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = 8076948985648816421L;
	// id
	private int id;

	// 创建时间(时间戳)
	private long gmtCreate;

	// 修改时间(时间戳)
	private long gmtUpdate;

	// 客户账号id
	private int accountId;

	// 最终效果图
	private String photoUrl;

	// 销售id
	private int salesId;

	// 总价
	private double totalPrice;

	// 属性json
	private String propertyJson;

	// 图片所有内容
	private String content;

	// 图片占位信息数组
	private String picArray;

	// 产品占位信息数组
	private String productArray;

	// 图片ArrayList
	private List<DesignImageInfo> picArrayList;

	// 产品ArrayList
	private List<DesignProductInfo> productArrayList;

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSalesId(int salesId) {
		this.salesId = salesId;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setGmtUpdate(long gmtUpdate) {
		this.gmtUpdate = gmtUpdate;
	}

	public void setPropertyJson(String propertyJson) {
		this.propertyJson = propertyJson;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getSalesId() {
		return salesId;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public long getGmtUpdate() {
		return gmtUpdate;
	}

	public String getPropertyJson() {
		return propertyJson;
	}

	public int getId() {
		return id;
	}

	public long getGmtCreate() {
		return gmtCreate;
	}

	public String getContent() {
		return content;
	}

	public List<DesignImageInfo> getPicArrayList() {
		return picArrayList;
	}

	/**
	 * Stores the list as given without updating picArray, so the text and the list can describe
	 * different contents.
	 */
	public void setPicArrayList(List<DesignImageInfo> picArrayList) {
		this.picArrayList = picArrayList;
	}

	public String getPicArray() {
		return picArray;
	}

	/**
	 * 当给picArray设置时，自动解析成picArrayList
	 * 
	 * @param picArray
	 */
	public void setPicArray(String picArray) {
		// The string is stored before parsing, so it changes even when the text is null, empty or
		// fails to parse.
		this.picArray = picArray;
		// For null or empty text picArrayList keeps whatever it held before.
		if (!TextUtils.isEmpty(picArray)) {
			if (picArrayList != null) {
				// Clears the old list in place, so any caller still holding it from
				// getPicArrayList sees it emptied before the new list replaces the reference.
				picArrayList.clear();
			}
			picArrayList = JSON.parseArray(picArray, DesignImageInfo.class);
		}
	}

	public String getProductArray() {
		return productArray;
	}

	public void setProductArray(String productArray) {
		this.productArray = productArray;
		if (!TextUtils.isEmpty(productArray)) {
			if (productArrayList != null) {
				productArrayList.clear();
			}
			productArrayList = JSON.parseArray(productArray,
					DesignProductInfo.class);
		}
	}

	public List<DesignProductInfo> getProductArrayList() {
		return productArrayList;
	}

	public void setProductArrayList(List<DesignProductInfo> productArrayList) {
		this.productArrayList = productArrayList;
	}

}
