/*
 * Carries a customer's name and mobile number as two strings, with plain getters, setters and Java
 * serialization.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class QuotaTestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string, so leading zeros or a prefix are not lost.
     */
    private String customerMobile;
    private String customerName;

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

}
