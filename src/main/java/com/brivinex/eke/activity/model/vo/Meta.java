/*
 * Holds height and width ints for DesignImageInfo.meta. Both read 0 until set, so any aspect ratio
 * taken from them must guard against dividing by zero.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class Meta implements Serializable {

    private static final long serialVersionUID = 1L;

    private int height;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
