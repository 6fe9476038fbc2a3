/*
 * Chat extra-action menu entries, each tied to an int code; mapIntToValue scans values() for a
 * matching code and returns NONE when none matches, so 11 gives NONE.
 */
package com.brivinex.eke.activity.common.Enum;

public enum ChatMoreActionEnum {
    NONE(0),
    SELECT_PHOTO(1),
    TAKE_PHOTO(2),
    SEND_GOODS(3),
    SHARE_DESIGN(4),
    SEND_COUPON(5),
    QUICK_REPLY(6),
    SHARE_ACTIVITY(7),
    H5(8),
    SHARE_ORDER(9),
    SHARE_PERFORMANCE(10);




    ChatMoreActionEnum(int value) {
        mIntValue = value;
    }

    public static ChatMoreActionEnum mapIntToValue(final int intValue) {
        for (ChatMoreActionEnum value : ChatMoreActionEnum.values()) {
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
