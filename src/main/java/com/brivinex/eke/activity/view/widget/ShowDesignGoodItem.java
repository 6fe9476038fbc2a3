/*
 * Builds a fixed row with a 64dp center-cropped image beside a column holding a name and a price
 * line; the three child views are public fields that callers fill directly, since this class sets
 * no content itself.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搭配详情中的一件商品: 左侧图片, 右侧名称与价格
 */
public class ShowDesignGoodItem extends LinearLayout {

    /**
     * Created in initView and exposed so callers can load images and set text; they are non-null
     * once a constructor has returned.
     */
    public ImageView goodsImageView;
    public TextView goodsNameTextView;
    public TextView goodsPriceTextView;

    public ShowDesignGoodItem(Context context) {
        super(context);
        initView();
    }

    public ShowDesignGoodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Density-based dp to pixel conversion, truncated; dp(64) is 128 pixels at density 2.0.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(12), dp(8), dp(12), dp(8));
        goodsImageView = new ImageView(getContext());
        goodsImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(goodsImageView, new LayoutParams(dp(64), dp(64)));

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(VERTICAL);
        textLayout.setPadding(dp(10), 0, 0, 0);
        goodsNameTextView = new TextView(getContext());
        goodsNameTextView.setTextColor(0xFF333333);
        goodsNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Names are cut with an ellipsis after two lines, so a long name cannot grow the text
        // column further.
        goodsNameTextView.setMaxLines(2);
        goodsNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(goodsNameTextView);
        goodsPriceTextView = new TextView(getContext());
        goodsPriceTextView.setTextColor(0xFFFF5A5F);
        goodsPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        goodsPriceTextView.setPadding(0, dp(6), 0, 0);
        textLayout.addView(goodsPriceTextView);
        // Width 0 with weight 1 gives the text column all the width left after the image.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
