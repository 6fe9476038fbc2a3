/*
 * Parcelable record with ids, a double complete value, a long dailyTime, and an item's name, unit,
 * type and scale. Android sends it between components by calling writeToParcel and rebuilds it
 * through CREATOR, which calls the Parcel constructor. Those two methods must handle the same
 * fields in the same order.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 指标置顶的项的指标完每日成情况
 */
public class QuotaItemDailyVo implements Parcelable{
    /**
     * id : 1
     * quotaId : 1
     * quotaSettingId : 1
     * complete : 100.2
     * dailyTime : 1478400531000
     */

    private long id;
    private long quotaId;
    private long quotaSettingId;
    private double complete;
    private long dailyTime;
    /**
     * itemName : 三赔方
     * unit : 次
     * type : 1
     * scale : 2
     */

    private String itemName;
    private String unit;
    private int type;
    private int scale;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getQuotaId() {
        return quotaId;
    }

    public void setQuotaId(long quotaId) {
        this.quotaId = quotaId;
    }

    public long getQuotaSettingId() {
        return quotaSettingId;
    }

    public void setQuotaSettingId(long quotaSettingId) {
        this.quotaSettingId = quotaSettingId;
    }

    public double getComplete() {
        return complete;
    }

    public void setComplete(double complete) {
        this.complete = complete;
    }

    public long getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(long dailyTime) {
        this.dailyTime = dailyTime;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves every field at 0 or null so an empty instance can be filled through the setters.
     */
    public QuotaItemDailyVo() {
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * 0 declares that the parcel holds no file descriptors, which fits because only numbers and
     * strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three longs, a double, a long, two strings and two ints in field order; the Parcel
     * constructor reads that exact sequence back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.quotaId);
        parcel.writeLong(this.quotaSettingId);
        parcel.writeDouble(this.complete);
        parcel.writeLong(this.dailyTime);
        parcel.writeString(this.itemName);
        parcel.writeString(this.unit);
        parcel.writeInt(this.type);
        parcel.writeInt(this.scale);
    }

    /**
     * A Parcel carries no field names, so reads must follow the write order. Swapping the quotaId
     * and quotaSettingId reads would silently exchange their values, and moving a string read
     * would misread everything after it.
     */
    protected QuotaItemDailyVo(Parcel parcel) {
        this.id = parcel.readLong();
        this.quotaId = parcel.readLong();
        this.quotaSettingId = parcel.readLong();
        this.complete = parcel.readDouble();
        this.dailyTime = parcel.readLong();
        this.itemName = parcel.readString();
        this.unit = parcel.readString();
        this.type = parcel.readInt();
        this.scale = parcel.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, so renaming
     * it breaks reading.
     */
    public static final Parcelable.Creator<QuotaItemDailyVo> CREATOR = new Parcelable.Creator<QuotaItemDailyVo>() {
        @Override
        public QuotaItemDailyVo createFromParcel(Parcel source) {
            return new QuotaItemDailyVo(source);
        }

        @Override
        public QuotaItemDailyVo[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new QuotaItemDailyVo[size];
        }
    };
}
