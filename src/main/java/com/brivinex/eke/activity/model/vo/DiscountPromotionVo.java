/*
 * Describes one discount promotion: its id, name, discounted price, and the start and end times
 * that bound it. The class stores these as given and doesn't check that startTime comes before
 * endTime.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class DiscountPromotionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private double discountPrice;
    /**
     * Primitive long, so an unset time reads 0 rather than null; the same holds for startTime.
     */
    private long endTime;
    private long id;
    private String promotionName;
    private long startTime;

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
