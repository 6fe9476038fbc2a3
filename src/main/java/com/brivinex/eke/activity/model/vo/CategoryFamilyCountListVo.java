package com.brivinex.eke.activity.model.vo;

/**
 * A category family row of the goods category list together with the number of goods in it; the
 * first row of the quick-billing list is a synthetic "all" row built locally.
 */
public class CategoryFamilyCountListVo extends CategoryFamilyListVo {

    /**
     * The subclass keeps its own serialVersionUID, separate from the one its parent declares.
     */
    private static final long serialVersionUID = 1L;

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
