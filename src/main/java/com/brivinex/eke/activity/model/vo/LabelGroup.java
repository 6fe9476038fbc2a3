/*
 * Holds a label group's name and a count. count is a plain int that reads 0 until set, and nothing
 * here keeps it in step with any list.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class LabelGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
