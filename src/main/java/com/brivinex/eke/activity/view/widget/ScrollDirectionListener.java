/*
 * Scroll listener that calls onHide or onShow once per direction change, after more than 20 px of
 * scroll have built up in the toggling direction. Reaching the first item always shows the
 * controls. The cast requires a LinearLayoutManager.
 */
package com.brivinex.eke.activity.view.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private static final int SCROLL_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstPosition == 0) {   //滚动到顶部
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        } else {
            // The check runs before the current dy is added. For example, dy of 8, 8 and 8 builds
            // up 24, and the next callback hides the controls and resets the total.
            if (scrolledDistance > SCROLL_THRESHOLD && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;   //发生变化后归零
            } else if (scrolledDistance < -SCROLL_THRESHOLD && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;   //发生变化后归零
            }
        }

        // Only movement that would flip the state is accumulated. Movement the other way is
        // neither subtracted nor reset.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
