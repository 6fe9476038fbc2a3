/*
 * Shows a paged list of orders, either searched by typed text or loaded at once for a given
 * status, time window and source, and routes each row's actions to payment, chat, shipping,
 * invoice, detail and QR-code screens. Launch extras read in onCreate fix the filters and the
 * mode. loadOrders turns them into request parameters, and every HTTP reply arrives in
 * onReceiveHttpResponseEvent. List replies are passed to SearchHandler, the only place that
 * changes the orders list shared with the adapter and advances pageIndex. The QR-code broadcast
 * receiver and the close-order result both end in fetchOrderInfo, whose reply replaces the
 * matching row in place.
 */
package com.brivinex.eke.activity.controller.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.brivinex.eke.activity.adapter.OrderListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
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
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's action listener, so every row callback below receives an adapter position
 * that is used as an index into orders.
 */
public class OrderSearchFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> implements OrderListAdapter.OrderActionListener {

    /**
     * Used both as the launch extra key and as the request parameter name, so a status read from
     * the intent in onCreate is sent to the server unchanged.
     */
    private static final String statusKey = "status";
    private static final String customerIdKey = "customer_id";
    private static final String payTimeFromKey = "payTimeFrom";
    private static final String payTimeToKey = "payTimeTo";
    private static final String fuzzyCodeKey = "fuzzyCode";

    private static final String TAG = OrderSearchFragment.class.getSimpleName();
    private static final Long currentCustomerId = 8L;

    private static final int STORE_TYPE = 1;
    private static final int CUSTOMER_TYPE = 2;

    private TextView titleTextView;
    private EditText searchEditText;
    private ImageView backImageView;
    private ImageView searchImageView;
    private ImageView searchHintImageView;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private l<OrderListAdapter> wrapperAdapter;
    private OrderListAdapter orderAdapter;
    /**
     * Zero-based page to request next. loadOrders multiplies it by the page size of 18 to get the
     * start offset, and SearchHandler increments it once for each non-empty page it receives.
     */
    private int pageIndex = 0;
    private SearchHandler handler;
    /**
     * Backing list handed to orderAdapter. Rows are cleared, appended or replaced inside
     * SearchHandler and read by position in the row callbacks.
     */
    private List<OrderListVo> orders;
    /**
     * Pay-time bounds in milliseconds. A value of 0 means unset, and loadOrders then leaves that
     * parameter out of the request.
     */
    private long payTimeFrom;
    private long payTimeTo;
    /**
     * Trimmed search text, set by search and sent as the fuzzy-code parameter only when non-empty.
     */
    private String fuzzyCode;
    private String statusFilter;
    /**
     * A value of 0 selects the sales endpoint and 1 the store endpoint. Any other value selects
     * the customer endpoint, with dataId as customerId.
     */
    private int orderSource;
    private String dataId;
    /**
     * Row whose chat waits for a customer-detail reply. It stays -1 until openChat first has to
     * fetch a missing customer id.
     */
    private int pendingPosition = -1;
    /**
     * A value of 0 is search mode, with a typed query and the keyboard shown. A value of 1 or 2 is
     * list mode, where orders load immediately under a title and the search widgets are hidden.
     */
    private int entryPosition = 0;
    /**
     * Progress dialog shared by fetchCustomerDetail and fetchQrCodeById. It is built only when the
     * field is null, and it is nulled after each dismiss so the next request builds a new one.
     */
    private MaterialDialog loadingDialog;
    /**
     * Passed to the chat screen as preset_text. Callers set it before openChat because the chat
     * may start only later, from the customer-detail reply, which still reads this field.
     */
    private String presetText;
    /**
     * When 1, tapping a row offers to send that order back instead of opening its detail. The
     * value is also given to the adapter as its display mode.
     */
    private int viewType;

    /**
     * Privilege names filled in onCreate. Only new_deliver_goods is looked up, in
     * onMiddleMenuItemClick.
     */
    private Set<String> permissions = new HashSet<>();

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is optional, and a missing key keeps the field's default. A bare launch
        // therefore gives search mode over the sales endpoint with no status, time or customer
        // filter.
        Intent intent = hostActivity.getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            this.orderSource = intent.getExtras().getInt("type");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            this.dataId = intent.getExtras().getString("data");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(statusKey)) {
            this.statusFilter = intent.getExtras().getString(statusKey);
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("position")) {
            this.entryPosition = intent.getExtras().getInt("position");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("title")) {
            this.title = intent.getExtras().getString("title");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            this.viewType = intent.getExtras().getInt("orders_view_type");
        }
        if (intent != null && intent.getExtras() != null) {
            // time_type picks the pay-time window. Value 1 runs from the start of today to now,
            // and 2 from the start of yesterday to the start of today. Values 3 and 4 run from the
            // start of the week or month to the start of today. Other values leave both bounds at
            // 0, so no time filter is sent.
            if (intent.getExtras().containsKey("time_type")) {
                int type = intent.getExtras().getInt("time_type");
                switch (type) {
                    case 1:
                        payTimeFrom = DateUtils.getTodayStart();
                        payTimeTo = System.currentTimeMillis();
                        break;
                    case 2:
                        payTimeFrom = DateUtils.getYesterdayStart();
                        payTimeTo = DateUtils.getTodayStart();
                        break;
                    case 3:
                        payTimeFrom = DateUtils.getWeekStart();
                        payTimeTo = DateUtils.getTodayStart();
                        break;
                    case 4:
                        payTimeFrom = DateUtils.getMonthStart();
                        payTimeTo = DateUtils.getTodayStart();
                        break;
                    default:
                        break;
                }
            }
        }

        // The set is cleared before PrivilegeHelper fills it, so a second onCreate on this
        // instance does not stack names from an earlier fill.
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(context, permissions);

        // The handler is bound to the looper of the thread running onCreate. HTTP events are
        // delivered on the posting thread, and routing list changes through this handler keeps
        // them on that looper's thread.
        this.handler = new SearchHandler(this);

        // Paired with unregisterReceiver in onDestroy, so the receiver is removed when the
        // fragment is destroyed.
        registerReceiver();

        // The adapter receives this same list object, so the rows SearchHandler writes into orders
        // are the rows the adapter reads.
        this.orders = new ArrayList<>();
        this.orderAdapter = new OrderListAdapter(context, orders, 0);
        this.orderAdapter.setListener(OrderSearchFragment.this);
        this.orderAdapter.setDisplayMode(viewType);
        this.wrapperAdapter = new l<>(orderAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_search;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        this.titleTextView = (TextView) findView(R.id.title_text_view);
        this.searchEditText = (EditText) findView(R.id.search_edit_text);
        this.backImageView = (ImageView) findView(R.id.back_image_view);
        this.searchImageView = (ImageView) findView(R.id.search_image_view);
        this.searchHintImageView = (ImageView) findView(R.id.search_hint_image_view);
        this.refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);

    }

    @Override
    protected void initData() {
        this.backImageView.setOnClickListener(this);
        this.searchImageView.setOnClickListener(this);
        this.searchHintImageView.setOnClickListener(this);
        this.refreshLayout.setAdapter(wrapperAdapter);
        // A pull-to-refresh restarts from page 0, which makes SearchHandler replace the list
        // rather than append to it.
        this.refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadOrders();
            }
        });
        // Auto-load sends the current pageIndex unchanged, because SearchHandler already advanced
        // it past the last page received.
        this.refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadOrders();
            }
        });
        // List mode loads immediately and shows the launch title. Entry 1 also replaces any launch
        // status with a fixed status list before the first request.
        if (1 == entryPosition || 2 == entryPosition) {
            this.searchHintImageView.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.VISIBLE);
            this.titleTextView.setVisibility(View.VISIBLE);
            this.searchEditText.setVisibility(View.GONE);
            this.searchImageView.setVisibility(View.GONE);
            this.titleTextView.setText(title);
            if (entryPosition == 1) {
                statusFilter = "2_3_4_5_10_11";
            }
            pageIndex = 0;
            loadOrders();
        } else {
            // Search mode only raises the keyboard, after a 500 ms delay. Nothing loads until
            // search runs with non-blank text.
            this.refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OrderSearchFragment.this.searchEditText != null) {
                        showSoftInput(OrderSearchFragment.this.searchEditText);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.search_image_view:
            case R.id.search_hint_image_view:
                search();
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        hideSoftInput();
        super.goBack();
    }

    /**
     * Blank or whitespace-only text returns early, so the current list, fuzzyCode and pageIndex
     * stay as they are. Otherwise the trimmed text becomes fuzzyCode and page 0 is requested.
     */
    private void search() {
        String text = this.searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        hideSoftInput();
        this.searchHintImageView.setVisibility(View.GONE);
        this.fuzzyCode = text;
        this.refreshLayout.o();
        this.pageIndex = 0;
        loadOrders();
    }

    /**
     * Builds the request from the current filters and pageIndex. For example, pageIndex 2 gives
     * index 36 and length 18. The reply comes back through onReceiveHttpResponseEvent and
     * handleOrderResponse.
     */
    private void loadOrders() {
        int from = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(statusFilter)) {
            params.put(statusKey, statusFilter);
        }
        if (payTimeFrom != 0) {
            params.put(payTimeFromKey, String.valueOf(payTimeFrom));
        }
        if (payTimeTo != 0) {
            params.put(payTimeToKey, String.valueOf(payTimeTo));
        }
        if (!TextUtils.isEmpty(fuzzyCode)) {
            params.put(fuzzyCodeKey, fuzzyCode);
        }
        params.put("index", String.valueOf(from));
        params.put("length", String.valueOf(18));
        params.put("token", appLike.getToken());
        // The endpoint depends only on orderSource. The store request adds allStore=1, and the
        // customer request sends dataId, which stays null unless the launch intent carried data.
        if (orderSource == 0) {
            sendHttpRequest(params, OrderHttpAction.ORDER_OF_SALES);
        } else if (orderSource == 1) {
            params.put("allStore", String.valueOf(1));
            sendHttpRequest(params, OrderHttpAction.ORDER_OF_STORE);
        } else {
            params.put("customerId", dataId);
            sendHttpRequest(params, OrderHttpAction.ORDER_OF_CUSTOMER);
        }

    }


    /**
     * Always returns true. When the base class has not taken the event, the three list actions
     * share handleOrderResponse. Customer detail, QR code and order info each return at once on
     * FAIL or NOT_ZERO, act only on SUCCESS, and ignore any other event type.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (OrderHttpAction.ORDER_OF_SALES.equals(msg.actionEnum)) {
                handleOrderResponse(msg);
            } else if (OrderHttpAction.ORDER_OF_STORE.equals(msg.actionEnum)) {
                handleOrderResponse(msg);
            } else if (OrderHttpAction.ORDER_OF_CUSTOMER.equals(msg.actionEnum)) {
                handleOrderResponse(msg);
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(msg.actionEnum)) {
                // The loading dialog is closed before the status check, so it disappears whether
                // the request failed or succeeded.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (msg.eventType == com.fennonix.lib.manager.mq.EventStatusEnum.FAIL.ordinal()
                        || msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return true;
                }
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject response = JSONObject.parseObject((String) msg.obj);
                    if (response != null && !response.isEmpty() && response.containsKey("customerInfoList")) {
                        List<CustomerBean> list = JSONArray.parseArray(response.getString("customerInfoList"), CustomerBean.class);
                        // Only the first customer returned is used. Its id is written into the
                        // pending row's customer, so the second openChat call takes the branch
                        // that starts the chat. A null or empty list leaves the row unchanged and
                        // opens no chat.
                        if (list != null && list.size() > 0) {
                            CustomerVo customerVo = orders.get(pendingPosition).getCustomer();
                            customerVo.setId(list.get(0).getId());
                            this.orders.get(pendingPosition).setCustomer(customerVo);
                            openChat(pendingPosition);
                        }
                    }
                }
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(msg.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (msg.eventType == com.fennonix.lib.manager.mq.EventStatusEnum.FAIL.ordinal() || msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return true;
                }
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (msg.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                        if (jsonObject != null && !jsonObject.isEmpty()) {
                            // The qrcode entry holds a nested JSON object, and its url becomes the
                            // text drawn into the dialog's image.
                            QRcodeBean qRcodeBean = JSONObject.parseObject(jsonObject.getString("qrcode"), QRcodeBean.class);
                            String qrcode = qRcodeBean.getUrl();
                            showQrCodeDialog(qrcode);
                        }

                    }
                }
            } else if (OrderHttpAction.GET_ORDER_INFO.equals(msg.actionEnum)) {
                if (msg.eventType == com.fennonix.lib.manager.mq.EventStatusEnum.FAIL.ordinal() || msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    return true;
                }
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (msg.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                        // The parsed order is not applied here. It is queued to the handler, which
                        // swaps it into the list on the handler's thread.
                        if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("orderVo")) {
                            OrderListVo vo = JSONObject.parseObject(jsonObject.getString("orderVo"), OrderListVo.class);
                            Message message = handler.obtainMessage(SearchHandler.HANDLER_MSG_AFTER_ORDER_INFO);
                            message.obj = vo;
                            handler.sendMessage(message);
                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * Always sends a search message, even on failure. In that case a toast is shown and obj stays
     * null, so the handler treats the reply as an empty page. On success, arg1 is 1 when the
     * reply's all flag is true, which stops further auto-loading.
     */
    private void handleOrderResponse(HttpResponseEventMessage msg) {
        Message message = this.handler.obtainMessage(SearchHandler.HANDLER_MSG_ORDER_OF_SEARCH);
        if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            JSONObject response = JSONObject.parseObject((String) msg.obj);
            message.obj = JSONArray.parseArray(response.getString("orderList"), OrderListVo.class);
            message.arg1 = response.getBoolean("all") ? 1 : 0;
        } else {
            CommonUtils.showHttpResponseToast(context, msg);
        }
        this.handler.sendMessage(message);
    }

    @SuppressLint("InflateParams")
    private void showQrCodeDialog(String code) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(com.cyvemex.activity.R.layout.item_invitation_member, null);
        TextView tvUserName = (TextView) view.findViewById(com.cyvemex.activity.R.id.name_text);
        TextView tvStoreName = (TextView) view.findViewById(com.cyvemex.activity.R.id.shop_address);
        ImageView imageView = (ImageView) view.findViewById(R.id.scan_code_img);
        try {
            if (!code.equals("")) {
                Bitmap bitmap = CommonUtils.createQrCodeBitmap(context, code, com.cyvemex.activity.R.dimen.qrcode_width);
                imageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (null != salesBean) {
            if (null != salesBean.getSales()) {
                tvUserName.setText(salesBean.getSales().getName());
            }
            if (null != salesBean.getStore()) {
                tvStoreName.setText(salesBean.getStore().getName());
            }
            // Clicking the dialog shows a toast and clears qrCodeDialog, so later bind broadcasts
            // no longer trigger an order reload.
            qrCodeDialog = new BindingDialog(context, 380, view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context.getApplicationContext(), com.cyvemex.activity.R.string.common_dialog_title, Toast.LENGTH_SHORT).show();
                    if (null != qrCodeDialog) {
                        qrCodeDialog.dismiss();
                        qrCodeDialog = null;
                    }
                }
            }, false);
            qrCodeDialog.show();
        }
    }

    /**
     * Works only for a row that has a customer. If that customer has no id, the id is fetched by
     * the order's customer id, and openChat runs again from the reply through pendingPosition. A
     * row missing both ids does nothing.
     */
    private void openChat(int position) {
        CustomerVo customerVo = orders.get(position).getCustomer();
        if (customerVo == null) {
            return;
        }
        if (customerVo.getId() == null) {
            Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
            if (customerId == null) {
                return;
            }
            pendingPosition = position;
            fetchCustomerDetail(customerId);
        } else {
            Intent intent = new Intent(context, ChatCustomerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer_info", customerVo);
            bundle.putString("preset_text", presetText);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Shows the shared loading dialog until the GET_CUSTOMER_DETAIL reply, or onStop, dismisses
     * it.
     */
    private void fetchCustomerDetail(long id) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(com.cyvemex.activity.R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("customerIds", String.valueOf(id));
        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Out-of-range positions are ignored before the order is read.
        if (position >= orders.size() || position < 0) {
            return;
        }
        final OrderListVo orderListVo = orders.get(position);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("data", orderListVo);
        // After confirmation, the order bundle is posted on the default EventBus as a scene event
        // and the host activity finishes. Cancelling does nothing. Other view types open the
        // detail screen with only the data extra, while openOrderDetail also sends type and the
        // order id.
        if (viewType == 1) {
            new MaterialDialog.Builder(context)
                    .backgroundColor(Color.WHITE).content("发送此订单？")
                    .positiveColorRes(com.cyvemex.activity.R.color.dominant_color)
                    .positiveText(com.cyvemex.activity.R.string.confirm)
                    .negativeColorRes(com.cyvemex.activity.R.color.grey_text)
                    .negativeText(com.cyvemex.activity.R.string.cancel).cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            SceneEventMessage msg = SceneEventMessage.obtain();
                            msg.actionEnum = -1;
                            msg.eventType = 1049;
                            msg.setData(bundle);
                            EventBus.getDefault().post(msg);
                            getActivity().finish();
                        }
                    }).build().show();
        } else {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Long.equals returns false for a null customer id, so such an order never counts as the
     * current customer's own.
     */
    private boolean isSelfOrder(CustomerOrder order) {
        return currentCustomerId.equals(order.getCustomerId());
    }

    /**
     * Action depends on the order's status. For status 1 it opens payment or a chat with a pay
     * hint. For status 2 it opens the express status screen or a chat. For statuses 3 to 5 it
     * opens the detail for own orders and a chat for others. For status 10 it opens a chat, and
     * any other status does nothing.
     */
    @Override
    public void onLeftMenuItemClick(View view, int position) {
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        if (1 == status) {
            if (isSelfOrder(order)) {
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                // The amount passes through formatDoubleMoney, then String.valueOf, then
                // Double.parseDouble, so the extra carries the formatted value as a double.
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            } else if (1 == order.getBuyWay()) {
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            } else {
                presetText = getString(com.cyvemex.activity.R.string.notify_pay_hint);
                openChat(position);
            }
        } else if (2 == status) {
            // Delivery type 1 opens the express status screen with the order and its payment list.
            // Any other delivery type opens a chat with empty preset text.
            if (order.getDeliveryType() == 1) {
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                presetText = "";
                openChat(position);
            }
        } else if (3 == status || 4 == status
                || 5 == status) {
            if (isSelfOrder(order)) {
                openOrderDetail(position);
            } else {
                presetText = "";
                openChat(position);
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                presetText = "";
                openChat(position);
            }
        }
    }

    @Override
    public void onMiddleMenuItemClick(View view, int position) {
        // Status 2 branches on delivery type. Status 10 is gated by the delivery privilege, and
        // every other status opens the order detail.
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        if (2 == status) {
            // A null delivery type, or one other than 1 or 2, makes a status-2 tap do nothing.
            if (order.getDeliveryType() != null) {
                if (order.getDeliveryType() == 1) {
                    presetText = "";
                    openChat(position);
                } else if (order.getDeliveryType() == 2) {
                    openOrderDetail(position);
                }
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                // Only users holding new_deliver_goods get the shipping form. Others fall back to
                // the detail screen.
                if (permissions.contains("new_deliver_goods")) {
                    OrderListVo vo = orders.get(position);
                    Intent intent = new Intent(context, FillShipGoodsFormActivity.class);
                    intent.putExtra("order_id_key", vo.getCustomerOrder().getId());
                    context.startActivity(intent);
                } else {
                    openOrderDetail(position);
                }
            }
        } else {
            openOrderDetail(position);
        }

    }

    /**
     * Status 1 writes the order id into the host activity's own intent and hands that intent to
     * CloseOrderMemoFragment under request code 12238, which onFragmentResult matches. Other
     * statuses open the detail.
     */
    @Override
    public void onRightMenuItemClick(View view, int position) {
        if (1 == orders.get(position).getCustomerOrder().getStatus()) {
            Long id = orders.get(position).getCustomerOrder().getId();
            Intent intent = hostActivity.getIntent();
            intent.putExtra("order_id_key", id);
            startFragmentForResult(intent, 12238, new CloseOrderMemoFragment());
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onUserIconItemClick(View view, int position) {
        // Only the current customer's own orders request a QR code, and out-of-range positions are
        // ignored.
        if (position >= orders.size() || position < 0) {
            return;
        }
        CustomerOrder order = orders.get(position).getCustomerOrder();
        if (isSelfOrder(order)) {
            fetchQrCodeById(String.valueOf(order.getId()));
        }
    }

    @Override
    public void onCheckInvoiceItemClick(View view, int position) {
        final OrderListVo vo = orders.get(position);
        CustomerOrder order = vo.getCustomerOrder();
        // Without an invoice id the tap does nothing.
        if (vo.getInvoiceId() != null) {
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", order.getId());
            intent.putExtra("invoice_id_key", vo.getInvoiceId());
            startActivity(intent);
        }
    }

    /**
     * Out-of-range positions return quietly. The detail screen receives type 1, the whole row and
     * the order id.
     */
    private void openOrderDetail(int position) {
        if (position >= orders.size() || position < 0) {
            return;
        }
        final OrderListVo vo = orders.get(position);
        Intent intent = new Intent(context, OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putSerializable("data", vo);
        bundle.putLong("order_id_key", vo.getCustomerOrder().getId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Shares the loading dialog with fetchCustomerDetail. The QRCODE_BY_ID reply dismisses it and
     * then shows the QR-code dialog.
     */
    public void fetchQrCodeById(String orderId) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(com.cyvemex.activity.R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("token", appLike.getToken());
        sendHttpRequest(params, OrderHttpAction.QRCODE_BY_ID);
    }


    /**
     * Registers on the local broadcast manager, so only broadcasts sent inside this app through
     * that manager reach anonymousBindReceiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.anonymous_bind");
        LocalBroadcastManager.getInstance(context).registerReceiver(anonymousBindReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(anonymousBindReceiver);
    }
    /**
     * Acts only while qrCodeDialog is set. It closes that dialog, parses the broadcast extra as
     * JSON, and reloads the order named by orderId. Broadcasts without the extra, or arriving
     * while no dialog is open, are ignored.
     */
    private BroadcastReceiver anonymousBindReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("broad_intent_key")) {
                String qrCode = (String) intent.getExtras().getSerializable("broad_intent_key");
                if (null != qrCodeDialog) {
                    qrCodeDialog.dismiss();
                    qrCodeDialog = null;

                    JSONObject jsonObject = JSONObject.parseObject(qrCode);
                    if (jsonObject != null && jsonObject.containsKey("orderId")) {
                        String orderId = jsonObject.getString("orderId");
                        fetchOrderInfo(orderId);
                    }
                }
            }
        }
    };
    private BindingDialog qrCodeDialog;

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate, so bind broadcasts stop reaching a
        // destroyed fragment.
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Shows no loading dialog. The reply is applied by the handler's after-order-info case, which
     * replaces the row with the same order id.
     */
    private void fetchOrderInfo(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(id));
        params.put("token", appLike.getToken());
        sendHttpRequest(params, OrderHttpAction.GET_ORDER_INFO);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A reply that arrives after this finds loadingDialog null and skips the dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In search mode every resume reruns search, which requests page 0 again for the current
        // box text. With an empty box it does nothing.
        if (entryPosition == 0) {
            search();
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Only the close-order request returning RESULT_OK with an order id reloads that order.
        // The default of 0 is never used because hasExtra is checked first.
        if (requestCode == 12238 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("order_id_key")) {
                Long orderId = Long.valueOf(data.getLongExtra("order_id_key", 0));
                fetchOrderInfo(String.valueOf(orderId));
            }
        }
    }

    /**
     * Receives list pages and single refreshed orders on the looper it was created on, and applies
     * them to the fragment's list and refresh layout.
     */
    private static class SearchHandler extends Handler {

        public static final int HANDLER_MSG_ORDER_OF_SEARCH = 1;
        public static final int HANDLER_MSG_AFTER_ORDER_INFO = 2;

        /**
         * Holds the fragment weakly, so a queued message does not keep it reachable.
         */
        protected WeakReference<OrderSearchFragment> fragmentRef;

        public SearchHandler(OrderSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderSearchFragment fragment = fragmentRef.get();
            // Messages arriving after the fragment is gone, or before its refresh layout exists,
            // are dropped without touching the list.
            if (fragment == null || fragment.refreshLayout == null) {
                return;
            }
            switch (msg.what) {
                // Example: page 0 returns 18 rows with all false, so the list is replaced,
                // pageIndex becomes 1 and auto-load stays on. Page 1 then returns 5 rows with all
                // true, so they are appended, pageIndex becomes 2 and auto-load turns off.
                case HANDLER_MSG_ORDER_OF_SEARCH: {
                    List<OrderListVo> list = (List<OrderListVo>) msg.obj;
                    boolean autoLoad = false;
                    if (list != null && list.size() > 0) {
                        if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                            fragment.orders.addAll(list);
                            fragment.wrapperAdapter.p();
                        } else {
                            fragment.orders.addAll(list);
                            // On later pages only the appended rows are announced, starting from
                            // the list size before the append, so earlier rows keep their
                            // positions.
                            fragment.wrapperAdapter.a(fragment.orders.size() - list.size(), list.size());
                        }
                        fragment.pageIndex++;
                        // Auto-load stays on only when this page had rows and the server did not
                        // report the whole result as sent.
                        if (msg.arg1 == 0) {
                            autoLoad = true;
                        }
                    } else {
                        // An empty or failed reply clears the list only on page 0. On a later page
                        // the rows already shown are kept, and auto-load turns off.
                        if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                            fragment.wrapperAdapter.p();
                        }
                    }
                    if (fragment.orders.size()>=3){
                        fragment.wrapperAdapter.h(true);
                    }else {
                        fragment.wrapperAdapter.h(false);
                    }
                    // A false value stops the auto-load listener from asking for another page
                    // until a refresh or search succeeds.
                    fragment.refreshLayout.setAutoLoadUsable(autoLoad);
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(autoLoad);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(autoLoad);
                    } else {
                        fragment.refreshLayout.a(autoLoad);
                    }
                    break;
                }
                // Replaces the first row whose order id equals the refreshed order's id, then
                // stops. If no row matches, for example after a new search, the list is left
                // unchanged.
                case HANDLER_MSG_AFTER_ORDER_INFO: {
                    OrderListVo orderListVo = (OrderListVo) msg.obj;
                    int size = fragment.orders.size();
                    for (int i = 0; i < size; i++) {
                        if (fragment.orders.get(i).getCustomerOrder().getId().equals(orderListVo.getCustomerOrder().getId())) {
                            fragment.orders.set(i, orderListVo);
                            fragment.wrapperAdapter.p();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }
}
