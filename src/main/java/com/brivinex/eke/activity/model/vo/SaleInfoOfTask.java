/*
 * Pairs a person's numeric id with a name. The id is a long here, unlike the int salesId in
 * SalesSimpleInfo and SalesLabel.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SaleInfoOfTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private long salesId;
    private String salesName;

    public long getSalesId() {
        return salesId;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

}
