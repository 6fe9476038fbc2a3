/*
 * Builds one tab item by inflating a layout with an icon, a title, an unread dot and an unread
 * count, and centering it inside this RelativeLayout. The setters forward to those child views.
 * setSelected passes the selected state on to the icon and title and swaps the title's text color.
 * The index field is only stored and returned for the caller.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class MainTabView extends RelativeLayout {
    private View unreadFlagView;
    private TextView unreadCountTextView;
    private TextView titleTextView;
    private ImageView iconImageView;
    private int index;


    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added with explicit full-size, centered params, so the
        // inflated root's own layout params are not used.
        View view = View.inflate(context, R.layout.custom_main_tab_item, null);
        iconImageView = (ImageView) view.findViewById(R.id.icon_image_view);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        unreadFlagView = view.findViewById(R.id.unread_flag_view);
        unreadCountTextView = (TextView) view.findViewById(R.id.unread_count_text_view);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, layoutParams);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setIcon(Drawable drawable) {
        iconImageView.setImageDrawable(drawable);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setUnreadFlagVisible(int visible) {
        unreadFlagView.setVisibility(visible);
    }

    /**
     * Showing a count also hides the plain unread dot, so this call never leaves both indicators
     * visible.
     */
    public void setUnreadCount(String count) {
        unreadFlagView.setVisibility(View.GONE);
        unreadCountTextView.setVisibility(View.VISIBLE);
        unreadCountTextView.setText(count);
    }

    public void setUnreadCountFlagVisible(int visible) {
        unreadCountTextView.setVisibility(visible);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls super first so this view's own state updates, then copies the state onto the icon
        // and title so their selectors react too.
        super.setSelected(selected);
        iconImageView.setSelected(selected);
        titleTextView.setSelected(selected);
        // The title color is set in code for both states, which overrides any color given in the
        // layout.
        if (selected) {
            titleTextView.setTextColor(Color.rgb(0xDB, 0x44, 0x37));
        } else {
            titleTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
