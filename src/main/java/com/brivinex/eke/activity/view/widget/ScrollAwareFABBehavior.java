package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * FAB Behavior：向下滚动时隐藏FAB，向上滚动时显示FAB
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
	/**
	 * Behavior that hides the FAB on downward scrolls and shows it again on upward scrolls.
	 */
	private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
	private boolean animating = false;

	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
			FloatingActionButton child, View directTargetChild, View target,
			int nestedScrollAxes) {
		// Accepting vertical nested scrolls makes onNestedScroll reach this behavior.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
				|| super.onStartNestedScroll(coordinatorLayout, child,
						directTargetChild, target, nestedScrollAxes);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout,
			FloatingActionButton child, View target, int dxConsumed,
			int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
				dyConsumed, dxUnconsumed, dyUnconsumed);
		// The animating flag stops a second hide from starting while one is still running.
		if (dyConsumed > 0 && !this.animating && child.getVisibility() == View.VISIBLE) {
			// User scrolled down and the FAB is currently visible -> hide the FAB
			hideFab(child);
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			// User scrolled up and the FAB is currently not visible -> show the FAB
			showFab(child);
		}
	}

	/**
	 * 隐藏FAB
	 */
	private void hideFab(FloatingActionButton fab) {
		// The hide slides the FAB below its own height plus bottom margin, then sets it INVISIBLE when
		// the animation ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewCompat.animate(fab)
					.translationY(fab.getHeight() + getBottomMargin(fab))
					.setInterpolator(INTERPOLATOR).withLayer()
					.setListener(new ViewPropertyAnimatorListener() {
						public void onAnimationStart(View view) {
							ScrollAwareFABBehavior.this.animating = true;
						}

						public void onAnimationCancel(View view) {
							ScrollAwareFABBehavior.this.animating = false;
						}

						// The FAB becomes INVISIBLE only after a completed slide; a cancelled slide
						// just clears the flag.
						public void onAnimationEnd(View view) {
							ScrollAwareFABBehavior.this.animating = false;
							view.setVisibility(View.INVISIBLE);
						}
					}).start();
		}
	}

	/**
	 * 显示FAB
	 */
	private void showFab(FloatingActionButton fab) {
		// Visibility is restored before the slide back to 0 so the movement can be seen.
		fab.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewCompat.animate(fab).translationY(0.0F)
					.setInterpolator(INTERPOLATOR).withLayer().setListener(null)
					.start();
		}
	}

	/**
	 * 获取FAB bottomMargin
	 */
	private int getBottomMargin(View view) {
		// Returns 0 when the layout params carry no margins.
		int bottomMargin = 0;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
		}

		return bottomMargin;
	}

}
