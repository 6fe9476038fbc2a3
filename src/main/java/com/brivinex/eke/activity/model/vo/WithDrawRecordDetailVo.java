/*
 * Holds one record's amount as a double, a followCode string and a gmtCreate long.
 * WithDrawRecordVo carries the same amount and gmtCreate without followCode.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class WithDrawRecordDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A double, so a value such as 0.1 is stored only approximately.
     */
    private double amount;
    private String followCode;
    private long gmtCreate;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getFollowCode() {
        return followCode;
    }

    public void setFollowCode(String followCode) {
        this.followCode = followCode;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

}
