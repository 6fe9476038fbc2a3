/*
 * Notification categories keyed by int codes; mapIntToValue scans values() for the code and
 * returns NONE otherwise.
 */
package com.brivinex.eke.activity.common.Enum;

public enum NotifyType {
    VIP(0),
    ORDER(1),
    GOODS_ACTIVITY(2),
    COMMENT(3),
    BOOK(4),
    PLATFORM(5),
    SHOW_DESIGN(6),
    REFUND(7),
    TASK(8),
    GRAB_ORDER(9),
    CHECK_IN(10),
    GRAB_CONSULT(11),
    /**
     * NONE has code 99, not 12, so mapIntToValue(99) and an unknown code such as 12 both give
     * NONE.
     */
    NONE(99)
    ;

    private int mIntValue;

    NotifyType(int value) {
        mIntValue = value;
    }

    static NotifyType mapIntToValue(final int intValue) {
        for (NotifyType value : NotifyType.values()) {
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
