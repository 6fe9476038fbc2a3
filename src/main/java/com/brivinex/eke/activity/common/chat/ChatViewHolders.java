/*
 * Field-only classes that hold references to the views of chat row layouts; nothing here fills or
 * reads them. Every holder extends BaseHolder, which has the time, avatar and name views. The
 * Progress variants extend ProgressHolder, which adds a progress bar with a status image and
 * status text. Each subclass adds the content views of one layout.
 */
package com.brivinex.eke.activity.common.chat;

import android.support.v7.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The interface has no methods. Its member classes are implicitly public and static, so they can
 * be created without an enclosing instance.
 */
public interface ChatViewHolders {
    /**
     * Fields that every row holder shares.
     */
    class BaseHolder {
        public TextView timeText;
        public ImageView avatarImage;
        public TextView nameText;
    }

    /**
     * Base of all holders whose names start with Progress, so code that updates the progress and
     * status views can work with any of them through this type.
     */
    class ProgressHolder extends BaseHolder {
        public ProgressBar progressBar;
        public ImageView statusImage;
        public TextView statusText;
    }

    /**
     * Simplest content holder: one image and no text.
     */
    class ImageHolder extends BaseHolder {
        public ImageView contentImage;
    }

    class RelativeImageHolder extends BaseHolder {
        public RelativeLayout contentLayout;
        public ImageView contentImage;
        public TextView contentText;
    }

    class LinearThreeTextHolder extends BaseHolder {
        public LinearLayout contentLayout;
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
    }

    /**
     * LinearTwoTextHolder and LinearAltTwoTextHolder have the same fields but are separate types,
     * so one cannot be cast to the other.
     */
    class LinearTwoTextHolder extends BaseHolder {
        public LinearLayout contentLayout;
        public TextView firstText;
        public TextView secondText;
    }

    class LinearAltTwoTextHolder extends BaseHolder {
        public LinearLayout contentLayout;
        public TextView firstText;
        public TextView secondText;
    }

    class RelativeFourTextHolder extends BaseHolder {
        public RelativeLayout contentLayout;
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
    }

    /**
     * Uses the support-library GridLayout imported above, not android.widget.GridLayout, and the
     * same type appears in ProgressGridHolder.
     */
    class GridHolder extends BaseHolder {
        public TextView titleText;
        public LinearLayout contentLayout;
        public GridLayout grid;
    }

    /**
     * Holds a title outside the content layout plus an image and four text views inside it.
     */
    class RelativeMultiTextHolder extends BaseHolder {
        public TextView titleText;
        public RelativeLayout contentLayout;
        public TextView firstText;
        public ImageView contentImage;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
    }

    class RelativeImageTextHolder extends BaseHolder {
        public TextView titleText;
        public RelativeLayout contentLayout;
        public ImageView contentImage;
        public TextView contentText;
    }

    class LinearImageTextHolder extends BaseHolder {
        public TextView titleText;
        public LinearLayout contentLayout;
        public ImageView firstImage;
        public TextView firstText;
        public ImageView secondImage;
        public TextView secondText;
    }

    class LinearSplitTextHolder extends BaseHolder {
        public TextView titleText;
        public LinearLayout contentLayout;
        public TextView firstText;
        public TextView secondText;
    }

    /**
     * Same grid content as GridHolder, but with the progress views from ProgressHolder in place of
     * GridHolder's title text.
     */
    class ProgressGridHolder extends ProgressHolder {
        public LinearLayout contentLayout;
        public GridLayout grid;
    }

    /**
     * Adds an extra LinearLayout next to the RelativeLayout, both with three text views.
     */
    class ProgressRelativeHolder extends ProgressHolder {
        public RelativeLayout contentLayout;
        public LinearLayout innerLayout;
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
    }

    class ProgressRelativeImageHolder extends ProgressHolder {
        public RelativeLayout contentLayout;
        public TextView firstText;
        public ImageView contentImage;
        public TextView secondText;
        public TextView thirdText;
    }

    class ProgressImageHolder extends ProgressHolder {
        public RelativeLayout contentLayout;
        public ImageView contentImage;
        public TextView contentText;
    }

    class ProgressLinearImageHolder extends ProgressHolder {
        public LinearLayout contentLayout;
        public TextView contentText;
        public ImageView contentImage;
    }

    class ProgressLinearTextHolder extends ProgressHolder {
        public LinearLayout contentLayout;
        public TextView contentText;
    }
}
