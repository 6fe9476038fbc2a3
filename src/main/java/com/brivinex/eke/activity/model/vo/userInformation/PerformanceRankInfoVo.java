/*
 * Carries one salesperson's performance summary as a serializable bean with no logic: a deal
 * count, a payment total, their own rank, the size of the ranking, and the ranked entries.
 */
package com.brivinex.eke.activity.model.vo.userInformation;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: PerformanceRankInfoVo
 * @Description:个人 业绩排名实体
 */
public class PerformanceRankInfoVo implements Serializable {
    private Long firstCount;// 成交总数
    /**
     * Held as a float, so totals beyond about seven significant digits lose precision.
     */
    private float firstPayment;// 业绩总额
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int selfRank;// 业绩排名
    private Long salesCount;// 销售排行总数

    private List<PerformanceRankListVo> rankList;// 个人业绩排名

    public Long getFirstCount() {
        return firstCount;
    }

    public void setFirstCount(Long firstCount) {
        this.firstCount = firstCount;
    }

    public float getFirstPayment() {
        return firstPayment;
    }

    public void setFirstPayment(float firstPayment) {
        this.firstPayment = firstPayment;
    }

    public int getSelfRank() {
        return selfRank;
    }

    public void setSelfRank(int selfRank) {
        this.selfRank = selfRank;
    }

    public Long getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(Long salesCount) {
        this.salesCount = salesCount;
    }

    public List<PerformanceRankListVo> getRankList() {
        return rankList;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getRankList.
     */
    public void setRankList(List<PerformanceRankListVo> rankList) {
        this.rankList = rankList;
    }
}
