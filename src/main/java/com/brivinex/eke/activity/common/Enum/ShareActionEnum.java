/*
 * Share-menu actions keyed by int codes 0 to 8; the public mapIntToValue lets callers outside the
 * package decode a code, while getIntValue stays package-private.
 */
package com.brivinex.eke.activity.common.Enum;

public enum ShareActionEnum {
    NONE(0),
    SHARE_ACTIVITY(1),
    SHARE_COUPON(2),
    SHARE_DESIGN(3),
    SHARE_STORE(4),
    PREVIEW_STORE(5),
    SHARE_GOODS(6),
    SHARE_MATERIEL(7),
    H5(8);

    ShareActionEnum(int value) {
        mIntValue = value;
    }

    public static ShareActionEnum mapIntToValue(final int intValue) {
        for (ShareActionEnum value : ShareActionEnum.values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }
        // Unmatched codes such as 9 give NONE.
        return NONE;
    }

    int getIntValue() {
        return mIntValue;
    }

    private int mIntValue;
}
