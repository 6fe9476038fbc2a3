/*
 * Serializable record of one marketing discount activity: name, type, start and end times,
 * materials, several flag fields, the record type and its store. Every field is a String, times
 * and flags included. Callers compare flags by text, such as the Y and N codes listed for two of
 * them, and parse times themselves.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 营销活动数据
 *
 */
public class ApplicationMarketingDiscount implements Serializable {

	/**
	 * End and start times are text with no format fixed here, so ordering them or checking that
	 * start precedes end happens outside the class.
	 */
	private String discountEndTime; // 结束时间
	private String discountMateriel; // 物料
	/**
	 * discountType and discountRecordType hold numeric codes as strings, so compare them with
	 * String.equals against "1", "2" and so on.
	 */
	private String discountType; // 活动类型：1-ALL,2-MK
	private String discountName; // 活动名称
	/**
	 * Each flag is null until set, so a null check or a constant-first equals is needed before
	 * testing it.
	 */
	private String isDownPayment; // 是否作首付
	private String isDescountAmountFixed; // 是否限定折扣金额：Y-是，N-否
	private String isMerchantReturnPoint; // 商户是否返点：Y-是，N-否
	private String isRidingRelease; // 是否由平台放款
	private String isDiscountAmount; // 是否优惠金额
	private String discountRecordType; // 活动记录类型：1、保存，2、提交产生，3-收银台提交代表交行
	private String discountStartTime; // 开始时间

	/**
	 * storeId is a String here, while BatchMsgInfo keeps storeId as a long, so passing one to the
	 * other needs a conversion.
	 */
	private String storeId;//店代码
	private String storeName;//店名称

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getDiscountStartTime() {
		return discountStartTime;
	}

	public void setDiscountStartTime(String discountStartTime) {
		this.discountStartTime = discountStartTime;
	}

	public String getDiscountRecordType() {
		return discountRecordType;
	}

	public void setDiscountRecordType(String discountRecordType) {
		this.discountRecordType = discountRecordType;
	}

	public String getIsMerchantReturnPoint() {
		return isMerchantReturnPoint;
	}

	public void setIsMerchantReturnPoint(String isMerchantReturnPoint) {
		this.isMerchantReturnPoint = isMerchantReturnPoint;
	}

	public String getIsDownPayment() {
		return isDownPayment;
	}

	public void setIsDownPayment(String isDownPayment) {
		this.isDownPayment = isDownPayment;
	}

	public String getDiscountMateriel() {
		return discountMateriel;
	}

	public void setDiscountMateriel(String discountMateriel) {
		this.discountMateriel = discountMateriel;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public String getIsDescountAmountFixed() {
		return isDescountAmountFixed;
	}

	public void setIsDescountAmountFixed(String isDescountAmountFixed) {
		this.isDescountAmountFixed = isDescountAmountFixed;
	}

	public String getDiscountEndTime() {
		return discountEndTime;
	}

	public void setDiscountEndTime(String discountEndTime) {
		this.discountEndTime = discountEndTime;
	}

	public String getIsRidingRelease() {
		return isRidingRelease;
	}

	public void setIsRidingRelease(String isRidingRelease) {
		this.isRidingRelease = isRidingRelease;
	}

	public String getIsDiscountAmount() {
		return isDiscountAmount;
	}

	public void setIsDiscountAmount(String isDiscountAmount) {
		this.isDiscountAmount = isDiscountAmount;
	}
	
	

}
