/*
 * Holds a photo string, a theme string and an untyped pros list.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class SalesConfig {

    /**
     * photo :
     * theme : 感恩节
     * pros : []
     */

    private String photo;
    private String theme;
    /**
     * List<?> accepts any list, but callers can read its elements only as Object and cannot add
     * anything except null.
     */
    private List<?> pros;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setPros(List<?> pros) {
        this.pros = pros;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTheme() {
        return theme;
    }

    public List<?> getPros() {
        return pros;
    }
}
