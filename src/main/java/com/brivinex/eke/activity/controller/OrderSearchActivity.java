/*
 * Searches and pages through orders for one screen, showing either the screen's own order list or
 * external orders, depending on the "type" extra. Typing a keyword and tapping search, pulling to
 * refresh, or auto-loading sends a paged HTTP request of 18 rows. Each response arrives in
 * onReceiveHttpResponseEvent, is parsed with fastjson, and is posted as a Message to OrderHandler,
 * which edits the shared order lists, notifies the adapters and settles the refresh layout. Row
 * menu callbacks pick a payment, chat, shipping, invoice, close or detail screen from the order's
 * status. A QR card can be shown for fixed-customer orders, and a local broadcast received while
 * that card is open refetches one order so its row is replaced in place.
 */
package com.brivinex.eke.activity.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ExtOrderAdapter;
import com.brivinex.eke.activity.adapter.OrderListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.orders.CloseOrderMemoFragment;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.ExternalOrderListVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.QRcodeBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the OrderListAdapter.OrderActionListener, so the row and menu callbacks below are
 * given positions that index straight into orders.
 */
public class OrderSearchActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements OrderListAdapter.OrderActionListener {


    /**
     * Underscore-joined status codes sent as the status parameter on every customer-order request;
     * the external-order request does not send it.
     */
    private static final String ORDER_STATUS_FILTER = "2_3_4_5_10_11";
    // 类型
    private static final int TYPE_ORDER = 0;
    /**
     * setupViews tests only for TYPE_ORDER, so any other "type" value, not just 1, selects the
     * external-order mode.
     */
    private static final int TYPE_EXT_ORDER = 1;

    /**
     * Message codes passed from onReceiveHttpResponseEvent to OrderHandler; each one matches
     * exactly one case in handleMessage.
     */
    private static final int MSG_ORDER_LIST = 1;
    private static final int MSG_ORDER_INFO = 2;
    private static final int MSG_EXT_ORDER_LIST = 4;
    private static final int MSG_EXT_ORDER_INFO = 5;

    // 搜索参数
    private static final String KEY_FUZZY_CODE = "fuzzyCode";
    private static final String KEY_STATUS = "status";

    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_PAY_TIME_FROM = "payTimeFrom";
    private static final String KEY_PAY_TIME_TO = "payTimeTo";
    /**
     * Kept as a Long so that equals in isSelfOrder compares against the order's customer id by
     * value rather than by reference.
     */
    private static final Long SELF_CUSTOMER_ID = 8L;

    /**
     * Non-null only while the QR card dialog is open; anonymousBindReceiver uses this to decide
     * whether a broadcast should be acted on.
     */
    private BindingDialog salesCardPopup;

    private EditText searchEditText;
    private ImageView searchImageView;
    private ImageView searchHintImageView;
    /**
     * Created in initData before any request can be sent, because every list and info response is
     * routed through it.
     */
    private OrderHandler handler;

    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * Only one of these two wrappers is created, chosen by orderType in setupViews, and the
     * handler notifies the one that matches the list it changed.
     */
    private l<OrderListAdapter> orderAdapterWrapper;
    private l<ExtOrderAdapter> extOrderAdapterWrapper;

    // 订单列表参数
    private OrderListAdapter orderAdapter;
    private ExtOrderAdapter extOrderAdapter;
    /**
     * The two lists are passed to the adapter constructors in setupViews, and OrderHandler mutates
     * them before calling notifyDataSetChanged on the wrappers.
     */
    private List<ExternalOrderListVo> extOrders;
    private List<OrderListVo> orders;
    /**
     * Count of non-empty pages already appended; requests use pageIndex * 18 as their offset.
     * Search and pull-to-refresh reset it to 0, and only OrderHandler increments it.
     */
    private int pageIndex = 0;
    // 开聊时预填的文本
    private String presetText;
    private String storeId;

    /**
     * Filled from the user's privileges in initData; onMiddleMenuItemClick checks it for
     * "new_deliver_goods".
     */
    private Set<String> permissionCodes = new HashSet<>();

    // 待开聊的用户在列表中的位置
    private int pendingCustomerIndex = -1;
    /**
     * Built lazily by requestCustomerDetail or getQrcode and discarded in onStop, so the next
     * request builds a fresh one.
     */
    private MaterialDialog loadingDialog;
    /**
     * Set only by search() and never empty once set; while it is null, refresh and auto-load
     * requests leave out the fuzzyCode parameter.
     */
    private String searchKeyword;
    /**
     * Read from the "type" extra and left at 0 (TYPE_ORDER) when that extra is missing.
     */
    private int orderType;
    /**
     * Read from the "data" extra and can stay null; the external-order request sends it only when
     * it is non-empty.
     */
    private String customerId;

    /**
     * Set by OrderHandler from the server's "all" flag, or set to true when a first page comes
     * back empty or fails.
     */
    private boolean noMoreData = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_search;
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // Each extra is read only when present, so a missing key keeps the field defaults above.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            orderType = intent.getExtras().getInt("type");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            customerId = intent.getExtras().getString("data");
        }

        // Cleared before PrivilegeHelper fills it, so the set holds only the codes applied in this
        // call.
        permissionCodes.clear();
        PrivilegeHelper.applyUserPrivileges(mContext, permissionCodes);
        handler = new OrderHandler(this);
        // Converted to a string once here; only the external-order request uses it, and only for
        // store managers.
        storeId = String.valueOf(mApp.getStoreId());
        orders = new ArrayList<>();
        extOrders = new ArrayList<>();

    }

    @Override
    protected void initView() {

        // mTitleTextView and mBackImageView are not declared in this class, so these assignments
        // fill inherited fields.
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        mBackImageView = (ImageView) findViewById(R.id.back_image_view);
        searchImageView = (ImageView) findViewById(R.id.search_image_view);
        searchHintImageView = (ImageView) findViewById(R.id.search_hint_image_view);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);

    }

    @Override
    protected void setupViews() {

        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // whole visible lifetime of the view setup.
        registerReceiver();
        searchImageView.setOnClickListener(this);
        // The mode is fixed here: only the matching adapter and wrapper are built, and the other
        // pair stays null for the life of the activity.
        if (orderType == TYPE_ORDER) {
            orderAdapter = new OrderListAdapter(this, orders, 0);
            orderAdapter.setListener(this);
            orderAdapterWrapper = new l<>(orderAdapter);
            refreshLayout.setAdapter(orderAdapterWrapper);
        } else {
            extOrderAdapter = new ExtOrderAdapter(this, extOrders);
            extOrderAdapter.setOnItemClickListener(new ExtOrderAdapter.OnExtOrderItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position comes from the adapter and is checked against extOrders before
                    // use, so a stale index opens nothing.
                    if (position < extOrders.size() && position >= 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", extOrders.get(position));
                        Intent intent = new Intent(mContext, ExtOrderDetailActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
            extOrderAdapterWrapper = new l<>(extOrderAdapter);
            refreshLayout.setAdapter(extOrderAdapterWrapper);
        }
        // Pull-to-refresh asks for page 0 again; when that page is answered, OrderHandler clears
        // the old rows before adding the new ones.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                if (orderType == TYPE_ORDER) {
                    requestCustomerOrders();
                } else {
                    requestExtOrderList();
                }
            }
        });
        // Auto-load keeps pageIndex as it is, so the request continues from the offset after the
        // last non-empty page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {

            @Override
            public void a() {
                if (orderType == TYPE_ORDER) {
                    requestCustomerOrders();
                } else {
                    requestExtOrderList();
                }
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.search_image_view:
                search();
                break;
        }
    }

    /**
     * Input is trimmed first, so text made only of spaces such as "   " becomes empty and the
     * search is ignored without clearing the current results.
     */
    private void search() {
        String keyword = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            hidenSoftInput();
            searchHintImageView.setVisibility(View.GONE);
            searchKeyword = keyword;
            refreshLayout.o();
            // Resetting to page 0 makes the first response for the new keyword replace the
            // previous keyword's rows instead of being appended to them.
            pageIndex = 0;
            if (orderType == TYPE_ORDER) {
                requestCustomerOrders();
            } else {
                requestExtOrderList();
            }

        }
    }

    @SuppressLint("InflateParams")
    private void showQrcodeCard(String str) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_invitation_member, null);

        TextView companyText = (TextView) v.findViewById(R.id.name_text);
        TextView adressText = (TextView) v.findViewById(R.id.shop_address);
        ImageView QRcodeImage = (ImageView) v.findViewById(R.id.scan_code_img);

        try {
            // An empty URL skips the bitmap, and a WriterException is only logged, so in either
            // case the card still opens with no QR image.
            if (!str.equals("")) {
                QRcodeImage.setImageBitmap(CommonUtils.createQrCodeBitmap(mContext, str, R.dimen.qrcode_width));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        SalesBean bean = CommonUtils.getSalesBean(mContext);
        if (bean != null) {
            if (bean.getSales() != null) {
                companyText.setText(bean.getSales().getName());
            }
            if (bean.getStore() != null) {
                adressText.setText(bean.getStore().getName());
            }
            // The click handler clears salesCardPopup after dismissing, so a bind broadcast that
            // arrives later is ignored by anonymousBindReceiver.
            salesCardPopup = new BindingDialog(mContext, 380, v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.common_dialog_title, Toast.LENGTH_SHORT).show();
                    if (salesCardPopup != null) {
                        salesCardPopup.dismiss();
                        salesCardPopup = null;
                    }
                }
            }, false);
            salesCardPopup.show();
        }
    }

    /**
     * A customer without an id is first resolved through requestCustomerDetail; the
     * GET_CUSTOMER_DETAIL response sets the id and calls this method again, which then takes the
     * chat branch. A null customer opens nothing.
     */
    private void openCustomerChat(int position) {
        CustomerVo customer = orders.get(position).getCustomer();
        if (customer != null) {
            if (customer.getId() == null) {
                pendingCustomerIndex = position;
                requestCustomerDetail(orders.get(position).getCustomerOrder().getCustomerId());
            } else {
                Intent intent = new Intent(mContext, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_info", customer);
                // presetText is set by the menu callback that led here, for example the pay hint
                // for unpaid orders or "" otherwise.
                bundle.putString("preset_text", presetText);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends a single id as customerIds; the response handler uses only the first entry of
     * customerInfoList.
     */
    private void requestCustomerDetail(long customerId) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position < orders.size() && position >= 0) {
            OrderListVo order = orders.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", order);
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * 判断订单的客户ID是否为固定的 SELF_CUSTOMER_ID
     */
    private boolean isSelfOrder(CustomerOrder customerOrder) {
        return SELF_CUSTOMER_ID.equals(customerOrder.getCustomerId());
    }

    @Override
    public void onLeftMenuItemClick(View view, int position) {
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus().intValue();
        if (1 == status) {
            if (isSelfOrder(order)) {
                Intent intent = new Intent(mContext, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                // Whatever formatBigDecimal returns is turned into text and parsed as a double, so
                // it must print as a plain number; text that does not parse throws
                // NumberFormatException.
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            } else if (1 == order.getBuyWay()) {
                Intent intent = new Intent(mContext, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            } else {
                presetText = getString(R.string.notify_pay_hint);
                openCustomerChat(position);
            }
        } else if (2 == status) {
            if (order.getDeliveryType() != null && order.getDeliveryType() == 1) {
                Intent intent = new Intent(mContext, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                // Bundle.putSerializable needs a Serializable, so the list returned by
                // getCustomerOrderPayList must be a Serializable implementation at runtime or this
                // cast throws.
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                presetText = "";
                openCustomerChat(position);
            }
        } else if (3 == status
                || 4 == status
                || 5 == status) {
            if (isSelfOrder(order)) {
                openOrderDetail(position);
            } else {
                presetText = "";
                openCustomerChat(position);
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                presetText = "";
                openCustomerChat(position);
            }
        }
    }

    @Override
    public void onMiddleMenuItemClick(View view, int position) {
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus().intValue();
        if (2 == status) {
            if (customerOrder.getDeliveryType() != null) {
                if (customerOrder.getDeliveryType() == 1) {
                    presetText = "";
                    openCustomerChat(position);
                } else if (customerOrder.getDeliveryType() == 2) {
                    openOrderDetail(position);
                }
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                if (permissionCodes.contains("new_deliver_goods")) {
                    OrderListVo orderVo = orders.get(position);
                    Intent intent = new Intent(mContext, FillShipGoodsFormActivity.class);
                    intent.putExtra("order_id_key", orderVo.getCustomerOrder().getId());
                    mContext.startActivity(intent);
                } else {
                    openOrderDetail(position);
                }
            }
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onRightMenuItemClick(View view, final int position) {
        if (1 == orders.get(position).getCustomerOrder().getStatus()) {
            Long orderId = orders.get(position).getCustomerOrder().getId();
            Intent intent = new Intent(mContext, OrdersActivity.class);
            intent.putExtra("name", CloseOrderMemoFragment.class.getSimpleName());
            intent.putExtra("order_id_key", orderId);
            startActivityForResult(intent, 12238);
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onUserIconItemClick(View view, int position) {
        if (position < orders.size() && position >= 0) {
            CustomerOrder order = orders.get(position).getCustomerOrder();
            if (isSelfOrder(order)) {
                getQrcode(String.valueOf(order.getId()));
            }
        }
    }

    @Override
    public void onCheckInvoiceItemClick(View view, int position) {
        OrderListVo orderVo = orders.get(position);
        CustomerOrder customerOrder = orderVo.getCustomerOrder();
        if (orderVo.getInvoiceId() != null) {
            Intent intent = new Intent(mContext, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", orderVo.getInvoiceId());
            startActivity(intent);
        }
    }

    private void openOrderDetail(int position) {
        if (position < orders.size() && position >= 0) {
            OrderListVo order = orders.get(position);
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            // The "type" value 1 and order_id_key are added on this path only; onItemClick sends
            // "data" alone.
            bundle.putInt("type", 1);
            bundle.putSerializable("data", order);
            bundle.putLong("order_id_key", order.getCustomerOrder().getId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * The QRCODE_BY_ID branch of onReceiveHttpResponseEvent dismisses the loading dialog and, on
     * success, passes the returned URL to showQrcodeCard.
     */
    public void getQrcode(String orderId) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data).progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("token", mApp.getToken());
        sendHttpRequest(params, OrderHttpAction.QRCODE_BY_ID);
    }

    /**
     * Acts only while the QR card is open: it closes the card, reads the JSON payload, and when
     * that payload has an orderId, refetches that order so MSG_ORDER_INFO can replace its row.
     */
    private BroadcastReceiver anonymousBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("broad_intent_key")) {
                // The payload is stored as a Serializable extra but must be a String here;
                // parseObject then returns null for text it cannot turn into an object, which the
                // check below allows for.
                String result = (String) intent.getExtras().getSerializable("broad_intent_key");
                if (salesCardPopup != null) {
                    salesCardPopup.dismiss();
                    salesCardPopup = null;

                    JSONObject resultObj = JSONObject.parseObject(result);
                    if (resultObj != null && resultObj.containsKey("orderId")) {
                        requestOrderInfo(resultObj.getString("orderId"));
                    }
                }
            }
        }
    };

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app process with the
     * anonymous_bind action.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.anonymous_bind");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(anonymousBindReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(anonymousBindReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * The GET_ORDER_INFO response posts MSG_ORDER_INFO when it contains orderVo; failure results
     * are dropped without a toast.
     */
    private void requestOrderInfo(String orderId) {
        Map<String, String> orderParams = new HashMap<>();
        orderParams.put("orderId", String.valueOf(orderId));
        orderParams.put("token", mApp.getToken());
        sendHttpRequest(orderParams, OrderHttpAction.GET_ORDER_INFO);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void requestCustomerOrders() {

        // The offset is the number of rows already loaded, at 18 per page: pageIndex 2 gives index
        // 36 with length 18, which asks for rows 36 to 53.
        int skipCount = pageIndex * 18;
        Map<String, String> orderParams = new HashMap<>();
        orderParams.put(KEY_STATUS, ORDER_STATUS_FILTER);

        if (!TextUtils.isEmpty(searchKeyword)) {
            orderParams.put(KEY_FUZZY_CODE, searchKeyword);
        }
        orderParams.put("index", String.valueOf(skipCount));
        orderParams.put("length", String.valueOf(18));
        orderParams.put("token", mApp.getToken());
        // customerId is put even when it is null, unlike requestExtOrderList, which leaves it out
        // when it is empty.
        orderParams.put("customerId", customerId);
        sendHttpRequest(orderParams, OrderHttpAction.ORDER_OF_CUSTOMER);
    }


    private void requestExtOrderList() {
        int skipCount = pageIndex * 18;
        Map<String, String> extOrderParams = new HashMap<>();
        extOrderParams.put("index", String.valueOf(skipCount));
        extOrderParams.put("length", String.valueOf(18));
        extOrderParams.put("token", mApp.getToken());
        if (!TextUtils.isEmpty(customerId)) {
            extOrderParams.put("customerId", customerId);
        }

        if (!TextUtils.isEmpty(searchKeyword)) {
            extOrderParams.put(KEY_FUZZY_CODE, searchKeyword);
        }
        // Store managers filter by the store id and everyone else by their own sales id, so
        // exactly one of storeId or salesId is sent.
        if (CommonUtils.isStoreManager(this)) {
            extOrderParams.put("storeId", storeId);
        } else {
            extOrderParams.put("salesId", String.valueOf(mApp.getSalesId()));
        }
        sendHttpRequest(extOrderParams, OrderHttpAction.GET_EXT_ORDER_LIST);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        boolean isReceived = false;
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.ORDER_OF_CUSTOMER.equals(event.actionEnum)) {
                // The message is obtained before the outcome is known, so a failed request still
                // posts MSG_ORDER_LIST with a null obj and arg1 0, letting the handler close the
                // refresh or load-more state.
                Message msg = handler.obtainMessage(MSG_ORDER_LIST);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(jsonObject.getString("orderList"), OrderListVo.class);
                    // The server's "all" flag becomes arg1 1, which the handler turns into
                    // disabling auto-load.
                    msg.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                handler.sendMessage(msg);
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(event.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        isReceived = true;
                        return isReceived;
                    }
                    JSONObject resultObj = JSONObject.parseObject((String) event.obj);
                    if (resultObj == null || resultObj.isEmpty()) {
                    } else {
                        // The qrcode field holds nested JSON that is parsed a second time into a
                        // QRcodeBean, whose URL feeds the card.
                        QRcodeBean qRcodeBean = JSONObject.parseObject(resultObj.getString("qrcode"), QRcodeBean.class);
                        showQrcodeCard(qRcodeBean.getUrl());
                    }
                }
            } else if (OrderHttpAction.GET_ORDER_INFO.equals(event.actionEnum)) {
                // FAIL and NOT_ZERO results for this action are ignored without a toast.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        isReceived = true;
                        return isReceived;
                    }
                    JSONObject resultObj = JSONObject.parseObject((String) event.obj);
                    if (resultObj == null || resultObj.isEmpty()) {

                    } else {
                        if (resultObj.containsKey("orderVo")) {
                            OrderListVo orderListVo = JSONObject.parseObject(resultObj.getString("orderVo"), OrderListVo.class);
                            Message msg = handler.obtainMessage(MSG_ORDER_INFO);
                            msg.obj = orderListVo;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(event.actionEnum)) {
                // The dialog shown by requestCustomerDetail is dismissed whatever the result.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    CommonUtils.showHttpResponseToast(mContext, event);
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject resultObj = JSONObject.parseObject((String) event.obj);
                    if (resultObj == null || resultObj.isEmpty()) {
                    } else {
                        if (resultObj.containsKey("customerInfoList")) {
                            List<CustomerBean> customerList = JSONArray.parseArray(resultObj.getString("customerInfoList"), CustomerBean.class);
                            if (customerList != null && customerList.size() > 0) {
                                CustomerBean bean = customerList.get(0);
                                // pendingCustomerIndex was stored by openCustomerChat just before
                                // the request; the first returned id is copied into that row's
                                // customer, and the chat is opened again, now taking the branch
                                // that starts the chat.
                                CustomerVo customerVo = orders.get(pendingCustomerIndex).getCustomer();
                                customerVo.setId(bean.getId());
                                orders.get(pendingCustomerIndex).setCustomer(customerVo);
                                openCustomerChat(pendingCustomerIndex);
                            }
                        }
                    }
                }
            } else if (OrderHttpAction.GET_EXT_ORDER_INFO.equals(event.actionEnum)) {
                // Handled like GET_ORDER_INFO but for external orders: a successful extOrderVo is
                // posted as MSG_EXT_ORDER_INFO, and failures are dropped.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        isReceived = true;
                        return isReceived;
                    }
                    JSONObject resultObj = JSONObject.parseObject((String) event.obj);
                    if (resultObj == null || resultObj.isEmpty()) {

                    } else {
                        if (resultObj.containsKey("extOrderVo")) {
                            ExternalOrderListVo orderListVo = JSONObject.parseObject(resultObj.getString("extOrderVo"), ExternalOrderListVo.class);
                            Message msg = handler.obtainMessage(MSG_EXT_ORDER_INFO);
                            msg.obj = orderListVo;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } else if (OrderHttpAction.GET_EXT_ORDER_LIST.equals(event.actionEnum)) {
                // Mirrors the ORDER_OF_CUSTOMER branch: the message is always posted, with a null
                // obj on failure.
                Message msg = handler.obtainMessage(MSG_EXT_ORDER_LIST);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(jsonObject.getString("orderList"), ExternalOrderListVo.class);
                    msg.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                handler.sendMessage(msg);
            }
            return isReceived;
        }

        // Reached only when the base class consumed the event.
        isReceived = true;
        return isReceived;
    }

    /**
     * Built with the no-argument Handler constructor in initData, so it runs on the looper of the
     * thread that created it. It reaches the activity only through a WeakReference.
     */
    private class OrderHandler extends Handler {

        private WeakReference<OrderSearchActivity> activityRef;

        public OrderHandler(OrderSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            boolean all;
            OrderSearchActivity theActivity = activityRef.get();
            switch (msg.what) {
                case MSG_ORDER_LIST:
                    List<OrderListVo> temp = null;
                    // arg1 1 means the server reported that all rows were returned.
                    all = msg.arg1 == 1;
                    temp = (List<OrderListVo>) msg.obj;
                    // Only a non-empty page extends the list and advances pageIndex, so an empty
                    // later page leaves the rows and the next offset as they were; an answered
                    // page 0 clears the old rows first, even when it is empty, so a refresh never
                    // stacks two result sets and a new keyword never shows the old one's rows.
                    if (temp != null && theActivity.pageIndex == 0) {
                        theActivity.orders.clear();
                        theActivity.orderAdapterWrapper.notifyDataSetChanged();
                    }
                    if (temp != null && temp.size() > 0) {
                        theActivity.orders.addAll(temp);
                        theActivity.orderAdapterWrapper.notifyDataSetChanged();
                        theActivity.pageIndex++;
                        theActivity.noMoreData = all;
                    } else {
                        // An empty or failed first page marks the list as finished.
                        if (theActivity.pageIndex == 0) {
                            theActivity.noMoreData = true;
                        }
                    }
                    // Auto-load stays enabled only while more pages remain. Which of the three
                    // calls below runs depends on g() and i(), and each one receives the same !all
                    // flag.
                    theActivity.refreshLayout.setAutoLoadUsable(!all);
                    if (theActivity.refreshLayout.g()) {
                        theActivity.refreshLayout.b(!all);
                    } else if (theActivity.refreshLayout.i()) {
                        theActivity.refreshLayout.c(!all);
                    } else {
                        theActivity.refreshLayout.a(!all);
                    }
                    break;

                case MSG_ORDER_INFO:
                    // Replaces the first row whose customer order id matches the fetched order;
                    // when no row matches, the list and adapter are left unchanged.
                    OrderListVo orderVo = null;
                    orderVo = (OrderListVo) msg.obj;
                    for (int i = 0, size = theActivity.orders.size(); i < size; i++) {
                        if (theActivity.orders.get(i).getCustomerOrder().getId().equals(orderVo.getCustomerOrder().getId())) {
                            theActivity.orders.set(i, orderVo);
                            theActivity.orderAdapterWrapper.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                case MSG_EXT_ORDER_LIST:
                    ExternalOrderListVo tempExt;
                    List<ExternalOrderListVo> extOrders;
                    all = msg.arg1 == 1;
                    extOrders = (List<ExternalOrderListVo>) msg.obj;
                    // Follows the same clear-then-append rule as MSG_ORDER_LIST, but on extOrders
                    // and its wrapper.
                    if (extOrders != null && theActivity.pageIndex == 0) {
                        theActivity.extOrders.clear();
                        theActivity.extOrderAdapterWrapper.notifyDataSetChanged();
                    }
                    if (extOrders != null && extOrders.size() > 0) {
                        theActivity.extOrders.addAll(extOrders);
                        theActivity.extOrderAdapterWrapper.notifyDataSetChanged();
                        theActivity.pageIndex++;
                        theActivity.noMoreData = all;
                    } else {
                        if (theActivity.pageIndex == 0) {
                            theActivity.noMoreData = true;
                        }
                    }
                    // h gets true once three or more external rows are loaded; for example, two
                    // rows give false.
                    if (theActivity.extOrders.size() >= 3) {
                        theActivity.extOrderAdapterWrapper.h(true);
                    } else {
                        theActivity.extOrderAdapterWrapper.h(false);
                    }
                    theActivity.refreshLayout.setAutoLoadUsable(!all);
                    if (theActivity.refreshLayout.g()) {
                        theActivity.refreshLayout.b(!all);
                    } else if (theActivity.refreshLayout.i()) {
                        theActivity.refreshLayout.c(!all);
                    } else {
                        theActivity.refreshLayout.a(!all);
                    }
                    break;
                // Replaces the first row whose external order id matches; when no row matches,
                // nothing changes.
                case MSG_EXT_ORDER_INFO:
                    tempExt = null;
                    tempExt = (ExternalOrderListVo) msg.obj;
                    for (int i = 0, size = theActivity.extOrders.size(); i < size; i++) {
                        if (theActivity.extOrders.get(i).getExternalOrder().getId().equals(tempExt.getExternalOrder().getId())) {
                            theActivity.extOrders.set(i, tempExt);
                            theActivity.extOrderAdapterWrapper.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
