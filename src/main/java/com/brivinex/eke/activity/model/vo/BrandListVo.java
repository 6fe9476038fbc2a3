package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class BrandListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String brandName;
    private int id;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
