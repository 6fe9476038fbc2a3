package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 销售自动回复设置, the salesAutoReply part of SalesBean. No screen reads its fields yet.
 */
public class SalesAutoReplyInfo implements Serializable {

    /**
     * Keeps the serialized form stable while the class has no fields.
     */
    private static final long serialVersionUID = 1L;

}
