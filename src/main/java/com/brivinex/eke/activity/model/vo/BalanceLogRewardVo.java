/*
 * Carries the reward tied to one balance log entry: points, a balance amount and a list of coupon
 * rewards. The list field has the same name as its element type CouponRewardVoList. Inside this
 * class the name means the field where used as a value and the type in declarations.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 积分记录VO
 */
public class BalanceLogRewardVo implements Serializable {

    private int pointValue;
    private float balanceValue;
    /**
     * Null until set. The setter stores the given list itself, so later changes by the caller show
     * through the getter.
     */
    private List<CouponRewardVoList> CouponRewardVoList;

    public int getPointValue() {
        return pointValue;
    }

    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }

    public float getBalanceValue() {
        return balanceValue;
    }

    public void setBalanceValue(float balanceValue) {
        this.balanceValue = balanceValue;
    }

    public List<CouponRewardVoList> getCouponRewardVoList() {
        return CouponRewardVoList;
    }

    public void setCouponRewardVoList(List<CouponRewardVoList> CouponRewardVoList) {
        this.CouponRewardVoList = CouponRewardVoList;
    }

}
