/*
 * Holds a name and a param string, both null until set. The class doesn't parse param and, unlike
 * its neighbours, isn't Serializable.
 */
package com.brivinex.eke.activity.model.vo;

/**
 * 网页通过 JS 接口发给原生的调用: 功能名称及其参数(JSON 字符串)
 */
public class HybridInterface {
    private String name;
    private String param;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
