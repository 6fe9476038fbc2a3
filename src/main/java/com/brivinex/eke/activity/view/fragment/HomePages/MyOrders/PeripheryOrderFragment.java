/*
 * Shows a paged list of commission orders for a chosen date range and sends each order's
 * swipe-menu actions to payment, chat, logistics, invoice, memo and detail screens. A radio group
 * or a two-step wheel date dialog sets dateScopeDays, dateScope, startTime and endTime. loadOrders
 * sends these with an offset of pageIndex times 18, and a stored preference picks the store or the
 * sales request. CountedJsonListTask parses the response and hands it to OrderHandler, which
 * replaces or appends rows, advances pageIndex and ends the refresh or auto-load state. Results
 * that arrive while the tab is hidden are held and replayed when it becomes visible, and a chat
 * for a customer without an id first fetches the customer detail.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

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
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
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
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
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
 *订单界面
 */
public class PeripheryOrderFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements OrderListAdapter2.OrderActionListener {
    /**
     * Compared with equals against the order's boxed customer id in isSpecialCustomer, so an order
     * whose customer id is null is simply treated as not special.
     */
    private static final Long SPECIAL_CUSTOMER_ID = 8L; //用于判断特殊客户的客户ID
    private static final int ORDER_LIST_LIMIT = 100;
    private static final String ACTIVATED_POSITION_KEY = "activated_position";
    private static final String STATUS_KEY = "status";
    private static final String DELIVERY_TYPE_KEY = "deliveryType";
    /**
     * Message codes for OrderHandler: MSG_ORDERS_LOADED carries a parsed page in obj with a count
     * in arg1, and MSG_ORDER_UPDATED carries one replacement order that is matched by its id.
     */
    private static final int MSG_ORDERS_LOADED = 1;
    private static final int MSG_ORDER_UPDATED = 2;

    /**
     * Holds the progress dialog shown most recently. showLoading and fetchCustomerDetail each
     * build a new one, and hideLoading dismisses and clears whatever is stored here as soon as an
     * HTTP response event arrives.
     */
    private MaterialDialog loadingDialog;

    private OrderListAdapter2 orderAdapter;
    /**
     * The list shared with orderAdapter. Every menu callback indexes it by adapter position, and
     * OrderHandler changes it in place, so the adapter always sees this same instance.
     */
    private List<SimpleOrderListVo> orders;

    private boolean pendingRefresh;
    private List<SimpleOrderListVo> pendingOrders;  //当前tab不可见的缓存数据列表
    /**
     * A copy of the last orders message that arrived while the tab was hidden. setUserVisibleHint
     * sends it once and then clears it.
     */
    private Message pendingMessage;
    /**
     * Set to 1 when the held page plus the current rows reach msg.arg1, and to 0 otherwise. It is
     * only recorded for a result that arrives while the tab is hidden.
     */
    private int hasMorePending;
    /**
     * Privilege names that PrivilegeHelper fills in initListener. onMiddleMenuClick checks this
     * set for new_deliver_goods before it offers the ship-goods form.
     */
    private Set<String> rights = new HashSet<>();
    /**
     * Sent as preset_text to the chat screen. It is kept in a field so the text set by the
     * original click survives the customer-detail round trip before openCustomerChat runs again.
     */
    private String presetChatText; //预发信息
    /**
     * The row whose chat is waiting for the customer-detail response. The response handler indexes
     * orders with this value to write the fetched id into that row.
     */
    private int pendingChatPosition = -1; //额外操作时暂存置

    /**
     * Order id sent to the close-memo screen. A SceneEventMessage reloads the list only when its
     * msgId equals this id.
     */
    private long pendingMemoOrderId; //备注
    private int ordersViewType;
    private LoadMoreAdapterWrapper2<OrderListAdapter2> loadMoreAdapter;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * Zero-based page number, and the request offset is pageIndex * 18. Range changes and
     * refreshes reset it to 0, and OrderHandler increments it after each non-empty page.
     */
    private int pageIndex = 0;
    private long lastRequestTime;

    /**
     * Code for the selected range: 1 is yesterday, 2 today, 7 the last seven days, 30 the last
     * month and 0 a custom range. Its initial value 2 matches the today radio, so checking that
     * radio in initListener does not start a load.
     */
    private int dateScopeDays = 2; //提供的订单查询时间
    /**
     * Read from the selectStoreTupe preference on each load. The value 1 picks the store request,
     * and any other value picks the sales request.
     */
    private int storeType = 0;
    /**
     * The last chosen dates in the wheel's own terms: a zero-based month and a zero-based day
     * index. The dialog reopens at these values.
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    /**
     * True while the dialog is on its first step (the start date) and false on the end-date step.
     * Both dialog buttons branch on it.
     */
    private boolean selectingStartDate;
    private Dialog dateDialog;
    private RadioGroup filterGroup;
    private RadioButton yesterdayRadio;
    private RadioButton todayRadio;
    private RadioButton sevenDayRadio;
    private RadioButton monthRadio;
    private RadioButton customTimeRadio;

    private int lastCheckedId = -1;
    /**
     * The request range reused by reloads and auto-load. For preset ranges dateScope holds the
     * offset code and both times are 0, which loadOrders leaves out. For the custom range
     * dateScope is empty and the times are epoch milliseconds.
     */
    private long startTime = 0;
    private long endTime = 0;
    private String dateScope = "-1";

    public static PeripheryOrderFragment newInstance() {
        return new PeripheryOrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check on orderHandler is needed because this callback can run before
        // initListener creates the handler. Clearing pendingMessage before sending makes each held
        // result replay only once.
        if (isVisibleToUser && pendingMessage != null && orderHandler != null) {
            Message message = pendingMessage;
            pendingMessage = null;
            orderHandler.sendMessage(message);
        }
    }

    //外部调用刷新数据
    public void refreshFirstPage() {
        // Starts again at the first page but keeps the current range, so an external refresh
        // replaces the rows instead of adding to them.
        pageIndex = 0;
        loadOrders(dateScope, startTime, endTime);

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
        filterGroup = (RadioGroup) findView(R.id.rg_filter_condition);
        yesterdayRadio = (RadioButton) findView(R.id.rb_yesterday_order);
        todayRadio = (RadioButton) findView(R.id.rb_today_order);
        sevenDayRadio = (RadioButton) findView(R.id.rb_sevenDay_order);
        monthRadio = (RadioButton) findView(R.id.rb_month_order);
        customTimeRadio = (RadioButton) findView(R.id.rb_customTime_order);

        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);

        orders = new ArrayList<>();
        // The adapter wraps the same orders list, and the load-more wrapper is what the layout
        // holds, so row change notifications go through loadMoreAdapter.
        orderAdapter = new OrderListAdapter2(context, orders);
        orderAdapter.setPageType(1);
        orderAdapter.setOrderActionListener(this);
        loadMoreAdapter = new LoadMoreAdapterWrapper2<>(orderAdapter);
        refreshLayout.setAdapter(loadMoreAdapter);

        // ordersViewType is taken from the host activity's intent only when the orders_view_type
        // extra is present; otherwise it stays 0.
        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }
    }

    @Override
    protected void initListener() {
        // Created first so that responses and setUserVisibleHint replays have a handler to post
        // to.
        orderHandler = new OrderHandler(this);

        // Cleared before it is refilled, so a repeated call does not keep privileges left over
        // from before.
        rights.clear();
        PrivilegeHelper.applyUserPrivileges(context, rights);

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset case runs only when the range differs from the current one, so
                // checking the same radio again, as the dialog's dismiss listener does, causes no
                // reload. The custom radio has no case here; its click listener opens the date
                // dialog instead.
                switch (checkedId) {
                    case R.id.rb_yesterday_order: //昨天
                        if (dateScopeDays != 1) {
                            dateScopeDays = 1;
                            pageIndex = 0;
                            // Example: choosing yesterday sets dateScopeDays to 1 and sends
                            // dateScope -2 with index 0 and no startTime or endTime.
                            dateScope = "-2";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);

                        }
                        break;
                    case R.id.rb_today_order: //今天
                        if (dateScopeDays != 2) {
                            dateScopeDays = 2;
                            pageIndex = 0;
                            dateScope = "-1";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);

                        }
                        break;
                    case R.id.rb_sevenDay_order: //近七天
                        if (dateScopeDays != 7) {
                            dateScopeDays = 7;
                            pageIndex = 0;
                            dateScope = "-7";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);

                        }
                        break;
                    case R.id.rb_month_order: //近一个月
                        if (dateScopeDays != 30) {
                            dateScopeDays = 30;
                            pageIndex = 0;
                            dateScope = "-30";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                }
            }
        });

        //添加下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes back to the first page, so OrderHandler clears the rows and
                // replaces them instead of adding to them.
                pageIndex = 0;
                reloadCurrentRange();
            }
        });

        //添加上拉加载更多
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void onAutoLoad() {
                // Auto-load repeats the current range's request. pageIndex was already advanced
                // by the last page, so the next offset is fetched. A custom range (0) reuses the
                // stored startTime and endTime.
                switch (dateScopeDays) {
                    case 0://自定义时间
                        dateScope = "";
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 1://追加昨天订单
                        dateScope = "-2";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);

                        break;
                    case 2://追加当天
                        dateScope = "-1";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);

                        break;
                    case 7://追加一周订单
                        dateScope = "-7";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);

                        break;
                    case 30://追加一月订单
                        dateScope = "-30";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);

                        break;

                }

            }
        });

        // dateScopeDays already equals 2, so this check fires the listener without loading. The
        // explicit loadOrders call below makes the first request.
        todayRadio.setChecked(true);

        //自定义时间
        customTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before the dialog opens so that a confirmed custom range loads from the
                // first page. If the dialog is cancelled instead, the next reload still starts at
                // page 0.
                pageIndex = 0;
                showDateRangePicker();
            }

        });

        //默认展示为当天
        pageIndex = 0;
        // Both times are 0 at this point, so their order in the call does not change the request:
        // it sends dateScope -1 with index 0.
        loadOrders(dateScope, endTime, startTime);
    }


    /**
     * 订单列表点击
     */
    @Override
    public void onItemClick(View itemView, int position) {
        // Positions outside the list are ignored. The detail screen receives the order id as a
        // String.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo orderVo = orders.get(position);
            Bundle data = new Bundle();
            data.putSerializable("order_id_key",
                    String.valueOf(orderVo.getCustomerOrder().getId()));

            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtras(data);
            context.startActivity(intent);
        }

    }

    @Override
    public void onLeftMenuClick(View swipeMenuView, int position) {
        // Branches on the order status. Status 1 leads to payment or a payment-reminder chat, 2 to
        // chat or logistics, 3 to 5 to the detail for the special customer and to chat for others,
        // and 10 to chat. Any other status does nothing. Positions must be valid for orders,
        // because only the status 10 branch checks bounds.
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        if (1 == status) { // 立即支付
            // 是否是特殊客户标志，若是，直接选择支付方式
            if (isSpecialCustomer(order)) {
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                // The payment amount is formatted by CommonUtils and then parsed back into a
                // double before it is passed to the payment screen.
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney
                        (order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            } else {
                // For customers that are not special, buyWay 1 goes straight to payment. Any other
                // value opens a chat with the customer, with the notify_pay_hint text already
                // filled in.
                if (order.getBuyWay() == 1) { // 直接选择支付方式
                    Intent intent = new Intent(context, WechatPaymentActivity.class);
                    intent.putExtra("order_id_key", order.getId());
                    intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney
                            (order.getPayment()))));
                    intent.putExtra("order_payment_type", order.getPayType());
                    intent.putExtra("order_default_payment_method", order.getPayPassive());
                    startActivity(intent);
                } else { // 发送通知支付的消息
                    presetChatText = getString(R.string.notify_pay_hint);
                    openCustomerChat(position);
                }
            }

        } else if (2 == status) { //查看物流信息 / 联系客户
            // With status 2, deliveryType 1 shows logistics and any other type, or none, opens
            // chat. A null deliveryType is checked first, as in onMiddleMenuClick.
            if (order.getDeliveryType() == null || order.getDeliveryType() != 1) { //联系客户
                presetChatText = "";
                openCustomerChat(position);
            } else { //查看物流信息
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                // The logistics screen receives the whole order together with its payment list,
                // which is cast to Serializable.
                bundle.putSerializable("data", order);
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        } else if (3 == status || 4 == status || 5 ==
                status) {

            if (isSpecialCustomer(order)) { //特殊客户--进入订单详情
                openOrderDetail(position);
            } else {
                //联系客户
                presetChatText = "";
                openCustomerChat(position);
            }
        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {//联系客户
                presetChatText = "";
                openCustomerChat(position);
            }
        }
    }

    @Override
    public void onRightMenuClick(View swipeMenuView, int position) {
        // Status 1 opens the close-memo screen with request code 12238. The list then reloads from
        // onActivityResult or from a matching SceneEventMessage. Any other status opens the order
        // detail.
        if (1 ==
                orders.get(position).getCustomerOrder().getStatus()) {
            Long id = orders.get(position).getCustomerOrder().getId();
            pendingMemoOrderId = id;
            Intent intent = new Intent(context, CloseOrderMemoActivity.class);
            intent.putExtra("order_id_key", id);
            startActivityForResult(intent, 12238);
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onMiddleMenuClick(View swipeMenuView, int position) {
        // Status 2 branches on the delivery type: 1 opens chat, 2 opens the detail, and any other
        // value or null does nothing. Status 10 opens the ship-goods form when the
        // new_deliver_goods privilege is held and the detail otherwise. Every other status opens
        // the detail.
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        if (2 == status) {
            if (order.getDeliveryType() != null) {
                if (order.getDeliveryType() == 1) { //联系客户
                    presetChatText = "";
                    openCustomerChat(position);
                } else if (order.getDeliveryType() == 2) { //订单详情
                    openOrderDetail(position);
                }
            }

        } else if (10 == status) {
            if (position < orders.size() && position >= 0) {
                if (rights.contains("new_deliver_goods"))//填写发货单
                {
                    SimpleOrderListVo orderVo = orders.get(position);
                    Intent intent = new Intent(context, FillShipGoodsFormActivity.class);
                    intent.putExtra("order_id_key", orderVo.getCustomerOrder().getId());
                    context.startActivity(intent);
                } else//普通订单详情
                {
                    openOrderDetail(position);
                }
            }
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onAvatarClick(View itemView, int position) {

    }

    @Override
    public void onInvoiceClick(View itemView, int position) {
        // Only orders that have an invoice id open the invoice screen; for any other order the
        // click does nothing.
        SimpleOrderListVo orderVo = orders.get(position);
        CustomerOrder order = orders.get(position).getCustomerOrder();
        if (orderVo.getInvoiceId() != null) {
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", order.getId());
            intent.putExtra("invoice_id_key", orderVo.getInvoiceId());
            startActivity(intent);
        }

    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage eventMessage) {
        // Both the memo request code and the stored order id must match, so events for other
        // orders or other requests are ignored. RESULT_OK reloads from page 0, and a cancel leaves
        // the list as it is.
        if (eventMessage.eventType == 12238
                && eventMessage.msgId == pendingMemoOrderId) {
            switch ((Integer) eventMessage.actionEnum) {
                case Activity.RESULT_OK:
                    pageIndex = 0;
                    reloadCurrentRange();
                    break;
                case Activity.RESULT_CANCELED: //备注关闭取消
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 12238 reloads, and the reload starts again at the first page.
        if (requestCode == 12238
                && resultCode == Activity.RESULT_OK) {
            pageIndex = 0;
            reloadCurrentRange();
        }
    }

    /**
     * 重新加载列表数据
     */
    public void reloadCurrentRange() {
        // This refetches the current range using the current pageIndex. Pull-to-refresh and the
        // memo result paths reset it to 0 first; other callers do not, so the reload may fetch a
        // later page and append it. For the custom range (0), the stored startTime and endTime
        // are kept.
        switch (dateScopeDays) {
            // The custom range keeps the stored times and sends no dateScope.
            case 0://自定义时间
                dateScope = "";
                loadOrders(dateScope, startTime, endTime);
                break;
            case 1://追加昨天订单
                dateScope = "-2";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);

                break;
            case 2://追加当天
                dateScope = "-1";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 7://追加一周订单
                dateScope = "-7";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 30://追加一月订单
                dateScope = "-30";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
        }
    }

    /**
     * Builds the query and sends it; the response arrives in onReceiveHttpResponseEvent. dateScope
     * is added only when it is not empty, and each time only when it is not zero, so preset ranges
     * send dateScope alone and custom ranges send only the two times. Example: pageIndex 2 gives
     * index 36 with length 18.
     */
    public void loadOrders(String dateScope, long startTime, long endTime) {
        // A new progress dialog is shown for each request, and the first HTTP response event that
        // follows dismisses it.
        showLoading();
        // Read again on every load so that a changed store selection takes effect on the next
        // request.
        storeType = PreferenceUtils.getInt(context, "selectStoreTupe");
        int index = pageIndex * 18;
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("token", guideAppLike.getToken());
        if (!TextUtils.isEmpty(dateScope)) {
            urlParams.put("dateScope", dateScope);
        }
        if (startTime != 0) {
            urlParams.put("startTime", String.valueOf(startTime));
        }
        if (endTime != 0) {
            urlParams.put("endTime", String.valueOf(endTime));
        }
        // iskind is sent as 2 on every request from this screen.
        urlParams.put("iskind", "2");
        urlParams.put("index", String.valueOf(index));
        urlParams.put("length", String.valueOf(18));
        if (storeType == 1) {
            sendHttpRequest(urlParams, OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE);
        } else {
            sendHttpRequest(urlParams, OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES);
        }
    }

    /**
     * 是否是特殊客户标志
     */
    private boolean isSpecialCustomer(CustomerOrder order) {
        return SPECIAL_CUSTOMER_ID.equals(order.getCustomerId());
    }

    /**
     * 进入订单详情界面
     */
    private void openOrderDetail(int position) {
        // Unlike onItemClick, this detail intent also carries type 1, and it ignores positions
        // outside the list.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo orderVo = orders.get(position);
            Intent intent = new Intent(context, OrderDetailActivity.class);
            Bundle data = new Bundle();
            data.putInt("type", 1);
            data.putString("order_id_key", String.valueOf(orderVo.getCustomerOrder().getId()));
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }

    /**
     * 聊天
     */
    private void openCustomerChat(int position) {
        // A row without a CustomerVo neither opens a chat nor starts a lookup.
        CustomerVo customerVo = orders.get(position).getCustomer();
        if (customerVo != null) {
            // The detail lookup runs only when the id is null, and then asks for the order's
            // customer id; an order without one of its own has no one to look up, so no chat opens.
            if (customerVo.getId() == null) {
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (customerId == null) {
                    return;
                }
                // Remembered so the detail response can write the fetched id into this row and
                // call this method again. On that second call the id is set, so the chat branch
                // runs.
                pendingChatPosition = position;
                fetchCustomerDetail(customerId);

            } else {
                Intent intent = new Intent(context, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_info", customerVo);
                // presetChatText is read at this point, so callers must set it first. After a
                // detail lookup, the text set by the original click is the one used.
                bundle.putString("preset_text", presetChatText);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * 显示dialog
     */
    public void showLoading() {
        // Builds a new indeterminate dialog on every call and stores it in loadingDialog,
        // replacing the previous reference.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
    }

    /**
     * 隐藏dialog
     */
    public void hideLoading() {
        // The null check lets several responses call this without error. Clearing the field turns
        // later calls into no-ops until the next showLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 查询客户详情
     */
    private void fetchCustomerDetail(long customerId) {
        // The same dialog as in showLoading. The GET_CUSTOMER_DETAIL response dismisses it through
        // hideLoading.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();

        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("token", guideAppLike.getToken());
        // Only one id is sent, so the response handler takes the first entry of customerInfoList
        // as this customer.
        urlParams.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(urlParams, UserHttpAction.GET_CUSTOMER_DETAIL);

    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMsg) {
        // Dismisses the dialog before any checks, so responses that the base class handles also
        // close it.
        hideLoading();
        // When the base class returns true it has already dealt with the response, and nothing
        // below runs.
        if (!super.onReceiveHttpResponseEvent(eventMsg)) {//底层已经处理了基本异常

            // The store and sales responses go through the same parser, so both list sources
            // behave the same way.
            if (OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE.equals(eventMsg.actionEnum)) {
                handleOrdersResponse(eventMsg);

            } else if (OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES.equals(eventMsg.actionEnum)) {
                handleOrdersResponse(eventMsg);

            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(eventMsg.actionEnum)) {
                // Only a SUCCESS event is parsed. FAIL and NOT_ZERO are excluded first, and any
                // other status falls through with no action.
                if (eventMsg.eventType != EventStatusEnum.FAIL.ordinal() && eventMsg.eventType !=
                        EventStatusEnum
                                .NOT_ZERO
                                .ordinal()) {
                    if (eventMsg.eventType == EventStatusEnum.SUCCESS.ordinal()) {//解析数据
                        String data = (String) eventMsg.obj;
                        JSONObject result = JSONObject.parseObject(data);
                        if (result != null) {
                            if (!result.isEmpty()) {
                                if (result.containsKey("customerInfoList")) {
                                    List<CustomerBean> customerBeanList = JSONArray.parseArray(
                                            result.getString
                                            ("customerInfoList"), CustomerBean.class);
                                    if (customerBeanList != null && customerBeanList.size() > 0) {
                                        // The fetched id is copied into the pending row's existing
                                        // CustomerVo, and openCustomerChat then finds a non-null
                                        // id and starts the chat. An empty list or a missing key
                                        // leaves the chat unopened.
                                        CustomerVo customerVo = orders.get(pendingChatPosition)
                                                .getCustomer();
                                        customerVo.setId(customerBeanList.get(0).getId());
                                        orders.get(pendingChatPosition)
                                                .setCustomer(customerVo);
                                        openCustomerChat(pendingChatPosition);
                                    }

                                }
                            }
                        }
                    }
                }

            }
        }

        // Returns true on every path, whether the base class or this method processed the event.
        return true;
    }

    // ---------- Fragment Handler ----------

    /**
     * 处理请求数据,服务器返回数据
     */
    private void handleOrdersResponse(HttpResponseEventMessage eventMessage) {
        // On success, CountedJsonListTask parses the customerOrders array into SimpleOrderListVo
        // items and posts MSG_ORDERS_LOADED to orderHandler. On any other status a toast is shown
        // and an empty MSG_ORDERS_LOADED is sent with obj null and arg1 0. The handler therefore
        // still ends the spinner, and it clears the list on page 0.
        if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String data = (String) eventMessage.obj;
            new CountedJsonListTask<>(orderHandler, MSG_ORDERS_LOADED, "customerOrders", SimpleOrderListVo.class
            ).execute(data);

        } else {
            CommonUtils.showHttpResponseToast(context, eventMessage);
            Message msg = orderHandler.obtainMessage(MSG_ORDERS_LOADED);
            orderHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the fragment through a weak reference, so a queued message does not keep the fragment
     * alive. Messages for a fragment that has been collected, or one whose refreshLayout is null,
     * are dropped.
     */
    private static class OrderHandler extends Handler {
        protected WeakReference<PeripheryOrderFragment> fragmentRef;

        public OrderHandler(PeripheryOrderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PeripheryOrderFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (fragment.refreshLayout != null) {
                    switch (msg.what) {
                        case MSG_ORDERS_LOADED:
                            List<SimpleOrderListVo> newOrders = (List<SimpleOrderListVo>) msg.obj;
                            // A hidden-tab result is kept in pendingMessage and replayed by
                            // setUserVisibleHint once the tab becomes visible.
                            if (!fragment.getUserVisibleHint()) {
                                fragment.pendingOrders = newOrders;
                                fragment.pendingMessage = Message.obtain(msg);
                                if (newOrders != null && fragment.orders != null) {
                                    // Example: 18 held rows plus 18 current rows against an arg1
                                    // of 30 gives 36 >= 30, so hasMorePending becomes 1.
                                    fragment.hasMorePending = newOrders.size() + fragment.orders.size() >= msg.arg1 ? 1 : 0;
                                }
                                break;
                            }
                            // On the visible path this result is applied now, so any held list is
                            // discarded.
                            fragment.pendingOrders = null;

                            boolean hasMore = false;
                            if (newOrders != null && newOrders.size() > 0) {

                                // Page 0 replaces the list, so refreshes and range changes do not
                                // duplicate rows; later pages are added to the end.
                                if (fragment.pageIndex == 0) {
                                    fragment.orders.clear();
                                    fragment.orders.addAll(newOrders);

                                    fragment.loadMoreAdapter.notifyDataChanged();
                                } else {
                                    fragment.orders.addAll(newOrders);

                                    // The start position passed is size − newSize, the index of
                                    // the first new row. Example: 18 existing rows plus 18 new
                                    // gives 36 − 18 = 18.
                                    fragment.loadMoreAdapter.notifyRangeInserted(fragment.orders.size() - newOrders.size(),
                                            newOrders.size());
                                }
                                // Advanced only after a non-empty page, so after an empty result
                                // the next auto-load asks for the same offset again.
                                fragment.pageIndex++;

                                // More pages remain while the list is shorter than msg.arg1.
                                // Example: 36 rows against 40 gives true, while 40 rows against 40
                                // gives false and turns auto-load off.
                                if (fragment.orders != null && fragment.orders.size() < msg.arg1) {
                                    hasMore = true;
                                }
                            } else {
                                // An empty first page clears the rows left from the previous
                                // range; an empty later page keeps what is already shown.
                                if (fragment.pageIndex == 0) {
                                    fragment.orders.clear();
                                    fragment.loadMoreAdapter.notifyDataChanged();
                                }
                            }

                            // The load-more footer is shown only when at least 3 rows exist.
                            if (fragment.orders.size() >= 3) {
                                fragment.loadMoreAdapter.setShowFooter(true);
                            } else {
                                fragment.loadMoreAdapter.setShowFooter(false);
                            }

                            // Whichever load mode is active is completed with the same hasMore
                            // flag, so the spinner stops even after a failed request.
                            fragment.refreshLayout.setAutoLoadUsable(hasMore);
                            if (fragment.refreshLayout.isRefreshing()) {
                                fragment.refreshLayout.refreshComplete(hasMore);
                            } else if (fragment.refreshLayout.isAutoLoading()) {
                                fragment.refreshLayout.autoLoadComplete(hasMore);
                            } else {
                                fragment.refreshLayout.loadComplete(hasMore);
                            }

                            break;
                        case MSG_ORDER_UPDATED:
                            SimpleOrderListVo orderUpdated = (SimpleOrderListVo) msg.obj;
                            // Replaces the first row whose order id equals the updated order's id
                            // and then stops. If no row matches, the list is left unchanged.
                            for (int k = 0, size = fragment.orders.size(); k < size; k++) {
                                if (fragment.orders.get(k).getCustomerOrder().getId().equals(orderUpdated
                                        .getCustomerOrder()
                                        .getId())) {
                                    fragment.orders.set(k, orderUpdated);
                                    fragment.loadMoreAdapter.notifyDataChanged();
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Assigned in initListener and null until then, which setUserVisibleHint checks before it uses
     * the handler.
     */
    private OrderHandler orderHandler;


    /**
     * A two-step dialog at the bottom of the screen. The right button confirms the start date and
     * then the end date, and the left button cancels or steps back. A valid end step loads the
     * custom range.
     */
    private void showDateRangePicker() {
        selectingStartDate = true;
        final Context context = getContext();
        dateDialog = new Dialog(context, R.style.pop_window_dialog);
        View baseDateRadioView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);

        View timerPicker = baseDateRadioView.findViewById(R.id.timer_picker);
        final WheelDatePicker datePicker = new WheelDatePicker(timerPicker, false);
        datePicker.screenHeight = AndroidUtils.getScreenHeight(context);

        // Today's year, zero-based month and day of month. They are the upper bound for both dates
        // and the starting point the first time the dialog opens.
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int initStartYear;
        int initStartMonth;
        int initStartDay;

        // On the first open the wheels start at today; on later opens they resume from the stored
        // start date.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(currentYear);
            startDate.setMonth(currentMonth);
            startDate.setDay(currentDay);

            initStartYear = currentYear;
            initStartMonth = currentMonth;
            initStartDay = currentDay;
        } else {
            initStartYear = startDate.getYear();
            initStartMonth = startDate.getMonth();
            // Stored days are wheel indexes, one below the day of the month, as the +1 in the time
            // parsing shows. Adding 1 here turns the index back into a day number like currentDay.
            initStartDay = startDate.getDay() + 1;
        }

        datePicker.setStartYear(calendar.get(Calendar.YEAR));
        datePicker.setDate(initStartYear, initStartMonth, initStartDay);

        final TextView titleText = (TextView) baseDateRadioView.findViewById(R.id.title_tv);
        final TextView rightText = (TextView) baseDateRadioView.findViewById(R.id.right_tv);
        final TextView leftText = (TextView) baseDateRadioView.findViewById(R.id.left_tv);

        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the end step this goes back to the start step and scrolls the wheels to the
                // stored start date. On the start step it closes the dialog, which runs the
                // dismiss listener.
                if (!selectingStartDate) {
                    leftText.setText(R.string.cancel);
                    titleText.setText(R.string.begin_date_select_hint);
                    rightText.setText(R.string.next);

                    // The year wheel item is the year minus the picker's minimum year, clamped at
                    // 0.
                    int startYearCell = startDate.getYear() - datePicker.getMinYear();
                    if (startYearCell < 0) {
                        startYearCell = 0;
                    }
                    datePicker.getYearWheel().setCurrentItem(startYearCell);
                    datePicker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    datePicker.getDayWheel().scrollToItem(startDate.getDay(), true);

                    selectingStartDate = true;
                } else if (selectingStartDate) {
                    dateDialog.dismiss();
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectingStartDate) {
                    // The stored year is minYear plus the wheel item, and the month and day are
                    // wheel indexes. The start date is saved before it is checked, so a rejected
                    // future date still becomes the stored start.
                    int startYearCell = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int startMonthCell = datePicker.getMonthWheel().getCurrentItem();
                    int startDayCell = datePicker.getDayWheel().getCurrentItem();

                    startDate.setYear(startYearCell);
                    startDate.setMonth(startMonthCell);
                    startDate.setDay(startDayCell);

                    //过滤截断未来时间
                    if (startYearCell >= currentYear
                            && (startYearCell != currentYear || startMonthCell >= currentMonth
                            && (startMonthCell != currentMonth || startDayCell > currentDay - 1))) {
                        // Reached for a start after today: a later year, the same year with a
                        // later month, or the same month with a day index above currentDay - 1.
                        // Example: if today is the 15th, index 14 (day 15) passes and index 15
                        // (day 16) is rejected. The return skips the final selectingStartDate
                        // update, so the dialog stays on the start step.
                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                        return;
                    }

                    leftText.setText(R.string.previous);
                    titleText.setText(R.string.end_date_select_hint);
                    rightText.setText(R.string.done);

                    // An end date kept from an earlier confirmation is put back on the wheels only
                    // when its year item is above 0.
                    if (endDate != null) {
                        int endYearCell = endDate.getYear() - datePicker.getMinYear();
                        endYearCell = endYearCell < 0 ? 0 : endYearCell;
                        if (endYearCell > 0) {
                            datePicker.getYearWheel().setCurrentItem(endYearCell);
                            datePicker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            datePicker.getDayWheel().scrollToItem(endDate.getDay(), true);
                        }
                    }

                } else { // end
                    // The end date is taken from the wheels and compared field by field with the
                    // stored start. An earlier end shows a toast and returns, which keeps the
                    // dialog on this step.
                    int endYearCell = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int endMonthCell = datePicker.getMonthWheel().getCurrentItem();
                    int endDayCell = datePicker.getDayWheel().getCurrentItem();

                    int startYearCell = startDate.getYear();
                    int starMonthCell = startDate.getMonth();
                    int startDayCell = startDate.getDay();

                    //结束时间要大于开始时间
                    if (endYearCell < startYearCell) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    } else if (endYearCell == startYearCell) {
                        if (endMonthCell < starMonthCell) {
                            ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                            return;
                        } else if (endMonthCell == starMonthCell) {
                            if (endDayCell < startDayCell) {
                                ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                                return;
                            }
                        }
                    }

                    //过滤截断未来时间
                    if (endYearCell >= currentYear
                            && (endYearCell != currentYear || endMonthCell >= currentMonth
                            && (endMonthCell != currentMonth || endDayCell > currentDay - 1))) {
                        // The same future-date check as for the start date, applied to the end
                        // date.
                        ToastUtils.showToast(context, "结束时间不能大于今天!");
                        return;
                    }


                    // endDate cannot be null here, because the dialog creates it before it is
                    // shown.
                    endDate.setYear(endYearCell);
                    endDate.setMonth(endMonthCell);
                    endDate.setDay(endDayCell);

                    long startTime = 0;
                    long endTime = 0;
                    // Turns the day index into a day number. Together with the month plus 1, this
                    // builds a yyyy-M-d string in the same unpadded form that formatter produces,
                    // so it can be compared with today's date text.
                    endDayCell += 1;
                    String endTimeStr = endYearCell + "-" + (endMonthCell + 1) + "-" + (endDayCell);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
                    String newDateTime = formatter.format(new Date(System.currentTimeMillis()));
                    String newTime = timeFormatter.format(new Date(System.currentTimeMillis()));
                    try {
                        startTime = DateUtils.parseDateTime(startYearCell + "-" +
                                (starMonthCell + 1) + "-" +
                                (startDayCell + 1) + " 00:00:00");
                        // When the end falls on today the range ends at the current time;
                        // otherwise it ends at 23:59:59. The start always begins at 00:00:00.
                        if (endTimeStr.equals(newDateTime)) {
                            endTime = DateUtils.parseDateTime(endTimeStr + " " + newTime);
                        } else {
                            endTime = DateUtils.parseDateTime(endTimeStr + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        // If parsing fails, any time not yet assigned stays 0 and the flow
                        // continues.
                        e.printStackTrace();
                    }

                    // Counts whole days between the two times, truncated. From 00:00:00 on one day
                    // to 23:59:59 on the day 62 days later gives 62 and passes; one day more gives
                    // 63 and is rejected, so at most 63 calendar days are accepted.
                    long dayMill = 1000 * 60 * 60 * 24;
                    int dateInterval = (int) ((endTime - startTime) / dayMill);
                    if (dateInterval > 62) {
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    }

                    // Only a fully valid range reaches this point. The mode switches to custom,
                    // and the fields used by reloads and auto-load are updated before the request
                    // is sent.
                    dateScopeDays = 0;
                    PeripheryOrderFragment.this.startTime = startTime;
                    PeripheryOrderFragment.this.endTime = endTime;
                    PeripheryOrderFragment.this.dateScope = "";
                    loadOrders(dateScope, PeripheryOrderFragment.this.startTime, PeripheryOrderFragment.this.endTime);
                    dateDialog.dismiss();
                }
                // Reached after a confirmed start step, which moves the dialog to the end step.
                // After a completed end step the dialog is already dismissed, and the next open
                // sets this back to true.
                selectingStartDate = false;
            }
        });
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//取消后默认选中一个按钮
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Checks again the radio that matches the current range, so cancelling restores
                // the previous choice. The range has not changed, so the change listener does not
                // reload, and case 0 keeps the custom radio checked.
                switch (dateScopeDays) {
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
                    case 0:
                        customTimeRadio.setChecked(true);
                        break;
                }
            }
        });

        rightText.setText(R.string.next);
        titleText.setText(R.string.begin_date_select_hint);
        // Created empty on the first open so that the end step has an object to write into.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(baseDateRadioView);
        Window dialogWindow = dateDialog.getWindow();
        // The dialog window is made as wide as the screen and placed at the bottom, with its own
        // open animation.
        dialogWindow.setWindowAnimations(R.style.window_animation); //设置窗口弹出动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        dateDialog.show();

    }
}
