/*
 * Holds a brand name and an int id, and can be passed either by Java serialization or by Android
 * Parcel between components.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BrandListVo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private String brandName;
    private int id;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BrandListVo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name then id; changing one order
     * without the other would put values in the wrong fields.
     */
    protected BrandListVo(Parcel in) {
        brandName = in.readString();
        id = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, so it must
     * stay public, static and named exactly this.
     */
    public static final Creator<BrandListVo> CREATOR = new Creator<BrandListVo>() {
        @Override
        public BrandListVo createFromParcel(Parcel in) {
            return new BrandListVo(in);
        }

        @Override
        public BrandListVo[] newArray(int size) {
            return new BrandListVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandName);
        dest.writeInt(id);
    }

}
