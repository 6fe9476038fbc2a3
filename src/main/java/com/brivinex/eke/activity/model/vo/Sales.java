/*
 * Serializable record of an id, name and contact strings, profile strings, two timestamps and an
 * admin value, also observable by Android data binding. The name and avatar getters are @Bindable,
 * and their setters call notifyPropertyChanged, so views bound to them refresh on change. Every
 * other setter only assigns, so a bound view showing phone, realName or any other field is not
 * notified when that field changes.
 */
package com.brivinex.eke.activity.model.vo;

import android.databinding.Bindable;

import com.cyvemex.activity.BR;

import java.io.Serializable;

public class Sales extends android.databinding.BaseObservable implements Serializable {

    private static final long serialVersionUID = -2239554985622582641L;

    /**
     * id : 1
     * name : 123123123
     * phone : 12312312323
     * idCard : 321321
     * avatar :
     * gmtCreate : 1452225392000
     * gmtUpdate : 1452225392000
     */

    private long id;
    private String name;
    private String realName;
    private String phone;
    private String idCard;
    private String avatar;
    private long gmtCreate;
    private long gmtUpdate;
    private String birthday;
    private String gender;
    /**
     * Long that reads 0 until setAdmin is called; nothing in this class interprets the value.
     */
    private long admin;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    public void setName(String name) {
        this.name = name;
        // binding id of the "name" property
        notifyPropertyChanged(BR.name);
    }

    /**
     * Same order as setName; without the notify call, bound avatar views would keep showing the
     * old value.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        // binding id of the "avatar" property
        notifyPropertyChanged(BR.avatar);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public long getGmtUpdate() {
        return gmtUpdate;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

	public String getRealName()
	{
		return realName;
	}

	public void setRealName(String realName)
	{
		this.realName = realName;
	}

    public long getAdmin() {
        return admin;
    }

    public void setAdmin(long admin) {
        this.admin = admin;
    }
}
