/*
 * Holds one colleague row that MateBeanDao maps column by column; every field is boxed, so a NULL
 * column comes back as a null field and an unset field is stored as NULL.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 同事: a colleague of the owning account.
 */
public class MateBean implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6069932260421387317L;

    /**
     * Primary key for the _id column; it is null until an insert writes the assigned row id back
     * through setId.
     */
    private Long id;
    /**
     * No link between ownId and mateId is checked here; both accept any Long, including null.
     */
    private Long ownId;
    private Long mateId;
    private Integer roleId;
    private String name;
    private String avatar;
    private String storeName;
    private String phone;
    private String jianPin;
    private String quanPin;

    /**
     * All fields start null until the setters fill them.
     */
    public MateBean() {
    }

    /**
     * Sets only the key and leaves the rest null.
     */
    public MateBean(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that MateBeanDao.readEntity passes.
     */
    public MateBean(Long id, Long ownId, Long mateId, Integer roleId, String name, String avatar, String storeName, String phone, String jianPin, String quanPin) {
        // Stores the arguments as given, with no checks; MateBeanDao.readEntity passes null for
        // every NULL column.
        this.id = id;
        this.ownId = ownId;
        this.mateId = mateId;
        this.roleId = roleId;
        this.name = name;
        this.avatar = avatar;
        this.storeName = storeName;
        this.phone = phone;
        this.jianPin = jianPin;
        this.quanPin = quanPin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnId() {
        return ownId;
    }

    public void setOwnId(Long ownId) {
        this.ownId = ownId;
    }

    public Long getMateId() {
        return mateId;
    }

    public void setMateId(Long mateId) {
        this.mateId = mateId;
    }

    public Integer getRoleId() {
        return roleId;
    }

    public void setRoleId(Integer roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJianPin() {
        return jianPin;
    }

    public void setJianPin(String jianPin) {
        this.jianPin = jianPin;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

}
