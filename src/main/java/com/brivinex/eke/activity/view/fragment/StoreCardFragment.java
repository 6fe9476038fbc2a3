package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.d;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.GrabPerformanceActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.PickUpGoodsActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreCardFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {

    private static final String TAG = StoreCardFragment.class.getSimpleName();

    private static final String ARG_MENU_LIST = "arg_menu_list";

    private GridView menuGridView;
    private d menuAdapter;

    private ArrayList<PrivilegeMenuItem> menuItems;

    private DisplayImageOptions imageOptions;

    private Set<String> privileges = new HashSet<>();

    /**
     * Creates a fragment showing the given menu items.
     */
    public static StoreCardFragment newInstance(List<PrivilegeMenuItem> menuItems) {
        StoreCardFragment fragment = new StoreCardFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_MENU_LIST, (ArrayList<? extends Parcelable>) menuItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_MENU_LIST)) {
                menuItems = args.getParcelableArrayList(ARG_MENU_LIST);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.store_card_item;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        menuGridView = (GridView) findView(R.id.menu_grid_view);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片缩放方式
                .build();
        privileges.clear();
        PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(context), privileges);

        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < menuItems.size()) {
                    PrivilegeMenuItem menuItem = menuItems.get(position);
                    openMenuItem(menuItem);
                }
            }
        });

    }

    @Override
    protected void initAdapter() {
        final int imageHeight = CommonUtils.dimenPixels(context, R.dimen.normal_image_height);
        menuAdapter = new d<PrivilegeMenuItem>(context, R.layout.item_maingrid_layout, menuItems) {
            @Override
            protected void a(int i, a_2 viewHolder, PrivilegeMenuItem menuItem) {
                viewHolder.a(R.id.grid_title, menuItem.name);

                String imageUrl = CommonUtils.toResizedImageUrl(menuItem.pic, imageHeight);

                viewHolder.g(R.id.grid_img, View.VISIBLE);
                viewHolder.a(R.id.grid_img, imageUrl, imageLoader, imageOptions);

                TextView unreadTextView = viewHolder.a(R.id.unread_text_count);
                if (menuItem.noReadno > 0) {
                    unreadTextView.setText(String.valueOf(menuItem.noReadno));
                    unreadTextView.setVisibility(View.VISIBLE);
                } else if (-1 == menuItem.noReadno) {
                    ImageView menuAnimationIv = viewHolder.a(R.id.menu_animation_iv);
                    if (menuItem.androidClass.equals(GrabPerformanceActivity.class.getSimpleName())) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) menuAnimationIv.getBackground();
                        if (animationDrawable != null && !animationDrawable.isRunning()) {
                            menuAnimationIv.setVisibility(View.VISIBLE);
                            animationDrawable.start();
                        }
                        viewHolder.a(R.id.grid_img).setVisibility(View.INVISIBLE);
                        unreadTextView.setText("");
                        unreadTextView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.g(R.id.grid_img, View.VISIBLE);
                        unreadTextView.setText("");
                        unreadTextView.setVisibility(View.VISIBLE);
                        menuAnimationIv.setVisibility(View.GONE);
                    }
                } else {
                    unreadTextView.setVisibility(View.GONE);
                    if (menuItem.androidClass.equals(GrabPerformanceActivity.class.getSimpleName())) {
                        ImageView menuAnimationIv = viewHolder.a(R.id.menu_animation_iv);
                        viewHolder.g(R.id.grid_img, View.VISIBLE);
                        menuAnimationIv.setVisibility(View.GONE);
                    }
                }
                //重新设置角标大小和背景
                int bigOrSmall;
                int bgResId;
                if (menuItem.isBigNonRead) {
                    bigOrSmall = R.dimen.main_centre_red_bt_width;
                    bgResId = R.drawable.red_button;
                } else {
                    bigOrSmall = R.dimen.medium_space_size;
                    bgResId = R.drawable.smal_red_button;
                }
                unreadTextView.setBackgroundResource(bgResId);
                int width = context.getResources().getDimensionPixelOffset(bigOrSmall);
                unreadTextView.setWidth(width);
                unreadTextView.setHeight(width);
            }
        };
        menuGridView.setAdapter(menuAdapter);

        registerUnreadReceiver();
    }

    private void unregisterUnreadReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(unreadReceiver);
        }
    }

    public static final String ACTION_SALE_UNREAD_MESSAGE = "sale_unread_message_action";
    private LocalBroadcastManager localBroadcastManager;

    private void registerUnreadReceiver() {
        if (null == localBroadcastManager) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SALE_UNREAD_MESSAGE);
        localBroadcastManager.registerReceiver(unreadReceiver, filter);
    }

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SALE_UNREAD_MESSAGE.equals(intent.getAction())) {
                if (null != menuAdapter) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUnreadReceiver();
    }

    private String buildMenuUrl(String originalUrl) {
        StringBuilder menuUrlBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(originalUrl)) {
            if (!originalUrl.contains("http:") && !originalUrl.contains("www.") && !originalUrl.contains("https:")) {
                menuUrlBuilder.append("https://mall.shop.example").append("/");
            }
            boolean hasParams = false;
            if (originalUrl.contains("[storeId]")) {
                originalUrl = originalUrl.replace("[storeId]", String.valueOf(CommonUtils.getSalesBean(context).getStore().getId()));
                hasParams = true;
            }
            menuUrlBuilder.append(originalUrl);

            if (hasParams) {
                menuUrlBuilder.append("&");
            } else {
                menuUrlBuilder.append("?");
            }
            menuUrlBuilder.append("token=").append(appLike.getToken());
        }
        return menuUrlBuilder.toString();
    }

    private void openMenuItem(PrivilegeMenuItem menuItem) {
        Class menuClass ;
        if (menuItem.field.byteValue() == 27) {

            if (menuItem.mode.byteValue() == 0) {
                // h5 本地打开
                if (menuItem.androidClass.contains("android.intent.action")) {
                    Intent intent = new Intent(menuItem.androidClass);
                    intent.setData(Uri.parse(menuItem.url));
                    startActivity(intent);
                } else {
                    try {
                        menuClass = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                        Intent intent = new Intent(context, menuClass);
                        String annotation = null;
                        if (!TextUtils.isEmpty(menuItem.androidParam)) {
                            JSONObject jsonObject = JSONObject.parseObject(menuItem.androidParam);
                            if (jsonObject.containsKey("name")) {
                                annotation = jsonObject.getString("value");
                                intent.putExtra(jsonObject.getString("name"), annotation);
                            }
                        }
                        if (!TextUtils.isEmpty(annotation) && annotation.equals("InviteCustomerQrCodeFragment")) {
                            intent.putExtra("data", menuItem.url);
                        } else {
                            intent.putExtra("data", buildMenuUrl(menuItem.url));
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (menuItem.mode.byteValue() == 2) {// 本地直接打开
                try {
                    if (menuItem.androidClass.equals(PickUpGoodsActivity.class.getSimpleName())) {
                        menuClass = Class.forName("com.brivinex.eke.activity.controller.business."
                                + PickUpGoodsControlActivity.class.getSimpleName());
                    } else {
                        menuClass = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                    }
                    Intent intent = new Intent(context, menuClass);
                    if (!TextUtils.isEmpty(menuItem.androidParam)) {
                        JSONObject jsonObject = JSONObject.parseObject(menuItem.androidParam);
                        if (jsonObject.containsKey("name")) {
                            String string = jsonObject.getString("value");
                            if (jsonObject.getString("name").equals("type")) {
                                intent.putExtra(jsonObject.getString("name"), Integer.valueOf(string));
                            } else {
                                intent.putExtra(jsonObject.getString("name"), string);
                            }
                        }
                    }
                    // 拥有查看门店订单权限，其拿到订单列表type请求参数为1
                    if (menuItem.androidClass.equals(OrdersActivity.class.getSimpleName()) && privileges.contains("view_store_orders")) {
                        intent.putExtra("type", 1);
                    }
                    startActivity(intent);
                } catch (ClassNotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.POSTING,
            priority = 0,
            sticky = false
    )
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        return false;
    }
}
