/*
 * Shows one external order. The order id comes from the launching intent, the order is requested
 * from the server, and each successful reply rebuilds a single-tab pager whose page is an
 * ExtOrderDetailFragment. Server replies arrive in onReceiveHttpResponseEvent and are parsed into
 * orderVo, customer or qrCode. Order replies go through UiHandler, so view rebuilding runs on the
 * thread that created the handler. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, turns bind and payment notices into reload messages on the same handler. While no
 * customer is held, a loaded order also starts a customer-detail fetch whose result is pushed into
 * the fragment.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.ExternalOrder;
import com.brivinex.eke.activity.model.vo.ExternalOrderListVo;
import com.brivinex.eke.activity.model.vo.QRcodeBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.ExtOrderDetailFragment;
import com.brivinex.eke.activity.view.fragment.NoTitleWebViewFragment;
import com.brivinex.eke.activity.view.fragment.OrderMemoFragment;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtOrderDetailActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Public request code. When a result with this code comes back as RESULT_OK, onActivityResult
     * refetches the order.
     */
    public static final int CHANGE_ORDER_PRICE = 11;
    private static final String logTag = "q-order";
    /**
     * Message codes understood by UiHandler. MSG_RELOAD_ORDER closes any popup and refetches the
     * order; MSG_REFRESH_VIEWS rebuilds the views from orderVo.
     */
    private static final int MSG_RELOAD_ORDER = 2;
    private static final int MSG_REFRESH_VIEWS = 3;
    private SlidingTabLayout slidingTabs;
    private ViewPager contentPager;
    private String[] tabTitles = null;
    /** 默认显示第几Tab*/
    private int currentPageIndex = 0;
    private ImageView backImageView;
    private TextView modifyPriceText;
    private LinearLayout bottomMenuLayout;
    private TextView firstMenuText;
    private View centerLineLeft;
    private TextView sendMenuText;
    private View centerLineRight;
    private TextView thirdMenuText;
    private OrderDetailPagerAdapter pagerAdapter;
    private MaterialDialog loadingDialog;
    /**
     * Set when a customer-detail request is sent and cleared when its response arrives, whatever
     * its status.
     */
    private AtomicBoolean customerLoading = new AtomicBoolean(false);
    private CustomerBean customer;
    /**
     * Current order. Each successful order reply replaces it whole; when the screen was opened by
     * id alone it stays null until the first reply.
     */
    private ExternalOrderListVo orderVo;
    private ExtOrderDetailFragment orderDetailFragment;
    private OrderMemoFragment orderMemoFragment;
    private NoTitleWebViewFragment webViewFragment;
    /**
     * Key for every order request, payment-broadcast match and notification cancel. initView sets
     * it from the passed order or from the id string.
     */
    private Long orderId;
    private int currentTabIndex;
    /**
     * Privilege names filled by initListener; canViewOrder checks it for view_store_orders.
     */
    private Set<String> permissions = new HashSet<>();
    private volatile boolean editable = true;
    private Double originalPrice;
    private Double changedPrice;
    private UiHandler uiHandler;
    private int pendingCount;
    private int menuType = 0;
    private BindingDialog popupDialog;
    private QRcodeBean qrCode;

    /**
     * Closes the QR binding popup if one was shown, then requests the order again. The reply later
     * triggers refreshOrderViews through the handler.
     */
    private void dismissPopupAndReload() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        fetchOrderInfo();
    }

    /**
     * Runs for each MSG_REFRESH_VIEWS, that is after every successful order reply. It rebuilds the
     * pager, rewires listeners, reloads privileges and may start the customer fetch, then hands
     * the new order to the pager's fragment.
     */
    private void refreshOrderViews() {

        if (canViewOrder() == false) {
            editable = false;
        }

        if (orderVo != null) {
            setupViewPager();
            initListener();

            loadCustomerIfNeeded();
        }

        // FragmentPagerAdapter reuses a fragment already held by the fragment manager without
        // calling getItem. On later refreshes the existing fragment therefore only sees the new
        // order through this call.
        if (orderDetailFragment != null) {
            orderDetailFragment.setOrderVo(orderVo);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler has to exist before the receiver is registered, because the receiver and
        // later replies post to it.
        uiHandler = new UiHandler(this);
        registerOrderReceiver();
        cancelNotification();
    }


    /**
     * Removes the notification whose id is orderId.intValue(), the low 32 bits of the order id.
     * Nothing happens while orderId is still null.
     */
    private void cancelNotification() {
        if (orderId != null) {
            NotificationManager noticeMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            noticeMgr.cancel(orderId.intValue());
        }
    }

    private void setupViewPager() {
        // A new adapter is attached on every refresh; the tab strip is rebound to the pager so its
        // tabs follow the new adapter.
        pagerAdapter = new OrderDetailPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(contentPager);
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    hidenSoftInput();
                }
                currentPageIndex = pos;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        // Applies the starting tab taken from the type extra. With a single page, ViewPager clamps
        // any larger index back to 0.
        if (currentPageIndex != 0) {
            contentPager.setCurrentItem(currentPageIndex);
        }
    }

    /**
     * Listens for the bind and order-payment local broadcasts handled by messageReceiver.
     */
    private void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.anonymous_bind");
        filter.addAction("com.fennonix.guide.service_orderpay");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(messageReceiver, filter);
    }

    private void unregisterOrderReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterOrderReceiver();
        // Removes every queued message (a null token matches all), so no reload or refresh runs
        // after destruction.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    /**
     * Starts a customer fetch only when none is held yet and the order names a customer with a
     * non-null id other than 8. Example: customer is null and the order's customer id is 42, so
     * fetchCustomerDetail(42) runs; once the reply sets customer, later refreshes skip the fetch.
     */
    private void loadCustomerIfNeeded() {
        if (customer == null && orderVo.getCustomer() != null && orderVo.getCustomer().getId() != null) {
            if (orderVo.getCustomer().getId() != 8L) {
                fetchCustomerDetail(orderVo.getCustomer().getId());
            }
        }
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            // The type extra picks the initial tab index used by setupViewPager.
            currentPageIndex = intent.getExtras().getInt("type");
        }

        // Two launch forms are accepted: a serialized order under data, whose id is taken and
        // refetched for fresh values, or a digit string under order_id_key. Anything else, or an
        // order without an ExternalOrder, closes the screen.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            orderVo = (ExternalOrderListVo) intent.getExtras().getSerializable("data");
            if (orderVo == null || orderVo.getExternalOrder() == null) {
                finish();
                return;
            }
            orderId = orderVo.getExternalOrder().getId();

            fetchOrderInfo();    // fetch to refresh
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("order_id_key")) {
            String orderIdStr = intent.getExtras().getString("order_id_key");
            // isDigitsOnly rejects signs, spaces and other non-digit text before parseLong runs.
            if (TextUtils.isEmpty(orderIdStr) || !TextUtils.isDigitsOnly(orderIdStr)) {
                finish();
                return;
            }

            orderId = Long.parseLong(orderIdStr);
            fetchOrderInfo();
        } else {
            finish();
            return;
        }

        // The intent is non-null here, because a null intent falls into the finishing branch
        // above.
        if (intent.getExtras()!=null && intent.getExtras().containsKey("menuType")) {
            menuType = intent.getExtras().getInt("menuType");

        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initData() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        modifyPriceText = (TextView) findViewById(R.id.modify_price_text_view);

        // One title means the adapter reports exactly one page.
        tabTitles = new String[] { getString(R.string.order_detail_label) };

        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Both colours return 0, which is fully transparent in ARGB, so the indicator and dividers
        // are not drawn.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return 0;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        slidingTabs.setTabViewIds(R.layout.view_custom_tab_view, R.id.order_main_tab_content);
        contentPager = (ViewPager) findViewById(R.id.content_view_pager);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu_lay_out);
        firstMenuText = (TextView) findViewById(R.id.first_menu_text_view);
        centerLineLeft = findViewById(R.id.center_line_left);
        sendMenuText = (TextView) findViewById(R.id.send_menu_text_view);
        centerLineRight = findViewById(R.id.center_line_right);
        thirdMenuText = (TextView) findViewById(R.id.third_menu_text_view);
    }

    @Override
    protected void initListener() {
        backImageView.setOnClickListener(this);
        firstMenuText.setOnClickListener(this);
        sendMenuText.setOnClickListener(this);
        thirdMenuText.setOnClickListener(this);


        // Cleared first because this method runs again on every refresh and on refresh(). Without
        // the clear, privileges removed since the last call would stay in the set.
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(mContext, permissions);

        // The bottom menu is hidden on every call, whatever the privileges are.
        bottomMenuLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results matter. For 12238 the screen closes; for 12241 and
        // CHANGE_ORDER_PRICE the order is refetched. Other codes and cancelled results are
        // ignored.
        if (requestCode == 12238) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (12241 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                fetchOrderInfo();
            }
        } else if (CHANGE_ORDER_PRICE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                fetchOrderInfo();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Handles only events the base class did not claim, and always returns true. Failed and
        // non-zero replies change nothing, except that a customer request still clears its flag
        // and dialog.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(event.actionEnum)) {
                // The flag and dialog are reset before the status is checked, so the dialog closes
                // on every outcome.
                customerLoading.set(false);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                    JSONObject data = JSONObject.parseObject((String) event.obj);

                    if (data != null && !data.isEmpty() && data.containsKey("customerInfoList")) {
                        // Only the first entry of customerInfoList is used; fetchCustomerDetail
                        // sends a single id.
                        List<CustomerBean> customers = JSONArray.parseArray(data.getString("customerInfoList"), CustomerBean.class);
                        if (customers != null && customers.size() > 0) {
                            customer = customers.get(0);

                            if (orderDetailFragment != null) {
                                orderDetailFragment.setCustomer(customer);
                            }
                        }
                    }
                }
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(event.actionEnum)) {

                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                    if (event.obj != null) {
                        JSONObject json = JSONObject.parseObject((String) event.obj);

                        if (json != null && !json.isEmpty()) {
                            // The qrcode object in the reply becomes qrCode, and its url drives
                            // the popup.
                            qrCode = JSONObject.parseObject(json.getString("qrcode"), QRcodeBean.class);
                            // 显示二维码对话框
                            showQrCodeDialog(qrCode.getUrl());

                        }
                    }

                }
            } else if (OrderHttpAction.GET_EXT_ORDER_INFO.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {

                    if (event.obj != null) {
                        JSONObject json = JSONObject.parseObject((String) event.obj);

                        if (json != null && !json.isEmpty() && json.containsKey("extOrderVo")) {
                            // The parsed order is not applied here. The event is delivered on the
                            // posting thread, so view work is sent to the handler's thread as a
                            // message.
                            orderVo = JSONObject.parseObject(json.getString("extOrderVo"), ExternalOrderListVo.class);
                            uiHandler.obtainMessage(MSG_REFRESH_VIEWS).sendToTarget();
                        }
                    }

                }
            }
        }
        return true;
    }

    /**
     * 判断是否该订单是否有权限查看
     */
    private boolean canViewOrder() {
        if (orderVo == null) {
            return false;
        }

        ExternalOrder extOrder = orderVo.getExternalOrder();
        if (extOrder == null) {
            return false;
        }

        if (extOrder.getSupplierId() != null && mApp.getSupplierId() == extOrder.getSupplierId()) {
            if (extOrder.getSalesId() != null && extOrder.getSalesId().equals(Long.valueOf(mApp.getSalesId()))) {
                return true;
            }
            else {
                if (extOrder.getStoreId() != null && extOrder.getStoreId().equals(Integer.valueOf(mApp.getStoreId())) &&
                        permissions.contains("view_store_orders")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the order and reruns initListener. The pager is not rebuilt, so the fragment keeps
     * its earlier order until the next refreshOrderViews.
     */
    public void refresh(ExternalOrderListVo updatedOrder) {
        this.orderVo = updatedOrder;
        initListener();
    }

    private void fetchOrderInfo() {
        // Sends the order id and the session token; the reply is handled in the GET_EXT_ORDER_INFO
        // branch.
        Map<String, String> params = new HashMap<>();
        params.put("extOrderId", String.valueOf(orderId));
        params.put("token", mApp.getToken());
        sendHttpRequest(params, OrderHttpAction.GET_EXT_ORDER_INFO);
    }

    @SuppressLint("InflateParams")
    private void showQrCodeDialog(String qrUrl) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_invitation_member, null);

        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        TextView shopAddrText = (TextView) view.findViewById(R.id.shop_address);
        ImageView qrCodeView = (ImageView) view.findViewById(R.id.scan_code_img);
        try {
            // An empty url leaves the image view blank. An encoding failure is only logged, and
            // the dialog is still built.
            if (!qrUrl.equals("")) {
                Bitmap bitmap = CommonUtils.createQrCodeBitmap(mContext, qrUrl, R.dimen.qrcode_width);
                qrCodeView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        SalesBean data = CommonUtils.getSalesBean(mContext);

        // The popup is created and shown only when sales info exists. Its click listener shows a
        // toast and closes it.
        if (data != null) {
            if (data.getSales() != null) {
                String name = data.getSales().getName();
                nameText.setText(name);
            }

            if (data.getStore() != null) {
                String addr = data.getStore().getName();
                shopAddrText.setText(addr);
            }
            popupDialog = new BindingDialog(this, 380, view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), R.string.common_dialog_title, Toast.LENGTH_SHORT).show();
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                }
            }, false);

            popupDialog.show();
        }

    }

    /**
     * 获取客户详情
     *
     * @param customerId
     */
    private void fetchCustomerDetail(long customerId) {
        // The dialog is built once and reused until onStop or a reply drops it. It is shown only
        // while the window has focus, but the request goes out either way.
        customerLoading.set(true);
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        if (hasWindowFocus()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the dialog, so a later fetch builds a fresh one and a late reply finds nothing to
        // dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class OrderDetailPagerAdapter extends FragmentPagerAdapter {

        public OrderDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Creates a fresh fragment and records it in orderDetailFragment, the reference used
            // by refreshOrderViews and the customer reply. FragmentPagerAdapter calls this only
            // when its manager holds no fragment for the position.
            orderDetailFragment = ExtOrderDetailFragment.newInstance(orderVo, orderId);
            return orderDetailFragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return tabTitles[pos];
        }

        @Override
        public int getItemPosition(Object o) {

            // POSITION_NONE tells ViewPager that every item's position is unknown whenever the
            // data set changes.
            return POSITION_NONE;
        }

    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive.
     * Messages are dispatched on the thread that created the handler.
     */
    private static class UiHandler extends Handler {

        private WeakReference<ExtOrderDetailActivity> activityRef;

        public UiHandler(ExtOrderDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity makes the message a no-op.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_RELOAD_ORDER:
                        activityRef.get().dismissPopupAndReload();
                        break;

                    case MSG_REFRESH_VIEWS:
                        activityRef.get().refreshOrderViews();
                        break;
                }
            }
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A bind notice with an extra reloads this order. The id carried in the message is not
            // read by the handler.
            if ("com.fennonix.guide.anonymous_bind".endsWith(action)) {
                if (intent.hasExtra("broad_intent_key")) {
                    String extOrderId = (String) intent.getExtras().getSerializable("broad_intent_key");
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_RELOAD_ORDER, extOrderId));
                }
            } else if ("com.fennonix.guide.service_orderpay".endsWith(action)) {

                if (intent.hasExtra("broad_intent_key")) {
                    // The payment notice is JSON. The order reloads only when its orderId equals
                    // this screen's orderId; getLongValue's primitive is boxed for equals, so 123
                    // matches a Long of 123.
                    JSONObject notify = JSONObject.parseObject(intent.getStringExtra("broad_intent_key"));
                    if (notify != null && notify.containsKey("orderId")) {
                        Long notifyOrderId = notify.getLongValue("orderId");
                        if (orderId.equals(notifyOrderId)) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_RELOAD_ORDER));
                        }
                    }
                }

            }
        }
    };

}
