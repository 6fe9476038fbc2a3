/*
 * Serializable bean for one category: an int id, a name and an int familyId; nothing here checks
 * familyId against any CategoryFamily instance.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private int familyId;
    private int id;
    private String name;

    public int getFamilyId() {
        return familyId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
