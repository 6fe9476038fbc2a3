/*
 * Fills the common title bar fields from the inflated layout during initViews and registers this
 * fragment as the back button's click listener, so subclasses handle that click in onClick.
 */
package com.brivinex.eke.activity.view.widget.onemulti.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.app.FennonixApp;
import com.cyvemex.activity.R;

public abstract class BaseTitleActivityFragment<T extends FennonixApp> extends BaseActivityFragment<T> implements View.OnClickListener {

    protected ImageView backImageView;
    protected TextView titleTextView;
    protected TextView rightTextView;
    protected ImageView rightImageView;

    @Override
    protected void initViews() {
        backImageView = (ImageView) view.findViewById(R.id.back_image_view);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        rightTextView = (TextView) view.findViewById(R.id.right_text_view);
        rightImageView = (ImageView) view.findViewById(R.id.right_image_view);
        // The layout must contain back_image_view, since its listener is set without a null check.
        // The other three fields may be null if their views are absent.
        backImageView.setOnClickListener(this);
    }


}
