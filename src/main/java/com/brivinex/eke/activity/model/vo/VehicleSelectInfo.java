/*
 * Holds one selectable entry's id and productName with an int, selected.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class VehicleSelectInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String productName;
    /**
     * An int, not a boolean, so callers compare it against whatever values they use; the class
     * places no limit on it.
     */
    private int selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

}
