package com.fennonix.lib.manager.mq;

/**
 * 标识接口
 */
public interface IAction {

}
