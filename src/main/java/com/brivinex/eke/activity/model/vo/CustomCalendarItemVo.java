package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class CustomCalendarItemVo implements Serializable {

    /**
     * Both fields use 1-based codes.
     */
    public int type;// 类型 1红点 2备忘录
    public int status;// 状态 1标记 2已完成
    public String content; // 内容
}
