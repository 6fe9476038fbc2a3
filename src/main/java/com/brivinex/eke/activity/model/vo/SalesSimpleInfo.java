/*
 * Pairs an int salesId with a salesName. SaleInfoOfTask holds the same two names with a long id,
 * so values pass between them only with a cast.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesSimpleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int salesId;
    private String salesName;

    public int getSalesId() {
        return salesId;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

}
