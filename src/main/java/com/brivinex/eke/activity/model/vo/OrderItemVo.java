package com.brivinex.eke.activity.model.vo;

/**
 * 订单商品: an order line as the order lists and details get it. It carries the same fields as an
 * external order line (ExtOrderItemVo) plus the sku's stock id, its spec values and prices.
 */
public class OrderItemVo extends ExtOrderItemVo {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so a line with no stock id stays null.
     */
    private Long stockId;
    private String color;//规格值1
    private String size;//规格值2
    /**
     * allPrice is stored as given and never computed from price here, so the two can disagree.
     */
    private double price;//单价
    private double allPrice;//小计

    public Long getStockId() {
        return stockId;
    }

    public void setStockId(Long stockId) {
        this.stockId = stockId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(double allPrice) {
        this.allPrice = allPrice;
    }
}
