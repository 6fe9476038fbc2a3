/*
 * Kinds of web-view page, each with an int code from 0 to 4.
 */
package com.brivinex.eke.activity.common.Enum;

import java.io.Serializable;

public enum WebViewTypeEnum implements Serializable {
    NONE(0),
    GOODS_DETAIL(1),
    COUPON_DETAIL(2),
    REGISTER_GUIDE(3),
    ACTIVITY_DETAIL(4);

    WebViewTypeEnum(int value) {
        mIntValue = value;
    }

    /**
     * Scans values() for the code; any unmatched code, such as 7, yields NONE, the same constant
     * as code 0.
     */
    static WebViewTypeEnum mapIntToValue(final int intValue) {
        for (WebViewTypeEnum value : WebViewTypeEnum.values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }
        return NONE;
    }

    int getIntValue() {
        return mIntValue;
    }

    private int mIntValue;
}
