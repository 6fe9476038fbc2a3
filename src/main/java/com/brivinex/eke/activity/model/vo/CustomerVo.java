/*
 * Carries a customer's profile: avatar, gender, names, phone, and the links held in relBind,
 * relateId and fennonixCustomerId. It is also the customer field of OrderListVo. It only stores
 * values, with no checks or derived fields.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;
    private String gender;
    /**
     * Boxed Long, so null means no id was set; fennonixCustomerId below is a primitive and reads 0
     * instead.
     */
    private Long id;
    private String name;
    private String nameComment;
    private String phone;
    private String realName;
    /**
     * Whether the customer is bound to the sales account (绑定).
     */
    private Boolean relBind;
    private Integer relateId;
    /**
     * Primitive long, so it can't tell an absent value from 0; a caller that must know whether it
     * was set needs another signal.
     */
    private long fennonixCustomerId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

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

    public String getNameComment() {
        return nameComment;
    }

    public void setNameComment(String nameComment) {
        this.nameComment = nameComment;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Integer getRelateId() {
        return relateId;
    }

    public void setRelateId(Integer relateId) {
        this.relateId = relateId;
    }

    public long getFennonixCustomerId() {
        return fennonixCustomerId;
    }

    public void setFennonixCustomerId(long fennonixCustomerId) {
        this.fennonixCustomerId = fennonixCustomerId;
    }

    /**
     * Named get rather than is because the field is a Boolean wrapper. It can return null when the
     * bind state is unknown, so unboxing it directly can throw.
     */
    public Boolean getRelBind() {
        return relBind;
    }

    public void setRelBind(Boolean relBind) {
        this.relBind = relBind;
    }

}
