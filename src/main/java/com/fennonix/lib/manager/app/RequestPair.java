/*
 * Pairs an action value of any type with a Bundle of extras; the constructor and setters store the
 * given references as they are.
 */
package com.fennonix.lib.manager.app;

import android.os.Bundle;

public final class RequestPair {
    private Object actionEnum;
    private Bundle extra;

    public Object getActionEnum() {
        return actionEnum;
    }

    public void setActionEnum(Object actionEnum) {
        this.actionEnum = actionEnum;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public RequestPair(Object actionEnum, Bundle extra) {
        this.actionEnum = actionEnum;
        this.extra = extra;
    }
}
