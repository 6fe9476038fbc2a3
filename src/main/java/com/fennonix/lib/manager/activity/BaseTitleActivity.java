/*
 * Adds a common title bar to BaseActivity. findViews, which BaseActivity calls after initView,
 * binds the back, title, right text and right image views, and it routes back-button clicks to
 * this activity's onClick, which subclasses implement.
 */
package com.fennonix.lib.manager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;

public abstract class BaseTitleActivity<T extends FennonixApp> extends BaseActivity<T> implements View.OnClickListener {

    protected ImageView backImageView;
    protected TextView titleTextView;
    protected TextView rightTextView;
    protected ImageView rightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        rightTextView = (TextView) findViewById(R.id.right_text_view);
        rightImageView = (ImageView) findViewById(R.id.right_image_view);
        // The layout must contain back_image_view; otherwise findViewById returns null and this
        // call throws.
        backImageView.setOnClickListener(this);
    }
}
