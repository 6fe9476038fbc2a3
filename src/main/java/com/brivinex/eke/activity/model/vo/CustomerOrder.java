/*
 * Carries one customer order as a flat Serializable record: identifiers, status, payment and
 * coupon amounts, delivery and express details, discount promotion data, pick-up arrangements and
 * a few flags. Each field has a plain getter and setter with no validation. The delivery-type and
 * buy-way getters are the exceptions, returning a fixed value when their field is null. Long and
 * Integer fields can be null when a value is absent, while primitive fields fall back to 0.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerOrder implements Serializable {
	
	/**
	 * The fixed serialVersionUID keeps orders serialized earlier readable after compatible changes
	 * such as adding a field; changing this number or a field's type makes those older streams
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 4912317034569880301L;

	private Long id;
	
	private String subject;
	
	/**
	 * Status, store, pay type and the other Integer and Long fields stay null until set, so
	 * unboxing a getter result, as in int s = getStatus(), throws NullPointerException on an unset
	 * order.
	 */
	private Integer status;
	
	private Long customerId;
	
	private Integer storeId;
	
	private Long gmtCreate;
	
	private Long gmtUpdate;
	
	/**
	 * payTime is kept as a String while gmtCreate and gmtUpdate are Long values, so the two kinds
	 * of time cannot be compared or sorted without a conversion.
	 */
	private String payTime;
	
	private Long salesId;
	
	/**
	 * payment is a double, while couponValue, postFee, totalPrice, discountValue and several other
	 * amounts are float and vipValue is a nullable Double; mixing them in arithmetic widens the
	 * floats to double.
	 */
	private double payment;
	
	private float couponValue;
	
	private String couponName;
	
	/**
	 * customerCouponId, customerAddressId and oldCustId are held as strings, even though the
	 * order's own id and customerId are Long.
	 */
	private String customerCouponId;
	
	private String code;
	
	private Integer payType;
	
	private String tpTradeId;
	
	private String receivePersonName;
	
	private String receiveAddress;
	
	private String receiveMobile;
	
	private String customerAddressId;
	
	private Integer deliveryType;
	
	private Integer buyWay;
	
	private float totalDetuct;
	
	private String expressCompany;
	
	private String expressCode;
	
	private String expressId;
	
	private String closeComment;
	
	private String closePersonName;
	
	private String oldCustId;
	
	private float postFee;
	
	private String couponBarCode;
	
	private String couponCode;
	
	private String specialPayment;
	
	private float totalPrice;
	
	/**
	 * orderType, payPassive and flashSale are primitive ints, so a new order reports 0 for each of
	 * them until a setter runs.
	 */
	private int orderType;
	
	private String extOrderCode;
	
	private Integer discountPromotionId;
	
	private String discountPromotionName;
	
	private Integer discountPromotionType;
	
	private float discountValue;
	
	private Double vipValue;
	
	/**
	 * Held as a short, so a caller passing an int code must cast it, as in setPickUpType((short)
	 * 2).
	 */
	private short pickUpType;//取车方式  0：没有提车方式，1：运输，2：自提，3：代提

	/**
	 * Defaults to 0 rather than null when no pick-up time has been set.
	 */
	private long pickUpTime;// 提车时间

	private String pickUpSalesName;// 代提销售姓名

	private int payPassive;

	private String remark;
	
    private Long supplierId;
    
    /**
     * A new order holds 0 here, which matches neither of the listed codes until setFlashSale is
     * called.
     */
    private int flashSale; //是否是抢购：1、否；2：是
    
    private float reducePrice;
    
    // 除车商以外的优惠金额
    private float relDiscountValue;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public Long getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public Long getSalesId() {
		return salesId;
	}

	public void setSalesId(Long salesId) {
		this.salesId = salesId;
	}

	public double getPayment() {
		return payment;
	}

	public void setPayment(double payment) {
		this.payment = payment;
	}

	public float getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(float couponValue) {
		this.couponValue = couponValue;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCustomerCouponId() {
		return customerCouponId;
	}

	public void setCustomerCouponId(String customerCouponId) {
		this.customerCouponId = customerCouponId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getTpTradeId() {
		return tpTradeId;
	}

	public void setTpTradeId(String tpTradeId) {
		this.tpTradeId = tpTradeId;
	}

	public String getReceivePersonName() {
		return receivePersonName;
	}

	public void setReceivePersonName(String receivePersonName) {
		this.receivePersonName = receivePersonName;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	public String getReceiveMobile() {
		return receiveMobile;
	}

	public void setReceiveMobile(String receiveMobile) {
		this.receiveMobile = receiveMobile;
	}

	/**
	 * Maps a missing delivery type to 0: with the field null this returns 0, and with 2 stored it
	 * returns 2. setDeliveryType(null) is still accepted and stored.
	 */
	public Integer getDeliveryType() {
		return deliveryType == null ? 0 : deliveryType;
	}

	public void setDeliveryType(Integer deliveryType) {
		this.deliveryType = deliveryType;
	}

	/**
	 * Maps a missing buy way to -1 rather than 0, so callers can tell an unset value from a stored
	 * 0; after setBuyWay(null) this returns -1.
	 */
	public Integer getBuyWay() {
		return buyWay == null ? -1 : buyWay;
	}

	public void setBuyWay(Integer buyWay) {
		this.buyWay = buyWay;
	}

	public Long getGmtUpdate() {
		return gmtUpdate;
	}

	public void setGmtUpdate(Long gmtUpdate) {
		this.gmtUpdate = gmtUpdate;
	}

	public String getCustomerAddressId() {
		return customerAddressId;
	}

	public void setCustomerAddressId(String customerAddressId) {
		this.customerAddressId = customerAddressId;
	}

	public float getTotalDetuct() {
		return totalDetuct;
	}

	public void setTotalDetuct(float totalDetuct) {
		this.totalDetuct = totalDetuct;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public String getExpressId() {
		return expressId;
	}

	public void setExpressId(String expressId) {
		this.expressId = expressId;
	}

	public String getCloseComment() {
		return closeComment;
	}

	public void setCloseComment(String closeComment) {
		this.closeComment = closeComment;
	}

	public String getClosePersonName() {
		return closePersonName;
	}

	public void setClosePersonName(String closePersonName) {
		this.closePersonName = closePersonName;
	}

	public String getOldCustId() {
		return oldCustId;
	}

	public void setOldCustId(String oldCustId) {
		this.oldCustId = oldCustId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public float getPostFee() {
		return postFee;
	}

	public void setPostFee(float postFee) {
		this.postFee = postFee;
	}

	public String getCouponBarCode() {
		return couponBarCode;
	}

	public void setCouponBarCode(String couponBarCode) {
		this.couponBarCode = couponBarCode;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getSpecialPayment() {
		return specialPayment;
	}

	public void setSpecialPayment(String specialPayment) {
		this.specialPayment = specialPayment;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getExtOrderCode() {
		return extOrderCode;
	}

	public void setExtOrderCode(String extOrderCode) {
		this.extOrderCode = extOrderCode;
	}

	public Integer getDiscountPromotionId() {
		return discountPromotionId;
	}

	public void setDiscountPromotionId(Integer discountPromotionId) {
		this.discountPromotionId = discountPromotionId;
	}

	public String getDiscountPromotionName() {
		return discountPromotionName;
	}

	public void setDiscountPromotionName(String discountPromotionName) {
		this.discountPromotionName = discountPromotionName;
	}

	public Integer getDiscountPromotionType() {
		return discountPromotionType;
	}

	public void setDiscountPromotionType(Integer discountPromotionType) {
		this.discountPromotionType = discountPromotionType;
	}

	public float getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(float discountValue) {
		this.discountValue = discountValue;
	}

	/**
	 * Returns the Double exactly as stored, possibly null, unlike the delivery-type and buy-way
	 * getters; unboxing it to a double on an unset order throws NullPointerException.
	 */
	public Double getVipValue() {
		return vipValue;
	}

	public void setVipValue(Double vipValue) {
		this.vipValue = vipValue;
	}

	public short getPickUpType() {
		return pickUpType;
	}

	public void setPickUpType(short pickUpType) {
		this.pickUpType = pickUpType;
	}

	public long getPickUpTime() {
		return pickUpTime;
	}

	public void setPickUpTime(long pickUpTime) {
		this.pickUpTime = pickUpTime;
	}

	public String getPickUpSalesName() {
		return pickUpSalesName;
	}

	public void setPickUpSalesName(String pickUpSalesName) {
		this.pickUpSalesName = pickUpSalesName;
	}

	public int getPayPassive() {
		return payPassive;
	}

	public void setPayPassive(int payPassive) {
		this.payPassive = payPassive;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}

	public int getFlashSale() {
		return flashSale;
	}

	public void setFlashSale(int flashSale) {
		this.flashSale = flashSale;
	}

	/**
	 * reducePrice and relDiscountValue are independent floats; nothing here derives either one
	 * from totalPrice, discountValue or the other, so callers must keep them consistent.
	 */
	public float getReducePrice() {
		return reducePrice;
	}

	public void setReducePrice(float reducePrice) {
		this.reducePrice = reducePrice;
	}

	public float getRelDiscountValue() {
		return relDiscountValue;
	}

	public void setRelDiscountValue(float relDiscountValue) {
		this.relDiscountValue = relDiscountValue;
	}

}
