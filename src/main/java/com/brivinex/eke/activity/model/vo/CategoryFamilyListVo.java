/*
 * Serializable container that pairs one category id with its CategoryFamily and the list of
 * CategoryListVo entries under it; it only stores what callers set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class CategoryFamilyListVo implements Serializable {

	/**品类id**/
    private int id;

    /**品类族**/
    private CategoryFamily categoryFamily;

    /**品类**/
    private List<CategoryListVo> categoryVoList;

    /**品类id**/
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    /**品类族**/
    public CategoryFamily getCategoryFamily() {
        return categoryFamily;
    }
    public void setCategoryFamily(CategoryFamily categoryFamily) {
        this.categoryFamily = categoryFamily;
    }
    /**品类**/
    public List<CategoryListVo> getCategoryVoList() {
        // Returns the stored list itself, not a copy, so changes made through it show in this
        // object; it is null until setCategoryVoList is called.
        return categoryVoList;
    }
    public void setCategoryVoList(List<CategoryListVo> categoryVoList) {
        this.categoryVoList = categoryVoList;
    }
}
