package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 客户支付信息, the payInfo part of CustomerMore. No screen reads its fields yet.
 */
public class CustomerPayInfo implements Serializable {

    /**
     * The id stays fixed so serialized copies still load once fields are added.
     */
    private static final long serialVersionUID = 1L;

}
