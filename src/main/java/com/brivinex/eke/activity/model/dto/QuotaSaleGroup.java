/*
 * Groups per-sales quota entries under one setting code and item name, together with a filter
 * string, and makes the group passable through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: settingCode, itemName, the QuotaSalesInfo
 * list, then filter. The nested list is written and rebuilt through QuotaSalesInfo.CREATOR, so
 * each element uses that class's own parcel layout.
 */
package com.brivinex.eke.activity.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QuotaSaleGroup implements Parcelable {
    private String settingCode;
    private String itemName;
    private List<QuotaSalesInfo> quotaSales;
    private String filter;

    public String getSettingCode() {
        return settingCode;
    }

    public void setSettingCode(String settingCode) {
        this.settingCode = settingCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public List<QuotaSalesInfo> getQuotaSales() {
        return quotaSales;
    }

    public void setQuotaSales(List<QuotaSalesInfo> quotaSales) {
        this.quotaSales = quotaSales;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.settingCode);
        dest.writeString(this.itemName);
        // writeTypedList writes a length followed by each element. A null list is written as a
        // marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.quotaSales);
        dest.writeString(this.filter);
    }

    public QuotaSaleGroup() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Changing the order on one side
     * only would shift every later value.
     */
    protected QuotaSaleGroup(Parcel in) {
        this.settingCode = in.readString();
        this.itemName = in.readString();
        this.quotaSales = in.createTypedArrayList(QuotaSalesInfo.CREATOR);
        this.filter = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances; newArray only allocates an array
     * whose slots are null.
     */
    public static final Creator<QuotaSaleGroup> CREATOR = new Creator<QuotaSaleGroup>() {
        @Override
        public QuotaSaleGroup createFromParcel(Parcel source) {
            return new QuotaSaleGroup(source);
        }

        @Override
        public QuotaSaleGroup[] newArray(int size) {
            return new QuotaSaleGroup[size];
        }
    };
}
