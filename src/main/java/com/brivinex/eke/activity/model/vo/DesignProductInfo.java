/*
 * Holds only a stockId, a boxed Long that is null until set, the same field OrderItemVo carries.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class DesignProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stockId;

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

}
