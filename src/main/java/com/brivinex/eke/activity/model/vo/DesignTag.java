package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 晒图标签, the values of DesignImageBean.designTag. No screen reads its fields yet.
 */
public class DesignTag implements Serializable {

    /**
     * A fixed id lets serialized copies still load after fields are added.
     */
    private static final long serialVersionUID = 1L;

}
