/*
 * Pairs a name with a list of Stock entries. The list is stored by reference and may be null until
 * set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class StockListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Stock> list;
    private String name;

    public List<Stock> getList() {
        return list;
    }

    public void setList(List<Stock> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
