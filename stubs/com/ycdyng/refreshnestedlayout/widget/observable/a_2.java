// Stand-in for RefreshNestedLayout's shrunk observable-scroll callbacks (widget.observable "a",
// not served): told about scrolling of a RefreshListView.
package com.ycdyng.refreshnestedlayout.widget.observable;

public interface a_2 {

    /** The list scrolled: its scroll offset, whether it moves up, and whether more can load. */
    void a(int scrollY, boolean isGoingUp, boolean canLoadMore);

    /** A finger went down on the list. */
    void a();

    /** The finger was lifted; the direction of the last movement. */
    void a(ScrollState state);
}
