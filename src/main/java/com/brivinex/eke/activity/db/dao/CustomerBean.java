/*
 * Holds one customer row that CustomerBeanDao writes to and reads from SQLite. Every field is a
 * wrapper type, so an unset value stays null and is stored as SQL NULL rather than as zero or
 * false. Instances are built either with the no-argument constructor and setters, or with the
 * all-field constructor that the DAO uses when reading.
 */
package com.brivinex.eke.activity.db.dao;

import com.brivinex.eke.activity.model.vo.CustomerVo;

import java.io.Serializable;

/**
 * 客户对象: the customer id, its profile (customerVo), member card and activity data, stored per owning sales account.
 */
public class CustomerBean implements Serializable {

    /**
     * Fixed value, so Java-serialized instances stay readable while the field set is compatible;
     * changing it makes copies serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -3198209431126540553L;

    /**
     * Primary key mapped to the _id column; it is null before the first insert, after which the
     * DAO writes the SQLite row id back here.
     */
    private Long id;
    private Long ownId;
    /**
     * Stamp of the refresh run that last wrote the row; a finished full refresh drops rows with an older stamp.
     */
    private Long updateTime;
    /**
     * Stored as JSON text in CUSTOMER_VO.
     */
    private CustomerVo customerVo;
    /**
     * Persisted as 1 or 0; on read any nonzero stored value becomes true, and a NULL column
     * becomes null rather than false.
     */
    private Boolean hasCard;
    private String levelName;
    private Integer point;
    private String unit;
    private Long lastActiveTime;
    /**
     * 1 when the customer follows the official account.
     */
    private Byte subscribe;
    /**
     * Boxed like the other counts, so unboxing a null tagCount or point into an int throws
     * NullPointerException.
     */
    private Integer tagCount;

    /**
     * All fields start null, so a bean built here and inserted unchanged writes NULL to every data
     * column and gets a fresh _id.
     */
    public CustomerBean() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public CustomerBean(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the column ordinals that CustomerBeanDao.readEntity passes.
     */
    public CustomerBean(Long id, Long ownId, Long updateTime, CustomerVo customerVo, Boolean hasCard, String levelName, Integer point, String unit, Long lastActiveTime, Byte subscribe, Integer tagCount) {
        // Assigns each argument as given, with no checks, so nulls read from NULL columns pass
        // straight into the fields.
        this.id = id;
        this.ownId = ownId;
        this.updateTime = updateTime;
        this.customerVo = customerVo;
        this.hasCard = hasCard;
        this.levelName = levelName;
        this.point = point;
        this.unit = unit;
        this.lastActiveTime = lastActiveTime;
        this.subscribe = subscribe;
        this.tagCount = tagCount;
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

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public CustomerVo getCustomerVo() {
        return customerVo;
    }

    public void setCustomerVo(CustomerVo customerVo) {
        this.customerVo = customerVo;
    }

    public Boolean getHasCard() {
        return hasCard;
    }

    public void setHasCard(Boolean hasCard) {
        this.hasCard = hasCard;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(Long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public Byte getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(Byte subscribe) {
        this.subscribe = subscribe;
    }

    public Integer getTagCount() {
        return tagCount;
    }

    public void setTagCount(Integer tagCount) {
        this.tagCount = tagCount;
    }

}
