/*
 * Data-binding model for a store record that can also be passed in serialized form. Only the name
 * property takes part in binding: getName is the sole @Bindable getter and setName the sole setter
 * that calls notifyPropertyChanged, while every other setter just assigns its field. Location is
 * held as text fields plus numeric longitude and latitude, and times as a String creation value
 * and a long update value.
 */
package com.brivinex.eke.activity.model.vo;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.cyvemex.activity.BR;

import java.io.Serializable;

public class Store extends BaseObservable implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized Store
     * objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2156934622114305041L;

    private long id;
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    private String detail;
    /**
     * Coordinates are plain doubles with no range check; any value, NaN included, is stored as
     * given.
     */
    private double longitude;
    private double latitude;
    private String phone;
    private String tejiaPic;
    private String xinpinPic;
    private String logo;
    private String picture;
    private String entityPicture;
    private String intro;
    /**
     * Held as an int code; this class attaches no meaning to its values and its setter accepts any
     * int.
     */
    private int open;
    private String businessHours;
    private String mainBrands;
    /**
     * Creation time is kept as a String while gmtUpdate below is a long, so the two need different
     * parsing or formatting.
     */
    private String gmtCreate;
    private long gmtUpdate;

    @Bindable
    public String getName() {
        return name;
    }

    /**
     * Assigns before notifying so observers that read getName during the callback already see the
     * new value.
     */
    public void setName(String name) {
        this.name = name;
        // generated binding id of the "name" property
        notifyPropertyChanged(BR.name);
    }

    /**
     * Like every setter here other than setName, this only assigns; views bound to address refresh
     * only if the object is re-bound or notifyChange is called.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setXinpinPic(String xinpinPic) {
        this.xinpinPic = xinpinPic;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setTejiaPic(String tejiaPic) {
        this.tejiaPic = tejiaPic;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMainBrands(String mainBrands) {
        this.mainBrands = mainBrands;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEntityPicture(String entityPicture) {
        this.entityPicture = entityPicture;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getXinpinPic() {
        return xinpinPic;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getTejiaPic() {
        return tejiaPic;
    }

    public String getPicture() {
        return picture;
    }

    public String getProvince() {
        return province;
    }

    public String getPhone() {
        return phone;
    }

    public String getMainBrands() {
        return mainBrands;
    }

    public String getDistrict() {
        return district;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

    public String getIntro() {
        return intro;
    }

    public String getLogo() {
        return logo;
    }

    public String getDetail() {
        return detail;
    }

    public String getEntityPicture() {
        return entityPicture;
    }

    public long getId() {
        return id;
    }

    public int getOpen() {
        return open;
    }

    public double getLongitude() {
        return longitude;
    }
}
