/*
 * Extends BaseUser with further login data: a product category, a submitted flag, a resignation
 * flag, a login role, IM server and port, a role list, a sales id, manager info and a step value.
 * Every member is a private field with a plain getter and setter. The coded values described in
 * the field comments are not checked here, so any int is accepted.
 */
package com.brivinex.eke.activity.model.vo;

import com.fennonix.lib.manager.model.vo.BaseUser;

import java.util.List;

public class LoginBean extends BaseUser {
    private int baseProductId;//所属基本分类 0：无权限 1：汽车   2：装修    3：家电
    private int hasProduct;//是否提交信息   0：未提交  1：已提交
    private int dimission;//离职    1：离职  0：未离职
    private int loginRole;//登陆角色
    /**
     * Port kept as a String, so code needing a number must parse it; Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String imPort;
    private String imServer;
    /**
     * Null until set, so callers iterating the roles must check before looping.
     */
    private List<RoleBean> roleList;
    /**
     * Primitive long, so a missing sales id reads 0 and cannot be told apart from an id of 0.
     */
    private long loginSalesId;
    private SalesManagerInfo salesManager;
    /**
     * Primitive int that reads 0 until set; the meaning of its values is not defined in this
     * class.
     */
    private int step;

    public SalesManagerInfo getSalesManager() {
        return salesManager;
    }

    public void setSalesManager(SalesManagerInfo salesManager) {
        this.salesManager = salesManager;
    }

    public int getLoginRole() {
        return loginRole;
    }

    public void setLoginRole(int loginRole) {
        this.loginRole = loginRole;
    }

    public long getLoginSalesId() {
        return loginSalesId;
    }

    public void setLoginSalesId(long loginSalesId) {
        this.loginSalesId = loginSalesId;
    }

    public String getImPort() {
        return imPort;
    }

    public void setImPort(String imPort) {
        this.imPort = imPort;
    }

    public String getImServer() {
        return imServer;
    }

    public void setImServer(String imServer) {
        this.imServer = imServer;
    }

    public int getBaseProductId() {
        return baseProductId;
    }

    public void setBaseProductId(int baseProductId) {
        this.baseProductId = baseProductId;
    }

    public int getHasProduct() {
        return hasProduct;
    }

    public void setHasProduct(int hasProduct) {
        this.hasProduct = hasProduct;
    }

    public int getDimission() {
        return dimission;
    }

    public void setDimission(int dimission) {
        this.dimission = dimission;
    }

    public List<RoleBean> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<RoleBean> roleList) {
        this.roleList = roleList;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
