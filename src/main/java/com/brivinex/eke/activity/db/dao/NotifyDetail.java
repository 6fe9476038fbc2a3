/*
 * Carries one notification as a plain bean. NotifyDetailDao creates it through the
 * thirteen-argument constructor when reading a cursor and reads every getter when binding a
 * statement. All fields are boxed types or String, so a NULL column comes back as null. Apart from
 * bizInfo and status, this class gives no meaning to the stored values; ownId, destId, srcId and
 * the type codes are kept exactly as set.
 */
package com.brivinex.eke.activity.db.dao;

import java.io.Serializable;

/**
 * 通知详情: one notification row built by NotifyDetailFactory from a push message.
 */
public class NotifyDetail implements Serializable {

    private static final long serialVersionUID = 2917254838614011467L;

    /**
     * Null until NotifyDetailDao.updateKeyAfterInsert writes the row id SQLite assigned on insert.
     */
    private Long id;
    private Long ownId;
    private Long destId;
    private Long srcId;
    private String srcImage;
    private Integer type;
    private Integer categoryType;
    private String content;
    /**
     * Stored as TEXT unchanged; no format is checked here.
     */
    private String extra;
    /**
     * Business payload, usually JSON, that the screen opened from the notification reads.
     */
    private String bizInfo;
    /**
     * Kept as a Long and written with bindLong; the unit is whatever the code that creates the row
     * supplies.
     */
    private Long createTime;
    /**
     * 1 when stored; 100 once the action (confirm, grab ...) is done.
     */
    private Integer status;
    private Integer isShowDetail;

    public NotifyDetail() {
    }

    public NotifyDetail(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that NotifyDetailDao.readEntity passes.
     */
    public NotifyDetail(Long id, Long ownId, Long destId, Long srcId, String srcImage, Integer type, Integer categoryType, String content, String extra, String bizInfo, Long createTime, Integer status, Integer isShowDetail) {
        this.id = id;
        this.ownId = ownId;
        this.destId = destId;
        this.srcId = srcId;
        this.srcImage = srcImage;
        this.type = type;
        this.categoryType = categoryType;
        this.content = content;
        this.extra = extra;
        this.bizInfo = bizInfo;
        this.createTime = createTime;
        this.status = status;
        this.isShowDetail = isShowDetail;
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

    public Long getDestId() {
        return destId;
    }

    public void setDestId(Long destId) {
        this.destId = destId;
    }

    public Long getSrcId() {
        return srcId;
    }

    public void setSrcId(Long srcId) {
        this.srcId = srcId;
    }

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public void setBizInfo(String bizInfo) {
        this.bizInfo = bizInfo;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Only changes the field; the stored row changes only once the entity is updated through
     * NotifyDetailDao, and the move from 1 to 100 is up to the caller.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsShowDetail() {
        return isShowDetail;
    }

    public void setIsShowDetail(Integer isShowDetail) {
        this.isShowDetail = isShowDetail;
    }

}
