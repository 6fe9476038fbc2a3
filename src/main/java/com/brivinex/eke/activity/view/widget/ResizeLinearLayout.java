/*
 * Linear layout that hands each size change, with the new and old width and height in pixels, to
 * one optional listener once the base class has handled it.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
    public interface OnResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change goes no further than the base class.
        if (resizeListener != null) {
            resizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
