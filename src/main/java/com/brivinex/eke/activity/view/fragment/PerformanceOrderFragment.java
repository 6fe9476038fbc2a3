/*
 * Shows the commission orders for the current token in a pull-to-refresh, auto-paging list. The
 * date scope comes from radio buttons or a two-step custom date dialog, and each row's buttons
 * lead to payment, shipping, chat, invoice or detail screens depending on the order status. A load
 * runs from loadOrders to an HTTP event in onReceiveHttpResponseEvent, then to
 * handleOrderListResponse, which hands the JSON to CountedJsonListTask; PerformanceOrderHandler
 * then receives MSG_LOAD_ORDERS and merges the rows into the list the adapter shares. scopeType,
 * pageIndex and the custom start and end times are shared by the radio listener, refresh,
 * auto-load, reload and the date dialog, so a caller that wants a fresh first page must set
 * pageIndex to 0 first. Pages that arrive while the fragment is hidden are held and replayed from
 * setUserVisibleHint.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderListAdapter2;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.CheckInvoiceActivity;
import com.brivinex.eke.activity.controller.ExpressStatusActivity;
import com.brivinex.eke.activity.controller.FillShipGoodsFormActivity;
import com.brivinex.eke.activity.controller.HomePage.MyOrderActivity.CloseOrderMemoActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SimpleOrderListVo;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.service.task.CountedJsonListTask;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.LoadMoreAdapterWrapper2;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的业绩订单列表
 */
public class PerformanceOrderFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike>
        implements OrderListAdapter2.OrderActionListener {


    private static final int PAGE_LENGTH = 100;
    private static final String STATUS_KEY = "status";
    private static final String DELIVERY_TYPE_KEY = "deliveryType";
    private static final String ACTIVATED_POSITION_KEY = "activated_position";

    /**
     * Message codes for PerformanceOrderHandler: MSG_LOAD_ORDERS carries a parsed page in obj and
     * the total count in arg1, while MSG_UPDATE_ORDER carries one replacement row in obj.
     */
    private static final int MSG_LOAD_ORDERS = 0x0001;
    private static final int MSG_UPDATE_ORDER = 0x0002;

    /**
     * Compared with an order's customer id in isSpecialCustomer to pick the payment or detail path
     * instead of chat.
     */
    private static final Long SPECIAL_CUSTOMER_ID = 8L;

    private int selectedIndex = -1;

    /**
     * Read from the host activity's intent extra orders_view_type in initView; stays 0 when the
     * extra is absent.
     */
    private int viewType;

    /**
     * The same list instance is passed to orderAdapter, so the handler changes it in place and
     * then notifies wrapperAdapter rather than swapping in a new list.
     */
    private List<SimpleOrderListVo> orders;
    private LoadMoreAdapterWrapper2<OrderListAdapter2> wrapperAdapter;
    private OrderListAdapter2 orderAdapter;
    private RefreshNestedRecyclerViewLayout refreshLayout;

    private boolean loadingFlag;
    /**
     * Set to 1 or 0 only when a page arrives while the fragment is hidden; the visible path in the
     * handler uses its own local flag.
     */
    private int hasMore;

    /**
     * Text passed to the chat screen as preset_text. It is set before each openCustomerChat and
     * kept across the asynchronous customer lookup, so a chat opened after the lookup still uses
     * the text chosen by the click.
     */
    private String presetText;

    /**
     * Last start and end picked in the dialog. Months are zero-based like Calendar.MONTH, and days
     * set from the day wheel are wheel indexes, one less than the calendar day, as the +1 added
     * when formatting them shows.
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;

    /**
     * Epoch milliseconds of the last accepted custom range, reused by reloadOrders and auto-load
     * while scopeType is 0.
     */
    private long customStartTime;
    private long customEndTime;
    /**
     * Id of the order sent to the close screen; matched against msgId of the 12238 scene event
     * before reloading.
     */
    private long pendingOrderId;

    private PerformanceOrderHandler messageHandler;
    /**
     * True while the dialog is on its start-date step, false on the end-date step; both dialog
     * buttons change meaning with it.
     */
    private boolean selectingStartDate;

    /**
     * Feature keys granted to the user, refilled in setUpViews; this class checks only
     * new_deliver_goods.
     */
    private Set<String> enabledFeatures = new HashSet<>();

    private MaterialDialog loadingDialog;

    /**
     * Page and message held back while the fragment is hidden; setUserVisibleHint re-sends
     * pendingMessage once the fragment becomes visible.
     */
    private List<SimpleOrderListVo> pendingOrders;
    private Message pendingMessage;
    private long lastLoadTime;

    /**
     * Row whose customer id is being fetched; the customer-detail response writes the found id
     * into that row and reopens the chat for it.
     */
    private int pendingCustomerPosition = -1;

    /**
     * Zero-based page counter: loadOrders requests index pageIndex*18, and the handler increments
     * it after each non-empty page.
     */
    private int pageIndex = 0;
    /**
     * Active date scope: 0 for the custom range, 1 for the yesterday radio, 2 for today, 7 for
     * seven days and 30 for the month radio. It starts at 2 to match the today radio checked in
     * setUpViews.
     */
    private int scopeType = 2;

    private Dialog dateDialog;
    private RadioGroup filterGroup;
    private RadioButton yesterdayRadio;
    private RadioButton todayRadio;
    private RadioButton sevenDayRadio;
    private RadioButton monthRadio;
    private RadioButton customTimeRadio;

    public static PerformanceOrderFragment newInstance() {
        return new PerformanceOrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page is replayed only if messageHandler exists, which is from setUpViews on.
        // pendingMessage is cleared before sending, so the handler, now seeing the fragment
        // visible, applies the page once.
        if (isVisibleToUser && pendingMessage != null && messageHandler != null) {
            Message message = pendingMessage;
            pendingMessage = null;
            messageHandler.sendMessage(message);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_performance_order;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Binds orderAdapter to the orders list through a load-more wrapper. The list type and
        // this fragment as row listener are set before the wrapper is attached to the layout.
        filterGroup = findView(R.id.rg_filter_condition);
        yesterdayRadio = findView(R.id.rb_yesterday_order);
        todayRadio = findView(R.id.rb_today_order);
        sevenDayRadio = findView(R.id.rb_sevenDay_order);
        monthRadio = findView(R.id.rb_month_order);
        customTimeRadio = findView(R.id.rb_customTime_order);
        refreshLayout = findView(R.id.refresh_nested_layout);
        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter2(context, orders);
        orderAdapter.setListType(1);
        orderAdapter.setOrderActionListener(this);
        wrapperAdapter = new LoadMoreAdapterWrapper2<>(orderAdapter);
        refreshLayout.setAdapter(wrapperAdapter);
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("orders_view_type")) {
                viewType = intent.getExtras().getInt("orders_view_type");
            }
        }
    }

    @Override
    protected void setUpViews() {
        // Must exist before the first load, because handleOrderListResponse and the list task post
        // to it.
        messageHandler = new PerformanceOrderHandler(this);
        enabledFeatures.clear();
        // Clearing first keeps keys from a previous setup from surviving when privileges are
        // applied again.
        PrivilegeHelper.applyUserPrivileges(context, enabledFeatures);
        // Each radio reloads only when its scope differs from scopeType, which also keeps the
        // dialog's dismiss listener from sending a second request when it re-checks a radio.
        // Switching resets pageIndex so the first page replaces the list.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_yesterday_order:
                        if (scopeType != 1) {
                            scopeType = 1;
                            pageIndex = 0;
                            loadOrders("-2", 0, 0);
                        }
                        break;
                    case R.id.rb_today_order:
                        if (scopeType != 2) {
                            scopeType = 2;
                            pageIndex = 0;
                            loadOrders("-1", 0, 0);
                        }
                        break;
                    case R.id.rb_sevenDay_order:
                        if (scopeType != 7) {
                            scopeType = 7;
                            pageIndex = 0;
                            loadOrders("-7", 0, 0);
                        }
                        break;
                    case R.id.rb_month_order:
                        if (scopeType != 30) {
                            scopeType = 30;
                            pageIndex = 0;
                            loadOrders("-30", 0, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0 so the handler clears and replaces the rows
                // instead of appending.
                pageIndex = 0;
                reloadOrders();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void onAutoLoad() {
                // Auto-load continues paging with the active scope, using the pageIndex
                // advanced by the last page.
                switch (scopeType) {
                    case 0:
                        loadOrders("", customStartTime, customEndTime);
                        break;
                    case 1:
                        loadOrders("-2", 0, 0);
                        break;
                    case 2:
                        loadOrders("-1", 0, 0);
                        break;
                    case 7:
                        loadOrders("-7", 0, 0);
                        break;
                    case 30:
                        loadOrders("-30", 0, 0);
                        break;
                    default:
                        break;
                }

            }
        });

        // Checking today fires the radio listener, but scopeType is already 2, so no request goes
        // out there; the explicit loadOrders below is the only initial load.
        todayRadio.setChecked(true);
        // The custom radio only opens the dialog. The list changes only after an end date is
        // accepted, and on dismissal the radio of the scope in force is checked again.
        customTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                showDateRangePicker();
            }
        });

        loadOrders("-1", 0, 0);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the order detail with the order id as a string extra; positions outside the list
        // are ignored.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo vo = orders.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order_id_key", String.valueOf(vo.getCustomerOrder().getId()));
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLeftMenuClick(View view, int position) {
        // Left button by status: 1 opens payment for the special customer or when buyWay is 1,
        // otherwise chat with the pay hint. 2 shows express tracking when deliveryType is 1,
        // otherwise chat. 3 to 5 open the detail for the special customer, otherwise chat. 10
        // opens chat, and other statuses do nothing.
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (1 == status) {
            if (isSpecialCustomer(customerOrder)) {
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", customerOrder.getId());
                // The payment is formatted by CommonUtils, turned to text and parsed back to a
                // double for the extra.
                intent.putExtra("order_payment",
                        Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(customerOrder.getPayment()))));
                intent.putExtra("order_payment_type", customerOrder.getPayType());
                intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());
                startActivity(intent);
            } else {
                if (1 == customerOrder.getBuyWay().intValue()) {
                    Intent intent = new Intent(context, WechatPaymentActivity.class);
                    intent.putExtra("order_id_key", customerOrder.getId());
                    intent.putExtra("order_payment",
                            Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(customerOrder.getPayment()))));
                    intent.putExtra("order_payment_type", customerOrder.getPayType());
                    intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());
                    startActivity(intent);
                } else {
                    presetText = getString(R.string.notify_pay_hint);
                    openCustomerChat(position);
                }
            }
        } else if (2 == status) {
            if (customerOrder.getDeliveryType().intValue() == 1) {
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", customerOrder);
                // The row's pay list goes along with the order and is cast to Serializable for the
                // bundle.
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                // Empty preset text, so the chat does not carry the pay hint left by an earlier
                // status-1 click.
                presetText = "";
                openCustomerChat(position);
            }
        } else if (3 == status || 4 == status || 5 == status) {
            if (isSpecialCustomer(customerOrder)) {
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
    public void onMiddleMenuClick(View view, int position) {
        // Status 2 opens chat when deliveryType is 1 and the detail when it is 2, and does nothing
        // for a null or other deliveryType. Status 10 opens the shipping form if new_deliver_goods
        // is granted, otherwise the detail. Any other status opens the detail.
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (2 == status) {
            if (customerOrder.getDeliveryType() != null) {
                if (customerOrder.getDeliveryType().intValue() == 1) {
                    presetText = "";
                    openCustomerChat(position);
                } else if (customerOrder.getDeliveryType().intValue() == 2) {
                    openOrderDetail(position);
                }
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                if (enabledFeatures.contains("new_deliver_goods")) {
                    SimpleOrderListVo vo = orders.get(position);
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

    @Override
    public void onRightMenuClick(View view, int position) {
        // For status 1 the button closes the order. The id is kept in pendingOrderId and the memo
        // screen starts with request code 12238, whose OK result or matching scene event reloads
        // the list. Other statuses open the detail.
        if (1 == orders.get(position).getCustomerOrder().getStatus().intValue()) {

            Long orderId = orders.get(position).getCustomerOrder().getId();
            pendingOrderId = orderId;
            Intent intent = new Intent(context, CloseOrderMemoActivity.class);
            intent.putExtra("order_id_key", orderId);
            startActivityForResult(intent, 12238);
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onAvatarClick(View view, int position) {

    }

    @Override
    public void onInvoiceClick(View view, int position) {
        // Opens the invoice viewer with order and invoice ids only when the row has an invoice id;
        // otherwise the tap does nothing.
        SimpleOrderListVo vo = orders.get(position);
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        if (vo.getInvoiceId() != null) {
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", vo.getInvoiceId());
            startActivity(intent);
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage eventMessage) {
        switch (eventMessage.eventType) {
            case 12238:
                // Reloads only for the order last sent to the close screen with a RESULT_OK
                // outcome; actionEnum is cast to Integer, so events of type 12238 must carry an
                // Integer there.
                if (eventMessage.msgId == pendingOrderId && (Integer) eventMessage.actionEnum == Activity.RESULT_OK) {
                    reloadOrders();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12238 is the close-order screen; an OK result reloads the current scope.
        switch (requestCode) {
            case 12238:
                if (resultCode == Activity.RESULT_OK) {
                    reloadOrders();
                }
                break;
        }
    }

    public void reloadOrders() {
        // Repeats the request for scopeType with the current pageIndex, using the stored custom
        // range for scope 0. It does not reset pageIndex, so a caller that wants the first page
        // sets it to 0 first, as onRefresh does. An unknown scope sends nothing.
        switch (scopeType) {
            case 0:
                loadOrders("", customStartTime, customEndTime);
                break;
            case 1:
                loadOrders("-2", 0, 0);
                break;
            case 2:
                loadOrders("-1", 0, 0);
                break;
            case 7:
                loadOrders("-7", 0, 0);
                break;
            case 30:
                loadOrders("-30", 0, 0);
                break;
            default:
                break;
        }
    }

    public void loadOrders(String days, long startDate, long endDate) {
        // A new dialog is built on each call; the next HTTP response of any kind hides it.
        showLoadingDialog();
        // Windows of 18 rows: pageIndex 2 gives index 36, asking for rows 36 to 53.
        int indexValue = pageIndex * 18;
        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("token", app.getToken());

        // dateScope is sent only for a non-empty days value, and startTime and endTime only when
        // non-zero, so a preset scope and a custom range never mix in one request.
        if (!TextUtils.isEmpty(days)) {
            requestDataMap.put("dateScope", days);
        }

        if (startDate != 0L) {
            requestDataMap.put("startTime", String.valueOf(startDate));
        }

        if (endDate != 0L) {
            requestDataMap.put("endTime", String.valueOf(endDate));
        }

        requestDataMap.put("index", String.valueOf(indexValue));
        requestDataMap.put("length", String.valueOf(18));

        // Store managers and sales staff use different actions; onReceiveHttpResponseEvent routes
        // both replies to the same list handler.
        if (CommonUtils.isStoreManager(context)) {
            sendHttpRequest(requestDataMap, OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE);
        } else {
            sendHttpRequest(requestDataMap, OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES);
        }
    }


    /**
     * 特殊用户处理
     */
    private boolean isSpecialCustomer(CustomerOrder customerOrder) {
        // Long.equals returns false for a null customer id, so an order without one is never
        // special.
        return SPECIAL_CUSTOMER_ID.equals(customerOrder.getCustomerId());
    }

    private void openOrderDetail(int position) {
        // Differs from onItemClick by adding type 1 and putting the id with putString;
        // out-of-range positions are ignored.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo vo = orders.get(position);
            Intent intent = new Intent(context, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("order_id_key", String.valueOf(vo.getCustomerOrder().getId()));
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private void openCustomerChat(int position) {
        // Opens chat directly when the row's customer has an id. Without one, it fetches the
        // customer by the order's customer id, and the response calls this method again with the
        // id filled in. A row without a customer object opens nothing.
        CustomerVo customer = orders.get(position).getCustomer();
        if (customer != null) {
            if (customer.getId() == null) {
                // An order without its own customer id has no one to look up, so no chat opens.
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (customerId == null) {
                    return;
                }
                pendingCustomerPosition = position;
                fetchCustomerDetail(customerId);
            } else {
                Intent intent = new Intent(context, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_info", customer);
                bundle.putString("preset_text", presetText);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    public void showLoadingDialog() {
        // The field holds only the latest dialog, so hideLoadingDialog dismisses only that one.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog is held; clearing the field makes a second call a no-op.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void fetchCustomerDetail(long customerId) {
        // Shows the same loading dialog as loadOrders and asks for one customer id; the reply is
        // recognised by the GET_CUSTOMER_DETAIL action.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();

        Map<String, String> requestDataMap = new HashMap<String, String>();
        requestDataMap.put("token", app.getToken());
        requestDataMap.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(requestDataMap, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        // Hides the loading dialog for every response, including those the base class consumes;
        // the method then always reports the event as handled.
        hideLoadingDialog();
        if (!super.onReceiveHttpResponseEvent(eventMessage)) {
            if (OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE.equals(eventMessage.actionEnum)) {
                handleOrderListResponse(eventMessage);
            } else if (OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES.equals(eventMessage.actionEnum)) {
                handleOrderListResponse(eventMessage);
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(eventMessage.actionEnum)) {
                // Takes the first entry of customerInfoList, writes its id into the row recorded
                // in pendingCustomerPosition and reopens chat for it. A failed reply, a missing
                // key or an empty list opens nothing and shows nothing.
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String resultStr = (String) eventMessage.obj;
                    JSONObject jsonObj = JSONObject.parseObject(resultStr);
                    if (jsonObj != null && !jsonObj.isEmpty() && jsonObj.containsKey("customerInfoList")) {
                        List<CustomerBean> customerBeans = JSONArray.parseArray(jsonObj.getString("customerInfoList"), CustomerBean.class);
                        if (customerBeans != null && customerBeans.size() > 0) {
                            CustomerVo customerVo = orders.get(pendingCustomerPosition).getCustomer();
                            customerVo.setId(customerBeans.get(0).getId());
                            orders.get(pendingCustomerPosition).setCustomer(customerVo);
                            openCustomerChat(pendingCustomerPosition);
                        }
                    }
                }
            }
        }

        return true;
    }

    private void handleOrderListResponse(HttpResponseEventMessage eventMessage) {
        // On success the raw JSON goes to CountedJsonListTask with the customerOrders key and
        // MSG_LOAD_ORDERS, the message the handler reads its list and total count from.
        if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String resultStr = (String) eventMessage.obj;
            new CountedJsonListTask<SimpleOrderListVo>(messageHandler, MSG_LOAD_ORDERS, "customerOrders", SimpleOrderListVo.class)
                    .execute(resultStr);
        } else {
            CommonUtils.showHttpResponseToast(context, eventMessage);
            // obj is null here, so the handler treats the reply as an empty page: on page 0 the
            // list is cleared and auto-load is switched off, and the refresh layout leaves its
            // loading state.
            Message message = messageHandler.obtainMessage(MSG_LOAD_ORDERS);
            messageHandler.sendMessage(message);
        }
    }

    //自定义时间
    private void showDateRangePicker() {
        // Every opening starts on the start-date step.
        selectingStartDate = true;
        final Context dialogContext = getContext();
        dateDialog = new Dialog(dialogContext, R.style.pop_window_dialog);

        View contentView = View.inflate(dialogContext, R.layout.year_month_day_and_title_layout, null);

        // 找出控件
        View timePickerView = contentView.findViewById(R.id.timer_picker);
        final WheelDatePicker datePicker = new WheelDatePicker(timePickerView, false);
        // The picker is given the screen height read from AndroidUtils.
        datePicker.screenHeight = AndroidUtils.getScreenHeight(dialogContext);

        // 获取对应的天，月，和年
        Calendar calendar = Calendar.getInstance();
        final int todayYear = calendar.get(Calendar.YEAR);
        final int todayMonth = calendar.get(Calendar.MONTH);
        final int todayDay = calendar.get(Calendar.DATE);

        int startYear, startMonth, startDay;
        // The first opening seeds the start with today. Later openings show the stored start and
        // add 1 to turn its wheel-index day back into a calendar day for setDate.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(todayYear);
            startDate.setMonth(todayMonth);
            startDate.setDay(todayDay);
            startYear = todayYear;
            startMonth = todayMonth;
            startDay = todayDay;
        } else {
            startYear = startDate.getYear();
            startMonth = startDate.getMonth();
            startDay = startDate.getDay() + 1;
        }

        // The current year is the last one the picker offers.
        datePicker.setEndYear(calendar.get(Calendar.YEAR));
        datePicker.setDate(startYear, startMonth, startDay);

        final TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) contentView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) contentView.findViewById(R.id.left_tv);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the end step the left button goes back: it relabels the dialog and moves the
                // wheels to the stored start, clamping a year before the picker's first year to
                // index 0. On the start step it cancels by dismissing the dialog.
                if (!selectingStartDate) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    int yearIndex = startDate.getYear() - datePicker.getStartYear();
                    if (yearIndex < 0) {
                        yearIndex = 0;
                    }
                    datePicker.getYearWheel().setCurrentItem(yearIndex);
                    datePicker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    datePicker.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    selectingStartDate = true;
                } else if (selectingStartDate) {
                    dateDialog.dismiss();
                }
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the start step the right button stores the start and moves to the end step;
                // on the end step it validates, converts and loads. Early returns keep the current
                // step, because selectingStartDate is changed only at the end.
                long startTime = 0;
                long endTime = 0;
                if (selectingStartDate) {
                    // The year wheel index is an offset from the picker's first year; month and
                    // day are raw wheel indexes.
                    int selectedYear = datePicker.getStartYear() + datePicker.getYearWheel().getCurrentItem();
                    int selectedMonth = datePicker.getMonthWheel().getCurrentItem();
                    int selectedDay = datePicker.getDayWheel().getCurrentItem();

                    startDate.setYear(selectedYear);
                    startDate.setMonth(selectedMonth);
                    startDate.setDay(selectedDay);

                    // Accepts only dates not after today. The day is a zero-based index, so with
                    // today the 10th, index 9 (the 10th) passes and index 10 (the 11th) is
                    // refused.
                    if (selectedYear < todayYear || (selectedYear == todayYear
                            && (selectedMonth < todayMonth ||
                            (selectedMonth == todayMonth && selectedDay <= todayDay - 1)) )) {
                    } else {
                        ToastUtils.showToast(dialogContext, "开始时间不能大于今天!");
                        return;
                    }
                    leftTv.setText(R.string.previous);
                    titleTv.setText(R.string.end_date_select_hint);
                    rightTv.setText(R.string.done);

                    // A previous end is restored only when its year index is above 0, that is when
                    // its year is after the picker's first year; otherwise the wheels keep the
                    // start selection.
                    if (endDate != null) {
                        int endYearIndex = endDate.getYear() - datePicker.getStartYear();
                        if (endYearIndex < 0) {
                            endYearIndex = 0;
                        }
                        if (endYearIndex > 0) {
                            datePicker.getYearWheel().setCurrentItem(endYearIndex);
                            datePicker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            datePicker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    int selectedYear = datePicker.getStartYear() + datePicker.getYearWheel().getCurrentItem();
                    int selectedMonth = datePicker.getMonthWheel().getCurrentItem();
                    int selectedDay = datePicker.getDayWheel().getCurrentItem();
                    int tmpStartYear = startDate.getYear();
                    int tmpStartMonth = startDate.getMonth();
                    int tmpStartDay = startDate.getDay();
                    // The end must not come before the stored start; the same day is allowed.
                    if (selectedYear < tmpStartYear || (selectedYear == tmpStartYear
                            && (selectedMonth < tmpStartMonth
                            || (selectedMonth == tmpStartMonth && selectedDay < tmpStartDay)))) {
                        ToastUtils.showToast(dialogContext, "结束时间不能早于开始时间!");
                        return;
                    }

                    if (selectedYear < todayYear || (selectedYear == todayYear
                            && (selectedMonth < todayMonth ||
                            (selectedMonth == todayMonth && selectedDay <= todayDay - 1)) )) {
                    } else {
                        ToastUtils.showToast(dialogContext, "结束时间不能大于今天!");
                        return;
                    }

                    endDate.setYear(selectedYear);
                    endDate.setMonth(selectedMonth);
                    endDate.setDay(selectedDay);

                    // Built as year-month-day without zero padding, matching the yyyy-M-d pattern,
                    // so it can be compared as text with today's date. The month and day indexes
                    // each get +1.
                    String endTime1 = selectedYear + "-" + (selectedMonth + 1) + "-" + ((selectedDay + 1));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
                    String currentDate = format.format(new Date(System.currentTimeMillis()));
                    String currentTime = format2.format(new Date(System.currentTimeMillis()));
                    // The start is midnight of the start day. An end on today stops at the current
                    // time, any other end at 23:59:59. On a ParseException the time that failed
                    // stays 0.
                    try {
                        startTime = DateUtils.parseDateTime(tmpStartYear + "-"
                                + (tmpStartMonth + 1) + "-" + (tmpStartDay + 1) + " 00:00:00");
                        if (endTime1.equals(currentDate)) {
                            endTime = DateUtils.parseDateTime(endTime1 + " " + currentTime);
                        } else {
                            endTime = DateUtils.parseDateTime(endTime1 + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Span in whole days, truncated. In a non-leap year, 1 January 00:00:00 to 4
                    // March 23:59:59 gives 62 and passes, while an end on 5 March gives 63 and is
                    // refused.
                    long days = (endTime - startTime) / 86400000L;
                    if ((int) days > 62) {
                        ToastUtils.showToast(dialogContext, "请缩短时间跨度在2个月以内");
                        return;
                    }

                    // Scope 0 keeps the range so refresh and auto-load repeat it; pageIndex was
                    // already reset when the custom radio was clicked.
                    scopeType = 0;
                    customStartTime = startTime;
                    customEndTime = endTime;
                    loadOrders("", startTime, endTime);

                    dateDialog.dismiss();
                }
                // Reached after a passing start step, which moves the dialog to the end step, and
                // after a finished end step.
                selectingStartDate = false;
            }
        });

        // On any dismissal the radio for scopeType is checked again, so cancelling brings the
        // selection back to the previous scope. The radio listener then skips the reload because
        // the scope is unchanged.
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (scopeType) {
                    case 0:
                        customTimeRadio.setChecked(true);
                        break;
                    case 1:
                        yesterdayRadio.setChecked(true);
                        break;
                    case 2:
                        todayRadio.setChecked(true);
                        break;
                    case 7:
                        sevenDayRadio.setChecked(true);
                        break;
                    case 30:
                        monthRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });

        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // Created before any button is pressed, so the end step always has an object to write
        // into.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(contentView);
        Window dialogWindow = dateDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        // 设置 Dialog 的大小
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width, anchored at the bottom.
        lp.width = AndroidUtils.getScreenWidth(dialogContext);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        // 显示 Dialog
        dateDialog.show();
    }


    /**
     * Holds the fragment through a weak reference so queued messages do not keep it alive.
     * Messages are dropped once it is gone or before its refresh layout has been found.
     */
    private static class PerformanceOrderHandler extends Handler {

        protected WeakReference<PerformanceOrderFragment> fragmentRef;

        public PerformanceOrderHandler(PerformanceOrderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PerformanceOrderFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_ORDERS:
                        boolean hasMore = false;
                        List<SimpleOrderListVo> ordersTemp = (List<SimpleOrderListVo>) msg.obj;
                        // While the fragment is not visible to the user, results are only stashed
                        // in pendingOrders and pendingMessage, and the adapter is left untouched
                        // until it becomes visible. hasMore is then
                        // recorded as 1 or 0 from the combined size against the total count in
                        // arg1.
                        if (!fragment.getUserVisibleHint()) {
                            fragment.pendingOrders = ordersTemp;
                            // A copy is kept because the delivered message is recycled after
                            // handleMessage returns.
                            fragment.pendingMessage = Message.obtain(msg);
                            if (ordersTemp != null && fragment.orders != null) {
                                fragment.hasMore = ordersTemp.size() + fragment.orders.size() >= msg.arg1 ? 1 : 0;
                            }
                            break;
                        }
                        // Visible path: any held rows are discarded, since this page is applied
                        // now.
                        fragment.pendingOrders = null;
                        if (ordersTemp != null && ordersTemp.size() > 0) {
                            // Page 0 replaces the whole list; later pages append and notify only
                            // the inserted range.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.orders.addAll(ordersTemp);
                                fragment.wrapperAdapter.notifyDataChanged();
                            } else {
                                fragment.orders.addAll(ordersTemp);
                                fragment.wrapperAdapter.notifyItemsInserted(
                                        fragment.orders.size() - ordersTemp.size(), ordersTemp.size());
                            }

                            // With a total of 40 in arg1: page 0 brings 18 rows and pageIndex
                            // becomes 1, and 18 < 40 keeps auto-load on. Page 1 brings the list to
                            // 36. Page 2 adds 4, reaching 40, so hasMore stays false.
                            fragment.pageIndex++;
                            if (fragment.orders != null && fragment.orders.size() < msg.arg1) {
                                hasMore = true;
                            }
                        } else {
                            // An empty or failed first page clears the list; an empty later page
                            // leaves the rows as they are.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.wrapperAdapter.notifyDataChanged();
                            }
                        }
                        // The load-more footer is shown only from 3 rows upward.
                        if (fragment.orders.size() >= 3) {
                            fragment.wrapperAdapter.setFooterEnabled(true);
                        } else {
                            fragment.wrapperAdapter.setFooterEnabled(false);
                        }
                        fragment.refreshLayout.setAutoLoadUsable(hasMore);
                        // Ends whichever loading state is active, passing on whether more pages
                        // exist.
                        if (fragment.refreshLayout.isRefreshing()) {
                            fragment.refreshLayout.refreshComplete(hasMore);
                        } else if (fragment.refreshLayout.isAutoLoading()) {
                            fragment.refreshLayout.autoLoadComplete(hasMore);
                        } else {
                            fragment.refreshLayout.loadComplete(hasMore);
                        }
                        break;
                    case MSG_UPDATE_ORDER:
                        // Replaces the first row whose order id matches the incoming row and
                        // redraws; with no match the list stays unchanged.
                        SimpleOrderListVo orderVo = (SimpleOrderListVo) msg.obj;
                        int orderCount = fragment.orders.size();
                        for (int i = 0; i < orderCount; i++) {
                            if (fragment.orders.get(i).getCustomerOrder().getId().equals(orderVo.getCustomerOrder().getId())) {
                                fragment.orders.set(i, orderVo);
                                fragment.wrapperAdapter.notifyDataChanged();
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
}
