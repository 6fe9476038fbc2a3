/*
 * Serializable bean for one balance log entry: int action and externalInternal codes, a creation
 * time, a trade code, and separate in and out amounts.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerBalanceLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private int action;
    private int externalInternal;
    private long gmtCreate;
    /**
     * Amounts use BigDecimal to avoid binary rounding; both start as null rather than zero, so
     * code that sums them must handle null.
     */
    private BigDecimal inAmount;
    private BigDecimal outAmount;
    private String tradeCode;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getExternalInternal() {
        return externalInternal;
    }

    public void setExternalInternal(int externalInternal) {
        this.externalInternal = externalInternal;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public BigDecimal getInAmount() {
        return inAmount;
    }

    public void setInAmount(BigDecimal inAmount) {
        this.inAmount = inAmount;
    }

    public BigDecimal getOutAmount() {
        return outAmount;
    }

    public void setOutAmount(BigDecimal outAmount) {
        this.outAmount = outAmount;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

}
