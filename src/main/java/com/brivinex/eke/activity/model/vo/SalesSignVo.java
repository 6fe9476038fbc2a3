/*
 * Describes one sign-in entry by place (address, storeName), by person (salesName, avatar) and by
 * time, with gmtCreate as a long and signDate as an int.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesSignVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private String avatar;
    /**
     * A long, so it can hold a millisecond timestamp. Being primitive, an absent value reads as 0.
     */
    private long gmtCreate;
    private String salesName;
    /**
     * An int, unlike gmtCreate. The class keeps the two apart and never derives one from the
     * other.
     */
    private int signDate;
    private String storeName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public int getSignDate() {
        return signDate;
    }

    public void setSignDate(int signDate) {
        this.signDate = signDate;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

}
