/*
 * Pairs a name with a list of VehicleSelectInfo entries. The setter keeps the caller's list itself
 * rather than a copy, and the list may be null.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class VehicleSelectList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<VehicleSelectInfo> list;
    private String name;

    public List<VehicleSelectInfo> getList() {
        return list;
    }

    public void setList(List<VehicleSelectInfo> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
