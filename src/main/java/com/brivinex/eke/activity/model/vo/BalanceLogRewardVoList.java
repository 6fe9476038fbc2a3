/*
 * Pairs one customer balance log entry with its reward details, a BalanceLogRewardVo. It holds
 * single objects, not collections; both fields reuse their type names and are null until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 账户流水VO
 */
public class BalanceLogRewardVoList implements Serializable{

    private CustomerBalanceLog CustomerBalanceLog;
    private BalanceLogRewardVo BalanceLogRewardVo;

    public CustomerBalanceLog getCustomerBalanceLog() {
        return CustomerBalanceLog;
    }

    public void setCustomerBalanceLog(CustomerBalanceLog CustomerBalanceLog) {
        this.CustomerBalanceLog = CustomerBalanceLog;
    }

    public BalanceLogRewardVo getBalanceLogRewardVo() {
        return BalanceLogRewardVo;
    }

    public void setBalanceLogRewardVo(BalanceLogRewardVo BalanceLogRewardVo) {
        this.BalanceLogRewardVo = BalanceLogRewardVo;
    }
}
