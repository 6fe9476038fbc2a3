/*
 * Shows a paged list of commission orders for one date range and sends each row's menu taps to
 * payment, chat, shipping, invoice, detail or close-order screens. A radio group or a two-step
 * date dialog sets the range fields, and loadOrders sends a request for one page of 18 orders. The
 * response comes back through onReceiveHttpResponseEvent and is parsed by a CountedJsonListTask.
 * OrderListHandler then replaces or extends the list on the main thread. If the fragment is hidden
 * when a page arrives, the message is parked and replayed by setUserVisibleHint. Opening a chat
 * may first need the customer's id, fetched by a second request that re-enters contactCustomer
 * with the row stored in pendingCustomerPosition.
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
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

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

public class MicroShopFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements OrderListAdapter2.OrderActionListener {
    /**
     * Orders whose customer id equals this value go somewhere else in onLeftMenuClick. An order
     * awaiting payment goes straight to the payment screen, and an order with status 3 to 5 goes
     * to the detail page. Other orders open a chat in these cases.
     */
    private static final Long SPECIAL_CUSTOMER_ID = 8L;
    private static final String KEY_ACTIVATED_POSITION = "activated_position";
    private static final String KEY_DELIVERY_TYPE = "deliveryType";
    private static final String KEY_STATUS = "status";

    public static MicroShopFragment newInstance() {
        return new MicroShopFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // uiHandler is created only in initEvents, so this can run before it exists.
        // pendingMessage is cleared before it is sent, so a parked page is replayed once.
        if (isVisibleToUser && pendingMessage != null && uiHandler != null) {
            Message message = pendingMessage;
            pendingMessage = null;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Starts again from the first page but keeps the current dateScope and custom times as they
     * are, so a custom range stays in force.
     */
    public void reloadOrders() {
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
    protected void initViews() {
        filterGroup = (RadioGroup) findView(R.id.rg_filter_condition);
        yesterdayRadio = (RadioButton) findView(R.id.rb_yesterday_order);
        todayRadio = (RadioButton) findView(R.id.rb_today_order);
        sevenDayRadio = (RadioButton) findView(R.id.rb_sevenDay_order);
        monthRadio = (RadioButton) findView(R.id.rb_month_order);
        customTimeRadio = (RadioButton) findView(R.id.rb_customTime_order);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        // orders is the list given to the adapter. The handler changes this list in place and then
        // notifies orderAdapterWrapper.
        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter2(mContext, orders);
        orderAdapter.setViewMode(1);
        orderAdapter.setOrderActionListener(this);
        // The refresh layout gets the wrapper, not the adapter itself. The handler sends its
        // change calls to the wrapper as well.
        orderAdapterWrapper = new l<>(orderAdapter);
        refreshLayout.setAdapter(orderAdapterWrapper);
        // The view type comes from the host activity's intent extras and stays at 0 when the
        // "orders_view_type" key is absent.
        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            viewType = intent.getExtras().getInt("orders_view_type");
        }
    }

    @Override
    protected void initEvents() {
        // The handler must exist before the first loadOrders below, because handleOrderResponse
        // passes it to the parsing task and posts to it on failure.
        uiHandler = new OrderListHandler(this);
        enabledFeatures.clear();
        // The set is cleared and refilled from the user's privileges. onMiddleMenuClick later
        // checks it for "new_deliver_goods".
        PrivilegeHelper.applyUserPrivileges(mContext, enabledFeatures);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {       //选择不同的单选按钮
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each case maps a radio to a dateScopeType code and a server dateScope string:
                // today 2 and "-1", yesterday 1 and "-2", seven days 7 and "-7", month 30 and
                // "-30". The custom-time radio has no case here, because its click listener opens
                // the picker instead.
                switch (i) {
                    case R.id.rb_today_order:
                        // The guard skips a reload when that range is already active. This matters
                        // because the picker's dismiss listener checks the current radio again.
                        if (dateScopeType != 2) {
                            dateScopeType = 2;
                            pageIndex = 0;
                            dateScope = "-1";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_yesterday_order:
                        if (dateScopeType != 1) {
                            dateScopeType = 1;
                            pageIndex = 0;
                            dateScope = "-2";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_sevenDay_order:
                        if (dateScopeType != 7) {
                            dateScopeType = 7;
                            pageIndex = 0;
                            dateScope = "-7";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_month_order:
                        if (dateScopeType != 30) {
                            dateScopeType = 30;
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

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // reload data
                pageIndex = 0;
                refreshByScope();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load leaves pageIndex as it is, so the same range is asked for again at the
                // next page offset. Case 0 keeps the custom startTime and endTime, and the preset
                // cases zero them.
                switch (dateScopeType) {
                    case 0:
                        dateScope = "";
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 1:
                        dateScope = "-2";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 2:
                        dateScope = "-1";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 7:
                        dateScope = "-7";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 30:
                        dateScope = "-30";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                }
            }
        });
        // dateScopeType already starts at 2, so checking today finds no change and does not load.
        // The explicit call below does the first load.
        todayRadio.setChecked(true);    //程序启动时默认自动点击今日
        customTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 0;
                showDateRangePicker();
            }
        });
        pageIndex = 0;
        // Both times are still 0 here, so the first request carries only dateScope "-1".
        loadOrders(dateScope, endTime, startTime);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the list are ignored instead of throwing.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo selectedOrder = orders.get(position);
            Bundle bundle = new Bundle();
            // The order id is sent as a String through putSerializable. onRightMenuClick and
            // openOrderDetail put it with putString.
            bundle.putSerializable("order_id_key", String.valueOf(selectedOrder.getCustomerOrder().getId()));
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onLeftMenuClick(View view, int position) {
        // The action depends on the order status. For status 1, pending payment, the choice also
        // depends on the customer and the buy way. For status 2 it depends on the delivery type.
        // Statuses 3 to 5 depend on the customer. Status 10 always opens a chat, and other
        // statuses do nothing.
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int orderStatus = order.getStatus();
        /**待付款*/
        if (1 == orderStatus) {
            if (isSpecialCustomerOrder(order)) {
                Intent payOrderIntent = new Intent(mContext, WechatPaymentActivity.class);
                payOrderIntent.putExtra("order_id_key", order.getId());
                // The payment is formatted by CommonUtils.formatBigDecimal, turned into text and
                // parsed back, so the extra is a double.
                payOrderIntent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(order.getPayment()))));
                payOrderIntent.putExtra("order_payment_type", order.getPayType());
                payOrderIntent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(payOrderIntent);
            } else {
                // With buy way 1 the payment screen opens here. Otherwise the chat opens with the
                // payment-notice hint as preset text.
                if (1 == order.getBuyWay()) {
                    //微信付款
                    Intent payOrderIntent = new Intent(mContext, WechatPaymentActivity.class);
                    payOrderIntent.putExtra("order_id_key", order.getId());
                    payOrderIntent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(order.getPayment()))));
                    payOrderIntent.putExtra("order_payment_type", order.getPayType());
                    payOrderIntent.putExtra("order_default_payment_method", order.getPayPassive());
                    startActivity(payOrderIntent);
                } else {
                    //通知客户付款
                    presetText = getString(R.string.notify_pay_hint);
                    contactCustomer(position);
                }
            }
        }
        else if (2 == orderStatus) {
            // Delivery type 1 shows the express status screen, given the order and its payment
            // list. Any other type opens a chat.
            if (order.getDeliveryType() == 1) {
                Intent intent = new Intent(mContext, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                // presetText is a field read by contactCustomer, so it is reset here. Otherwise an
                // earlier payment hint would be carried into this chat.
                presetText = "";                //填充预设文本
                contactCustomer(position);
            }
        }
        else if (3 == orderStatus ||
                4 == orderStatus ||
                5 == orderStatus
                ) {
            if (isSpecialCustomerOrder(order)) {
                openOrderDetail(position);
            } else {
                presetText = "";
                contactCustomer(position);
            }
        }
        else if (10 == orderStatus) {
            if (position < orders.size() && position >= 0) {
                presetText = "";                //填充预设文本
                contactCustomer(position);
            }
        }
    }

    @Override
    public void onMiddleMenuClick(View view, int position) {
        // Unlike onItemClick, this reads orders at position before any bounds check.
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int orderStatus = order.getStatus();
        // For status 2, delivery type 1 opens a chat, type 2 opens the detail page, and a null
        // type does nothing. Status 10 opens the shipping form when the feature is enabled. Every
        // other status opens the detail page.
        if (2 == orderStatus) {
            if (null != order.getDeliveryType()) {
                if (order.getDeliveryType() == 1) {
                    presetText = "";                //填充预设文本
                    contactCustomer(position);
                } else if (order.getDeliveryType() == 2) {
                    openOrderDetail(position);
                }
            }
        } else if (10 == orderStatus) {
            if (position < orders.size() && position >= 0) {
                if (enabledFeatures.contains("new_deliver_goods")) {
                    SimpleOrderListVo selectedOrder = orders.get(position);

                    Intent intent = new Intent(mContext, FillShipGoodsFormActivity.class);
                    intent.putExtra("order_id_key", selectedOrder.getCustomerOrder().getId());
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
    public void onRightMenuClick(View view, int position) {
        // Only an order with status 1 can be closed here. The other statuses open the detail page
        // with type 1.
        if (1 == orders.get(position).getCustomerOrder().getStatus()) {
            Long orderId = orders.get(position).getCustomerOrder().getId();
            // The id is kept so that onEvent can tell that a later scene event belongs to this
            // close request.
            closingOrderId = orderId;
            Intent intent = new Intent(mContext, CloseOrderMemoActivity.class);
            intent.putExtra("order_id_key", orderId);
            // Request code 12238 is shared with onActivityResult and with the eventType check in
            // onEvent. Either path reloads the list from page 0.
            startActivityForResult(intent, 12238);
        } else {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("order_id_key", String.valueOf(orders.get(position).getCustomerOrder().getId()));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onAvatarClick(View view, int position) {

    }

    @Override
    public void onInvoiceClick(View view, int position) {
        SimpleOrderListVo selectedOrder = orders.get(position);
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        // Nothing happens unless the row has an invoice id.
        if (null != selectedOrder.getInvoiceId()) {
            Intent intent = new Intent(mContext, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", selectedOrder.getInvoiceId());
            startActivity(intent);
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage message) {
        // Only a scene event with code 12238 about the order last sent to the close screen counts.
        // A RESULT_OK value in actionEnum then reloads from the first page.
        if (message.eventType == 12238
                && message.msgId == closingOrderId) {
            if ((int) message.actionEnum == Activity.RESULT_OK) {
                pageIndex = 0;
                refreshByScope();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 12238 && resultCode == Activity.RESULT_OK) {
            pageIndex = 0;
            refreshByScope();
        }
    }

    //刷新按照时间范围
    public void refreshByScope() {
        // Rebuilds dateScope from dateScopeType and loads at the current pageIndex. The callers
        // set pageIndex to 0 first. A value outside 0, 1, 2, 7 and 30 loads nothing.
        switch (dateScopeType) {
            // Custom range: dateScope is empty, so it is left out of the request, and the saved
            // startTime and endTime are sent.
            case 0:
                dateScope = "";
                loadOrders(dateScope, startTime, endTime);
                break;
            case 1:
                dateScope = "-2";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 2:
                dateScope = "-1";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 7:
                dateScope = "-7";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 30:
                dateScope = "-30";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
        }
    }

    public void loadOrders(String dateScope, long startTime, long endTime) {
        // Every page request opens a progress dialog. onReceiveHttpResponseEvent closes it when
        // any response arrives.
        showLoadingDialog();
        // The store type is read from preferences on each call, so a change there takes effect on
        // the next page or refresh.
        storeType = PreferenceUtils.getInt(mContext, "selectStoreTupe");
        // pageIndex counts pages already shown. For example, pageIndex 2 gives index 36 with
        // length 18, which asks for orders 37 to 54.
        int pageStart = pageIndex * 18;

        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        // An empty scope and zero times are left out of the request, so a preset range sends only
        // dateScope and a custom range sends only the two times.
        if (!TextUtils.isEmpty(dateScope)) {
            params.put("dateScope", dateScope);
        }
        if (startTime != 0) {
            params.put("startTime", String.valueOf(startTime));
        }
        if (endTime != 0) {
            params.put("endTime", String.valueOf(endTime));
        }
        params.put("iskind", "0");
        params.put("index", String.valueOf(pageStart));
        params.put("length", String.valueOf(18));
        // Store type 1 asks for the store's orders. Any other value, including the default 0, asks
        // for the sales orders.
        if (storeType == 1) {
            sendHttpRequest(params, OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE);
        } else {
            sendHttpRequest(params, OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES);
        }
    }

    private boolean isSpecialCustomerOrder(CustomerOrder order) {
        // A null customer id never matches, because the comparison is done on the constant.
        return SPECIAL_CUSTOMER_ID.equals(order.getCustomerId());
    }

    private void openOrderDetail(int position) {
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo selectedOrder = orders.get(position);

            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("order_id_key", String.valueOf(selectedOrder.getCustomerOrder().getId()));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    private void contactCustomer(int position) {
        // A row with no customer object opens no chat.
        CustomerVo vo = orders.get(position).getCustomer();
        if (null != vo) {
            // A customer with no id is looked up by the order's customer id. The row is remembered
            // so that the response can fill in the id and call this method again, which then takes
            // the chat branch.
            if (vo.getId() == null) {
                // An order with no customer id of its own has no one to fetch, so no chat opens.
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (customerId == null) {
                    return;
                }
                pendingCustomerPosition = position;
                fetchCustomer(customerId);
            } else {
                // The chat screen gets the customer and whatever presetText the calling menu
                // handler set.
                Intent intent = new Intent(mContext, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_info", vo);
                bundle.putString("preset_text", presetText);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    public void showLoadingDialog() {
        // Each call builds a new dialog and stores it in loadingDialog, which dismissLoadingDialog
        // later closes and clears.
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Dismissing sets the field to null, so calling again does nothing.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void fetchCustomer(long id) {
        // This sets the same loadingDialog field as showLoadingDialog, so the customer response
        // closes it in the same way.
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        // Only one id is sent, so the response's customerInfoList is read by its first entry.
        params.put("customerIds", String.valueOf(id));

        sendHttpRequest(params, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The dialog is closed before dispatch, whatever the action or outcome is.
        dismissLoadingDialog();
        // The base class is given the message first, and the handling below runs only when it
        // returns false.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE.equals(message.actionEnum)) {
                handleOrderResponse(message);
            } else if (OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES.equals(message.actionEnum)) {
                handleOrderResponse(message);
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(message.actionEnum)) {
                // Failed and NOT_ZERO customer lookups do nothing, so the chat simply doesn't
                // open.
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        if (jsonObject.containsKey("customerInfoList")) {
                            List<CustomerBean> beans = JSONArray.parseArray(jsonObject.getString("customerInfoList"), CustomerBean.class);
                            if (beans != null && beans.size() > 0) {
                                // The id of the first returned customer is written into the stored
                                // row's customer. Calling contactCustomer again then finds a
                                // non-null id and opens the chat.
                                CustomerVo customer = orders.get(pendingCustomerPosition).getCustomer();
                                customer.setId(beans.get(0).getId());
                                orders.get(pendingCustomerPosition).setCustomer(customer);
                                contactCustomer(pendingCustomerPosition);
                            }
                        }

                    }
                }
            }
        }
        // True is returned for every message, including ones this class does not handle.
        return true;
    }

    private void handleOrderResponse(HttpResponseEventMessage message) {
        // On success the JSON is parsed by the task, which is given uiHandler, the value 1 that
        // matches the handler's order-page case, the "customerOrders" key and the row type.
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String data = (String) message.obj;
            CountedJsonListTask task = new CountedJsonListTask(uiHandler,
                    1, "customerOrders", SimpleOrderListVo.class);
            task.execute(data);
        } else {
            CommonUtils.showHttpResponseToast(mContext, message);
            Message msg = uiHandler.obtainMessage(1);
            uiHandler.sendMessage(msg);
        }
    }

    private static final int TYPE_STORE = 1;                 //类型：店铺订单
    private static final int TYPE_SALES = 2;

    private static final int MAX_ORDER_COUNT = 100;

    // Filter [Start].
    private RadioButton yesterdayRadio;                //昨日
    private RadioButton todayRadio;                    //今日
    private RadioButton sevenDayRadio;                 //近七天
    private RadioButton monthRadio;
    private RadioButton customTimeRadio;                       //自定义日期
    private RadioGroup filterGroup;

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private OrderListAdapter2 orderAdapter;
    private l<OrderListAdapter2> orderAdapterWrapper;
    private List<SimpleOrderListVo> orders;
    private OrderListHandler uiHandler;

    private Dialog dateDialog;
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    private boolean isSelectingStartDate;  // 是否正在选择开始时间
    private boolean isSelectingEndDate; // 是否正在选择结束时间

    /**
     * The number of pages already shown, which gives the request offset. It is set to 0 before a
     * fresh load, and the handler raises it only when a page with rows arrives.
     */
    private int pageIndex = 0;
    private int hasMore;
    private long lastTimestamp;
    /**
     * The text put into a chat opened from a row menu. Each menu branch sets it before calling
     * contactCustomer.
     */
    private String presetText;

    private List<SimpleOrderListVo> pendingOrders;
    /**
     * A copy of an order-page message that arrived while the fragment was hidden.
     * setUserVisibleHint replays it.
     */
    private Message pendingMessage;

    /**
     * The order most recently sent to the close-order screen, matched against msgId in onEvent.
     */
    private long closingOrderId;
    private int viewType;

    /**
     * The range code: 0 custom, 1 yesterday, 2 today, 7 seven days, 30 month. The dismiss listener
     * and both reload paths switch on it.
     */
    private int dateScopeType = 2;                            //日期类型
    /**
     * The server's range string, kept in step with dateScopeType. It is empty when the custom
     * times are used.
     */
    private String dateScope = "-1";
    /**
     * The custom range in milliseconds. It is set by the date dialog and zeroed by every preset
     * range, and 0 means the time is not sent.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * 1 selects the store-orders request, and any other value selects the sales-orders request. It
     * is refreshed from preferences on each load.
     */
    private int storeType = 0;            //佣金页面 网点或者店铺订单类型
    private int lastCheckedId = -1;
    /**
     * The privilege names granted to the user, filled in initEvents.
     */
    private Set<String> enabledFeatures = new HashSet<>();

    private MaterialDialog loadingDialog;

    /**
     * The row whose customer id is being fetched. The customer-detail response reads it as an
     * index into orders.
     */
    private int pendingCustomerPosition = -1;


    /**
     * Holds the fragment only through a weak reference, so a message still in the queue doesn't
     * keep a destroyed fragment reachable. What 1 delivers a page of orders and what 2 replaces
     * one order.
     */
    private static class OrderListHandler extends Handler {
        protected WeakReference<MicroShopFragment> fragmentRef;

        public OrderListHandler(MicroShopFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MicroShopFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is gone, or before its views exist, are
            // dropped.
            if (null == fragment || null == fragment.refreshLayout) return;

            switch (msg.what) {
                case 1:
                    List<SimpleOrderListVo> newOrders = (List<SimpleOrderListVo>) msg.obj;

                    // The looper recycles msg after this method returns, so a copy is parked. The
                    // list is left unchanged until the fragment becomes visible and the copy is
                    // handled again.
                    if (!fragment.getUserVisibleHint()) {
                        fragment.pendingOrders = newOrders;
                        fragment.pendingMessage = Message.obtain(msg);
                        if (null != newOrders && null != fragment.orders) {
                            // msg.arg1 is compared as the total order count. For example, 18 shown
                            // plus 18 new against a total of 30 gives 36 ≥ 30, so hasMore is 1.
                            fragment.hasMore = (newOrders.size() + fragment.orders.size()) >= msg.arg1 ? 1 : 0;
                        }
                        return;
                    }
                    fragment.pendingOrders = null;

                    boolean loadMore = false;
                    if (null != newOrders && newOrders.size() > 0) {
                        // Page 0 replaces the whole list, because a fresh load or refresh set
                        // pageIndex to 0. Later pages are appended.
                        if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                            fragment.orders.addAll(newOrders);
                            fragment.orderAdapterWrapper.p();
                        } else {
                            fragment.orders.addAll(newOrders);
                            // The first inserted position is the old size. For example, with 18
                            // orders shown and 18 new ones, the range starts at 18 and covers 18
                            // items.
                            fragment.orderAdapterWrapper.a(fragment.orders.size() - newOrders.size(), newOrders.size());
                        }
                        // pageIndex advances only after rows arrive, so an empty page asks for the
                        // same offset next time.
                        fragment.pageIndex++;

                        // Auto-load stays on while fewer rows are shown than the total. For
                        // example, with a total of 40, 36 shown turns it on and 40 shown turns it
                        // off.
                        if (null != fragment.orders && fragment.orders.size() < msg.arg1) loadMore = true;
                    } else {
                        // An empty first page clears any earlier list. An empty later page keeps
                        // the list and turns auto-load off.
                        if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                            fragment.orderAdapterWrapper.p();
                        }
                    }

                    // h gets true when at least 3 orders are shown and false otherwise.
                    if (fragment.orders.size() >= 3) {
                        fragment.orderAdapterWrapper.h(true);
                    } else {
                        fragment.orderAdapterWrapper.h(false);
                    }
                    fragment.refreshLayout.setAutoLoadUsable(loadMore);
                    // The call that ends the load, each given loadMore, is chosen by whether g or
                    // i reports true. If neither does, a is used.
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(loadMore);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(loadMore);
                    } else {
                        fragment.refreshLayout.a(loadMore);
                    }
                    break;
                case 2:
                    SimpleOrderListVo changedOrder = (SimpleOrderListVo) msg.obj;
                    int size = fragment.orders.size();
                    for (int i = 0; i < size; i++) {
                        // The changed order replaces the first row with the same order id. If no
                        // row matches, the list is left as it is.
                        if (fragment.orders.get(i).getCustomerOrder().getId().equals(changedOrder.getCustomerOrder().getId())) {
                            fragment.orders.set(i, changedOrder);
                            fragment.orderAdapterWrapper.p();
                            break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * A two-step dialog: the right button first accepts a start date and then an end date, and the
     * left button cancels or goes back. A range that passes the checks becomes dateScopeType 0 and
     * is loaded. Dismissing the dialog checks the radio for whatever range is then in force.
     */
    private void showDateRangePicker() {
        // The dialog always opens on the start-date step.
        isSelectingStartDate = true;
        final Context context = getContext();
        dateDialog = new Dialog(context, R.style.pop_window_dialog);
        View mainView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        final View picker = mainView.findViewById(R.id.timer_picker);
        final WheelDatePicker dateTimerPicker = new WheelDatePicker(picker, false);
        dateTimerPicker.textSize = AndroidUtils.getScreenHeight(context);

        // Today's year, month and day. Both steps use them to reject dates after today. MONTH is
        // 0-based and DATE is the 1-based day of the month.
        final Calendar calendar = Calendar.getInstance();
        final int totalYear = calendar.get(Calendar.YEAR);
        final int totalMonth = calendar.get(Calendar.MONTH);
        final int totalDay = calendar.get(Calendar.DATE);

        int temYear = totalYear;
        int temMonth = totalMonth;
        int temDay = totalDay;
        // The first opening starts the wheels on today. Later openings start on the saved start
        // date.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(totalYear);
            startDate.setMonth(totalMonth);
            startDate.setDay(totalDay);
        } else {
            temYear = startDate.getYear();
            temMonth = startDate.getMonth();
            // A saved start day is the wheel index, one less than the day of the month (see the +1
            // when the date string is built), so 1 is added before setDate.
            temDay = startDate.getDay() + 1 ;
        }

        dateTimerPicker.setStartYear(calendar.get(Calendar.YEAR));
        dateTimerPicker.setDate(temYear, temMonth, temDay);

        final TextView titleTv = (TextView) mainView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) mainView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) mainView.findViewById(R.id.left_tv);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击上一步
                if (!isSelectingStartDate) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                } else {
                    if (isSelectingStartDate) {
                        //取消
                        dateDialog.dismiss();
                    }
                    return;
                }
                // 设置当前显示年月日
                int currentSetYear = startDate.getYear() - dateTimerPicker.getMinYear();
                if (currentSetYear < 0) {
                    currentSetYear = 0;
                }
                dateTimerPicker.getYearWheel().setCurrentItem(currentSetYear);
                dateTimerPicker.getMonthWheel().setCurrentItem(startDate.getMonth());
                dateTimerPicker.getDayWheel().selectItem(startDate.getDay(), true);
                isSelectingStartDate = true;
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long startTime = 0;
                long endTime = 0;
                // The branch depends on the step. The start step saves the wheels into startDate,
                // checks them and moves on. The end step checks the range, builds millisecond
                // times and loads.
                if (isSelectingStartDate) {
                    //点下一步
                    int currentYear = dateTimerPicker.getMinYear() + dateTimerPicker.getYearWheel().getCurrentItem();
                    int currentMonth = dateTimerPicker.getMonthWheel().getCurrentItem();
                    int currentDay = dateTimerPicker.getDayWheel().getCurrentItem();
                    startDate.setYear(currentYear);
                    startDate.setMonth(currentMonth);
                    startDate.setDay(currentDay);
                    if (currentYear < totalYear) {
                        //今年之前
                    } else {
                        //今年
                        if (currentYear == totalYear) {
                            if (!(currentMonth < totalMonth)) {
                                if (currentMonth == totalMonth) {
                                    // The day index is the day of the month minus 1. For example,
                                    // if today is the 15th, index 14 passes and index 15 (the
                                    // 16th) is rejected.
                                    if (currentDay > totalDay - 1) {
                                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                                        return;
                                    }
                                } else {
                                    ToastUtils.showToast(context, "开始时间不能大于今天!");
                                    return;
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, "开始时间不能大于今天!");
                            return;
                        }
                    }

                    leftTv.setText(R.string.previous);
                    titleTv.setText(R.string.end_date_select_hint);
                    rightTv.setText(R.string.done);
                    // The saved end date is put back on the wheels only when its year is after the
                    // picker's first year.
                    if (endDate != null) {
                        int currentSetYearEnd = endDate.getYear() - dateTimerPicker.getMinYear();
                        if (currentSetYearEnd < 0) {
                            currentSetYearEnd = 0;
                        }
                        // 设置当前显示年月日
                        if (currentSetYearEnd > 0) {
                            dateTimerPicker.getYearWheel().setCurrentItem(currentSetYearEnd);
                            dateTimerPicker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            dateTimerPicker.getDayWheel().selectItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    //点完成
                    int currentYearStart = dateTimerPicker.getMinYear() + dateTimerPicker.getYearWheel().getCurrentItem();
                    int currentMonthStart = dateTimerPicker.getMonthWheel().getCurrentItem();
                    int currentDayStart = dateTimerPicker.getDayWheel().getCurrentItem();

                    int currentYearEnd = startDate.getYear();
                    int currentMonthEnd = startDate.getMonth();
                    int currentDayEnd = startDate.getDay();

                    // Rejects an end date before the start date, comparing year, then month, then
                    // day index. The same day is allowed.
                    if (currentYearStart < currentYearEnd || ((currentYearStart == currentYearEnd) && (currentMonthStart < currentMonthEnd || currentMonthStart == currentMonthEnd && currentDayStart < currentDayEnd))) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    }
                    // The same check against today as in the start step, now applied to the end
                    // date.
                    if (currentYearStart < totalYear) {
                        //今年之前
                    } else {
                        //今年
                        if (currentYearStart == totalYear) {
                            if (!(currentMonthStart < totalMonth)) {
                                if (currentMonthStart == totalMonth) {
                                    if (currentDayStart > totalDay - 1) {
                                        ToastUtils.showToast(context, "结束时间不能大于今天!");
                                        return;
                                    }
                                } else {
                                    ToastUtils.showToast(context, "结束时间不能大于今天!");
                                    return;
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }
                    }
                    endDate.setYear(currentYearStart);
                    endDate.setMonth(currentMonthStart);
                    endDate.setDay(currentDayStart);
                    // Month and day indexes are turned into calendar numbers, for example month
                    // index 2 and day index 4 give "-3-5". The "yyyy-M-d" pattern below also
                    // leaves out leading zeros, so the two strings can be compared.
                    String currentDate = currentYearStart + "-" + (currentMonthStart + 1) + "-" + (currentDayStart + 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String stringToday = sdf.format(new Date(System.currentTimeMillis()));
                    String startTimeSting = sdf2.format(new Date(System.currentTimeMillis()));

                    // If the end date is today, the range ends at the current clock time.
                    // Otherwise it ends at 23:59:59. The start is always 00:00:00 of the start
                    // date.
                    if (currentDate.equals(stringToday)) {
                        //若选择的时间和今日相同 ，截取到当前时间
                        try {
                            // If parsing fails, the stack trace is printed and both times keep
                            // their value of 0.
                            startTime = DateUtils.parseToMillis(currentYearEnd + "-" + (currentMonthEnd + 1) + "-" + (currentDayEnd + 1) + " 00:00:00");
                            endTime = DateUtils.parseToMillis(currentDate + " " + startTimeSting);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //不相同 ，正常处理
                        try {
                            startTime = DateUtils.parseToMillis(currentYearEnd + "-" + (currentMonthEnd + 1) + "-" + (currentDayEnd + 1) + " 00:00:00");
                            endTime = DateUtils.parseToMillis(currentDate + " 23:59:59");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Whole days are counted by truncating the difference. A start at 00:00:00 and
                    // an end at 23:59:59 on the 62nd day after it gives 62 and passes, so at most
                    // 63 calendar days are accepted.
                    int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
                    if (days > 62) {
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    } else {
                        // Only an accepted range sets the custom code and the fields. pageIndex
                        // was already set to 0 when the custom radio was clicked.
                        dateScopeType = 0;
                        MicroShopFragment.this.startTime = startTime;
                        MicroShopFragment.this.endTime = endTime;
                        dateScope = "";
                        loadOrders(dateScope, MicroShopFragment.this.startTime, MicroShopFragment.this.endTime);
                        dateDialog.dismiss();
                    }
                }
                // Passing the start step moves to the end step. A failed check returns before this
                // line, so the step stays the same.
                isSelectingStartDate = false;
            }
        });

        // Checks the radio that matches the range now in force. A cancelled dialog therefore
        // checks the earlier preset again, and the guards in the checked-change listener stop a
        // second load.
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                switch (dateScopeType) {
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
                }
            }
        });
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // endDate is created here if needed, so the end step can always write to it.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(mainView);
        Window dialogWindow = dateDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is as wide as the screen and sits at the bottom of it.
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;               //显示在屏幕的底端
        dialogWindow.setAttributes(lp);
        dateDialog.show();
    }
}
