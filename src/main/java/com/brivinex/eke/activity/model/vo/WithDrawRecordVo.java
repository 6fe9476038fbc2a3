/*
 * Holds an amount as a double and a gmtCreate long. Both are primitives, so unset values read 0
 * and cannot be told from a real 0.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class WithDrawRecordVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private double amount;
    private long gmtCreate;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

}
