// Stand-in for RefreshNestedLayout's kernel.RefreshListView (not served): the ListView held by
// RefreshNestedListViewLayout. Besides the plain ListView API it reports scrolling to the
// observable callbacks set with setObservableCallbacks.
package com.ycdyng.refreshnestedlayout.kernel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ycdyng.refreshnestedlayout.widget.observable.ScrollState;
import com.ycdyng.refreshnestedlayout.widget.observable.a_2;

public class RefreshListView extends ListView {

    private a_2 callbacks;
    private int lastScrollY;
    private ScrollState scrollState = ScrollState.STOP;

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObservableCallbacks(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    /** Called by the holding layout on every scroll of the list. */
    void reportScroll() {
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        int y = getFirstVisiblePosition() * 10000 - getChildAt(0).getTop();
        if (y != lastScrollY) {
            boolean goingUp = y > lastScrollY;
            scrollState = goingUp ? ScrollState.UP : ScrollState.DOWN;
            lastScrollY = y;
            boolean canLoadMore = getLastVisiblePosition() < getCount() - 1;
            callbacks.a(y, goingUp, canLoadMore);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    scrollState = ScrollState.STOP;
                    callbacks.a();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.a(scrollState);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
