/*
 * Describes an invoice and its result: title and tax identity, bank and phone details, a postal
 * address split into province, city, district and detail, and the invoice's status, type and
 * download link. Fields are stored as given, with no validation or formatting.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class InvoiceDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankAccount;
    private String city;
    private String detail;
    private String district;
    /**
     * Null until set; the class doesn't tie it to invoiceStatus, so readers should check it before
     * use rather than infer it from the status.
     */
    private String downloadUrl;
    /**
     * Primitive int, so an unset status reads 0, whereas invoiceType is a boxed Integer that reads
     * null when absent.
     */
    private int invoiceStatus;
    private Integer invoiceType;
    private String openBank;
    private String phone;
    /**
     * province, city, district and detail are kept as separate Strings, and no method here joins
     * them into one address.
     */
    private String province;
    private String taxIdentity;
    private String titleName;

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public Integer getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getOpenBank() {
        return openBank;
    }

    public void setOpenBank(String openBank) {
        this.openBank = openBank;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getTaxIdentity() {
        return taxIdentity;
    }

    public void setTaxIdentity(String taxIdentity) {
        this.taxIdentity = taxIdentity;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

}
