/*
 * Extends a relative layout only to report size changes. The listener gets the new width and
 * height first, then the old ones, all in pixels.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout that forwards every size change to a single optional listener through
 * onSizeChanged.
 */
public class ResizeRelativeLayout extends RelativeLayout {
    public interface OnResizeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    /**
     * Each call replaces the previous listener, and passing null stops the forwarding.
     */
    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener, the size change ends with the base class handling.
        if (resizeListener != null) {
            resizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

}
