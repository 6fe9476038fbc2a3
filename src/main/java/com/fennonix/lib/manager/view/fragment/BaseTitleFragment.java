/*
 * Base page with a title bar: after inflation it binds the back, title, right text and right image
 * views from the page layout and routes back-button clicks to onClick, which subclasses implement.
 */
package com.fennonix.lib.manager.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonix.lib.manager.R;
import com.fennonix.lib.manager.app.FennonixApp;

/**
 * 带标题栏的Fragment基类
 *
 * @param <T> 支持自定类型的QiakrApp
 */
public abstract class BaseTitleFragment<T extends FennonixApp> extends BaseFragment<T> implements View.OnClickListener{

    protected ImageView backImageView;
    protected TextView titleTextView;
    protected TextView rightTextView;
    protected ImageView rightImageView;

    @Override
    protected void onViewInflated() {
        // The layout must contain back_image_view, since a listener is set on it; the other three
        // views may be absent and then stay null.
        backImageView = (ImageView) contentView.findViewById(R.id.back_image_view);
        titleTextView = (TextView) contentView.findViewById(R.id.title_text_view);
        rightTextView = (TextView) contentView.findViewById(R.id.right_text_view);
        rightImageView=(ImageView) contentView.findViewById(R.id.right_image_view);
        // 返回按钮点击
        backImageView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void goBack() {
        closeFragment();
    }
}
