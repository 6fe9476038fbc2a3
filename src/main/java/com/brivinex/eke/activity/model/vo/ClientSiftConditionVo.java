/*
 * Groups filter fields under one group name: list holds that group's ClientSiftConditionItemVo
 * entries and is null, not empty, until set.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class ClientSiftConditionVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String group;
    private List<ClientSiftConditionItemVo> list;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<ClientSiftConditionItemVo> getList() {
        return list;
    }

    public void setList(List<ClientSiftConditionItemVo> list) {
        this.list = list;
    }

}
