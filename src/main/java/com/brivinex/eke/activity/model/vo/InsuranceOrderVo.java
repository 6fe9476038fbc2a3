/*
 * Holds the name and phone given for an insurance order, both plain Strings that stay null until
 * set; nothing here checks the phone's format.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class InsuranceOrderVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
