package com.brivinex.eke.activity.view.widget.chatview;

import android.view.ViewGroup;

/**
 * A scrollable chat view that reports its scroll position and touch state to a
 * ChatScrollCallbacks.
 */
public interface ScrollableView {

	/**
	 * 聊天视图滑动移动距离
	 * @param chatScrollY 聊天视图滑动距离
	 */
	void scrollTo(int chatScrollY);

	/**
	 * 获取当前滑动距离
	 *
	 * @return 滑动距离
	 */
	int getCurrentScrollY();

	/**
	 * 设置聊天视图滑动状态
	 *
	 * @param supportChatScrollCallbacks 聊天视图滑动状态
	 */
	void setScrollViewCallbacks(ChatScrollCallbacks supportChatScrollCallbacks);

	/**
	 * 设置聊天视图滑动视图组
	 *
	 * @param viewGroup 视图组
	 */
	void setTouchInterceptionViewGroup(ViewGroup viewGroup);

}
