/*
 * Payment flow origins with int codes 0 to 4; mapIntToValue returns the matching constant or NONE,
 * which is also code 0, so 0 and an unknown code like 5 read alike.
 */
package com.brivinex.eke.activity.common.Enum;

import java.io.Serializable;

public enum PaymentEnum implements Serializable{

    NONE(0),
    CONFIRM_ORDER(1),
    VERIFY_COUPON(2),
    ORDER_DETAIL(3),
    DEPOSIT_ORDER(4)
    ;

    private int mIntValue;

    PaymentEnum(int value) {
        mIntValue = value;
    }

    static PaymentEnum mapIntToValue(final int intValue) {
        for (PaymentEnum value : PaymentEnum.values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }
        return NONE;
    }

    int getIntValue() {
        return mIntValue;
    }
}
