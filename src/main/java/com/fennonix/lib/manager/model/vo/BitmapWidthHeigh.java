package com.fennonix.lib.manager.model.vo;

import java.io.Serializable;

public class BitmapWidthHeigh implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both values are 0 until set.
     */
    private int photoHeigh;
    private int photoWidth;

    public int getPhotoHeigh() {
        return photoHeigh;
    }

    public void setPhotoHeigh(int photoHeigh) {
        this.photoHeigh = photoHeigh;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

}
