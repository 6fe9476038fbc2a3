/*
 * Holds one quota setting as eight plain fields and can travel either through Java serialization
 * or through an Android Parcel. On the Parcel path, writeToParcel writes the fields and the
 * protected constructor, reached through CREATOR, reads them back. Both must walk the same order:
 * long id, ints manual and scale, strings settingCode and settingName, int type, string unit, int
 * required.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 指标设置: one target (quota) setting. Parcelable because target screens hand lists of them over in a Message bundle.
 */
public class QuotaSettingBean implements Serializable, Parcelable {

    /**
     * Kept at 1L so serialized instances stay readable from one build to the next while the field
     * set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int manual;
    private int scale;
    private String settingCode;
    private String settingName;
    private int type;
    private String unit;
    /**
     * 1 when the target must be filled in.
     */
    private int required;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getSettingCode() {
        return settingCode;
    }

    public void setSettingCode(String settingCode) {
        this.settingCode = settingCode;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public QuotaSettingBean() {
    }

    /**
     * Rebuilds an instance from a Parcel. Each read must match the type and position of the
     * matching write in writeToParcel, or every later field is read from the wrong bytes.
     */
    protected QuotaSettingBean(Parcel in) {
        id = in.readLong();
        manual = in.readInt();
        scale = in.readInt();
        settingCode = in.readString();
        settingName = in.readString();
        type = in.readInt();
        unit = in.readString();
        required = in.readInt();
    }

    /**
     * Android looks up this static field by name when unparceling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<QuotaSettingBean> CREATOR = new Creator<QuotaSettingBean>() {
        @Override
        public QuotaSettingBean createFromParcel(Parcel in) {
            return new QuotaSettingBean(in);
        }

        @Override
        public QuotaSettingBean[] newArray(int size) {
            return new QuotaSettingBean[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means appending a write here and a read at the same position in the
        // Parcel constructor. Null strings come back as null after the round trip.
        dest.writeLong(id);
        dest.writeInt(manual);
        dest.writeInt(scale);
        dest.writeString(settingCode);
        dest.writeString(settingName);
        dest.writeInt(type);
        dest.writeString(unit);
        dest.writeInt(required);
    }
}
