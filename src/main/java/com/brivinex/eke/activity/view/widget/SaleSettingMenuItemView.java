/*
 * Builds one settings menu entry from XML attributes. It inflates a child layout, fills its icon
 * and label from menuIcon and menuName, and adds that child so it fills this layout.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvemex.activity.R;

public class SaleSettingMenuItemView extends RelativeLayout {

    public SaleSettingMenuItemView(Context context){
        this(context, null);
    }

    public SaleSettingMenuItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        View root = View.inflate(context, R.layout.sale_setting_menu_item_view, null);
        // Both values are read before recycle. With null attrs, as from the one-argument
        // constructor, both come back null, so the icon and the label stay empty.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SaleSettingMenuView);

        Drawable iconDrawable = array.getDrawable(R.styleable.SaleSettingMenuView_menuIcon);
        String menuName = array.getString(R.styleable.SaleSettingMenuView_menuName);
        array.recycle();

        ImageView iconIv = (ImageView) root.findViewById(R.id.icon_iv);
        TextView menuNameTv = (TextView) root.findViewById(R.id.menu_name_tv);
        iconIv.setImageDrawable(iconDrawable);
        menuNameTv.setText(menuName);

        // The root was inflated without a parent, so its own layout params are dropped and these
        // make it fill this view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(root, params);
    }
}
