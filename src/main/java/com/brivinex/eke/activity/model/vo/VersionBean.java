/*
 * Holds a title, a subTitle, a button title and a list of content strings, with no logic of its
 * own.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class VersionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String btnTitle;
    /**
     * Each string is a separate entry. The list keeps its order and may be null or empty until
     * set, so callers must handle both.
     */
    private List<String> content;
    private String subTitle;
    private String title;

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
