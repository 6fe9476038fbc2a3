/*
 * Serializable type with no fields or methods beyond its fixed serialVersionUID.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 客户拓展信息
 */
public class CustomerExtOrder implements Serializable {
    private static final long serialVersionUID = -8256098317407697317L;

}
