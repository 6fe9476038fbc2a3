/*
 * Turns horizontal flings anywhere on the dialog into ViewFlipper page changes with slide
 * animations. Until setFlipper supplies a flipper, touches fall through to the Dialog default.
 * Once a flipper is set, every touch goes to the GestureDetector. The inner listener reads an
 * Integer tag on the current child as its page index and stops at both ends.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.cyvemex.activity.R;

/**
 * Description:支持左右滑动切换ViewFlipper的对话框
 * Language:Java
 */

public class GestureFlipperDialog extends Dialog {

    /**
     * Used by the fling listener to load the slide animations.
     */
    private Context context;

    /** 手势滑动 */
    private GestureDetector.SimpleOnGestureListener gestureListener;

    private GestureDetector gestureDetector;

    private ViewFlipper flipper;

    public GestureFlipperDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        gestureListener = new FlingGestureListener();
        gestureDetector = new GestureDetector(gestureListener);
    }

    /**
     * Dialog.onTouchEvent only receives events that no view inside the window consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When a flipper is present, the detector's result is returned and super is never called.
        if (flipper != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void setFlipper(ViewFlipper flipper) {
        this.flipper = flipper;
    }

    /**
     * A non-static inner class, so it reads the enclosing dialog's current flipper and context on
     * each fling.
     */
    class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean res = false;
            // This is the index of the last child. For example, 4 children give 3.
            int count = flipper.getChildCount() - 1;
            // An untagged view counts as page 0. From there it can move forward, but the backward
            // branch is blocked. A tag that is not an Integer makes the cast throw.
            int tag = 0;
            if (flipper.getCurrentView().getTag() != null) {
                tag = ((Integer) flipper.getCurrentView().getTag());
            }
            // 右往左滑
            if ((e1.getX() - e2.getX()) > 120) {
                if (tag != count) {
                    flipper.setInAnimation(AnimationUtils.loadAnimation(
                            context, R.anim.animation_right_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(
                            context, R.anim.animation_left_out));
                    flipper.showNext();
                    res = true;
                }
            }
            // 左往右滑
            else if ((e1.getX() - e2.getX()) < -120) {
                if (tag != 0) {
                    flipper.setInAnimation(AnimationUtils.loadAnimation(
                            context, R.anim.animation_left_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(
                            context, R.anim.animation_right_out));
                    flipper.showPrevious();
                    res = true;
                }
            }
            // Returns true only when the page actually changed. At either end the fling is
            // reported as unhandled.
            return res;
        }

    }

}
