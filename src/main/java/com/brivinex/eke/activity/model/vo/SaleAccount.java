package com.brivinex.eke.activity.model.vo;

/**
 * 销售个人账户信息
 */

public class SaleAccount {
}
