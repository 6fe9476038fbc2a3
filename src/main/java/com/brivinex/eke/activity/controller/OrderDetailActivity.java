/*
 * Shows one order: it takes the order from the launching intent, either as a serialized order
 * object or as a numeric id string, then asks the server for the full record. When the
 * GET_ORDER_INFO response arrives in onReceiveHttpResponseEvent, the new order is stored and an
 * ActivityHandler message runs refreshUi. refreshUi rebuilds a pager of detail, optional memo and
 * appraisal-web pages, and a bottom action bar whose labels depend on order status, buyer,
 * purchase mode, delivery type and privilege codes. A tapped label is matched by its text to start
 * another activity or to send a request, such as fetching a payment QR code or customer details.
 * The activity also offers a dialog that changes the order amount by value or by discount. Local
 * broadcasts about binding or payment trigger a reload.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.Enum.PaymentEnum;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.orders.CloseOrderMemoFragment;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.OrderRemarkVo;
import com.brivinex.eke.activity.model.vo.QRcodeBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.NoTitleWebViewFragment;
import com.brivinex.eke.activity.view.fragment.OrderDetailFragment;
import com.brivinex.eke.activity.view.fragment.OrderMemoFragment;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick method serves the back button, the price button, the three bottom menu labels and
 * the two mode toggles inside the price dialog; anything not handled directly falls through to
 * label-text dispatch.
 */
public class OrderDetailActivity extends
BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Handler message codes: MSG_RELOAD_ORDER dismisses any QR dialog and requests the order
     * again; MSG_REFRESH_VIEWS rebuilds tabs and menus after a successful order response.
     */
    private static final int MSG_RELOAD_ORDER = 0x02;
    private static final int MSG_REFRESH_VIEWS = 0x03;

    private ImageView backButton;
    /**
     * Index of the current pager page. It starts from the "type" extra, is rewritten on every page
     * selection, and onBackPressed reads it to choose between a confirm dialog, web back
     * navigation and a normal back.
     */
    private int pageType;
    private SlidingTabLayout tabLayout;
    private NoScrollViewPager contentPager;
    private OrderDetailFragment detailFragment;
    private OrderMemoFragment memoFragment;
    private NoTitleWebViewFragment webFragment;
    private OrderDetailPagerAdapter pagerAdapter;
    /**
     * Titles with the memo tab (index 1 holds the memo title with the remark count).
     * tabTitlesWithoutMemo is used once hasMemoTab is false; getCount and getPageTitle pick
     * between the two arrays.
     */
    private String[] tabTitles = null;
    private String[] tabTitlesWithoutMemo = null;
    private LinearLayout bottomMenuLayout;
    private TextView firstMenuView;
    private TextView sendMenuView;
    private TextView thirdMenuView;
    private View leftDivider;
    private View rightDivider;
    private ActivityHandler handler;
    private MaterialDialog loadingDialog;
    private CustomerBean customerBean;
    /**
     * Set to true when a customer-detail request is sent and back to false when its response
     * arrives, whether or not it succeeded.
     */
    private AtomicBoolean customerLoading = new AtomicBoolean(false);
    private BindingDialog qrDialog;
    /**
     * QR code bean parsed from the most recent QRCODE_BY_ID success; its URL is what
     * showQrCodeDialog draws.
     */
    private QRcodeBean qrCode;

    private OrderListVo orderInfo;
    /**
     * Key for every order request and for matching payment broadcasts. It stays null when initData
     * finishes the activity without finding an order.
     */
    private Long orderId; // 此订单传值进来的
    /**
     * Taken from the "menuType" extra. Value 1 forces the single contact-buyer menu, whatever the
     * order status or ownership.
     */
    private int menuType = 0;
    /**
     * Both store names are filled from the GET_ORDER_INFO response and handed to the detail
     * fragment when the adapter creates it, so only a detail page created after that response
     * receives them.
     */
    private String handleStoreName = "";// 传到详情页的店铺名称
    private String performanceStoreName = "";// 传到详情页的店铺名称

    // 绑定和完成支付，都执行刷新
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts arrive only through LocalBroadcastManager (see registerReceiver), so
            // only senders in this process reach this receiver. The action is matched with a
            // suffix test against the two registered actions.
            if ("com.fennonix.guide.anonymous_bind".endsWith(action)) {
                // The reload keys on this activity's orderId field, not on the id carried in the
                // extra.
                if (intent.hasExtra("broad_intent_key")) {
                    String customerId = (String) intent.getExtras().getSerializable(
                            "broad_intent_key");
                    handler.sendMessage(handler.obtainMessage(MSG_RELOAD_ORDER, customerId));
                }
            } else if ("com.fennonix.guide.service_orderpay".endsWith(action)) {
                // 完成支付
                if (intent.hasExtra("broad_intent_key")) {
                    // The extra holds a JSON string. A payload that parses to nothing, or that
                    // lacks "orderId", is ignored.
                    JSONObject orderPayData = JSONObject.parseObject(
                            intent.getStringExtra("broad_intent_key"));
                    if (orderPayData == null || !orderPayData.containsKey("orderId")) {
                        return;
                    }
                    // getLongValue gives a primitive that is boxed here, and Long.equals compares
                    // values. For example, a payload {"orderId":42} matches an activity opened for
                    // order 42 and posts a reload.
                    Long orderId = orderPayData.getLongValue("orderId");
                    if (OrderDetailActivity.this.orderId.equals(orderId)) {
                        handler.sendMessage(handler.obtainMessage(MSG_RELOAD_ORDER));
                    }
                }

            }
        }
    };


    private static final String TAG = "q-order";
    private TextView modifyPriceView;
    private int pendingType;

    /**
     * Privilege codes filled by PrivilegeHelper in initListeners. The shown code checks
     * "new_deliver_goods", "modify_order_price" and "view_store_orders".
     */
    private Set<String> permissions = new HashSet<>();

    /**
     * 是否显示备注页
     */
    private volatile boolean hasMemoTab = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if ((intent != null) && (intent.getExtras() != null)
                && (intent.getExtras().containsKey("type"))) {
            pageType = intent.getExtras().getInt("type");
        }
        if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("data")) {
            orderInfo = (OrderListVo) intent.getExtras().getSerializable("data");
            if (orderInfo == null || orderInfo.getCustomerOrder() == null) {
                finish();
                return;
            } else {
                orderId = orderInfo.getCustomerOrder().getId();
                loadOrderInfo();
            }
        } else if (intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("order_id_key")) {
            String orderIdStr = intent.getExtras().getString("order_id_key");
            if (TextUtils.isEmpty(orderIdStr) || !TextUtils.isDigitsOnly(orderIdStr)) {
                finish();
                return;
            } else {
                orderId = Long.parseLong(orderIdStr);
                loadOrderInfo();
            }

        } else {
            finish();
            return;
        }
        // Reached only on the paths that did not finish and return, so intent is non-null here.
        if (intent.getExtras() != null && intent.getExtras().containsKey("menuType")) {
            menuType = intent.getExtras().getInt("menuType");
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity alive.
     * Messages that arrive after the activity has been collected are dropped, and onDestroy also
     * clears the queue. It uses the Looper of the thread that constructs it, which is onCreate's
     * thread.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<OrderDetailActivity> activityRef;

        public ActivityHandler(OrderDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            final OrderDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_RELOAD_ORDER: {
                        activity.resetAndReload();
                        break;
                    }
                    case MSG_REFRESH_VIEWS: {
                        activity.refreshUi();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Closes a QR dialog that may still be showing before the order is fetched again. The UI is
     * refreshed later, when the GET_ORDER_INFO response posts MSG_REFRESH_VIEWS.
     */
    private void resetAndReload() {
        if (qrDialog != null) {
            qrDialog.dismiss();
        }
        loadOrderInfo();
    }

    /**
     * Runs after each successful order load. It decides whether the memo tab is shown, builds a
     * new adapter and tab strip, starts a customer fetch if none is cached, pushes the new order
     * into existing fragments, then sets the bottom menu and the memo title. The order of steps
     * matters: hasMemoTab must be settled before setupTabs, because the adapter reads it for its
     * count and positions.
     */
    private void refreshUi() {
        if (!isOwnOrder()) {
            hasMemoTab = false;
        }

        if (orderInfo != null) {
            setupTabs();
            loadCustomerIfNeeded();
        }

        if (detailFragment != null) {
            detailFragment.setOrderVo(orderInfo);
        }

        if (isOwnOrder()) {
            if (memoFragment != null) {
                memoFragment.setOrderVo(orderInfo);
            }
        } else {
            // getItemPosition returns POSITION_NONE, so this notify recreates every page under the
            // two-tab layout rather than keeping a stale memo page.
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setViewPager(contentPager);
        }

        updateBottomMenu();

        // The memo count comes from the current remark list, or 0 when there is none. For example,
        // three remarks put 3 into the format string for tab 1.
        if (hasMemoTab) {
            String memoTitle = String.format(getString(R.string.order_memo_label_format),
                    orderInfo != null && orderInfo.getOrderRemarkList() != null ? orderInfo
                            .getOrderRemarkList().size() : String.valueOf(0));
            tabTitles[1] = memoTitle;
            tabLayout.setTabTitle(1, memoTitle);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is created before the receiver is registered, so a broadcast never finds a
        // null handler.
        super.onCreate(savedInstanceState);

        handler = new ActivityHandler(this);
        registerReceiver();
        cancelNotification();

    }

    /**
     * Does nothing while orderId is still null. The notification id is the order id truncated to
     * int, so 4294967297L cancels id 1.
     */
    private void cancelNotification() {
        if (orderId != null) {
            // 取消此订单的通知
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(orderId.intValue());
        }
    }

    /**
     * Each call replaces the adapter, so the tab strip must be bound again to the pager. The page
     * listener stores the selected index in pageType and hides the keyboard when returning to the
     * detail page. A non-zero pageType, whether from the intent or from an earlier selection,
     * moves the rebuilt pager back to that page, so a reload keeps the user on the same tab.
     */
    private void setupTabs() {
        pagerAdapter = new OrderDetailPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(contentPager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                if (pageIndex == 0) {
                    // 隐藏键盘
                    OrderDetailActivity.this.hidenSoftInput();
                }
                OrderDetailActivity.this.pageType = pageIndex;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (pageType != 0) {
            contentPager.setCurrentItem(pageType);
        }
    }

    /**
     * Registers with LocalBroadcastManager using mContext. The same instance must be used in
     * unregisterReceiver, which onDestroy calls.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.anonymous_bind");
        intentFilter.addAction("com.fennonix.guide.service_orderpay");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(orderReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(orderReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the handler queue stop reloads and refreshes from running
        // against a destroyed activity.
        super.onDestroy();
        unregisterReceiver();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                return;
            case R.id.modify_price_text_view:
                showModifyPriceDialog();
                return;
            case R.id.modify_by_count_text_view:
                if (countModeView.isSelected()) {
                    return;
                } else {
                    priceModifyMode = PRICE_MODIFY_COUNT;
                    countModeView.setSelected(true);
                    discountModeView.setSelected(false);
                    unitTextView.setText(R.string.yuan);
                    amountEditText.setText("");
                    amountEditText.setHint(R.string.hint_amount);
                    discountTipView.setVisibility(View.GONE);
                    showSoftInput(amountEditText);
                }

                return;
            case R.id.modify_by_discount_text_view:
                if (discountModeView.isSelected()) {
                    return;
                } else {
                    priceModifyMode = PRICE_MODIFY_DISCOUNT;
                    countModeView.setSelected(false);
                    discountModeView.setSelected(true);
                    unitTextView.setText(R.string.discount);
                    amountEditText.setText("");
                    amountEditText.setHint(R.string.hint_discount);
                    discountTipView.setVisibility(View.VISIBLE);
                    // 聚焦并显示键盘
                    showSoftInput(amountEditText);
                }

                break;
            default:
                break;
        }
        onMenuTextClicked(view);

    }

    /**
     * Maps a menu state to button labels. -1 comes both from a missing order and from menuType 1.
     * State 9 and unknown values hide the whole bar. State 10 offers the ship button only with the
     * "new_deliver_goods" privilege.
     */
    private void setupBottomMenu(int status) {
        showAllMenuViews();

        switch (status) {
            case -1:
            case 6:
            case 8:
                showSingleMenu("联系买家");
                break;
            case 1:
                showTwoMenus("扫码付款", "关闭订单");
                break;
            case 2:
                showThreeMenus("扫码付款", "确认订单", "关闭订单");
                break;
            case 3:
                showTwoMenus("提醒付款", "关闭订单");
                break;
            case 4:
                showTwoMenus("查看物流", "联系买家");
                break;
            case 5:
                showTwoMenus("查看物流", "确认订单");
                break;
            case 7:
                showSingleMenu("确认订单");
                break;
            case 9:
                bottomMenuLayout.setVisibility(View.GONE);
                break;
            case 10:
                if (permissions.contains("new_deliver_goods")) {
                    showTwoMenus("联系买家", "发货");
                } else {
                    showSingleMenu("联系买家");
                }
                break;
            default:
                bottomMenuLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The helper methods below only hide views, never show them again, so everything is made
     * visible first. Without this, a bar left in single-button layout would keep its buttons
     * hidden after a state change.
     */
    private void showAllMenuViews() {
        bottomMenuLayout.setVisibility(View.VISIBLE);
        firstMenuView.setVisibility(View.VISIBLE);
        leftDivider.setVisibility(View.VISIBLE);
        sendMenuView.setVisibility(View.VISIBLE);
        rightDivider.setVisibility(View.VISIBLE);
        thirdMenuView.setVisibility(View.VISIBLE);
    }

    private void showSingleMenu(String menuText) {
        leftDivider.setVisibility(View.GONE);
        sendMenuView.setVisibility(View.GONE);
        rightDivider.setVisibility(View.GONE);
        thirdMenuView.setVisibility(View.GONE);
        firstMenuView.setText(menuText);
    }

    /**
     * Leaves the left divider and the second button visible. The third button keeps its old text
     * but is hidden.
     */
    private void showTwoMenus(String menu0, String menu1) {
        firstMenuView.setText(menu0);
        sendMenuView.setText(menu1);
        rightDivider.setVisibility(View.GONE);
        thirdMenuView.setVisibility(View.GONE);
    }

    private void showThreeMenus(String menu0, String menu1, String menu2) {
        firstMenuView.setText(menu0);
        sendMenuView.setText(menu1);
        thirdMenuView.setText(menu2);
    }

    /**
     * 根据订单状态、买家、下单方式和配送方式计算底部菜单状态
     */
    private int computeMenuState() {
        int status = -1;
        if (orderInfo != null && orderInfo.getCustomerOrder() != null) {
            Integer orderStatus = orderInfo.getCustomerOrder().getStatus();
            Long buyerId = null;
            if (orderInfo.getCustomer() != null) {
                buyerId = orderInfo.getCustomer().getId();
            }

            Integer deliveryType = orderInfo.getCustomerOrder().getDeliveryType();
            Integer buyWay = orderInfo.getCustomerOrder().getBuyWay();

            if (orderStatus != null) {
                if (orderStatus <= 1) {
                    if (buyWay != null && buyWay == 1) {
                        if (buyerId != null && buyerId != 8l) {
                            status = 1;
                        } else {
                            status = 2;
                        }
                    } else {
                        status = 3;
                    }
                }

                if (orderStatus == 2) {
                    if (deliveryType != null && deliveryType == 1) {
                        if (buyerId != null && buyerId != 8l) {
                            status = 4;
                        } else {
                            status = 5;
                        }
                    } else {
                        if (buyerId != null && buyerId != 8l) {
                            status = 6;
                        } else {
                            status = 7;
                        }
                    }
                }

                if (orderStatus == 4) {
                    if (buyerId != null && buyerId != 8l) {
                        status = 8;
                    } else {
                        status = 9;
                    }
                }
                if (orderStatus == 10) {
                    status = 10;
                }
            }
        }
        return status;
    }

    /**
     * 点击菜单事件
     */
    private void onMenuTextClicked(View view) {
        if (view == null || !(view instanceof TextView)) {
            return;
        }
        String menuText = ((TextView) view).getText().toString();
        if (TextUtils.isEmpty(menuText)) {
            return;
        }
        switch (menuText) {
            case "查看物流": {
                Intent intent = new Intent(mContext, ExpressStatusActivity.class);
                Bundle bundel = new Bundle();
                bundel.putSerializable("data", orderInfo.getCustomerOrder());
                bundel.putSerializable("pay_type_info", (Serializable) orderInfo
                        .getCustomerOrderPayList());
                intent.putExtras(bundel);
                mContext.startActivity(intent);
                break;
            }
            // With the customer already loaded, this opens the chat. Otherwise it only starts
            // loading the customer; the response caches customerBean without opening the chat, so
            // a second tap opens it.
            case "联系买家": {
                if (customerBean != null && customerBean.getCustomerVo().getId() != null) {
                    Intent intent = new Intent(mContext, ChatCustomerActivity.class);
                    Bundle bundel = new Bundle();
                    bundel.putSerializable("customer_info",
                            customerBean.getCustomerVo());
                    intent.putExtras(bundel);
                    startActivity(intent);
                } else {

                    if (orderInfo != null && orderInfo.getCustomer() != null && orderInfo.getCustomer().getId() != null) {
                        loadCustomerDetail(orderInfo.getCustomer().getId().longValue());
                    }

                }
                break;
            }
            // Requests the QR code; the QRCODE_BY_ID response opens the dialog.
            case "确认订单": {
                getQrcode(String.valueOf(orderInfo.getCustomerOrder().getId()));
                break;
            }
            // The payment is rounded by formatDoubleMoney and parsed back to a double before it is
            // passed on. Request code 11 brings a reload on RESULT_OK.
            case "扫码付款": {
                Intent intent = new Intent(mContext, WechatPaymentActivity.class);
                intent.putExtra("data_type", PaymentEnum.ORDER_DETAIL);
                intent.putExtra("order_id_key", orderInfo.getCustomerOrder().getId());
                intent.putExtra("order_payment", Double
                        .parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(
                                orderInfo.getCustomerOrder().getPayment()))));
                intent.putExtra("order_payment_type", orderInfo.getCustomerOrder().getPayType());
                intent.putExtra("order_default_payment_method",
                        orderInfo.getCustomerOrder().getPayPassive()); //支付方式
                startActivityForResult(intent, 11);
                break;
            }
            // Request code 12238 finishes this activity when the close screen returns RESULT_OK.
            case "关闭订单": {
                Intent intent = new Intent(mContext, OrdersActivity.class);
                intent.putExtra("name", CloseOrderMemoFragment.class.getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putLong("order_id_key", orderInfo.getCustomerOrder().getId());
                intent.putExtras(bundle);
                startActivityForResult(intent, 12238);
                break;
            }
            case "提醒付款": {
                if (customerBean != null && customerBean.getCustomerVo().getId() != null) {
                    Intent intent = new Intent(mContext, ChatCustomerActivity.class);
                    Bundle bundel = new Bundle();
                    bundel.putSerializable("customer_info",
                            customerBean.getCustomerVo());
                    bundel.putString("preset_text",
                            getString(R.string.notify_pay_hint));
                    intent.putExtras(bundel);
                    startActivity(intent);
                } else {
                    // 获取买家信息
                    if (orderInfo != null && orderInfo.getCustomer() != null && orderInfo.getCustomer().getId() != null) {
                        loadCustomerDetail(orderInfo.getCustomer().getId().longValue());
                    }
                }
                break;
            }
            // Request code 12241 reloads the order when shipping returns RESULT_OK.
            case "发货": {
                Intent intent = new Intent(mContext, FillShipGoodsFormActivity.class);
                intent.putExtra("order_id_key", orderInfo.getCustomerOrder().getId());
                startActivityForResult(intent, 12241);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12238) {
            // 关闭订单操作
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 12241) {
            // 发货操作
            if (resultCode == RESULT_OK) {
                loadOrderInfo();
            }
        } else if (requestCode == 11) {
            // 扫码付款操作
            if (resultCode == RESULT_OK) {
                loadOrderInfo();
            }
        }
    }

    /**
     * For someone else's order, menuType 1 shows only the contact button and any other value hides
     * the bar. For the user's own order, the modify-price button is enabled when canModifyPrice
     * allows it; INVISIBLE keeps its layout space. With orderInfo still null, isOwnOrder is false,
     * so the first call from initListeners hides the bar unless menuType is 1.
     */
    private void updateBottomMenu() {
        if (!isOwnOrder()) {
            // 非本人可处理的订单
            if (menuType == 1) {
                setupBottomMenu(-1);
            } else {
                bottomMenuLayout.setVisibility(View.GONE);
            }
        } else {
            if (orderInfo != null && orderInfo.getCustomerOrder() != null) {
                if (canModifyPrice()) {
                    modifyPriceView.setOnClickListener(this);
                    modifyPriceView.setVisibility(View.VISIBLE);
                } else {
                    modifyPriceView.setVisibility(View.INVISIBLE);
                }
            }
            if (menuType == 1) {
                setupBottomMenu(-1);
            } else {
                setupBottomMenu(computeMenuState());
            }
        }
    }

    /**
     * 订单是否待处理
     */
    private boolean isOrderPending() {
        // Status 0 or 1 counts as pending, the same threshold computeMenuState uses.
        return orderInfo.getCustomerOrder().getStatus() <= 1;
    }

    /**
     * 是否可以修改订单金额
     */
    private boolean canModifyPrice() {
        // The && short-circuits, so the status is read only when the privilege is present. Order
        // type 0 is the only type whose amount can change.
        return (permissions.contains("modify_order_price") && isOrderPending() && orderInfo
                .getCustomerOrder().getOrderType() == 0);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (!super.onReceiveHttpResponseEvent(message)) {
            JSONObject dataJson;
            if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(message.actionEnum)) {
                // The flag and the spinner are cleared before the result is checked, so a failed
                // request does not leave the spinner up. Only the first customer in the returned
                // list is kept.
                customerLoading.set(false);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    dataJson = JSONObject.parseObject((String) message.obj);
                    if (dataJson != null && !dataJson.isEmpty()
                            && dataJson.containsKey("customerInfoList")) {
                        List<CustomerBean> data = JSONArray.parseArray(
                                dataJson.getString("customerInfoList"),
                                CustomerBean.class);

                        if (data != null && data.size() > 0) {
                            customerBean = data.get(0);
                            if (detailFragment != null) {
                                detailFragment.setCustomerInfo(customerBean);
                            }
                        }

                    }
                }
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (message.obj != null) {
                        dataJson = JSONObject.parseObject((String) message.obj);
                        if (dataJson != null && !dataJson.isEmpty()) {
                            // The "qrcode" field is itself a JSON object, parsed into a bean whose
                            // URL is rendered.
                            qrCode = JSONObject.parseObject(dataJson.getString("qrcode"),
                                    QRcodeBean.class);
                            showQrCodeDialog(qrCode.getUrl());
                        }
                    }
                }
            } else if (OrderHttpAction.MODIFY_ORDER_PAYMENT.equals(message.actionEnum)) {
                // Three outcomes: FAIL shows a generic toast, NOT_ZERO shows the server's "errmsg"
                // when present, and SUCCESS reloads the order.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.modify_payment_fail);
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    dataJson = JSONObject.parseObject((String) message.obj);
                    if (dataJson != null && !dataJson.isEmpty()
                            && dataJson.containsKey("errmsg")) {
                        Toast.makeText(mContext, dataJson.getString("errmsg"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.showToast(mContext, R.string.modify_payment_fail);
                    }
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(mContext, R.string.modify_payment_success);

                    // 重新刷新此页更新控件显示
                    loadOrderInfo();
                    // Pushes the order already held. The reloaded one reaches the fragment later
                    // through refreshUi.
                    detailFragment.setOrderVo(orderInfo);

                }
            } else if (OrderHttpAction.GET_ORDER_INFO.equals(message.actionEnum)) {
                // The store names come from nested "handleStore" and "performanceStore" objects.
                // "orderVo" replaces orderInfo. originalPayment is captured only on the first load
                // and later loads update only currentPayment, so discounts always apply to the
                // first amount. Example: first load 200.0, then a change to 150.0; original stays
                // 200.0, and a discount of 8 gives 160.0.
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (message.obj != null) {
                        dataJson = JSONObject.parseObject((String) message.obj);

                        if (dataJson != null && !dataJson.isEmpty()
                                && dataJson.containsKey("handleStore")) {
                            handleStoreName = JSONObject
                                    .parseObject(dataJson.getString("handleStore"))
                                    .getString("name");
                        }
                        if (dataJson != null && !dataJson.isEmpty()
                                && dataJson.containsKey("performanceStore")) {
                            performanceStoreName = JSONObject
                                    .parseObject(dataJson.getString("performanceStore"))
                                    .getString("name");
                        }
                        if (dataJson != null && !dataJson.isEmpty()
                                && dataJson.containsKey("orderVo")) {
                            orderInfo = JSONObject.parseObject(
                                    dataJson.getString("orderVo"),
                                    OrderListVo.class);
                            if (originalPayment == null) {
                                originalPayment = orderInfo.getCustomerOrder().getPayment();
                                currentPayment = originalPayment;
                            } else {
                                currentPayment = orderInfo.getCustomerOrder().getPayment();
                            }
                            // UI work is posted through the handler rather than done inside this
                            // callback.
                            handler.obtainMessage(MSG_REFRESH_VIEWS).sendToTarget();
                        }
                    }

                }
            }
        }

        return true;
    }

    /**
     * Requires a matching supplier id. After that the order is the user's own when its sales id
     * equals the logged-in sales id, or when its store id equals the user's store and
     * "view_store_orders" is granted. Missing order data returns false.
     */
    private boolean isOwnOrder() {
        boolean isOwn = false;
        if (orderInfo == null) {
            return false;
        }
        CustomerOrder order = orderInfo.getCustomerOrder();
        if (order == null) {
            return false;
        }
        if (order.getSupplierId() == null || mApp.getSupplierId() != order.getSupplierId()) {
            return false;
        }
        if (order.getSalesId() != null && order.getSalesId().equals(Long.valueOf(mApp.getSalesId()))) {
            isOwn = true;
        } else if (order.getStoreId() != null
                && order.getStoreId().equals(Integer.valueOf(mApp.getStoreId()))
                && permissions.contains("view_store_orders")) {
            isOwn = true;
        }
        return isOwn;
    }

    /**
     * Replaces the order and repeats initListeners, which reloads privileges and the bottom menu.
     * The tabs are not rebuilt.
     */
    public void refresh(OrderListVo orderVo) {
        this.orderInfo = orderVo;
        initListeners();
    }

    /**
     * Sends the order id and the session token. The answer arrives asynchronously under
     * GET_ORDER_INFO.
     */
    private void loadOrderInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("token", mApp.getToken());
        sendHttpRequest(params, OrderHttpAction.GET_ORDER_INFO);

    }

    @SuppressLint("InflateParams")
    private void showQrCodeDialog(String codeUrl) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_invitation_member, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.name_text);
        TextView shopAddressTextView = (TextView) view.findViewById(R.id.shop_address);
        ImageView scanCodeImageView = (ImageView) view.findViewById(R.id.scan_code_img);

        try {
            if (!codeUrl.equals("")) {
                scanCodeImageView.setImageBitmap(CommonUtils.createQrCodeBitmap(mContext, codeUrl,
                        R.dimen.qrcode_width));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (salesBean != null) {
            if (salesBean.getSales() != null) {
                nameTextView.setText(salesBean.getSales().getName());
            }
            if (salesBean.getStore() != null) {
                shopAddressTextView.setText(salesBean.getStore().getName());
            }
            qrDialog = new BindingDialog(this, 380, view, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), R.string.common_dialog_title,
                            Toast.LENGTH_SHORT).show();
                    if (qrDialog != null) {
                        qrDialog.dismiss();
                    }
                }
            }, false);
            qrDialog.show();
        }
    }

    /**
     * Reuses an existing loading dialog. It is shown only while the window has focus, and the
     * response handler dismisses it and sets it to null. The request asks for exactly one customer
     * id.
     */
    private void loadCustomerDetail(long customerId) {
        customerLoading.set(true);
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.loading_data)
                    .progress(true, 0).cancelable(false).build();
        }
        if (hasWindowFocus()) {
            loadingDialog.show();
        }
        // 获取买家信息
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", mApp.getToken());
        params.put("customerIds", String.valueOf(customerId));

        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    public void getQrcode(String orderId) {
        //获取二维码
        Map<String, String> params = new HashMap<>();

        params.put("orderId", orderId);
        params.put("token", mApp.getToken());

        sendHttpRequest(params, OrderHttpAction.QRCODE_BY_ID);
    }

    //修改订单金额对话框
    public static final int CHANGE_ORDER_PRICE = 11;
    private TextView originalAmountView;
    private TextView modifiedAmountView;
    private TextView countModeView;
    private TextView discountModeView;
    private EditText amountEditText;
    private TextView unitTextView;
    private TextView discountTipView;
    private MaterialDialog priceDialog;
    /**
     * originalPayment is both the amount shown as original and the base for discount mode.
     * currentPayment follows each reload.
     */
    private Double originalPayment;
    private Double currentPayment;
    private static final int PRICE_MODIFY_COUNT = 0;
    private static final int PRICE_MODIFY_DISCOUNT = 1;
    /**
     * A field, so the mode chosen last time carries over. The next dialog opens in discount mode
     * if that was the last mode used.
     */
    private int priceModifyMode;


    /**
     * Builds the dialog, then binds its views to fields that onClick and the text watcher use. On
     * confirm, discount mode needs a valid number no greater than 9.99 and sends discount ×
     * original × 0.1; for example 8.5 on 200.0 sends 170.0. Amount mode sends the typed value as
     * it stands. Invalid input shows a toast and sends nothing.
     */
    private void showModifyPriceDialog() {
        priceDialog = new MaterialDialog.Builder(mContext).title(R.string.modify_order_amount)
                                                          .customView(R.layout.dialog_modify_price, true)
                                                          .positiveColorRes(R.color.dominant_color)
                                                          .positiveText(R.string.confirm)
                                                          .negativeColorRes(R.color.grey_text)
                                                          .negativeText(R.string.cancel)
                                                          .callback(new MaterialDialog.ButtonCallback() {
                                                              @Override
                                                              public void onPositive(final MaterialDialog dialog) {
                                                                  String price = amountEditText.getText().toString()
                                                                                               .trim();
                                                                  if (priceModifyMode != PRICE_MODIFY_COUNT) {
                                                                      //折扣模式
                                                                      if (!CommonUtils.isValidPrice(price)) {
                                                                          ToastUtils.showToast(mContext,
                                                                                  R.string.tip_discount_error);
                                                                          return;
                                                                      } else {
                                                                          Double discount = Double.parseDouble(price);
                                                                          if (discount > 9.99) {
                                                                              ToastUtils.showToast(mContext,
                                                                                      R.string.tip_discount_error);
                                                                              return;
                                                                          }

                                                                          hideKeyboard();
                                                                          modifyOrderPayment(
                                                                                  discount * originalPayment * 0.1);
                                                                          dialog.dismiss();
                                                                      }
                                                                  } else {
                                                                      //数额模式
                                                                      if (!CommonUtils.isValidPrice(price)) {
                                                                          ToastUtils.showToast(mContext,
                                                                                  R.string.tip_amount_error);
                                                                          return;
                                                                      } else {

                                                                          hideKeyboard();
                                                                          modifyOrderPayment(Double.parseDouble(price));
                                                                          dialog.dismiss();
                                                                      }
                                                                  }

                                                              }

                                                              @Override
                                                              public void onNegative(MaterialDialog dialog) {
                                                                  super.onNegative(dialog);
                                                                  hideKeyboard();
                                                              }
                                                          })
                                                          .build();
        View view = priceDialog.getCustomView();
        originalAmountView = (TextView) view.findViewById(R.id.order_amount_text_view);
        originalAmountView.setText(
                getResources().getString(R.string.order_original_total_price) + CommonUtils.formatYuanDouble(
                        originalPayment));
        modifiedAmountView = (TextView) view.findViewById(R.id.order_amount_modified_text_view);
        modifiedAmountView.setText(getResources().getString(R.string.order_modified_total_price));
        discountTipView = (TextView) view.findViewById(R.id.discount_tip_text_view);
        unitTextView = (TextView) view.findViewById(R.id.unit_text_view);
        unitTextView.setText(R.string.yuan);
        countModeView = (TextView) view.findViewById(R.id.modify_by_count_text_view);
        countModeView.setOnClickListener(this);
        countModeView.setSelected(true);

        discountModeView = (TextView) view.findViewById(R.id.modify_by_discount_text_view);
        discountModeView.setOnClickListener(this);
        amountEditText = (EditText) view.findViewById(R.id.count_edit_text);
        // Count mode is selected first. A remembered discount mode is then applied through the
        // same toggle path that a tap would take.
        if (priceModifyMode != 0) {
            //初始是折扣模式
            onClick(discountModeView);
        }

        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // onTextChanged rewrites the text, and each setText runs this watcher again on the
        // corrected value. Discount mode allows one integer digit: "12" and "12.5" both become
        // "1". All modes keep two decimals ("3.456" becomes "3.45"), turn "." into "0.", and cut
        // "05" to "0". They also allow seven integer digits: "12345678" becomes "1234567", and
        // "12345678.5" becomes "1234567.5".
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (priceModifyMode != PRICE_MODIFY_COUNT) {
                    //折扣模式
                    if (!s.toString().contains(".") && (s.toString().trim().length() >= 2)) {
                        amountEditText.setText(s.subSequence(0, 1));
                        amountEditText.setSelection(1);
                        return;
                    } else if (s.toString().contains(".") && (s.toString().indexOf(".") >= 2)) {
                        amountEditText.setText(s.subSequence(0, 1));
                        amountEditText.setSelection(1);
                        return;
                    }
                }
                //处理小数部分位数
                if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    amountEditText.setText(s);
                    amountEditText.setSelection(amountEditText.getText().length());
                }
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    amountEditText.setText(s);
                    amountEditText.setSelection(2);
                }
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString()
                                                                                          .substring(1, 2)
                                                                                          .equals(".")) {
                    amountEditText.setText(s.subSequence(0, 1));
                    amountEditText.setSelection(1);
                } else {
                    //处理数字部分整数部分位数
                    if (!s.toString().contains(".")) {
                        if (s.toString().trim().length() > 7) {
                            amountEditText.setText(s.subSequence(0, 7));
                            amountEditText.setSelection(7);
                            return;
                        }
                    } else {
                        if (s.toString().indexOf(".") > 7) {
                            amountEditText.setText(
                                    s.subSequence(0, 7).toString() + s.subSequence(8, s.length())
                                                                      .toString());
                            amountEditText.setSelection(7);
                            return;
                        }
                    }

                    // Reads the field again instead of s, so the preview uses the corrected text.
                    String price = amountEditText.getText().toString().trim();
                    if (priceModifyMode != 0) {
                        //折扣模式
                        if (!CommonUtils.isValidPrice(price)) {
                            modifiedAmountView.setText(getResources().getString(
                                    R.string.order_modified_total_price));
                        } else {
                            Double discount = Double.parseDouble(price);
                            if (discount > 9.99) {
                                modifiedAmountView.setText(getResources().getString(
                                        R.string.order_modified_total_price));
                            } else if (discount * originalPayment * 0.1 < 0.01) {
                                modifiedAmountView.setText(
                                        getResources().getString(R.string.order_modified_total_price) +
                                                CommonUtils.formatYuanFloor(0.01));
                            } else {
                                modifiedAmountView.setText(
                                        getResources().getString(R.string.order_modified_total_price) +
                                                CommonUtils.formatYuanFloor(
                                                        discount * originalPayment * 0.1));
                            }
                        }
                    } else {
                        //数额模式
                        if (!CommonUtils.isValidPrice(price)) {
                            modifiedAmountView.setText(getResources().getString(
                                    R.string.order_modified_total_price));
                        } else {
                            modifiedAmountView.setText(
                                    getResources().getString(R.string.order_modified_total_price) +
                                            CommonUtils.formatYuanValue(Double.parseDouble(price)));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        priceDialog.show();
        // Posted to the pager's queue, so the keyboard request runs after show() has returned.
        contentPager.post(new Runnable() {
            @Override
            public void run() {
                showSoftInput(amountEditText);
            }
        });
    }

    /**
     * Reuses the loading dialog or builds one, and always shows it. Amounts below 0.01 are raised
     * to 0.01 (0.004 sends 0.01). The value is floored to the request's decimal format, and the
     * plain value rides along in the bundle.
     */
    private void modifyOrderPayment(Double payment) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.app_loading)
                                                                .progress(true, 0)
                                                                .cancelable(false)
                                                                .build();
        }

        loadingDialog.show();

        if (payment < 0.01) {
            payment = 0.01;
        }

        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("payment", CommonUtils.formatFloorDecimal(payment));
        params.put("token", mApp.getToken());

        Bundle retData = new Bundle();
        retData.putString("data", String.valueOf(payment));
        sendHttpRequest(params, OrderHttpAction.MODIFY_ORDER_PAYMENT, retData);
    }

    /**
     * Fetches at most once while no customer is cached, and skips buyer id 8, the same id that
     * computeMenuState treats as no buyer. The Long is unboxed for the comparison with 8.
     */
    private void loadCustomerIfNeeded() {
        if (customerBean==null && orderInfo.getCustomer() != null && orderInfo.getCustomer().getId() != null && orderInfo.getCustomer().getId() != 8) {
            loadCustomerDetail(orderInfo.getCustomer().getId().longValue());
        }

    }

    @Override
    @SuppressLint("InflateParams")
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back_image_view);
        modifyPriceView = (TextView) findViewById(R.id.modify_price_text_view);
        String memoTitle = String.format(getString(R.string.order_memo_label_format),
                orderInfo != null && orderInfo.getOrderRemarkList() != null ? orderInfo
                        .getOrderRemarkList().size() : String.valueOf(0));
        tabTitles = new String[]{getString(R.string.order_detail_label), memoTitle, "评价"};
        tabTitlesWithoutMemo = new String[]{getString(R.string.order_detail_label), "评价"};

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.TRANSPARENT;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        tabLayout.setTabViewIds(R.layout.view_custom_tab_view, R.id.order_main_tab_content);
        contentPager = (NoScrollViewPager) findViewById(R.id.content_view_pager);

        bottomMenuLayout = (LinearLayout) findViewById(R.id.bottom_menu_lay_out);
        firstMenuView = (TextView) findViewById(R.id.first_menu_text_view);
        leftDivider = findViewById(R.id.center_line_left);
        sendMenuView = (TextView) findViewById(R.id.send_menu_text_view);
        rightDivider = findViewById(R.id.center_line_right);
        thirdMenuView = (TextView) findViewById(R.id.third_menu_text_view);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        firstMenuView.setOnClickListener(this);
        sendMenuView.setOnClickListener(this);
        thirdMenuView.setOnClickListener(this);

        // 应用权限
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(mContext, permissions);
        updateBottomMenu();

    }

    @Override
    public void onBackPressed() {
        if (pageType == 1) {
            if (hasMemoTab) {
                // 备注页面
                new MaterialDialog.Builder(mContext).backgroundColor(Color.WHITE)
                                                    .content(R.string.quit_edit_order_memo_hint)
                                                    .positiveColorRes(R.color.dominant_color)
                                                    .positiveText(R.string.confirm)
                                                    .negativeColorRes(R.color.grey_text)
                                                    .negativeText(R.string.cancel)
                                                    .cancelable(false)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {

                                                            finish();
                                                        }
                                                    })
                                                    .build()
                                                    .show();
            } else {
                webFragment.handleBack();
            }

        } else if (pageType == 2) {
            if (webFragment != null) {
                webFragment.handleBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the new remark list and, while the memo tab is shown, updates tab 1's count. For
     * example, two remarks give the format applied to 2.
     */
    public void setOrderRemarkList(List<OrderRemarkVo> list) {
        if (orderInfo != null) {
            orderInfo.setOrderRemarkList(list);
            if (hasMemoTab) {
                String memoTitle = String.format(getString(R.string.order_memo_label_format),
                        orderInfo != null && orderInfo.getOrderRemarkList() != null ? orderInfo
                                .getOrderRemarkList().size() : String.valueOf(0));
                tabTitles[1] = memoTitle;
                tabLayout.setTabTitle(1, memoTitle);
            }
        }
    }

    /**
     * Position 0 is always detail. Position 1 is memo only while hasMemoTab is true; every other
     * position is the appraisal web page. getItem assigns the matching activity field, and
     * FragmentPagerAdapter calls it only for pages that have no fragment yet.
     */
    public class OrderDetailPagerAdapter extends FragmentPagerAdapter {
        public OrderDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                detailFragment = OrderDetailFragment.newInstance(orderInfo, orderId, handleStoreName,
                        performanceStoreName);
                return detailFragment;
            } else {
                if (hasMemoTab && 1 == position) {
                    memoFragment = OrderMemoFragment.newInstance(orderInfo, orderId);
                    return memoFragment;
                } else {
                    // The appraisal page receives the order id and the session token as query
                    // parameters.
                    String url = "https://mall.example/mall5/order.html#/saleOrderAppraise?orderId=" + String.valueOf(orderId) + "&token=" + mApp.getToken();
                    webFragment = NoTitleWebViewFragment.newInstance(url);
                    return webFragment;
                }

            }
        }

        @Override
        public int getCount() {
            // Gives 3 pages with the memo tab and 2 without, and must agree with the position
            // mapping in getItem.
            return hasMemoTab ? tabTitles.length : tabTitlesWithoutMemo.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return hasMemoTab ? tabTitles[position] : tabTitlesWithoutMemo[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Always POSITION_NONE, so every notifyDataSetChanged rebuilds all pages against the
            // current hasMemoTab.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * The keyboard belongs to the price dialog's window, so the token comes from the dialog's
     * focused view. The input manager is fetched lazily, and nothing happens when no dialog or no
     * focused view exists.
     */
    private void hideKeyboard() {
        if (priceDialog != null) {
            if (mInputMethodManager == null) {
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            View focusedView = priceDialog.getCurrentFocus();
            if (focusedView != null) {
                mInputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
