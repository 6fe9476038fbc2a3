/*
 * Holds a customer's details for picking up goods: name, phone, age, birthMonDay, point balance
 * with its name, VIP level name, and flags saying whether points and VIP apply. Values are kept as
 * Strings as given, so none is parsed or checked here.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class PickGoodsCustomerInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String age;
    private String birthMonDay;
    private String name;
    private String phone;
    /**
     * point is a String, not a number, so arithmetic on it needs parsing first; pointName is a
     * separate String paired with it.
     */
    private String point;
    private String pointName;
    private String vipLevelName;
    /**
     * Primitive booleans that read false until set. Their getters use the is prefix, which
     * JavaBean naming allows only for primitive boolean.
     */
    private boolean pointAvailable;
    private boolean vipAvailable;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthMonDay() {
        return birthMonDay;
    }

    public void setBirthMonDay(String birthMonDay) {
        this.birthMonDay = birthMonDay;
    }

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

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getVipLevelName() {
        return vipLevelName;
    }

    public void setVipLevelName(String vipLevelName) {
        this.vipLevelName = vipLevelName;
    }

    public boolean isPointAvailable() {
        return pointAvailable;
    }

    public void setPointAvailable(boolean pointAvailable) {
        this.pointAvailable = pointAvailable;
    }

    public boolean isVipAvailable() {
        return vipAvailable;
    }

    public void setVipAvailable(boolean vipAvailable) {
        this.vipAvailable = vipAvailable;
    }

}
