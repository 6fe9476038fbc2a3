/*
 * Holds a customer's profile (contact details, age, VIP and point data, two availability flags)
 * together with a list of coupon promotions, and passes them between Android components as a
 * Parcelable. Plain getters and setters fill and read the fields. writeToParcel flattens the
 * fields into a Parcel. The Parcel constructor, reached through CREATOR, rebuilds an instance by
 * reading the same values back in the same sequence.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 优惠券的客户信息
 */

public class CustomerOfCouponInfo implements Parcelable {


    /**
     * couponPromotionVoList : [{"amount":10,"costPriceLimit":1,"endTime":1466640000000,"id":1,"orderPriceLimit":3,"startTime":1459468800000}]
     * id : 2
     */
    private List<CouponPromotionVo> couponPromotionVoList;
    /**
     * The primitive id, age, level, point and year fields default to 0, and the two flags default
     * to false, so an unset value cannot be told apart from a real zero or false.
     */
    private long id;
    private String name;
    private String phone;

    private int age;
    private int vipLevel;
    private int point;
    private int year;
    private String birthMonDay;
    private String vipLevelName;
    private String pointName;
    private boolean pointAvailable; //积分是否可用
    private boolean vipAvailable;   //VIP是否可用

    public List<CouponPromotionVo> getCouponPromotionVoList() {
        return couponPromotionVoList;
    }

    public void setCouponPromotionVoList(List<CouponPromotionVo> couponPromotionVoList) {
        this.couponPromotionVoList = couponPromotionVoList;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * The public no-argument constructor leaves every field at its default so the object can be
     * filled through the setters; the protected Parcel constructor is the only other way to build
     * one.
     */
    public CustomerOfCouponInfo() {
    }

    public String getBirthMonDay() {
        return birthMonDay;
    }

    public void setBirthMonDay(String birthMonDay) {
        this.birthMonDay = birthMonDay;
    }

    public String getVipLevelName() {
        return vipLevelName;
    }

    public void setVipLevelName(String vipLevelName) {
        this.vipLevelName = vipLevelName;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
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

    @Override
    public int describeContents() {
        // Returns 0 because none of the values written are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: adding, removing or
        // reordering a write without the matching read shifts every later value, so a string could
        // be read where an int was written.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeInt(this.age);
        dest.writeInt(this.vipLevel);
        dest.writeInt(this.point);
        dest.writeInt(this.year);
        dest.writeString(this.birthMonDay);
        dest.writeString(this.vipLevelName);
        dest.writeString(this.pointName);
        // Each boolean goes out as one byte, 1 for true and 0 for false, and comes back as true
        // for any nonzero byte.
        dest.writeByte(this.pointAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vipAvailable ? (byte) 1 : (byte) 0);
        // The list is written last through writeList, so each element must be a type
        // Parcel.writeValue supports, such as a Parcelable or Serializable, or the write throws at
        // runtime.
        dest.writeList(this.couponPromotionVoList);
    }

    /**
     * This reads fields back in the same order as writeToParcel.
     */
    protected CustomerOfCouponInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.phone = in.readString();
        this.age = in.readInt();
        this.vipLevel = in.readInt();
        this.point = in.readInt();
        this.year = in.readInt();
        this.birthMonDay = in.readString();
        this.vipLevelName = in.readString();
        this.pointName = in.readString();
        this.pointAvailable = in.readByte() != 0;
        this.vipAvailable = in.readByte() != 0;
        // readArrayList needs the class loader of CouponPromotionVo so the element type can be
        // resolved when unparcelling; a list written as null comes back as null.
        this.couponPromotionVoList = in.readArrayList(CouponPromotionVo.class.getClassLoader());
    }

    /**
     * Android finds this public static field by the name CREATOR to unmarshal the class; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<CustomerOfCouponInfo> CREATOR = new Parcelable.Creator<CustomerOfCouponInfo>() {
        public CustomerOfCouponInfo createFromParcel(Parcel source) {
            return new CustomerOfCouponInfo(source);
        }

        public CustomerOfCouponInfo[] newArray(int size) {
            return new CustomerOfCouponInfo[size];
        }
    };
}
