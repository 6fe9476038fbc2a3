/*
 * Reports a ListView's estimated pixel scroll, scroll direction and touch phases to a
 * ChatScrollCallbacks. The list's own scroll listener is an inner listener. It forwards each event
 * to any listener set through setOnScrollListener and then runs onScrollChanged. onScrollChanged
 * turns the first visible position and the child offsets into scrollY and a direction. The touch
 * overrides keep the dragging and firstScroll flags that onScrolled receives. On up or cancel they
 * report the last direction and reset it to STOP. scrollTo goes the other way, from a pixel scroll
 * to a row and offset, sizing every row by the first visible child.
 */
package com.brivinex.eke.activity.view.widget.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 聊天列表: 把滑动距离、滑动方向和触摸状态报告给 {@link ChatScrollCallbacks}
 */
public class InnerListView extends ListView implements ScrollableView {

    /**
     * While null, onScrollChanged returns early and the touch handlers skip every callback, so
     * nothing is reported.
     */
    private ChatScrollCallbacks callbacks;
    /**
     * Listener supplied by callers; it gets each scroll event before the internal estimate runs.
     */
    private OnScrollListener delegateOnScrollListener;
    private ViewGroup touchInterceptionViewGroup;
    private int prevFirstVisiblePosition;
    private int prevFirstVisibleChildTop;
    /**
     * Running total of the heights of rows scrolled past the top, built up one position change at
     * a time.
     */
    private int prevScrolledChildrenHeight;
    private int scrollY;
    private int prevScrollY;
    /**
     * Set on each down event and cleared after the next onScrolled, so callbacks can tell the
     * first scroll of a gesture.
     */
    private boolean firstScroll;
    private boolean dragging;
    /**
     * Direction since the last up or cancel: UP when scrollY grew, DOWN when it shrank.
     */
    private ScrollState scrollState = ScrollState.STOP;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Runs on every onScroll, not only on state changes, so scrollY follows each scroll
            // step.
            onScrollChanged();
        }
    };

    public InnerListView(Context context) {
        super(context);
        init();
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super directly because the override below only stores a delegate; going through it
        // would never install the tracking listener.
        super.setOnScrollListener(onScrollListener);
    }

    /**
     * Keeps the internal listener in place and stores the caller's listener for forwarding;
     * replacing the internal one would stop scroll tracking.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateOnScrollListener = l;
    }

    /**
     * 估算列表滚动距离并通知回调
     */
    private void onScrollChanged() {
        // With no callbacks or no children the previous-position state is left untouched.
        if (callbacks == null || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // Moving forward adds the new first child's height plus the old top offset. Example: total
        // 300, old top -80, new child 100 high gives 300 + (-80 + 100) = 320. Moving back
        // subtracts the new first child's height.
        if (prevFirstVisiblePosition < firstVisiblePosition) {
            prevScrolledChildrenHeight += prevFirstVisibleChildTop == 0 ? firstChild.getHeight()
                    : prevFirstVisibleChildTop + firstChild.getHeight();
        } else if (firstVisiblePosition < prevFirstVisiblePosition) {
            prevScrolledChildrenHeight -= firstChild.getHeight();
        }
        // At position 0 the total is reset, so scrollY is exactly minus the first child's top, and
        // any error built up on the way is dropped.
        if (firstVisiblePosition == 0) {
            prevScrolledChildrenHeight = 0;
        }
        prevFirstVisiblePosition = firstVisiblePosition;
        // The top offset is stored for the next forward step. Example: total 320 and top -10 give
        // scrollY 330.
        prevFirstVisibleChildTop = firstChild.getTop();
        scrollY = prevScrolledChildrenHeight - firstChild.getTop();

        callbacks.onScrolled(scrollY, firstScroll, dragging);
        if (firstScroll) {
            firstScroll = false;
        }
        // Equal values leave the direction as it was.
        if (prevScrollY < scrollY) {
            scrollState = ScrollState.UP;
        } else if (scrollY < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = scrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception sees the down before any row does, so the down is reported even when a row
        // consumes the touch.
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = dragging = true;
            callbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Skipped when onInterceptTouchEvent already reported this down, so
                    // onDownMotionEvent fires once per gesture.
                    if (!dragging) {
                        firstScroll = dragging = true;
                        callbacks.onDownMotionEvent();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move after an up (dragging false) without a new down still reports the
                    // start of a drag.
                    if (!dragging) {
                        dragging = true;
                        callbacks.onDraggingChanged(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    callbacks.onDraggingChanged(false);
                    callbacks.onUpOrCancelMotionEvent();
                    // The direction is reported once per gesture and then reset, so a tap with no
                    // scroll reports STOP.
                    callbacks.onScrollStateChanged(scrollState);
                    scrollState = ScrollState.STOP;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return 第一项完全显示在顶部
     */
    public boolean isAtTop() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // At top only when position 0 is first and its top is not above the top padding; with no
        // child laid out yet it counts as at top.
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
    }

    /**
     * @return 最后一项完全显示在底部
     */
    public boolean isScrolledToBottom() {
        if (getCount() == 0) {
            return true;
        }
        if (getLastVisiblePosition() != getCount() - 1) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last adapter item must be visible and its bottom must sit at or above the bottom
        // padding edge.
        return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
    }

    /**
     * 选中某一项并使其距顶部 offset 像素
     */
    public void selectWithOffset(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    @Override
    public void scrollTo(int chatScrollY) {
        View child = getChildAt(0);
        if (child != null && child.getHeight() > 0) {
            // Every row is taken to be as tall as the first visible child. Example: chatScrollY
            // 250 with a 100px child selects position 2 with its top at -50.
            int position = chatScrollY / child.getHeight();
            setSelectionFromTop(position, -(chatScrollY % child.getHeight()));
        }
    }

    @Override
    public int getCurrentScrollY() {
        return scrollY;
    }

    @Override
    public void setScrollViewCallbacks(ChatScrollCallbacks supportChatScrollCallbacks) {
        callbacks = supportChatScrollCallbacks;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }
}
