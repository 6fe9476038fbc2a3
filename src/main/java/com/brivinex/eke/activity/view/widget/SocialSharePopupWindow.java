/*
 * Builds a full-width bottom popup with five share targets and an optional delete entry. All six
 * entries are wired to one caller-supplied click listener, which tells them apart by view. The
 * popup is focusable, uses a translucent dark background and the bottom animation style, and
 * closes itself when a touch is released above the inner pop_layout panel. Showing the popup is
 * left to the caller.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvemex.activity.R;

/**
 * 底部弹出社交分享组件
 */
public class SocialSharePopupWindow extends PopupWindow {
    private View contentView;
    // 微信朋友圈
    private LinearLayout wxMomentsLayout;
    // 微信好友
    private LinearLayout wxFriendsLayout;
    // QQ空间
    private LinearLayout qqZoneLayout;
    // QQ好友
    private LinearLayout qqFriendsLayout;
    // 新浪微博
    private LinearLayout weiboLayout;

    private LinearLayout deleteLayout;

    @SuppressLint("InflateParams")
    public SocialSharePopupWindow(Activity context, View.OnClickListener onClickListener, boolean needDelete) {
        super(context);

        // The layout is inflated without a parent, so its root layout params are not applied; the
        // popup width and height set below decide its size.
        contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_social_share_view, null);
        wxMomentsLayout = (LinearLayout) contentView.findViewById(R.id.wx_pyq_relative_layout);
        wxFriendsLayout = (LinearLayout) contentView.findViewById(R.id.wx_hy_relative_layout);
        qqZoneLayout = (LinearLayout) contentView.findViewById(R.id.qq_kj_relative_layout);
        qqFriendsLayout = (LinearLayout) contentView.findViewById(R.id.qq_hy_relative_layout);
        weiboLayout = (LinearLayout) contentView.findViewById(R.id.xl_relative_layout);

        deleteLayout = (LinearLayout) contentView.findViewById(R.id.delete_relative_layout);
        // INVISIBLE rather than GONE keeps the delete entry's space in the layout, so the other
        // entries keep their positions.
        if(needDelete) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.INVISIBLE);
        }

        // Every entry shares the one listener, which must identify the target by view id; nothing
        // here dismisses the popup on these clicks.
        wxMomentsLayout.setOnClickListener(onClickListener);
        wxFriendsLayout.setOnClickListener(onClickListener);
        qqZoneLayout.setOnClickListener(onClickListener);
        qqFriendsLayout.setOnClickListener(onClickListener);
        weiboLayout.setOnClickListener(onClickListener);
        deleteLayout.setOnClickListener(onClickListener);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.bottom_animation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_UP whose y lies above pop_layout's top dismisses the popup.
                // Returning true consumes every touch that reaches contentView, including touches
                // on the panel's own background.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
