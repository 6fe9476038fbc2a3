/*
 * Groups labels under an id and name, with an int array tagSortTypeList and the list tagVolist of
 * LabelItemDetailListVo entries.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class LabelListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int[] tagSortTypeList;
    private List<LabelItemDetailListVo> tagVolist;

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

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it show up in this
     * object too; the setter likewise keeps the caller's array.
     */
    public int[] getTagSortTypeList() {
        return tagSortTypeList;
    }

    public void setTagSortTypeList(int[] tagSortTypeList) {
        this.tagSortTypeList = tagSortTypeList;
    }

    public List<LabelItemDetailListVo> getTagVolist() {
        return tagVolist;
    }

    public void setTagVolist(List<LabelItemDetailListVo> tagVolist) {
        this.tagVolist = tagVolist;
    }

}
