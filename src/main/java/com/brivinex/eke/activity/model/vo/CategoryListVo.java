/*
 * Wraps a Category object together with an int id of its own; the two ids are separate fields that
 * may differ, and category stays null until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CategoryListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Category category;
    private int id;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
