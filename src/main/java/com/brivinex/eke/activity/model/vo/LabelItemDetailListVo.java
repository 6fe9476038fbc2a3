/*
 * One label inside LabelListVo.tagVolist: its id and name, plus the id and name of its tag sort.
 * Both ids are primitive longs that read 0 until set, and tagSortId and tagSortName must be set
 * together to stay consistent.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class LabelItemDetailListVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String tagSortName;
    private long tagSortId;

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

    public String getTagSortName() {
        return tagSortName;
    }

    public void setTagSortName(String tagSortName) {
        this.tagSortName = tagSortName;
    }

    public long getTagSortId() {
        return tagSortId;
    }

    public void setTagSortId(long tagSortId) {
        this.tagSortId = tagSortId;
    }

}
