/*
 * Serializable bean for a boss profile: avatar, name, phone, its own id and a supplier id, all
 * stored as given with no validation.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class BossInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;
    private String bossName;
    /**
     * id and supplierId are independent longs; both read as 0 until set.
     */
    private long id;
    private String phone;
    private long supplierId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBossName() {
        return bossName;
    }

    public void setBossName(String bossName) {
        this.bossName = bossName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

}
