/*
 * Adds a title bar to the multi-fragment base: once its views exist it looks up the back, title
 * and right-hand views and sends back-arrow clicks to the subclass's onClick.
 */
package com.fennonix.lib.manager.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;

/**
 * Stays abstract and leaves onClick to subclasses, which receive the back-arrow clicks wired up
 * below.
 */
public abstract class BaseTitleMultiFragment<T extends FennonixApp> extends BaseMultiFragment<T> implements
        View.OnClickListener {

    protected ImageView backImageView;

    protected TextView titleTextView;

    protected TextView rightTextView;

    protected ImageView rightImageView;
    /**
     * 对fragment相关视图的初始化，所有视图初始化均在此处进行
     */
    @Override
    protected void onViewsCreated() {
        backImageView = (ImageView) findView(R.id.back_image_view);
        titleTextView = (TextView) findView(R.id.title_text_view);
        rightTextView = (TextView) findView(R.id.right_text_view);
        rightImageView = (ImageView) findView(R.id.right_image_view);
        // Only the back arrow gets a listener here; the right-hand views are left for subclasses
        // to wire.
        backImageView.setOnClickListener(this);
    }
}
