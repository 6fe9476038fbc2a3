/*
 * Describes one menu or permission entry that sorts through compareTo and passes between Android
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Boxed fields may be
 * null and come back as null, while noReadno and isBigNonRead are primitives. Fields are public
 * and also have getters and setters, so both routes change the same state.
 */
package com.brivinex.eke.activity.model.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class PrivilegeMenuItem implements Parcelable,Comparable<PrivilegeMenuItem>{
    public Long id;//资源Id
    public String name;//名称
    public String pic;//icon图标
    public Long parentId;//父节点Id
    public Byte field;//菜单类型（1一级menu，2二级menu，3操作按钮，4导航栏）
    public String code;//code值
    public Byte mode;//权限状态（0启用1关闭2开放3私有）
    public String url;//资源访问路径
    public String androidClass;// 安卓Activity类名
    public String androidParam;// 安卓消息参数
    public Integer sortNo;//排序

    public int noReadno;//未读消息个数
    public boolean isBigNonRead;//线不显示数字，只显示一个点

    @Override
    public int compareTo(@NonNull PrivilegeMenuItem another) {
        // Items with a sortNo come first, ordered by sortNo; items without one follow, ordered by
        // id, with a missing id last.
        if (sortNo != null && another.sortNo != null) return sortNo.compareTo(another.sortNo);
        // Example: sortNo 3 against 5 gives a negative result from Integer.compareTo. Sort number
        // 3 against null reaches this line and gives -1, so the numbered item sorts first.
        if (sortNo != null || another.sortNo != null) return sortNo != null ? -1 : 1;
        // With both sortNo null, ids 7 and null give -1, null and 7 give 1, and two null ids give
        // 0. Equal results leave items in their prior order under a stable sort such as
        // Collections.sort.
        if (id == null || another.id == null) return id == null ? (another.id == null ? 0 : 1) : -1;
        return id.compareTo(another.id);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly. Adding or
     * moving a field in one place without the other shifts every later read and yields wrong
     * values or a ClassCastException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed fields because it records a type tag and so can carry
        // null, which writeLong could not.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeValue(this.parentId);
        dest.writeValue(this.field);
        dest.writeString(this.code);
        dest.writeValue(this.mode);
        dest.writeString(this.url);
        dest.writeString(this.androidClass);
        dest.writeString(this.androidParam);
        dest.writeValue(this.sortNo);
        dest.writeInt(this.noReadno);
        // The boolean travels as a byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte(this.isBigNonRead ? (byte) 1 : (byte) 0);
    }

    public PrivilegeMenuItem() {
    }

    protected PrivilegeMenuItem(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.pic = in.readString();
        this.parentId = (Long) in.readValue(Long.class.getClassLoader());
        this.field = (Byte) in.readValue(Byte.class.getClassLoader());
        this.code = in.readString();
        this.mode = (Byte) in.readValue(Byte.class.getClassLoader());
        this.url = in.readString();
        this.androidClass = in.readString();
        this.androidParam = in.readString();
        this.sortNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.noReadno = in.readInt();
        this.isBigNonRead = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild items from a parcel.
     */
    public static final Parcelable.Creator<PrivilegeMenuItem> CREATOR = new Parcelable.Creator<PrivilegeMenuItem>() {
        @Override
        public PrivilegeMenuItem createFromParcel(Parcel source) {
            return new PrivilegeMenuItem(source);
        }

        @Override
        public PrivilegeMenuItem[] newArray(int size) {
            return new PrivilegeMenuItem[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Byte getField() {
        return field;
    }

    public void setField(Byte field) {
        this.field = field;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAndroidClass() {
        return androidClass;
    }

    public void setAndroidClass(String androidClass) {
        this.androidClass = androidClass;
    }

    public String getAndroidParam() {
        return androidParam;
    }

    public void setAndroidParam(String androidParam) {
        this.androidParam = androidParam;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public int getNoReadno() {
        return noReadno;
    }

    public void setNoReadno(int noReadno) {
        this.noReadno = noReadno;
    }

    public boolean isBigNonRead() {
        return isBigNonRead;
    }

    public void setBigNonRead(boolean bigNonRead) {
        isBigNonRead = bigNonRead;
    }

    public static Parcelable.Creator<PrivilegeMenuItem> getCREATOR() {
        return CREATOR;
    }
}
