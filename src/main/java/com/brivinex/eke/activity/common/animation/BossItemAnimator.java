/*
 * Disables change animations and reuses the current holder for every update, so refreshed rows
 * redraw in place.
 */
package com.brivinex.eke.activity.common.animation;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * 通知/待办列表的条目动画：刷新内容时不做闪烁的淡入淡出，增删移动沿用默认动画。
 */
public class BossItemAnimator extends DefaultItemAnimator {

    public BossItemAnimator() {
        setSupportsChangeAnimations(false);
    }

    /**
     * Returning true for all holders avoids a separate copy of the holder for a change.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
