/*
 * A LinearLayout that inflates view_account_balance_title into itself from every constructor and
 * adds no behaviour of its own.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyvemex.activity.R;

public class AccountBalanceTitleView extends LinearLayout {
    private int index = 0;

    public AccountBalanceTitleView(Context context) {
        super(context);
        initView();
    }

    public AccountBalanceTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccountBalanceTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root makes the inflated views direct children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_account_balance_title, this);
    }


}
