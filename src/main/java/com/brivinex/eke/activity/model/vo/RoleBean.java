/*
 * Wraps a single int, loginRole, so it can be serialized or deserialized as an object with one
 * field.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class RoleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int loginRole;

    public int getLoginRole() {
        return loginRole;
    }

    public void setLoginRole(int loginRole) {
        this.loginRole = loginRole;
    }

}
