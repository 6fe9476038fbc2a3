/*
 * Holds one sales ID with its numeric objective and converts it to and from an Android Parcel as a
 * long followed by a double. QuotaSaleGroup relies on its CREATOR to rebuild lists of these
 * entries.
 */
package com.brivinex.eke.activity.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class QuotaSalesInfo implements Parcelable {

    private long salesId;
    private double objective;

    public long getSalesId() {
        return salesId;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

    public double getObjective() {
        return objective;
    }

    public void setObjective(double objective) {
        this.objective = objective;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, long then double, must match the Parcel constructor below, because Parcel
        // data carries no field names.
        dest.writeLong(this.salesId);
        dest.writeDouble(this.objective);
    }

    public QuotaSalesInfo() {
    }

    /**
     * Reads back in the same order writeToParcel used; it is reached through CREATOR.
     */
    protected QuotaSalesInfo(Parcel in) {
        this.salesId = in.readLong();
        this.objective = in.readDouble();
    }

    public static final Creator<QuotaSalesInfo> CREATOR = new Creator<QuotaSalesInfo>() {
        @Override
        public QuotaSalesInfo createFromParcel(Parcel source) {
            return new QuotaSalesInfo(source);
        }

        @Override
        public QuotaSalesInfo[] newArray(int size) {
            return new QuotaSalesInfo[size];
        }
    };
}
