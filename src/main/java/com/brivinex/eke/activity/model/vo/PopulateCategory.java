/*
 * Names a category and the family it sits in: the category's id and name plus familyId and
 * familyName. Both ids are primitive longs that read 0 until set, and nothing here checks that a
 * family id and name match.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class PopulateCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private long familyId;
    private String familyName;
    private long id;
    private String name;

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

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

}
