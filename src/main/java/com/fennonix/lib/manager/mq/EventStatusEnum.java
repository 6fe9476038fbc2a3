/*
 * Status values an event can report.
 */
package com.fennonix.lib.manager.mq;

public enum EventStatusEnum {

    /**
     * 事件开始
     */
    START,

    /**
     * 事件结束
     */
    FINISH,

    SUCCESS,

    NOT_ZERO,
    FAIL,
    ERROR

}
