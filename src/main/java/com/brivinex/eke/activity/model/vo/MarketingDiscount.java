/*
 * Serializable record of one marketing discount activity. It holds an id, a name, a time window,
 * an amount, a material, a store scope, supplier details and several int or string flags. Each
 * field has a plain getter and setter with no checks. The codes in the field comments are
 * therefore not enforced, and a start time later than the end time is stored unchanged. Store
 * scope is kept as comma-separated id strings plus a string flag rather than lists, so callers
 * split and compare them themselves.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any member
 * change makes previously serialized instances unreadable.
 */
public class MarketingDiscount implements Serializable {
	/**
	 * A comma-separated value such as "12,15" must be split on "," to get the ids "12" and "15"; a
	 * null value must be checked before splitting.
	 */
	private String attendActivityStoreId;//参加营销礼品门店ID多个以逗号分割
	/**
	 * Amount in fen, so 1999 stands for 19.99 yuan after dividing by 100; as an int its ceiling is
	 * 2147483647 fen.
	 */
	private int discountAmount;//优惠金额	单位：分
	/**
	 * Boxed Long, null until set; comparing it with the start time needs a null check before
	 * unboxing.
	 */
	private Long discountEndTime;//优惠活动结束时间
	/**
	 * Held as int, while supplier and riding release ids are Long.
	 */
	private int discountId;//优惠ID（主键优惠ID）(由平台自动生成)
	private String discountMateriel;//优惠（物料）（可以是实物、积分、短信等（目前只能填写一个））
	private String discountName;//优惠活动的名称
	private String features;//活动特色
	private Long discountNnewdate;//操作日期
	private int discountRecordType;//优惠记录类别
	private Long discountStartTime;//优惠活动开始时间
	private int discountType;//优惠类别
	private String discountVehicleSuplieprId;//优惠商品SPU
	/**
	 * A string flag, not an int, so "1".equals(isActivityStore) tests it without a
	 * NullPointerException when it is null.
	 */
	private String isActivityStore;//是否所有门店参与(0表示不参与，1表示参与)
	private int isDescountAmountFixed;//优惠金额是否固定
	/**
	 * As a primitive int it defaults to 0, which the field comment counts as yes, so an instance
	 * where this was never set reads as yes.
	 */
	private int isDiscountAmount;//是否优惠金额(0或者null代表是，1代表不是)
	/**
	 * Defaults to 0, which per its comment means no deposit is included.
	 */
	private int isDownPayment;//是否包含订金 (0代表不包含订金，1代表包含订金)
	private int isMerchantReturnPoint;//商家营销，是否返点
	private int isRidingRelease;//是否骑士活动
	private String noAttendActivityStoreId;//不参加营销礼品门店ID多个以逗号分割
	private String remarks;//优惠活动备注
	/**
	 * Boxed Long with no comment of its own; it reads null until set.
	 */
	private Long ridingReleaseId;
	private String storeId;//发起门店
	private String storeName;//发起门店名称
	/**
	 * Boxed Long, null until set; unboxing it without a check throws NullPointerException.
	 */
	private Long suplieprId;//供销商ID
	private String suplieprName;//供销商名称

	public Long getRidingReleaseId() {
		return ridingReleaseId;
	}

	public void setRidingReleaseId(Long ridingReleaseId) {
		this.ridingReleaseId = ridingReleaseId;
	}

	public int getDiscountId() {
		return discountId;
	}

	public void setDiscountId(int discountId) {
		this.discountId = discountId;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public Long getDiscountStartTime() {
		return discountStartTime;
	}

	public void setDiscountStartTime(Long discountStartTime) {
		this.discountStartTime = discountStartTime;
	}

	public Long getDiscountEndTime() {
		return discountEndTime;
	}

	public void setDiscountEndTime(Long discountEndTime) {
		this.discountEndTime = discountEndTime;
	}

	public String getDiscountVehicleSuplieprId() {
		return discountVehicleSuplieprId;
	}

	public void setDiscountVehicleSuplieprId(String discountVehicleSuplieprId) {
		this.discountVehicleSuplieprId = discountVehicleSuplieprId;
	}

	public Long getSuplieprId() {
		return suplieprId;
	}

	public void setSuplieprId(Long suplieprId) {
		this.suplieprId = suplieprId;
	}

	public String getSuplieprName() {
		return suplieprName;
	}

	public void setSuplieprName(String suplieprName) {
		this.suplieprName = suplieprName;
	}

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

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getDiscountRecordType() {
		return discountRecordType;
	}

	public void setDiscountRecordType(int discountRecordType) {
		this.discountRecordType = discountRecordType;
	}

	public int getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(int discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getDiscountMateriel() {
		return discountMateriel;
	}

	public void setDiscountMateriel(String discountMateriel) {
		this.discountMateriel = discountMateriel;
	}

	public int getIsDownPayment() {
		return isDownPayment;
	}

	public void setIsDownPayment(int isDownPayment) {
		this.isDownPayment = isDownPayment;
	}

	public int getIsDescountAmountFixed() {
		return isDescountAmountFixed;
	}

	public void setIsDescountAmountFixed(int isDescountAmountFixed) {
		this.isDescountAmountFixed = isDescountAmountFixed;
	}

	public int getIsMerchantReturnPoint() {
		return isMerchantReturnPoint;
	}

	public void setIsMerchantReturnPoint(int isMerchantReturnPoint) {
		this.isMerchantReturnPoint = isMerchantReturnPoint;
	}

	public int getIsDiscountAmount() {
		return isDiscountAmount;
	}

	public void setIsDiscountAmount(int isDiscountAmount) {
		this.isDiscountAmount = isDiscountAmount;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getIsRidingRelease() {
		return isRidingRelease;
	}

	public void setIsRidingRelease(int isRidingRelease) {
		this.isRidingRelease = isRidingRelease;
	}

	public Long getDiscountNnewdate() {
		return discountNnewdate;
	}

	public void setDiscountNnewdate(Long discountNnewdate) {
		this.discountNnewdate = discountNnewdate;
	}

	public String getAttendActivityStoreId() {
		return attendActivityStoreId;
	}

	public void setAttendActivityStoreId(String attendActivityStoreId) {
		this.attendActivityStoreId = attendActivityStoreId;
	}

	public String getNoAttendActivityStoreId() {
		return noAttendActivityStoreId;
	}

	public void setNoAttendActivityStoreId(String noAttendActivityStoreId) {
		this.noAttendActivityStoreId = noAttendActivityStoreId;
	}

	public String getIsActivityStore() {
		return isActivityStore;
	}

	public void setIsActivityStore(String isActivityStore) {
		this.isActivityStore = isActivityStore;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}
}
