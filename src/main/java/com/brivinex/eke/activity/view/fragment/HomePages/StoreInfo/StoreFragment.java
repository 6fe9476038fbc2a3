/*
 * Store tab: a store card above a grid of privilege menus, both read from cached login data on
 * every onResume through refresh. Tapping the card opens store info. Tapping a grid cell goes
 * through openMenuItem, which turns the menu's mode, androidClass, androidParam and url into an
 * Intent. That Intent is either implicit, built from an action name, or explicit, with the class
 * resolved by name under the controller package. Mode 0 menus also receive a URL that carries the
 * token.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.StoreInfo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.HomePage.StoreInfo.StoreInfoActivity;
import com.brivinex.eke.activity.controller.PickUpGoodsActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.fennonix.lib.manager.view.fragment.BaseMultiFragment;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导购首页第 5 个标签“门店”：门店卡片（点开门店信息），以及门店权限菜单（field 27）的宫格。
 * 菜单 mode 0 以 data=网址 打开 controller 下的页面（或隐式 Intent），mode 2 直接打开本地页面。
 */
public class StoreFragment extends BaseMultiFragment<GuideAppLike> implements View.OnClickListener {

    private View storeInfoLayout;
    private ImageView logoImageView;
    private TextView nameTextView;
    private TextView addressTextView;
    private GridView menuGridView;

    /**
     * Cleared and refilled by refresh. MenuAdapter and the grid click listener both index into
     * this list.
     */
    private final List<PrivilegeMenuItem> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        storeInfoLayout = (View) findView(R.id.store_info_layout);
        logoImageView = (ImageView) findView(R.id.store_logo_image_view);
        nameTextView = (TextView) findView(R.id.store_name_text_view);
        addressTextView = (TextView) findView(R.id.store_address_text_view);
        menuGridView = (GridView) findView(R.id.menu_grid_view);
    }

    @Override
    protected void initListeners() {
        storeInfoLayout.setOnClickListener(this);
        // refresh calls notifyDataSetChanged on this adapter, so it must be created before the
        // first onResume.
        menuAdapter = new MenuAdapter();
        menuGridView.setAdapter(menuAdapter);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check against the shared list, which may have changed since the grid was
                // drawn.
                if (position >= 0 && position < menuItems.size()) {
                    openMenuItem(menuItems.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a store switch or a privilege change shows when the user
        // returns.
        refresh();
    }

    /**
     * 门店与菜单都取自本地缓存（登录时保存的导购资料与权限菜单），切换门店或权限变更后再次显示即更新。
     */
    private void refresh() {
        // Skips the refresh before the views exist or while the fragment is detached.
        if (context == null || nameTextView == null) {
            return;
        }
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        Store store = salesBean == null ? null : salesBean.getStore();
        // Without a cached store the card keeps its previous text.
        if (store != null) {
            nameTextView.setText(store.getName());
            addressTextView.setText(store.getAddress());
            // The logo is loaded only when one is set; otherwise the image view keeps what it
            // already shows.
            if (!TextUtils.isEmpty(store.getLogo())) {
                imageLoader.displayImage(store.getLogo(), logoImageView, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
            }
        }
        menuItems.clear();
        // Only menus under the cashier privilege field are kept for this grid.
        List<PrivilegeMenuItem> menus = PrivilegeHelper.filterMenusByField(
                PrivilegeHelper.getPrivilegeMenus(context), PrivilegeHelper.FIELD_CASHIER_PRIVILEGE);
        if (menus != null) {
            menuItems.addAll(menus);
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.store_info_layout) {
            startActivity(new Intent(context, StoreInfoActivity.class));
        }
    }

    /**
     * Builds the page URL for mode 0 menus. A relative address is put behind the fixed base
     * address and "/", the [storeId] placeholder is filled in, and the token is appended. For
     * example, "page?x=1" becomes base + "/page?x=1&token=" + token, while "page" gets "?token="
     * instead.
     */
    private String buildMenuUrl(String originalUrl) {
        StringBuilder builder = new StringBuilder();
        // A null or empty address yields an empty string with no token.
        if (!TextUtils.isEmpty(originalUrl)) {
            if (!originalUrl.contains("http:") && !originalUrl.contains("www.") && !originalUrl.contains("https:")) {
                builder.append("https://mall.shop.example").append("/");
            }
            // Checked before the placeholder is replaced; the store id adds no "?", so the result
            // is the same.
            boolean hasParams = originalUrl.contains("?");
            SalesBean salesBean = CommonUtils.getSalesBean(context);
            // The placeholder stays as-is when no store is cached.
            if (originalUrl.contains("[storeId]") && salesBean != null && salesBean.getStore() != null) {
                originalUrl = originalUrl.replace("[storeId]", String.valueOf(salesBean.getStore().getId()));
            }
            builder.append(originalUrl).append(hasParams ? "&" : "?").append("token=").append(app.getToken());
        }
        return builder.toString();
    }

    private void openMenuItem(PrivilegeMenuItem menuItem) {
        // Menus without a mode or a class name are ignored on tap.
        if (menuItem.mode == null || TextUtils.isEmpty(menuItem.androidClass)) {
            return;
        }
        try {
            Intent intent;
            // For mode 0, a class name that holds an action string becomes an implicit intent,
            // with the raw url as data rather than the result of buildMenuUrl.
            if (menuItem.mode.byteValue() == 0 && menuItem.androidClass.contains("android.intent.action")) {
                intent = new Intent(menuItem.androidClass);
                intent.setData(Uri.parse(menuItem.url));
                startActivity(intent);
                return;
            }
            Class menuClass;
            // The PickUpGoodsActivity menu is redirected to PickUpGoodsControlActivity in the
            // business subpackage.
            if (menuItem.androidClass.equals(PickUpGoodsActivity.class.getSimpleName())) {
                menuClass = Class.forName("com.brivinex.eke.activity.controller.business."
                        + PickUpGoodsControlActivity.class.getSimpleName());
            } else {
                // Any other name is resolved under the controller package. An unknown name throws
                // ClassNotFoundException, which is caught below, so the tap does nothing.
                menuClass = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
            }
            intent = new Intent(context, menuClass);
            String annotation = null;
            if (!TextUtils.isEmpty(menuItem.androidParam)) {
                // androidParam holds a name/value pair. For example, {"name":"type","value":"3"}
                // becomes the int extra type=3, and {"name":"title","value":"X"} becomes the
                // string extra title="X".
                JSONObject jsonObject = JSONObject.parseObject(menuItem.androidParam);
                if (jsonObject.containsKey("name")) {
                    // The value is kept in annotation because the mode 0 branch below checks it.
                    annotation = jsonObject.getString("value");
                    if ("type".equals(jsonObject.getString("name"))) {
                        intent.putExtra("type", Integer.valueOf(annotation));
                    } else {
                        intent.putExtra(jsonObject.getString("name"), annotation);
                    }
                }
            }
            // Only mode 0 pages get a data extra; other modes open the class with the extras set
            // above.
            if (menuItem.mode.byteValue() == 0) {
                // The invite QR page receives the raw url, without the base address or the token.
                if ("InviteCustomerQrCodeFragment".equals(annotation)) {
                    intent.putExtra("data", menuItem.url);
                } else {
                    intent.putExtra("data", buildMenuUrl(menuItem.url));
                }
            }
            if (menuItem.androidClass.equals("DepositManageActivity")) {
                // the deposit host shows its page only when named (as the desk menus do)
                intent.putExtra("name", "DepositFragment");
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders menuItems directly, using the position as the id. It reflects a refill only after
     * notifyDataSetChanged.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycles cells. Title, icon and badge are all set on every call so a reused cell
                // never keeps an earlier item's values.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_maingrid_layout, parent, false);
            }
            PrivilegeMenuItem item = menuItems.get(position);
            ((TextView) convertView.findViewById(R.id.grid_title)).setText(item.name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_img);
            imageLoader.displayImage(item.pic, imageView, ImageDisplayOptionEnum.ICON_IMAGE.getImageOption());
            TextView unreadText = (TextView) convertView.findViewById(R.id.unread_text_count);
            // The badge shows only for a positive unread count and is hidden in every other case.
            if (item.noReadno > 0) {
                unreadText.setText(String.valueOf(item.noReadno));
                unreadText.setVisibility(View.VISIBLE);
            } else {
                unreadText.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
