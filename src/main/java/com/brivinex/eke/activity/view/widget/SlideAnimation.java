/*
 * Slides a view in or out by animating its LinearLayout bottom margin between minus its measured
 * height and zero, requesting layout on each frame; the view must already be measured and hold
 * LinearLayout params.
 */
package com.brivinex.eke.activity.view.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation
{
	public static final int MODE_SHOW = 0;
	public static final int MODE_HIDE = 1;
	private LinearLayout.LayoutParams layoutParams;
	private View view;
	private int mode;
	private int height;

	public SlideAnimation(View view, int mode)
	{
		this.view = view;
		this.height = this.view.getMeasuredHeight();
		this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		this.mode = mode;
		if (this.mode == MODE_SHOW)
		{
			layoutParams.bottomMargin = -height;
		}
		else
		{
			layoutParams.bottomMargin = 0;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation)
	{
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1f)
		{
			if (mode == MODE_SHOW)
			{
				// Showing moves the margin from -height to 0: with height 200 at time 0.5 the
				// margin is (int)(200 * -0.5) = -100.
				layoutParams.bottomMargin = (int) (height * (interpolatedTime - 1));
			}
			else
			{
				layoutParams.bottomMargin = -(int) (height * interpolatedTime);
			}
			view.requestLayout();
		}
		else
		{
			// The last frame sets the exact end margin, and hiding also sets GONE so the view
			// stops taking space.
			if (mode == MODE_SHOW)
			{
				layoutParams.bottomMargin = 0;
				view.requestLayout();
			}
			else
			{
				layoutParams.bottomMargin = -height;
				view.setVisibility(View.GONE);
				view.requestLayout();
			}
		}
	}

}
