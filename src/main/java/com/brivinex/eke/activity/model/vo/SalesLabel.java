/*
 * Describes one label with a long id, a name, an int salesId and a boolean flag, able.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SalesLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int salesId;
    /**
     * A primitive boolean, so a label built with the no-argument constructor reads false until
     * setAble is called.
     */
    private boolean able;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSalesId() {
        return salesId;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public boolean getAble() {
        return able;
    }

    public void setAble(boolean able) {
        this.able = able;
    }

}
