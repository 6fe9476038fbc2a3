package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 24: a group notice (群公告), also read from the group notice screens.
 */
public class ChatNotice implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All ids are primitive longs, so an absent id reads as 0 rather than null.
     */
    private long id;
    private long groupId;
    private String content;
    /**
     * Read together with roleId below. creatorId alone does not pick the member.
     */
    private long creatorId;
    /**
     * Role of the creator; with creatorId it picks the group member.
     */
    private int roleId;
    /**
     * Time of the last edit.
     */
    private long updateCreate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public long getUpdateCreate() {
        return updateCreate;
    }

    public void setUpdateCreate(long updateCreate) {
        this.updateCreate = updateCreate;
    }

}
