/*
 * Pairs a stock item with one of its SKUs; both references are null until set and are stored as
 * given.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 客户试衣间
 */
public class CustomerFittingRoomVo {
    //库存商品
    private StockVo stockVo;

    //商品sku
    private StockSkuVo stockSkuVo;

    public StockVo getStockVo() {
        return stockVo;
    }

    public void setStockVo(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    public StockSkuVo getStockSkuVo() {
        return stockSkuVo;
    }

    public void setStockSkuVo(StockSkuVo stockSkuVo) {
        this.stockSkuVo = stockSkuVo;
    }
}
