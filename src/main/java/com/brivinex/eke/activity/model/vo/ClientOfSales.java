/*
 * Pairs a Sales object with an int count in a serializable bean; count reads 0 and sales reads
 * null until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ClientOfSales implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private Sales sales;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Sales getSales() {
        return sales;
    }

    public void setSales(Sales sales) {
        this.sales = sales;
    }

}
