/*
 * Actions each carry an int code from 0 to 9, and mapIntToValue turns a code back into its
 * constant by scanning values().
 */
package com.brivinex.eke.activity.common.Enum;

/**
 * 长按操作面板
 */
public enum LongClickActionEnum {
    NONE(0),
    COPY(1),
    FORWARD(2),
    SAVE(3),
    DELETE(4),
    OPEN(5),
    OPEN_NATIVE(6),
    CALL(7),
    EDIT(8),
    TOP(9);




    LongClickActionEnum(int value) {
        mIntValue = value;
    }

    static LongClickActionEnum mapIntToValue(final int intValue) {
        for (LongClickActionEnum value : LongClickActionEnum.values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }
        // Codes outside 0 to 9 fall back to NONE.
        return NONE;
    }

    int getIntValue() {
        return mIntValue;
    }

    private int mIntValue;
}
