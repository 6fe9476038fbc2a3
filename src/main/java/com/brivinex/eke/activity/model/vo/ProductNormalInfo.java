/*
 * Pairs an int id with a normsName label, as in the sample 388 and 800克, starting at zero and null
 * until set.
 */
package com.brivinex.eke.activity.model.vo;

public class ProductNormalInfo {

    /**
     * id : 388
     * normsName : 800克
     */

    private int id;
    private String normsName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNormsName() {
        return normsName;
    }

    public void setNormsName(String normsName) {
        this.normsName = normsName;
    }
}
