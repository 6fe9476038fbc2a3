/*
 * Serializable page of balance data: a count, the BalanceLogRewardVoList wrapper, a
 * CustomerBalanceSumVo of totals and a flag telling whether all entries are loaded.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomerBalanceVo implements Serializable {
    /**
     * count is stored separately from the list and is neither derived from it nor checked against
     * it.
     */
    private int count;

    private BalanceLogRewardVoList balanceLogRewardVoList;

    private CustomerBalanceSumVo customerBalanceSumVo;

    private boolean all;// 是否全部加载  true：全部
    

    public boolean isAll() {
        return all;
    }

    /**
     * Defaults to false, and only this setter changes it.
     */
    public void setAll(boolean all) {
        this.all = all;
    }

    public CustomerBalanceSumVo getCustomerBalanceSumVo() {
        return customerBalanceSumVo;
    }

    public void setCustomerBalanceSumVo(CustomerBalanceSumVo customerBalanceSumVo) {
        this.customerBalanceSumVo = customerBalanceSumVo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BalanceLogRewardVoList getBalanceLogRewardVoList() {
        return balanceLogRewardVoList;
    }

    public void setBalanceLogRewardVoList(BalanceLogRewardVoList balanceLogRewardVoList) {
        this.balanceLogRewardVoList = balanceLogRewardVoList;
    }
}
