/*
 * Marks a run of text as a link that reports its own text to callbacks. A normal tap goes through
 * onClick to the SpanClickListener. A long press goes to the SpanTouchListener only when the
 * hosting code calls onLongClick or notifyClick. Colour and underline are applied each time the
 * text is drawn, and each listener call is skipped while that listener is unset.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 字符串中特定字符的链接点击
 * <p/>
 * 用法：将需要点击的字符设置为该Span，然后在点击监听方法中回调链接字符串
 */
public class ClickableLinkSpan extends ClickableSpan {

    private SpanClickListener clickListener;
    private SpanTouchListener viewClickListener;// 可以将点击事件再交给Item的监听器处理
    private Context context;
    private String text;
    private int linkColor;
    private boolean underline;

    /**
     * Without a colour the field stays 0, so the paint's link colour is used; underline stays
     * false in the first two constructors.
     */
    public ClickableLinkSpan(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public ClickableLinkSpan(Context context, String text, int linkColor) {
        this.context = context;
        this.text = text;
        this.linkColor = linkColor;
    }

    public ClickableLinkSpan(Context context, String text, int linkColor, boolean underline) {
        this.context = context;
        this.text = text;
        this.linkColor = linkColor;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onLinkClick(widget, text);
        }
    }

    public void notifyClick(View view) {
        if (viewClickListener != null) {
            viewClickListener.onLinkClick(view, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A colour of 0 means unset: the paint's link colour is copied into the field on the first
        // draw and kept for later draws, so exactly 0 (fully transparent black) cannot be chosen
        // as a colour.
        if (linkColor == 0) {
            // 画笔的链接颜色
            linkColor = ds.linkColor;
        }
        ds.setColor(linkColor);
        ds.setUnderlineText(underline);
    }

    public void setClickListener(SpanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setViewClickListener(SpanTouchListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    /**
     * Same as setClickListener; both write one field, so the last call wins.
     */
    public void setSpanClickListener(SpanClickListener clickListener) {
        setClickListener(clickListener);
    }

    public void setTouchListener(SpanTouchListener touchListener) {
        setViewClickListener(touchListener);
    }

    /**
     * 长按链接文字时交给 SpanTouchListener 处理
     */
    public void onLongClick(View widget) {
        notifyClick(widget);
    }

    public interface SpanClickListener {
        void onLinkClick(View v, String text);
    }

    public interface SpanTouchListener {
        void onLinkClick(View v, String text);
    }
}
