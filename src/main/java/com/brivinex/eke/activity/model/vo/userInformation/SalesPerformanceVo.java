/*
 * Carries one salesperson's performance figures for display as a serializable bean with no logic:
 * counts, payment totals split by member and non-member, preformatted rate strings, rank, and the
 * chart points list. Every value is stored as the caller sets it, and none is computed from
 * another field here.
 */
package com.brivinex.eke.activity.model.vo.userInformation;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: SalesPerformanceVo
 * @Description:个人 业绩相关列表实体
 */
public class SalesPerformanceVo implements Serializable {

    private Long increasedCount;// 成交总数
    /**
     * allPayment, memberPayment, nonmember and pricePerCount are floats, so large sums lose
     * precision. Nothing checks that memberPayment plus nonmember equals allPayment.
     */
    private float allPayment;// 总金额
    private float memberPayment;// 会员共计业绩
    private float nonmember;// 非会员共计业绩
    /**
     * The rates are Strings, so whoever sets them decides their formatting. They are not
     * recalculated from the payment fields.
     */
    private String paymentRate;// 会员业绩占比
    /**
     * A boxed Long that is null when unset, unlike the primitive int counts below, which read 0.
     */
    private Long orderCount;// 购物频率
    private float pricePerCount;// 购物客单价
    private String relatedRate;// 关联率
    private int shoppingCount;// 购物关联率
    private int selfRank;// 业绩排名
    /**
     * An int here, while the rank summary bean holds salesCount as a Long, so copying between them
     * needs a narrowing conversion.
     */
    private int salesCount;// 销售排行总数

    private List<PerformanceChartVo> list;// 个人销售图表

    public Long getIncreasedCount() {
        return increasedCount;
    }

    public void setIncreasedCount(Long increasedCount) {
        this.increasedCount = increasedCount;
    }

    public float getAllPayment() {
        return allPayment;
    }

    public void setAllPayment(float allPayment) {
        this.allPayment = allPayment;
    }

    public float getMemberPayment() {
        return memberPayment;
    }

    public void setMemberPayment(float memberPayment) {
        this.memberPayment = memberPayment;
    }

    public float getNonmember() {
        return nonmember;
    }

    public void setNonmember(float nonmember) {
        this.nonmember = nonmember;
    }

    public String getPaymentRate() {
        return paymentRate;
    }

    public void setPaymentRate(String paymentRate) {
        this.paymentRate = paymentRate;
    }

    public Long getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(Long orderCount) {
        this.orderCount = orderCount;
    }

    public float getPricePerCount() {
        return pricePerCount;
    }

    public void setPricePerCount(float pricePerCount) {
        this.pricePerCount = pricePerCount;
    }

    public String getRelatedRate() {
        return relatedRate;
    }

    public void setRelatedRate(String relatedRate) {
        this.relatedRate = relatedRate;
    }

    public List<PerformanceChartVo> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setList(List<PerformanceChartVo> list) {
        this.list = list;
    }

    public int getShoppingCount() {
        return shoppingCount;
    }

    public void setShoppingCount(int shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    public int getSelfRank() {
        return selfRank;
    }

    public void setSelfRank(int selfRank) {
        this.selfRank = selfRank;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }
}
