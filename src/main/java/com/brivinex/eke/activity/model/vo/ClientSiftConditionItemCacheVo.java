/*
 * Stores one chosen filter value, either a single option with its key or a set of several options,
 * and moves it between screens by Android Parcel or by Java serialization. The Parcel path
 * flattens the Set into a string list on write and rebuilds a HashSet on read, and a null set
 * stays null.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户筛选条件的选中值: the chosen option (or options) of one filter field. Parcelable because the filter screen returns the list in a bundle.
 */
public class ClientSiftConditionItemCacheVo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private String field;
    /**
     * The setter keeps whatever Set it is given; after a Parcel round trip the set comes back as a
     * HashSet, so any ordering the original set had is lost.
     */
    private Set<String> moreOptionsSet;
    private String name;
    private String option;
    private String optionKey;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Set<String> getMoreOptionsSet() {
        return moreOptionsSet;
    }

    public void setMoreOptionsSet(Set<String> moreOptionsSet) {
        this.moreOptionsSet = moreOptionsSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public ClientSiftConditionItemCacheVo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: field, option list, name, option, option key.
     */
    protected ClientSiftConditionItemCacheVo(Parcel in) {
        field = in.readString();
        // A null set was written as a null list and reads back as null, so null stays distinct
        // from an empty set; a set holding A and B becomes a two-item list, then a new HashSet
        // with A and B.
        List<String> moreOptionsSetList = in.createStringArrayList();
        moreOptionsSet = moreOptionsSetList == null ? null : new HashSet<>(moreOptionsSetList);
        name = in.readString();
        option = in.readString();
        optionKey = in.readString();
    }

    public static final Creator<ClientSiftConditionItemCacheVo> CREATOR = new Creator<ClientSiftConditionItemCacheVo>() {
        @Override
        public ClientSiftConditionItemCacheVo createFromParcel(Parcel in) {
            return new ClientSiftConditionItemCacheVo(in);
        }

        @Override
        public ClientSiftConditionItemCacheVo[] newArray(int size) {
            return new ClientSiftConditionItemCacheVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        // Parcel has no writer for a Set, so the set is copied into an ArrayList first; the list
        // cannot hold duplicates because it comes from a Set.
        dest.writeStringList(moreOptionsSet == null ? null : new ArrayList<>(moreOptionsSet));
        dest.writeString(name);
        dest.writeString(option);
        dest.writeString(optionKey);
    }
}
