package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.MainCenterMenuItemInfo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.view.widget.BadgeView;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class MainCenterMenuAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MENU = 1;
    private Context context;
    private LayoutInflater inflater;
    private List<MainCenterMenuItemInfo> menuItems;
    private MenuClickListener menuClickListener;
    private int avatarWidth;

    public ImageLoader imageLoader;

    public MainCenterMenuAdapter(Context context, List<MainCenterMenuItemInfo> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.avatarWidth = CommonUtils.dimenPixels(context, R.dimen.avatar_m_width);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_MENU;
    }

    public boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.item_maingrid_layout, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuClickListener != null) {
                    int position = holder.getAdapterPosition();
                    menuClickListener.onMenuClick(view, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeader(holder);
        } else {
            MainCenterMenuItemInfo menuItemInfo = menuItems.get(position);
            MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
            menuViewHolder.titleText.setText(context.getString(menuItemInfo.getMenuTitleId()));
            menuViewHolder.iconImage.setImageResource(menuItemInfo.getMenuImgId());
            if (menuItemInfo.getNoReadno() > 0) {
                menuViewHolder.unreadCountText.setText(String.valueOf(menuItemInfo.getNoReadno()));
                menuViewHolder.unreadCountText.setVisibility(View.VISIBLE);

            } else if (-1 == menuItemInfo.getNoReadno()) {
                menuViewHolder.unreadCountText.setText("");
                menuViewHolder.unreadCountText.setVisibility(View.VISIBLE);
            } else {
                menuViewHolder.unreadCountText.setVisibility(View.GONE);
            }

            int resId;
            int bgResId;
            if (menuItemInfo.isBigNonRead()) {
                resId = R.dimen.main_centre_red_bt_width;
                bgResId = R.drawable.red_button;
            } else {
                resId = R.dimen.medium_space_size;
                bgResId = R.drawable.smal_red_button;
            }

            menuViewHolder.unreadCountText.setBackgroundResource(bgResId);
            int buttonWidth = context.getResources().getDimensionPixelOffset(resId);
            menuViewHolder.unreadCountText.setWidth(buttonWidth);
            menuViewHolder.unreadCountText.setHeight(buttonWidth);

        }
    }

    private void bindHeader(RecyclerView.ViewHolder holder) {
        SalesViewHolder viewHolder = (SalesViewHolder) holder;
        SalesBean salesBean = CommonUtils.getSalesBean(context);

        if (salesBean != null) {
            Sales currentSales = salesBean.getSales();
            if (currentSales != null) {
                //avatar
                String newAvatarUrl = CommonUtils.toJpgThumbnailUrl(salesBean.getSales().getAvatar(), avatarWidth, false);
                if (viewHolder.avatarView.getTag() == null || ((viewHolder.avatarView.getTag() != null && !viewHolder.avatarView.getTag().equals(newAvatarUrl)))) {
                    imageLoader.displayImage(newAvatarUrl, viewHolder.avatarView, ImageDisplayOptionEnum.AVATAR_XXL.getImageOption());
                }
                viewHolder.avatarView.setTag(newAvatarUrl);

                //姓名
                viewHolder.nameText.setText(currentSales.getName());
            }
        }

        if (CommonUtils.isStoreManager(context)) {
            Resources res = context.getResources();
            if (viewHolder.badgeView == null) {
                viewHolder.badgeView = new BadgeView(context, viewHolder.avatarContainer);
            }

            viewHolder.badgeView.setBadgeBackgroundColor(res.getColor(R.color.manager_label_bg));
            viewHolder.badgeView.setTextColor(res.getColor(R.color.white));
            viewHolder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            viewHolder.badgeView.setText(R.string.shop_manager_label);
            viewHolder.badgeView.show();
        } else if (viewHolder.badgeView != null) {
            viewHolder.badgeView.hide();
        }

        //头像点击
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuClickListener != null) {
                    menuClickListener.onHeaderClick(view);
                }
            }
        });

        //店铺信息
        if (salesBean != null) {
            Store currentStore = salesBean.getStore();
            if (currentStore != null) {
                viewHolder.shopNameText.setText(currentStore.getName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public static class SalesViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout avatarContainer;
        private CircleImageView avatarView;
        private TextView nameText;
        private TextView shopNameText;
        private BadgeView badgeView;

        public SalesViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_circle_image_view);
            nameText = (TextView) itemView.findViewById(R.id.name_text_view);
            shopNameText = (TextView) itemView.findViewById(R.id.shop_name_text_view);
            avatarContainer = (LinearLayout) itemView.findViewById(R.id.avatar_view_container);
        }
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage;
        private TextView titleText;
        private TextView unreadCountText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.grid_img);
            titleText = (TextView) itemView.findViewById(R.id.grid_title);
            unreadCountText = (TextView) itemView.findViewById(R.id.unread_text_count);
        }
    }

    public interface MenuClickListener {

        public void onHeaderClick(View view);

        public void onMenuClick(View view, int position);
    }
}
