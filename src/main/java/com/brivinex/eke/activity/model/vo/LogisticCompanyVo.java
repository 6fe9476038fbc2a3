/*
 * Holds one logistics company as an id and a display text, both Strings that stay null until set.
 * Its id is a String, not a long as in LabelListVo.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class LogisticCompanyVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
