/*
 * One remark on an order and an entry of OrderListVo.orderRemarkList: its text, when it was made,
 * and the name and avatar of the person who wrote it.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class OrderRemarkVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset time reads 0; sorting remarks by it in ascending order puts
     * unset ones first.
     */
    private long gmtCreate;
    private String remarkContent;
    private String remarkPersonAvatar;
    private String remarkPersonName;

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getRemarkContent() {
        return remarkContent;
    }

    public void setRemarkContent(String remarkContent) {
        this.remarkContent = remarkContent;
    }

    public String getRemarkPersonAvatar() {
        return remarkPersonAvatar;
    }

    public void setRemarkPersonAvatar(String remarkPersonAvatar) {
        this.remarkPersonAvatar = remarkPersonAvatar;
    }

    public String getRemarkPersonName() {
        return remarkPersonName;
    }

    public void setRemarkPersonName(String remarkPersonName) {
        this.remarkPersonName = remarkPersonName;
    }

}
