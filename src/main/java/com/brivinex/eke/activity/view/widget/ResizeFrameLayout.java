/*
 * A FrameLayout that, after the framework's own size handling, passes each new and old width and
 * height to one optional listener; setting another listener replaces the previous one.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeFrameLayout extends FrameLayout {
	private ResizeListener listener;

	public static interface ResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	public void setOnResizeListener(ResizeListener l) {
		listener = l;
	}

	public ResizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onResize(w, h, oldw, oldh);
		}
	}

}
