/*
 * Carries one order record as twenty-eight flat fields: people and phone numbers as strings,
 * several times and money amounts as boxed Long values, and status codes as ints. It adds no
 * logic, so every rule about what the codes mean or how amounts relate lives in the callers. Boxed
 * fields read null when absent, while the int fields read 0, so the two groups report a missing
 * value differently.
 */
package com.brivinex.eke.activity.model.vo.order;

import java.io.Serializable;

public class AssignOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * acceptTime, applyTime, dispatchTime and gmtCreate are boxed Long values, so each can be
     * null. Unboxing one into a long without a null check throws a NullPointerException.
     */
    private Long acceptTime;
    private Long applyTime;
    /**
     * appointSalesname with appointSalesphone and orderSalesname with orderSalesphone are
     * independent pairs. Setting one pair never fills or clears the other.
     */
    private String appointSalesname;
    private String appointSalesphone;
    /**
     * buyWay, dispatchStatus, isDispatch, repaymentStatus and status are primitive ints. None is
     * validated here, so any int, including a negative one, is accepted.
     */
    private int buyWay;
    private String carType;
    private String carUrl;
    /**
     * couponValue, loanPayment and totalPrice are whole-number Long values. The class does no
     * arithmetic on them, so their unit and scale are set by whoever fills them.
     */
    private Long couponValue;
    private int dispatchStatus;
    private Long dispatchTime;
    private Long gmtCreate;
    private String headUrl;
    /**
     * The id is a boxed Long, unlike the primitive long ids of QuotaSettingBean or
     * WaitForGrabOrderVo. An order built with the no-argument constructor therefore has a null id
     * rather than 0.
     */
    private Long id;
    /**
     * Kept as a string rather than a number, so it is passed on as received and cannot be compared
     * numerically without parsing.
     */
    private String installmentNumber;
    /**
     * isDispatch and dispatchStatus are two separate ints. Nothing here keeps them consistent with
     * each other or with dispatchTime.
     */
    private int isDispatch;
    private Long loanPayment;
    private String orderCode;
    private String orderSalesname;
    private String orderSalesphone;
    private String productNick;
    /**
     * receiveMobile and receivePersonName are stored as given, with no format check.
     */
    private String receiveMobile;
    private String receivePersonName;
    private int repaymentStatus;
    private int status;
    private String storeName;
    private String subject;
    private String supplierName;
    private Long totalPrice;

    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    public Long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Long applyTime) {
        this.applyTime = applyTime;
    }

    public String getAppointSalesname() {
        return appointSalesname;
    }

    public void setAppointSalesname(String appointSalesname) {
        this.appointSalesname = appointSalesname;
    }

    public String getAppointSalesphone() {
        return appointSalesphone;
    }

    public void setAppointSalesphone(String appointSalesphone) {
        this.appointSalesphone = appointSalesphone;
    }

    public int getBuyWay() {
        return buyWay;
    }

    public void setBuyWay(int buyWay) {
        this.buyWay = buyWay;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarUrl() {
        return carUrl;
    }

    public void setCarUrl(String carUrl) {
        this.carUrl = carUrl;
    }

    public Long getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(Long couponValue) {
        this.couponValue = couponValue;
    }

    public int getDispatchStatus() {
        return dispatchStatus;
    }

    public void setDispatchStatus(int dispatchStatus) {
        this.dispatchStatus = dispatchStatus;
    }

    public Long getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(Long dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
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

    /**
     * Accepts null, which clears the id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getInstallmentNumber() {
        return installmentNumber;
    }

    public void setInstallmentNumber(String installmentNumber) {
        this.installmentNumber = installmentNumber;
    }

    public int getIsDispatch() {
        return isDispatch;
    }

    public void setIsDispatch(int isDispatch) {
        this.isDispatch = isDispatch;
    }

    public Long getLoanPayment() {
        return loanPayment;
    }

    public void setLoanPayment(Long loanPayment) {
        this.loanPayment = loanPayment;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderSalesname() {
        return orderSalesname;
    }

    public void setOrderSalesname(String orderSalesname) {
        this.orderSalesname = orderSalesname;
    }

    public String getOrderSalesphone() {
        return orderSalesphone;
    }

    public void setOrderSalesphone(String orderSalesphone) {
        this.orderSalesphone = orderSalesphone;
    }

    public String getProductNick() {
        return productNick;
    }

    public void setProductNick(String productNick) {
        this.productNick = productNick;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        this.receiveMobile = receiveMobile;
    }

    public String getReceivePersonName() {
        return receivePersonName;
    }

    public void setReceivePersonName(String receivePersonName) {
        this.receivePersonName = receivePersonName;
    }

    public int getRepaymentStatus() {
        return repaymentStatus;
    }

    public void setRepaymentStatus(int repaymentStatus) {
        this.repaymentStatus = repaymentStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public Long getTotalPrice() {
        return totalPrice;
    }

    /**
     * Stores the given value as is; it is not checked against couponValue or loanPayment.
     */
    public void setTotalPrice(Long totalPrice) {
        this.totalPrice = totalPrice;
    }

}
