/*
 * Holds the details of one installment order as a plain serializable bean: order code and id,
 * timestamps, price, postage, coupon and payment amounts, the buyer's receiving contact, sales and
 * supplier names, vehicle description and image links, and installment, repayment and appointment
 * state. There is no logic. Each getter returns the field as stored and each setter overwrites it,
 * so fields can be filled in any order. Unset int fields read 0, and unset Long or String fields
 * read null.
 */
package com.brivinex.eke.activity.model.vo.installmentOrder;

import java.io.Serializable;

/**
 * @ClassName: InstallmentOrder
 * @Description:分期订单详情
 */
public class InstallmentOrder implements Serializable {

    private String vipName;

    /**
     * couponCode, couponName and couponValue are independent fields, and nothing checks that a
     * code has a matching name or value.
     */
    private String couponCode;
    private String remark;
    /**
     * totalPrice and the other amounts (postFee, couponValue, actualPayment, downPayment,
     * loanAmount) are boxed Longs with no unit fixed here. No relation between them is enforced,
     * such as total minus coupon equalling the actual payment.
     */
    private Long totalPrice;

    /**
     * orderType and the other int codes (repaymentStatus, buyWay, flashSale, installmentStatus,
     * installmentNumber, isAppointment) are primitives. An order built without setting them reads
     * 0, which cannot be told apart from an explicit 0.
     */
    private int orderType;
    private Long supplierId;
    private Long postFee;
    private int repaymentStatus;
    private String orderCode;
    /**
     * gmtCreate, gmtUpdate, payTime, deliveryTime and orderTime are stored as raw Long values, so
     * their unit and time zone are whatever the setter's caller supplies.
     */
    private Long gmtCreate;
    private Long gmtUpdate;
    private Long payTime;
    /**
     * receivePersonName, receiveMobile and receiveAddress are plain strings, with no format check
     * on the mobile number or the address.
     */
    private String receivePersonName;
    private String receiveMobile;
    private String receiveAddress;
    // 以上是收货信息
    private String couponName;
    private Long couponValue;
    private Long deliveryTime;
    private int buyWay;
    private Long actualPayment;
    private Long salesId;
    private int flashSale;
    /**
     * id is kept apart from orderCode and salesId, and the bean never checks that they describe
     * the same order.
     */
    private Long id;
    private Long downPayment;// 首付
    private int installmentStatus;// 分期状态
    private int installmentNumber;// 分期期数
    private int isAppointment;// 是否预约
    private String carType;
    private String gifts;
    private String carUrl;// 商品图片
    private String activityName;
    private String salesName;
    private String salesPhone;
    private String supplierName;
    private String storeName;
    /**
     * vehiclereceipturl, receipturl and headUrl are stored as given and are not parsed or
     * validated as links.
     */
    private String vehiclereceipturl;
    private String receipturl;
    private String headUrl;
    /**
     * Unlike the other ids this one is a String, so compare it with equals rather than ==.
     */
    private String activeCode;// 活动id
    private String motorbrand;
    private String motormodel;
    private String color;
    // 预约快车相关字段
    private String appointCode;
    private Long loanAmount;// 借款金额
    private Long orderTime;// 下单时间


    /**
     * Returns the boxed Long. Assigning it to a primitive long throws NullPointerException when
     * gmtCreate was never set, and the same holds for every Long getter in this class.
     */
    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Long orderTime) {
        this.orderTime = orderTime;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public void setCarUrl(String carUrl) {
        this.carUrl = carUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalesId() {
        return salesId;
    }

    public void setSalesId(Long salesId) {
        this.salesId = salesId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Long getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Long actualPayment) {
        this.actualPayment = actualPayment;
    }

    public Long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public Long getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public Long getPayTime() {
        return payTime;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public String getReceivePersonName() {
        return receivePersonName;
    }

    public void setReceivePersonName(String receivePersonName) {
        this.receivePersonName = receivePersonName;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        this.receiveMobile = receiveMobile;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public Long getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(Long couponValue) {
        this.couponValue = couponValue;
    }

    /**
     * Returns 0 when buyWay was never set.
     */
    public int getBuyWay() {
        return buyWay;
    }

    public void setBuyWay(int buyWay) {
        this.buyWay = buyWay;
    }

    public int getFlashSale() {
        return flashSale;
    }

    public void setFlashSale(int flashSale) {
        this.flashSale = flashSale;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns null when unset, and nothing here checks it against totalPrice or loanAmount.
     */
    public Long getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(Long downPayment) {
        this.downPayment = downPayment;
    }

    public int getInstallmentStatus() {
        return installmentStatus;
    }

    public void setInstallmentStatus(int installmentStatus) {
        this.installmentStatus = installmentStatus;
    }

    public int getInstallmentNumber() {
        return installmentNumber;
    }

    /**
     * Accepts any int, including 0 or negative values, and the count is not checked against any
     * amount.
     */
    public void setInstallmentNumber(int installmentNumber) {
        this.installmentNumber = installmentNumber;
    }

    public int getIsAppointment() {
        return isAppointment;
    }

    public void setIsAppointment(int isAppointment) {
        this.isAppointment = isAppointment;
    }

    public int getRepaymentStatus() {
        return repaymentStatus;
    }

    public void setRepaymentStatus(int repaymentStatus) {
        this.repaymentStatus = repaymentStatus;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public String getSalesPhone() {
        return salesPhone;
    }

    public void setSalesPhone(String salesPhone) {
        this.salesPhone = salesPhone;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * The accessor keeps the field's all-lowercase spelling, so bean tools map it to the property
     * vehiclereceipturl, not vehicleReceiptUrl.
     */
    public String getVehiclereceipturl() {
        return vehiclereceipturl;
    }

    public void setVehiclereceipturl(String vehiclereceipturl) {
        this.vehiclereceipturl = vehiclereceipturl;
    }

    public String getReceipturl() {
        return receipturl;
    }

    public void setReceipturl(String receipturl) {
        this.receipturl = receipturl;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getMotorbrand() {
        return motorbrand;
    }

    public void setMotorbrand(String motorbrand) {
        this.motorbrand = motorbrand;
    }

    public String getMotormodel() {
        return motormodel;
    }

    public void setMotormodel(String motormodel) {
        this.motormodel = motormodel;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAppointCode() {
        return appointCode;
    }

    public void setAppointCode(String appointCode) {
        this.appointCode = appointCode;
    }

    public Long getLoanAmount() {
        return loanAmount;
    }

    /**
     * Stores the value unchanged, null included; loanAmount is not derived here from totalPrice
     * and downPayment.
     */
    public void setLoanAmount(Long loanAmount) {
        this.loanAmount = loanAmount;
    }
}
