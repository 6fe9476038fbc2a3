package com.brivinex.eke.activity.view.widget.chatview;

/**
 * Listener for scroll and touch events of a ScrollableView, registered through
 * setScrollViewCallbacks.
 */
public interface ChatScrollCallbacks {
    /**
     * 滑动视图滑动时回调
     *
     * @param chatScrollY 聊天视图滑动距离
     * @param isFirstScroll 是否为第一次滑动
     * @param dragging 是否处于拖动中
     */
    void onScrolled(int chatScrollY, boolean isFirstScroll, boolean dragging);

    /**
     * 滑动状态改变
     *
     * @param scrollState 聊天视图滑动状态
     */
    void onScrollStateChanged(ScrollState scrollState);

    /**
     * 聊天视图是否处于拖动中
     *
     * @param dragging 是 or 不是
     */
    void onDraggingChanged(boolean dragging);

    /**
     * 当聊天视图手指抬起或者取消事件回调
     */
    void onUpOrCancelMotionEvent();

    /**
     * 聊天视图按下时回调
     */
    void onDownMotionEvent();
}
