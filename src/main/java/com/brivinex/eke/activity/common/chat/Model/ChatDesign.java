/*
 * Bean for a shared design card with a title, text, picture url, share id, total price and sales
 * id.
 */
package com.brivinex.eke.activity.common.chat.Model;

import java.io.Serializable;

/**
 * Type 9: a shared design (晒图) card (MessageBuilder.sharePhotoMessage). photoUrl arrives as a JSON object and is
 * replaced by its url when the message is parsed.
 */
public class ChatDesign implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * content is this card's own text, not the content of the BaseChat envelope.
     */
    private String content;
    private String photoUrl;
    /**
     * sharePhotoId and salesId are primitives and read 0 when their keys are absent.
     */
    private long sharePhotoId;
    /**
     * totalPrice is a boxed Double, unlike the long ids, so it stays null when absent and must be
     * checked before unboxing, or a NullPointerException follows.
     */
    private Double totalPrice;
    private long salesId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getSharePhotoId() {
        return sharePhotoId;
    }

    public void setSharePhotoId(long sharePhotoId) {
        this.sharePhotoId = sharePhotoId;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public long getSalesId() {
        return salesId;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

}
