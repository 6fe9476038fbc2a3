/*
 * Serializable bean naming a category family by an int id and a family name, both stored as given.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CategoryFamily implements Serializable {

    private static final long serialVersionUID = 1L;

    private String familyName;
    private int id;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
