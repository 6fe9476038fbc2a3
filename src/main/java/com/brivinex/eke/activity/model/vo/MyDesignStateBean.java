/*
 * Each of the three int counters starts at zero and changes only through its own setter. Nothing
 * here adds to a count or rejects a negative value, so raising a count means the caller reads it,
 * adds, and sets the result.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * Description:
 * This is a bean for my design, including three count numbers
 */
public class MyDesignStateBean {

    private int praiseOtherCount;
    private int praiseMeCount;
    private int sharePhotoCount;

    public int getSharePhotoCount() {
        return sharePhotoCount;
    }

    public void setSharePhotoCount(int sharePhotoCount) {
        this.sharePhotoCount = sharePhotoCount;
    }

    public int getPraiseOtherCount() {
        return praiseOtherCount;
    }

    public void setPraiseOtherCount(int praiseOtherCount) {
        this.praiseOtherCount = praiseOtherCount;
    }

    public int getPraiseMeCount() {
        return praiseMeCount;
    }

    public void setPraiseMeCount(int praiseMeCount) {
        this.praiseMeCount = praiseMeCount;
    }
}
