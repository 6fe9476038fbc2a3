/*
 * Shows a titled grid of menu shortcuts, each with a name, a resized image and an unread badge.
 * The view is meant to be inflated from XML, so that onFinishInflate can find its title and grid
 * children. setMenuData then stores the parent item, its children and the image loader, and
 * bindMenus sets the title and, on its first call, attaches an adapter to the grid. Later data
 * changes reach the grid through notifyMenuChanged.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.adapter.AdapterViewHolder;
import com.common.adapter.CommonAdapter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * <p>
 *     主页快捷入口
 * </p>
 */
public class CentreGroupMenusView extends LinearLayout {
    private TextView titleTextView;
    private GridView menusGridView;
    private CommonAdapter<PrivilegeMenuItem> menuAdapter;
    private PrivilegeMenuItem menuItem;

    private List<PrivilegeMenuItem> childMenuItems;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Kept from the constructor for the adapter and for the dimension lookups made while binding.
     */
    private Context context;

    public CentreGroupMenusView(Context context) {
        super(context);
        this.context = context;
    }

    public CentreGroupMenusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CentreGroupMenusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CentreGroupMenusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Child views are looked up here, after XML inflation has added them. Until then, getMenusGv
     * and getTitleTv return null and bindMenus has no grid to use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        menusGridView = (GridView) findViewById(R.id.menu_grid_view);
        titleTextView = (TextView) findViewById(R.id.title_tv);
    }

    public GridView getMenusGv() {
        return menusGridView;
    }

    public TextView getTitleTv() {
        return titleTextView;
    }

    /**
     * Only stores the values; nothing is shown until bindMenus runs.
     */
    public void setMenuData(PrivilegeMenuItem item, List<PrivilegeMenuItem> childMenuItems, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.menuItem = item;
        this.childMenuItems = childMenuItems;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
    }

    public void bindMenus() {
        // A null item or an empty name leaves the title as it was.
        if (menuItem != null && !TextUtils.isEmpty(menuItem.name)) {
            titleTextView.setText(menuItem.name);
        }
        // The adapter is created only on the first call, using the childMenuItems held at that
        // moment. Later calls only update the title, and list changes reach the grid through
        // notifyMenuChanged.
        if (menuAdapter == null) {
            // Read once and captured by the adapter to request images resized to this pixel
            // height.
            final int mainImageHeight = CommonUtils.dimenPixels(context, R.dimen.normal_image_height);
            menuAdapter = new CommonAdapter<PrivilegeMenuItem>(context, R.layout.item_maingrid_layout, childMenuItems) {
                @Override
                protected void convert(int position, AdapterViewHolder holder, PrivilegeMenuItem item) {
                    holder.setText(R.id.grid_title, item.name);
                    // The image loader and options are read from the fields on every bind, so
                    // replacing them through setMenuData does take effect.
                    holder.setImageUrl(R.id.grid_img, CommonUtils.toResizedImageUrl(item.pic, mainImageHeight),
                            CentreGroupMenusView.this.imageLoader, CentreGroupMenusView.this.imageOptions);

                    TextView unReadCountTv = (TextView) holder.getView(R.id.unread_text_count);
                    // A positive count is shown as text. Zero, or any negative value other than
                    // -1, hides the badge.
                    if (item.noReadno > 0) {
                        unReadCountTv.setText(String.valueOf(item.noReadno));
                        unReadCountTv.setVisibility(View.VISIBLE);
                    } else if (-1 == item.noReadno) {
                        // -1 表示只显示红点，不显示数字
                        unReadCountTv.setText("");
                        unReadCountTv.setVisibility(View.VISIBLE);
                    } else {
                        unReadCountTv.setVisibility(View.GONE);
                    }

                    final int redBtDimenId;
                    final int redBtDrRes;
                    // isBigNonRead picks both the badge drawable and one dimension, which is then
                    // used as both the width and the height.
                    if (item.isBigNonRead) {
                        redBtDimenId = R.dimen.main_centre_red_bt_width;
                        redBtDrRes = R.drawable.red_button;
                    } else {
                        redBtDimenId = R.dimen.medium_space_size;
                        redBtDrRes = R.drawable.smal_red_button;
                    }
                    unReadCountTv.setBackgroundResource(redBtDrRes);
                    int unReadcontWH = CentreGroupMenusView.this.context.getResources().getDimensionPixelOffset(redBtDimenId);
                    unReadCountTv.setWidth(unReadcontWH);
                    unReadCountTv.setHeight(unReadcontWH);
                }
            };
            menusGridView.setAdapter(menuAdapter);
        }
    }

    public void notifyMenuChanged() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public List<PrivilegeMenuItem> getChildMenuItemList() {
        return childMenuItems;
    }
}
