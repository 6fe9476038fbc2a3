/*
 * Three chat view states with int codes; mapIntToValue returns the constant whose code matches and
 * DISMISS for any other code, so 3 or -1 gives DISMISS.
 */
package com.brivinex.eke.activity.common.Enum;

public enum ChatViewState {
    SHOW(0),
    HIDE(1),
    DISMISS(2);

    private int mIntValue;

    ChatViewState(int value) {
        mIntValue = value;
    }

    static ChatViewState mapIntToValue(final int intValue) {
        for (ChatViewState value : ChatViewState.values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }
        return DISMISS;
    }

    int getIntValue() {
        return mIntValue;
    }
}
