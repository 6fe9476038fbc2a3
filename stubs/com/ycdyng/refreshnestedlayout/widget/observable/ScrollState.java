// Stand-in for RefreshNestedLayout's widget.observable.ScrollState (not served): the direction of
// the last scroll gesture, reported to the observable callbacks when the finger is lifted.
package com.ycdyng.refreshnestedlayout.widget.observable;

public enum ScrollState {
    STOP, UP, DOWN
}
