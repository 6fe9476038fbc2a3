/*
 * Public-field holder: the four-argument constructor sets every field at once, while the empty one
 * leaves them null, false and zero for callers to assign directly.
 */
package com.brivinex.eke.activity.model.vo;

public class MyPrivilegeNameVo{

    public  String code;//code值
    public  String name;//名称
    public  boolean isOpen;//是否单独绑定

    public short groupPosition;//它的parentId不是根

    public MyPrivilegeNameVo() {
    }

    public MyPrivilegeNameVo(String code, String name, boolean isOpen, short groupPosition) {
        this.code = code;
        this.name = name;
        this.isOpen = isOpen;
        this.groupPosition = groupPosition;
    }




}
