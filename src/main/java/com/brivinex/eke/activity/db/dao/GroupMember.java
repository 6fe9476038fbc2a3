/*
 * Holds one group-member row that GroupMemberDao maps column by column; every field is boxed, so a
 * NULL column comes back as a null field.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 群成员: one account (member id plus role) as shown in group chats.
 */
public class GroupMember implements Serializable {

    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7750395286093390461L;

    private Long id;
    /**
     * groupId is not part of the table's unique index on member id and role id, so a given member
     * and role pair can be stored only once, whatever group it is recorded under.
     */
    private Long groupId;
    private Long memberId;
    /**
     * 1 administrator, 2 store staff.
     */
    private Integer roleId;
    private String name;
    private String avatar;
    private String storeName;
    private String jianPin;
    private String quanPin;

    /**
     * All fields start null until the setters fill them.
     */
    public GroupMember() {
    }

    /**
     * Sets only the key and leaves the rest null.
     */
    public GroupMember(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that GroupMemberDao.readEntity passes.
     */
    public GroupMember(Long id, Long groupId, Long memberId, Integer roleId, String name, String avatar, String storeName, String jianPin, String quanPin) {
        // Stores the arguments as given, with no checks; GroupMemberDao.readEntity passes null for
        // every NULL column.
        this.id = id;
        this.groupId = groupId;
        this.memberId = memberId;
        this.roleId = roleId;
        this.name = name;
        this.avatar = avatar;
        this.storeName = storeName;
        this.jianPin = jianPin;
        this.quanPin = quanPin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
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
