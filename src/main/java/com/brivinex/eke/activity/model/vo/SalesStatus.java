/*
 * Holds one person's avatar, name, phone and id together with an int status, and adds nothing
 * beyond getters, setters and serialization.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;
    private long id;
    private String name;
    private String phone;
    /**
     * A primitive int, so a record whose status was never set reads 0 rather than null. Code
     * cannot tell an unset status from a real 0.
     */
    private int status;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
