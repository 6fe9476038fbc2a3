/*
 * Shows a paged list of one customer's orders, filtered to a fixed set of status codes, and sends
 * each row's buttons to payment, logistics, chat, detail, invoice or QR-code screens depending on
 * the order's status. Requests go out through sendHttpRequest. Their responses arrive in
 * onReceiveHttpResponseEvent, which parses the JSON and, for list and single-order results, posts
 * a Message to OrderHandler; that handler updates the orders and allOrders lists the adapter works
 * from. Paging advances only when a non-empty page arrives. A local broadcast that comes in while
 * the QR dialog is open closes the dialog and reloads the order it names.
 */
package com.brivinex.eke.activity.controller.orders;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.CheckInvoiceActivity;
import com.brivinex.eke.activity.controller.ExpressStatusActivity;
import com.brivinex.eke.activity.controller.FillShipGoodsFormActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.QRcodeBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.google.zxing.WriterException;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;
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
 * Registered as the adapter's action listener in onCreate, so every row button click arrives here
 * with a position that is looked up in orders.
 */
public class HistoryOrderFragment extends BaseHttpEventDispatchFragment<GuideAppLike> implements OrderListAdapter.OrderActionListener {

    /**
     * Keys for the request parameter maps; STORE_ID_PARAM is sent only by requestExtOrderList.
     */
    private static final String CUSTOMER_ID_PARAM = "customerId";
    private static final String STORE_ID_PARAM = "storeId";
    private static final String STATUS_PARAM = "status";
    private static final String FUZZY_CODE_PARAM = "fuzzyCode";
    private static final String PAY_TIME_FROM_PARAM = "payTimeFrom";
    private static final String PAY_TIME_TO_PARAM = "payTimeTo";

    /**
     * Status codes compared with CustomerOrder.getStatus(); other codes appear as bare literals in
     * the click handlers and in statusFilter.
     */
    private static final int STATUS_PENDING_PAY = 1;    //待付款
    private static final int STATUS_TO_DELIVER = 2;     //待发货
    private static final int STATUS_COMPLETED = 3;      //已完成

    /**
     * Orders whose customer id equals this value take their own branches for payment, completed
     * orders and the QR code; the comparison uses Long.equals, so a null id does not match.
     */
    private static final Long SPECIAL_CUSTOMER_ID = 8L;

    /**
     * Passed to the chat screen as preset_text. Each caller sets it just before
     * openChatWithCustomer, and a chat deferred for a customer lookup reads whatever value it
     * holds when the lookup returns.
     */
    private String presetText;
    /**
     * These three are read from the activity's intent extras in onCreate and keep their defaults
     * (0 or null) when an extra is absent; customerId goes into every list request, ordersViewType
     * into the adapter's display mode.
     */
    private int orderType;
    private String customerId;
    private int ordersViewType;

    /**
     * orderListAdapter is wrapped by listAdapter, and the wrapper is what the refresh layout
     * receives; both are built in onCreate, before setupViews attaches the wrapper.
     */
    private OrderListAdapter orderListAdapter;
    private l<OrderListAdapter> listAdapter;

    /**
     * Click positions index into orders, while the adapter was built on allOrders. In the normal
     * mode both get the same pages; in ext-order mode only orders changes.
     */
    private List<OrderListVo> orders;
    private List<OrderListVo> allOrders;

    private String title;
    private boolean hasMore;
    /**
     * Underscore-joined status codes sent as the status parameter, built once in setupViews.
     */
    private String statusFilter;
    private String fuzzyCode;
    private OrderHandler handler;
    /**
     * Number of non-empty pages received so far; a request asks from offset pageIndex * 18, so
     * after two pages the next request uses index 36.
     */
    private int pageIndex = 0;
    private int extPageIndex = 0;
    /**
     * Row whose chat is waiting for a customer-detail response; set by openChatWithCustomer before
     * the request and read when the response arrives.
     */
    private int pendingCustomerIndex = -1;
    /**
     * Built lazily by showLoading; hideLoading dismisses it and drops the reference, so the next
     * showLoading builds a fresh dialog.
     */
    private MaterialDialog loadingDialog;
    /**
     * Non-null only while the QR dialog is showing; the broadcast receiver acts only in that
     * state.
     */
    private BindingDialog shopQrDialog;
    private String storeId;
    /**
     * Privilege keys filled by PrivilegeHelper in onCreate; the status-10 middle button checks for
     * "new_deliver_goods".
     */
    private Set<String> permissions = new HashSet<>();
    /**
     * Chooses the ext-order branch in OrderHandler and the ext single-order request in the
     * broadcast receiver.
     */
    private boolean isExtOrderMode = false;

    private RefreshNestedRecyclerViewLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_order;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
    }

    public static HistoryOrderFragment newInstance() {
        return new HistoryOrderFragment();
    }

    /**
     * Attaches the adapter wrapper made in onCreate, wires the pull-to-refresh and auto-load
     * callbacks, and sends the first page request.
     */
    @Override
    protected void setupViews() {
        refreshLayout.setAdapter(listAdapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Resetting to zero before the request makes OrderHandler clear both lists when
                // this page arrives, so a refresh replaces the list instead of appending to it.
                pageIndex = 0;
                requestOrderList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // No reset here: pageIndex was already increased when the previous non-empty page
                // arrived, so this asks for the next page, e.g. offset 18 after the first page.
                requestOrderList();
            }
        });

        // String concatenation gives "2_3_4_5_10_11"; pending-payment status 1 is not part of the
        // filter.
        statusFilter = STATUS_TO_DELIVER + "_" + STATUS_COMPLETED + "_" + 4 + "_" + 5 + "_" + 10 + "_" + 11;
        pageIndex = 0;
        // The request is sent before the loading dialog appears; the ORDER_OF_CUSTOMER response
        // hides it.
        requestOrderList();
        showLoading();
        // Read after the first request is sent; only requestExtOrderList uses it.
        storeId = String.valueOf(app.getStoreId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = activity.getIntent();
        // Each extra is read only when its key exists, so a missing key leaves the field at its
        // default.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            orderType = intent.getExtras().getInt("type");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            customerId = intent.getExtras().getString("data");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            title = intent.getExtras().getString("title");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }

        // Cleared before refilling so the set holds only the privileges applied in this call.
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(context, permissions);

        // The handler is created on the thread running onCreate and processes the posted messages
        // there.
        handler = new OrderHandler(this);
        registerReceiver();
        orders = new ArrayList<>();
        allOrders = new ArrayList<>();
        // Built on allOrders, so OrderHandler's changes to that list are what the notify calls
        // display.
        orderListAdapter = new OrderListAdapter(context, allOrders, 0);
        orderListAdapter.setListener(this);
        orderListAdapter.setDisplayMode(ordersViewType);
        listAdapter = new l<>(orderListAdapter);
    }

    /**
     * Opens the detail screen with only the row's OrderListVo as "data"; openOrderDetail also adds
     * type 1 and order_id_key. Out-of-range positions are ignored.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (position >= orders.size() || position < 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", orders.get(position));

        // 页面跳转
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The action depends on status. Status 1 opens payment for the special customer or when buyWay
     * is 1, and otherwise opens chat with a pay reminder. Status 2 shows logistics for delivery
     * type 1, otherwise chat. Statuses 3, 4 and 5 open detail for the special customer, otherwise
     * chat. Status 10 opens chat. Any other status, such as 11, does nothing.
     */
    @Override
    public void onLeftMenuItemClick(View v, int position) {
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (STATUS_PENDING_PAY == status) {
            // 待付款
            if (isSpecialCustomer(customerOrder)) {
                // 是：跳转到微信支付界面
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", customerOrder.getId());
                // The payment goes through formatDoubleMoney, then to a string, and is parsed back
                // so the extra carries a double.
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(customerOrder.getPayment()))));
                intent.putExtra("order_payment_type", customerOrder.getPayType());
                intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());

                startActivity(intent);
            } else {
                if (customerOrder.getBuyWay().intValue() == 1) {
                    // 跳转到微信支付界面
                    Intent intent = new Intent(context, WechatPaymentActivity.class);
                    intent.putExtra("order_id_key", customerOrder.getId());
                    intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(customerOrder.getPayment()))));
                    intent.putExtra("order_payment_type", customerOrder.getPayType());
                    intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());
                    startActivity(intent);
                } else {
                    // 否：与用户聊天
                    presetText = getString(R.string.notify_pay_hint);
                    openChatWithCustomer(position);
                }
            }
        } else if (STATUS_TO_DELIVER == status) {
            if (customerOrder.getDeliveryType().intValue() == 1) {
                // 待发货（快递）：查看物流
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", customerOrder);
                // putSerializable needs a Serializable, so the pay list is cast to one.
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                // 与用户聊天
                presetText = "";
                openChatWithCustomer(position);
            }
        } else if (STATUS_COMPLETED == status || 4 == status || 5 == status) {
            if (isSpecialCustomer(customerOrder)) {
                openOrderDetail(position);
            } else {
                // 与用户聊天
                presetText = "";
                openChatWithCustomer(position);
            }
        } else if (10 == status) {
            if (position >= orders.size() || position < 0) {
                return;
            }

            // 与用户聊天
            presetText = "";
            openChatWithCustomer(position);
        }
    }

    /**
     * Status 2 opens chat for delivery type 1 and detail for type 2, and does nothing when the
     * delivery type is null. Status 10 opens the shipping form if the user holds
     * "new_deliver_goods" and detail otherwise. Every other status opens detail.
     */
    @Override
    public void onMiddleMenuItemClick(View v, int position) {
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (STATUS_TO_DELIVER == status) {
            if (customerOrder.getDeliveryType() != null) {
                if (customerOrder.getDeliveryType().intValue() == 1) {
                    // 待发货（快递）：联系会员
                    presetText = "";

                    openChatWithCustomer(position);
                } else if (customerOrder.getDeliveryType().intValue() == 2) {
                    // 查看详情
                    openOrderDetail(position);
                }
            }
        } else if (10 == status) {
            if (position >= orders.size() || position < 0) {
                return;
            }

            if (permissions.contains("new_deliver_goods")) {
                // 填写发货单
                OrderListVo vo = orders.get(position);
                Intent intent = new Intent(context, FillShipGoodsFormActivity.class);
                intent.putExtra("order_id_key", vo.getCustomerOrder().getId());
                context.startActivity(intent);
            } else {
                openOrderDetail(position);
            }
        } else {
            openOrderDetail(position);
        }
    }

    /**
     * A pending-payment order opens the close-order memo fragment; any other status opens detail.
     */
    @Override
    public void onRightMenuItemClick(View v, int position) {
        // 状态为待付款，关闭订单
        if (STATUS_PENDING_PAY == orders.get(position).getCustomerOrder().getStatus()) {
            // 关闭订单
            Long order_id = orders.get(position).getCustomerOrder().getId();
            // The order id is put on the hosting activity's own intent object, which is then
            // handed to the memo fragment; the extra remains on that intent afterwards.
            Intent orderIntent = activity.getIntent();
            orderIntent.putExtra("order_id_key", order_id);
            //request close order memo
            startFragmentForResult(orderIntent, 12238, new CloseOrderMemoFragment());
        } else {
            // 查看详情
            openOrderDetail(position);
        }
    }

    /**
     * Only orders of the special customer lead to a QR-code request, keyed by the order id; other
     * rows and out-of-range positions do nothing.
     */
    @Override
    public void onUserIconItemClick(View v, int position) {
        if (position >= orders.size() || position < 0) {
            return;
        }

        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        if (!isSpecialCustomer(customerOrder)) {
            return;
        }

        requestQrCode(String.valueOf(customerOrder.getId()));
    }

    /**
     * Opens the invoice screen only when the row carries an invoice id; otherwise the click has no
     * effect.
     */
    @Override
    public void onCheckInvoiceItemClick(View v, int position) {
        OrderListVo vo = orders.get(position);
        CustomerOrder customerOrder = vo.getCustomerOrder();
        if (vo.getInvoiceId() != null) {
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", vo.getInvoiceId());
            startActivity(intent);
        }
    }

    /**
     * Out-of-range positions return silently, so callers need no check of their own.
     */
    private void openOrderDetail(int position) {
        if (position >= orders.size() || position < 0) {
            return;
        }

        OrderListVo vo = orders.get(position);
        Intent intent = new Intent(context, OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putSerializable("data", vo);
        bundle.putLong("order_id_key", vo.getCustomerOrder().getId());

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    private void showQrCodeDialog(String qrCodeUrl) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invitation_member, null);// 窗口布局

        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        TextView shopText = (TextView) view.findViewById(R.id.shop_address);
        ImageView qrCode = (ImageView) view.findViewById(R.id.scan_code_img);

        try {
            if (!qrCodeUrl.equals("")) {
                Bitmap bitmap = CommonUtils.createQrCodeBitmap(context, qrCodeUrl, R.dimen.qrcode_width);
                qrCode.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        SalesBean sales = CommonUtils.getSalesBean(context);
        if (sales != null) {
            if (sales.getSales() != null) {
                nameText.setText(sales.getSales().getName());
            }
            if (sales.getStore() != null) {
                shopText.setText(sales.getStore().getName());
            }

            // The click callback shows a toast, then dismisses the dialog and clears shopQrDialog,
            // so later bind broadcasts are ignored.
            shopQrDialog = new BindingDialog(context, 380, view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context.getApplicationContext(), R.string.common_dialog_title, Toast.LENGTH_SHORT).show();
                    if (shopQrDialog != null) {
                        shopQrDialog.dismiss();
                        shopQrDialog = null;
                    }
                }
            }, false);
            shopQrDialog.show();
        }
    }

    /**
     * Does nothing when the row has no customer. When the customer has no id yet, it stores the
     * row and requests the customer detail; the response handler fills in the id and calls this
     * method again, which then opens the chat with the current presetText.
     */
    private void openChatWithCustomer(int position) {
        CustomerVo customerVo = orders.get(position).getCustomer();
        if (customerVo == null) {
            return;
        }

        if (customerVo.getId() == null) {
            pendingCustomerIndex = position;
            requestCustomerDetail(orders.get(position).getCustomerOrder().getCustomerId());
        } else {
            // 页面跳转
            Intent intent = new Intent(context, ChatCustomerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_info", customerVo);
            bundle.putString("preset_text", presetText);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The QRCODE_BY_ID response branch hides the loading dialog this shows and opens the QR
     * dialog.
     */
    public void requestQrCode(String orderId) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("token", app.getToken());

        sendHttpRequest(params, OrderHttpAction.QRCODE_BY_ID);
    }

    /**
     * The customer id goes in the customerIds parameter; the response branch uses only the first
     * entry of the returned list.
     */
    private void requestCustomerDetail(long id) {
        showLoading();
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("customerIds", String.valueOf(id));

        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    private boolean isSpecialCustomer(CustomerOrder customerOrder) {
        return SPECIAL_CUSTOMER_ID.equals(customerOrder.getCustomerId());
    }

    /**
     * Asks for 18 orders starting at pageIndex * 18, e.g. pageIndex 1 gives index 18, length 18.
     * The status and fuzzy-code filters are added only when they are non-empty.
     */
    private void requestOrderList() {
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(statusFilter)) {
            params.put(STATUS_PARAM, statusFilter);
        }
        if (!TextUtils.isEmpty(fuzzyCode)) {
            params.put(FUZZY_CODE_PARAM, fuzzyCode);
        }
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("token", app.getToken());
        params.put(CUSTOMER_ID_PARAM, customerId);
        sendHttpRequest(params, OrderHttpAction.ORDER_OF_CUSTOMER);
    }

    /**
     * The GET_ORDER_INFO response replaces the matching row through OrderHandler message 2.
     */
    private void requestOrderInfo(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(id));
        params.put("token", app.getToken());

        sendHttpRequest(params, OrderHttpAction.GET_ORDER_INFO);
    }

    /**
     * Fetches one ext order; its id is sent as extOrderId.
     */
    private void requestExtOrderInfo(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("extOrderId", String.valueOf(id));
        params.put("token", app.getToken());

        sendHttpRequest(params, OrderHttpAction.GET_EXT_ORDER_INFO);
    }

    /**
     * Paged like requestOrderList but with extPageIndex, without a status filter, and with the
     * store id added.
     */
    private void requestExtOrderList() {
        int index = extPageIndex * 18;
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(fuzzyCode)) {
            params.put(FUZZY_CODE_PARAM, fuzzyCode);
        }
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("token", app.getToken());
        params.put(CUSTOMER_ID_PARAM, customerId);
        params.put(STORE_ID_PARAM, storeId);

        sendHttpRequest(params, OrderHttpAction.GET_EXT_ORDER_LIST);
    }

    /**
     * The response puts isShow into arg1 of a what=3 message; if the request fails, the normal
     * order list is requested.
     */
    private void requestExtOrderSwitch() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, OrderHttpAction.IS_SHOW_EXT_ORDER);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The base class handles the event first; this method acts only when that returns false. The
     * result turns true only when a success event for IS_SHOW_EXT_ORDER, GET_ORDER_INFO or
     * QRCODE_BY_ID has a null body; every other path returns the base class's false.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        Message msg;
        boolean valid = super.onReceiveHttpResponseEvent(event);
        if (!valid) {
            if (OrderHttpAction.IS_SHOW_EXT_ORDER.equals(event.actionEnum)) {
                hideLoading();
                // The message is taken before the outcome is known and is sent only on success
                // with an isShow key present.
                msg = handler.obtainMessage(3);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        valid = true;
                        return valid;
                    }

                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    if (null == object || object.isEmpty() || !object.containsKey("isShow")) {
                        return valid;
                    }
                    msg.arg1 = object.getBoolean("isShow") ? 1 : 0;
                    handler.sendMessage(msg);
                } else {
                    // On failure, it falls back to loading the normal order list and shows the
                    // server's error toast.
                    requestOrderList();
                    CommonUtils.showHttpResponseToast(context, event);
                }
            } else if (OrderHttpAction.ORDER_OF_CUSTOMER.equals(event.actionEnum)) {
                hideLoading();
                // Message 1 is sent on failure too, with a null obj and arg1 0. OrderHandler then
                // treats it as an empty page that is not the last one, and auto-load stays
                // enabled.
                msg = handler.obtainMessage(1);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(object.getString("orderList"), OrderListVo.class);
                    // arg1 is 1 when the server says every order has been delivered; OrderHandler
                    // turns that into disabling auto-load.
                    msg.arg1 = object.getBoolean("all") ? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }

                handler.sendMessage(msg);
            } else if (OrderHttpAction.GET_ORDER_INFO.equals(event.actionEnum)) {
                // This branch never calls hideLoading; failures return without touching the list.
                if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return valid;
                }

                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        valid = true;
                        return valid;
                    }
                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    if (null == object || object.isEmpty() || !object.containsKey("orderVo")) {
                        return valid;
                    }

                    // The parsed order is handed to OrderHandler, which swaps it into the row with
                    // the same order id.
                    OrderListVo vo = JSONObject.parseObject(object.getString("orderVo"), OrderListVo.class);
                    msg = handler.obtainMessage(2);
                    msg.obj = vo;
                    handler.sendMessage(msg);
                }
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(event.actionEnum)) {
                hideLoading();
                if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return valid;
                }

                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj == null) {
                        valid = true;
                        return valid;
                    }
                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    if (null == object || object.isEmpty()) {
                        return valid;
                    }

                    // The QR URL sits in the "qrcode" object of the response body; it is shown
                    // through showQrCodeDialog.
                    QRcodeBean rCodeBean = JSONObject.parseObject(object.getString("qrcode"), QRcodeBean.class);
                    showQrCodeDialog(rCodeBean.getUrl());
                }
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(event.actionEnum)) {
                hideLoading();
                if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return valid;
                }

                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject object = JSONObject.parseObject((String) event.obj);
                    if (null == object || object.isEmpty() || !object.containsKey("customerInfoList")) {
                        return valid;
                    }

                    // An empty or missing list ends the handling, and the pending chat is not
                    // opened.
                    List<CustomerBean> customerInfoList = JSONArray.parseArray(object.getString("customerInfoList"), CustomerBean.class);
                    if (customerInfoList == null || customerInfoList.size() <= 0) {
                        return valid;
                    }
                    // Copies the first returned id into the pending row's customer, then retries
                    // openChatWithCustomer, which now finds an id and opens the chat.
                    CustomerVo customerVo = orders.get(pendingCustomerIndex).getCustomer();
                    customerVo.setId(customerInfoList.get(0).getId());
                    orders.get(pendingCustomerIndex).setCustomer(customerVo);
                    openChatWithCustomer(pendingCustomerIndex);
                }
            }
        }
        return valid;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
     * are skipped once the fragment is gone or before its refresh layout exists.
     */
    private static class OrderHandler extends Handler {

        private WeakReference<HistoryOrderFragment> fragmentRef;

        public OrderHandler(HistoryOrderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HistoryOrderFragment fragment = fragmentRef.get();
            if (null == fragment || fragment.refreshLayout == null) {
                return;
            }

            switch (msg.what) {
                // Message 1 carries a page of orders in obj and the server's "all" flag in arg1.
                case 1:
                    boolean all = msg.arg1 == 1 ? true : false;

                    @SuppressWarnings("unchecked")
                    List<OrderListVo> orderlist = (List<OrderListVo>) msg.obj;
                    if (!fragment.isExtOrderMode) {
                        // In normal mode a non-empty page replaces both lists when it is page 0
                        // and is appended otherwise. Then the adapter is notified and pageIndex
                        // advances. Example: a first page of 18 with all false replaces the lists,
                        // sets pageIndex to 1, and the next auto-load asks from offset 18.
                        if (null != orderlist && orderlist.size() > 0) {
                            if (0 == fragment.pageIndex) {
                                fragment.orders.clear();
                                fragment.allOrders.clear();
                            }
                            fragment.orders.addAll(orderlist);
                            fragment.allOrders.addAll(orderlist);
                            fragment.listAdapter.notifyDataSetChanged();
                            ++fragment.pageIndex;
                            fragment.hasMore = all;
                        } else {
                            // An empty page sets hasMore to true only when nothing has been loaded
                            // yet; pageIndex stays unchanged.
                            fragment.hasMore = (0 == fragment.pageIndex) ? true : false;
                        }

                        // Auto-load is turned off once the server reports all orders sent; the two
                        // layout calls below receive the same negated flag, chosen by the layout's
                        // current state.
                        fragment.refreshLayout.setAutoLoadUsable(!all);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(all ? false : true);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(all ? false : true);
                        }
                    } else {
                        // In ext-order mode only orders is updated and no notify call is made. An
                        // empty page clears orders entirely, whatever the page index.
                        if (null != orderlist && orderlist.size() > 0) {
                            if (0 == fragment.pageIndex) {
                                fragment.orders.clear();
                            }
                            fragment.orders.addAll(orderlist);
                            fragment.hasMore = all;
                            ++fragment.pageIndex;
                        } else {
                            fragment.orders.clear();
                            fragment.hasMore = true;
                        }
                    }

                    break;
                // Message 2 replaces the first row whose order id matches, rebuilds allOrders from
                // orders and refreshes through the wrapper; with no match it changes nothing.
                case 2:
                    OrderListVo vo = (OrderListVo) msg.obj;
                    int size = fragment.orders.size();
                    for (int i = 0; i < size; ++i) {
                        if (fragment.orders.get(i).getCustomerOrder().getId().equals(vo.getCustomerOrder().getId())) {
                            fragment.orders.set(i, vo);

                            fragment.allOrders.clear();
                            fragment.allOrders.addAll(fragment.orders);
                            fragment.listAdapter.p();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A local broadcast registration made in onCreate and undone in onDestroy, so each fragment
     * instance registers exactly once.
     */
    private void registerReceiver() {
        IntentFilter intentFilterAnonymous = new IntentFilter();
        intentFilterAnonymous.addAction("com.fennonix.guide.anonymous_bind");
        LocalBroadcastManager.getInstance(context).registerReceiver(anonymousBindReceiver, intentFilterAnonymous);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(anonymousBindReceiver);
    }

    /**
     * Reads the "broad_intent_key" extra as a JSON string with an orderId field. It acts only
     * while the QR dialog is open: it closes the dialog and reloads that order, by ext id in
     * ext-order mode. For example, a payload of {"orderId":"123"} in normal mode leads to
     * requestOrderInfo("123").
     */
    private BroadcastReceiver anonymousBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("broad_intent_key")) {
                String orderId = (String) intent.getExtras().getSerializable("broad_intent_key");
                if (null != shopQrDialog) {
                    shopQrDialog.dismiss();
                    shopQrDialog = null;

                    JSONObject object = JSONObject.parseObject(orderId);
                    if (null != object && object.containsKey("orderId")) {
                        if (!isExtOrderMode) {
                            requestOrderInfo(object.getString("orderId"));
                        } else {
                            requestExtOrderInfo(object.getString("orderId"));
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes the receiver registered in onCreate so the broadcast manager no longer holds this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }
}
