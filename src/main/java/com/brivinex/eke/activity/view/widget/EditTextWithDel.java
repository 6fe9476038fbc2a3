/*
 * Adds nothing of its own: each of its three constructors passes its arguments unchanged to the
 * matching ClearableEditText constructor, so all behavior comes from that class.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fennonix.lib.manager.view.widget.ClearableEditText;

/**
 * 带删除按钮的输入框: 有焦点且有内容时右侧显示删除图标, 点击图标清空内容
 */
public class EditTextWithDel extends ClearableEditText {

    public EditTextWithDel(Context context) {
        super(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
