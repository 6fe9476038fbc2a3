/*
 * Pairs a category name with a keywords String. The keywords stay one String here, so any
 * splitting into separate words happens wherever they are read.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class KeywordsPair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String categoryName;
    private String keywords;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

}
