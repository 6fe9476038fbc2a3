/*
 * Describes an order with an external order code: the buyer, delivery and receiver details,
 * payment, status, and the store, sales and supplier it belongs to. All values are stored as set,
 * with no checks between them; for example, payment and totalPrice are independent fields.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ExternalOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so an unset customer reads 0; id and supplierId below are boxed Longs that read
     * null instead.
     */
    private long customerId;
    /**
     * Boxed Integer, so null marks no delivery type, unlike status, which is a primitive int and
     * defaults to 0.
     */
    private Integer deliveryType;
    private String expressCompany;
    private String extOrderCode;
    private long gmtCreate;
    private Long id;
    /**
     * Kept as a String, while CustomerOrderPayVo.payTime is a Long and gmtCreate here is a long,
     * so converting between them needs parsing.
     */
    private String payTime;
    private double payment;
    /**
     * receiveAddress, receiveMobile and receivePersonName together give where and to whom the
     * order goes; each stays null until set.
     */
    private String receiveAddress;
    private String receiveMobile;
    private String receivePersonName;
    private String remark;
    /**
     * salesId and storeId are Strings here, while the customer and supplier ids are numeric.
     */
    private String salesId;
    private int status;
    private String storeId;
    private Long supplierId;
    /**
     * Held as a float, while payment is a double; neither is derived from the other, so the caller
     * must set both.
     */
    private float totalPrice;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExtOrderCode() {
        return extOrderCode;
    }

    public void setExtOrderCode(String extOrderCode) {
        this.extOrderCode = extOrderCode;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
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

    public String getReceivePersonName() {
        return receivePersonName;
    }

    public void setReceivePersonName(String receivePersonName) {
        this.receivePersonName = receivePersonName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSalesId() {
        return salesId;
    }

    public void setSalesId(String salesId) {
        this.salesId = salesId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

}
