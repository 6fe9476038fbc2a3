package com.brivinex.eke.activity.view.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.CustomerDetailActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.PerformaceDataActivity;
import com.brivinex.eke.activity.controller.PickUpGoodsActivity;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.view.widget.CentreGroupMenusView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的管理中心
 */
public class MainCenterFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private static MainCenterFragment instance;

    private final static int CODE_ONE = 1;
    private static final int MSG_POLL_START = 7;
    private static final int MSG_POLL_MIDDLE = 8;
    private static final int MSG_POLL_END = 9;
    private boolean resumed = false;
    private LinearLayout menuContainer;

    private DisplayImageOptions imageOptions;
    private LayoutInflater layoutInflater;


    private MaterialDialog dialog;
    //局部广播管理器
    private LocalBroadcastManager localBroadcastManager;
    private Set<String> privilegeCodes = new HashSet<>();

    private ScheduledExecutorService scheduler;
    private Future pollFuture;

    public static MainCenterFragment getInstance() {
        if (instance == null) {
            instance = new MainCenterFragment();
        }
        return instance;
    }

    /******************************
     * 生命周期
     ******************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        registerReceivers();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_manage_center;
    }


    @Override
    protected void initView(LayoutInflater inflater) {
        menuContainer = (LinearLayout) rootView.findViewById(R.id.container_ll);
        menuContainer.removeAllViews();
        layoutInflater = inflater;

        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    protected void refreshMenus() {
        privilegeCodes.clear();
        List<PrivilegeMenuItem> list = PrivilegeHelper.getPrivilegeMenus(context);
        PrivilegeHelper.applyPrivilegeCodes(list, privilegeCodes);
        HashMap<PrivilegeMenuItem, List> data = PrivilegeHelper.groupMenusByParent(list);
        List<PrivilegeMenuItem> groups = new ArrayList<>();
        groups.addAll(data.keySet());
        Collections.sort(groups);

        menuContainer.removeAllViews();
        for (PrivilegeMenuItem group : groups) {
            CentreGroupMenusView centreGroupMenusView = (CentreGroupMenusView) layoutInflater.inflate(R.layout.centre_group_menus_view, menuContainer, false);
            final List childItems = data.get(group);
            centreGroupMenusView.setMenuData(group, childItems, imageLoadingListener, imageOptions);
            centreGroupMenusView.bindMenus();
            menuContainer.addView(centreGroupMenusView);
            centreGroupMenusView.getMenusGv().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (0 <= position && position < childItems.size()) {
                        openMenuItem((PrivilegeMenuItem) childItems.get(position));
                    }
                }
            });
        }

        if (!privilegeCodes.contains("new_deliver_goods")) {
            //没有发货权限时通知底部栏，清除indicator
            PreferenceUtils.putBoolean(context, "new_shipment_index", appLike.getSalesId(), false);
            //发送广播
            Intent intent = new Intent();
            intent.setAction("com.fennonix.guide.minus_my_new_indicator");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        startPolling();
    }

    /**
     * 注册广播接收器 local
     */
    private void registerReceivers() {
        if (localBroadcastManager == null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.fennonix.guide.add_user");
        localIntentFilter.addAction("com.fennonix.guide.service_neworder");
        localIntentFilter.addAction("com.fennonix.guide.service_orderpay");
        localIntentFilter.addAction("com.fennonix.guide.service_productsold");

        localIntentFilter.addAction("com.fennonix.guide.service_newproduct");
        localIntentFilter.addAction("com.fennonix.guide.appraise_sales");
        localIntentFilter.addAction("com.fennonix.guide.level_up");
        localIntentFilter.addAction("com.fennonix.guide.order_closed");

        localIntentFilter.addAction("com.fennonix.guide.new_activity");
        localIntentFilter.addAction("com.fennonix.guide.new_subscribe");
        localIntentFilter.addAction("com.fennonix.guide.new_refund_order");

        localBroadcastManager.registerReceiver(eventReceiver, localIntentFilter);
    }

    /**
     * 注销广播接收器 local
     */
    private void unregisterReceivers() {
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(eventReceiver);
    }


    /**
     * 广播接收器
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.fennonix.guide.add_user".equals(action)) {
                    try {
                        String json = (String) intent.getExtras().getSerializable("broad_intent_key");
                        CustomerVo item = JSONObject.parseObject(json, CustomerVo.class);
                        //启动客户详情
                        if (resumed) {
                            openCustomerDetail(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshNoReadIndicators();
                    pollHandler.sendMessageDelayed(pollHandler.obtainMessage(MSG_POLL_START), 4 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void refreshNoReadIndicators() {
        boolean hasNewOrder = PreferenceUtils.getBoolean(context, "new_order_index", appLike.getSalesId());
        boolean hasNewGoods = PreferenceUtils.getBoolean(context, "new_goods_index", appLike.getSalesId());
        boolean hasNewSaleComment = PreferenceUtils.getBoolean(context, "new_sales_comment_index", appLike.getSalesId());
        boolean hasNewBook = PreferenceUtils.getBoolean(context, "new_book_index", appLike.getSalesId());
        boolean hasNewRefundOrder = PreferenceUtils.getBoolean(context, "new_refund_index", appLike.getSalesId());

        boolean hasNewActivity = PreferenceUtils.getBoolean(context, "new_activity_index", appLike.getSalesId());
        boolean hasNewCoupon = PreferenceUtils.getBoolean(context, "new_coupon_index", appLike.getSalesId());
        boolean hasNewShareActivity = hasNewActivity || hasNewCoupon;

        PrivilegeMenuItem item;

        item = findMenuItemByCode("p_new_order_manage");
        if (item != null) {
            if (hasNewOrder) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        item = findMenuItemByCode("p_new_product_manage");
        if (item != null) {
            if (hasNewGoods) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        item = findMenuItemByCode("p_evaluate");
        if (item != null) {
            if (hasNewSaleComment) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        item = findMenuItemByCode("p_new_activity_share");
        if (item != null) {
            if (hasNewShareActivity) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        item = findMenuItemByCode("p_new_appointment");
        if (item != null) {
            if (hasNewBook) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        item = findMenuItemByCode("p_new_refund_manage");
        if (item != null) {
            if (hasNewRefundOrder) {
                item.noReadno = -1;
            } else {
                item.noReadno = 0;
            }
        }

        int count = menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            CentreGroupMenusView groupView = (CentreGroupMenusView) menuContainer.getChildAt(i);
            groupView.notifyMenuChanged();
        }
    }

    private PrivilegeMenuItem findMenuItemByCode(String code) {
        int count = menuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            CentreGroupMenusView groupView = (CentreGroupMenusView) menuContainer.getChildAt(i);
            List<PrivilegeMenuItem> list = groupView.getChildMenuItemList();
            int len = list.size();
            for (int j = 0; j < len; j++) {
                PrivilegeMenuItem item = list.get(j);
                if (code.equals(item.code)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(final
                                              HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (OrderHttpAction.ORDER_OF_STORE.equals(msg.actionEnum)
                    || OrderHttpAction.ORDER_OF_SALES.equals(msg.actionEnum)) {
                handleOrderResponse(msg);
            }
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }


    /**
     * 提货回调
     */
    private void handleOrderResponse(final HttpResponseEventMessage msg) {
        if (msg.eventType == EventStatusEnum.SUCCESS.ordinal() && msg.obj != null) {

            JSONObject json = JSONObject.parseObject((String) msg.obj);
            if (null != json) {
                if (json.containsKey("orderList")) {
                    final List<OrderListVo> orders = JSONArray.parseArray(json.getString("orderList"), OrderListVo.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrivilegeMenuItem item = findMenuItemByCode("new_deliver_goods");
                            if (item != null) {
                                if (orders != null && orders.size() > 0) {
                                    item.noReadno = -1;
                                    //持久化新发货订单状态存到sp
                                    PreferenceUtils.putBoolean(context, "new_shipment_index", appLike.getSalesId(), true);
                                    Intent intent = new Intent();
                                    intent.setAction("com.fennonix.guide.add_my_new_indicator");
                                    localBroadcastManager.sendBroadcast(intent);
                                } else if (orders == null || orders.size() == 0) {
                                    item.noReadno = 0;
                                }

                                int count = menuContainer.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    CentreGroupMenusView groupView = (CentreGroupMenusView) menuContainer.getChildAt(i);
                                    groupView.notifyMenuChanged();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNoReadIndicators();

        requestPendingOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
        unregisterReceivers();
        if (pollHandler != null) {
            pollHandler.removeMessages(MSG_POLL_START);
            pollHandler.removeMessages(MSG_POLL_MIDDLE);
            pollHandler.removeMessages(MSG_POLL_END);
        }
    }

    private void openCustomerDetail(CustomerVo customerInfo) {
        if (customerInfo != null) {
            long customer_id = customerInfo.getId();
            Intent intent = new Intent(context, CustomerDetailActivity.class);
            intent.putExtra("customer_id", customer_id);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1029:
                refreshMenus();
                break;
        }
    }

    private void startPolling() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        if (privilegeCodes.contains("new_deliver_goods")) {
            if (pollFuture == null || pollFuture.isCancelled()) {
                pollFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        requestPendingOrders();
                    }
                }, 1, 5 * 60, TimeUnit.SECONDS);
            }
        }
    }

    private void requestPendingOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(10));
        params.put("index", String.valueOf(0));
        params.put("length", String.valueOf(5));
        params.put("token", appLike.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        if (privilegeCodes.contains("view_store_orders")) {
            sendHttpRequest(params, OrderHttpAction.ORDER_OF_STORE, bundle);
        } else {
            sendHttpRequest(params, OrderHttpAction.ORDER_OF_SALES, bundle);
        }
    }

    public void stopPolling() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = null;
        pollFuture = null;
    }

    @SuppressLint("HandlerLeak")
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLL_START: {
                    refreshNoReadIndicators();
                    Message retryMessage = pollHandler.obtainMessage(MSG_POLL_MIDDLE);
                    pollHandler.sendMessageDelayed(retryMessage, 3 * 1000);
                }
                break;
                case MSG_POLL_MIDDLE: {
                    refreshNoReadIndicators();
                    Message retryMessage = pollHandler.obtainMessage(MSG_POLL_END);
                    pollHandler.sendMessageDelayed(retryMessage, 3 * 1000);
                }
                break;
                case MSG_POLL_END:
                    refreshNoReadIndicators();
                    break;
            }
        }
    };

    private String buildMenuUrl(String originalUrl) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(originalUrl)) {
            if (!originalUrl.contains("http:") && !originalUrl.contains("www.")) {
                sb.append("https://mall.example").append("/");
            }
            boolean hasVar = false;
            if (originalUrl.contains("[storeId]")) {
                originalUrl = originalUrl.replace("[storeId]", String.valueOf(CommonUtils.getSalesBean(context).getStore().getId()));
                hasVar = true;
            }
            sb.append(originalUrl);
            if (hasVar) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append("token=").append(appLike.getToken());
        }
        return sb.toString();
    }

    private void openMenuItem(PrivilegeMenuItem menuItem) {
        if (menuItem.field == 21) {
            if (menuItem.mode == 0) {
                if (menuItem.androidClass.contains("android.intent.action")) {
                    Intent intent = new Intent(menuItem.androidClass);
                    intent.setData(Uri.parse(menuItem.url));
                    startActivity(intent);
                } else {
                    try {
                        Class<?> activityClass = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                        Intent intent = new Intent(context, activityClass);
                        String pageTitle = null;
                        if (!TextUtils.isEmpty(menuItem.androidParam)) {
                            JSONObject param = JSONObject.parseObject(menuItem.androidParam);
                            if (param.containsKey("name")) {
                                pageTitle = param.getString("value");
                                intent.putExtra(param.getString("name"), pageTitle);
                            }
                        }
                        if (!TextUtils.isEmpty(pageTitle) && pageTitle.equals("InviteCustomerQrCodeFragment")) {
                            intent.putExtra("data", menuItem.url);
                        } else {
                            intent.putExtra("data", buildMenuUrl(menuItem.url));
                        }
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (menuItem.mode == 2) {
                try {
                    Class<?> activityClass;
                    if (menuItem.androidClass.equals(PickUpGoodsActivity.class.getSimpleName())) {
                        activityClass = Class.forName("com.brivinex.eke.activity.controller.business." + PickUpGoodsControlActivity.class.getSimpleName());
                    } else {
                        activityClass = Class.forName("com.brivinex.eke.activity.controller." + menuItem.androidClass);
                    }
                    Intent intent = new Intent(context, activityClass);
                    if (!TextUtils.isEmpty(menuItem.androidParam)) {
                        JSONObject param = JSONObject.parseObject(menuItem.androidParam);
                        if (param.containsKey("name")) {
                            intent.putExtra(param.getString("name"), param.getString("value"));
                        }
                    }
                    if (menuItem.androidClass.equals(PerformaceDataActivity.class.getSimpleName())) {
                        int dataType = 0;
                        if (privilegeCodes.contains("sales_performance_query")) {
                            dataType |= 1;
                        }
                        if (privilegeCodes.contains("store_performance_query")) {
                            dataType |= 2;
                        }
                        intent.putExtra("data_type", dataType);
                    }
                    if (menuItem.androidClass.equals(OrdersActivity.class.getSimpleName())) {
                        if (privilegeCodes.contains("view_store_orders")) {
                            intent.putExtra("type", 1);
                        }
                    }

                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
