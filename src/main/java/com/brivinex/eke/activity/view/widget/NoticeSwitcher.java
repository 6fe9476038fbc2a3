/*
 * Rotates notices through at most two child views and animates from one to the next. setNotice
 * asks the adapter for a new view and puts it in the slot that is not on screen. It then binds the
 * notice to that view and calls showNext, using the adapter's enter and exit animations.
 * setAdapter has to be called before setNotice, because both view creation and binding go through
 * the adapter.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.brivinex.eke.activity.model.vo.NoticeBean;

/**
 * 消息通知,自动切换的view
 */
public class NoticeSwitcher extends ViewAnimator {
    NoticeViewFactory adapter;

    public NoticeSwitcher(Context context) {
        super(context);
        init(context, null);
    }

    public NoticeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Children in the GONE state are left out when measuring, so the size follows the visible
        // notice.
        setMeasureAllChildren(false);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        final int childCount = getChildCount();
        // Caps the number of children at two, which the rotation in createNoticeView relies on.
        if (childCount >= 2) {
            throw new IllegalStateException("Can't add more than 2 views to a ViewSwitcher");
        }
        super.addView(child, index, params);
    }

    public View createNoticeView(NoticeBean bean) {
        View createdView;
        if (getChildCount() == 0) {
            createdView = addNoticeView(0, bean);
        } else if (getChildCount() == 1) {
            createdView = addNoticeView(1, bean);
        } else {
            // With two children, the one off screen is replaced: if child 0 is displayed, child 1
            // is removed and the new view takes index 1, and the reverse when child 1 is
            // displayed.
            int removeIndex = (getDisplayedChild() == 0 ? 1 : 0);
            removeView(getChildAt(removeIndex));
            createdView = addNoticeView(removeIndex, bean);
        }
        return createdView;
    }

    private View addNoticeView(int index, NoticeBean bean) {
        View createdView = adapter.createView(bean);
        // The cast requires any params already on the view to be FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) createdView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addView(createdView, index, params);
        return createdView;
    }

    public void setAdapter(NoticeViewFactory adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            // Animation resource ids come from the adapter and are loaded once, here.
            setInAnimation(AnimationUtils.loadAnimation(getContext(), adapter.getEnterAnimation()));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), adapter.getExitAnimation()));
        }
    }

    public void setNotice(NoticeBean bean) {
        View createdView = createNoticeView(bean);
        adapter.bindView(createdView, bean);
        // showNext moves from the displayed child to the other slot, which now holds the new
        // notice.
        showNext();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return NoticeSwitcher.class.getName();
    }
}
