/*
 * Holds one row of NOTIFY_CATEGORY as a plain bean with nullable boxed fields. NotifyCategoryDao
 * builds it through the seven-argument constructor when reading and reads its getters when
 * binding. Nothing in this class keeps content, unreadCount or updateTime in step with
 * notification rows; callers set them.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 通知分类: per owner, one row for each notification category with its latest text and unread count.
 */
public class NotifyCategory implements Serializable {

    private static final long serialVersionUID = 5236404510372339101L;

    /**
     * Null until NotifyCategoryDao.updateKeyAfterInsert sets the row id that SQLite assigned.
     */
    private Long id;
    private Long ownId;
    private Integer categoryType;
    private String title;
    private String content;
    /**
     * Null when the column is NULL, so code that adds to or compares this count must handle null
     * before unboxing.
     */
    private Integer unreadCount;
    /**
     * Stored unchanged as INTEGER; the unit is whatever the caller supplies.
     */
    private Long updateTime;

    public NotifyCategory() {
    }

    public NotifyCategory(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that NotifyCategoryDao.readEntity passes.
     */
    public NotifyCategory(Long id, Long ownId, Integer categoryType, String title, String content, Integer unreadCount, Long updateTime) {
        this.id = id;
        this.ownId = ownId;
        this.categoryType = categoryType;
        this.title = title;
        this.content = content;
        this.unreadCount = unreadCount;
        this.updateTime = updateTime;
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

    public Integer getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
