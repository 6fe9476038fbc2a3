/*
 * Lists orders waiting to ship, fetched 18 at a time from one of two order endpoints chosen by the
 * user's privileges, and sends row actions to the detail, ship-form, invoice and chat screens.
 * Each HTTP reply arrives in onReceiveHttpResponseEvent, which parses it and posts the page to
 * OrderHandler. The handler merges the page into the shared orders list on the Looper it was built
 * on, then sets the refresh layout's state. pageIndex is reset to 0 by pull-to-refresh and goes up
 * only after a non-empty page, so auto-load asks for the next offset. Opening a chat may need a
 * customer-detail lookup first, and its reply is applied to the row kept in selectedPosition. A
 * successful ship-form result removes the shipped order from the list without reloading.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待发货列表
 */
public class ShipGoodsActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>
        implements OrderListAdapter.OrderActionListener {
    // 消息
    private final static int MSG_ORDERS = 1;// 订单列表
    // 页面数据
    private OrderHandler handler;
    /**
     * Backing list shared with orderAdapter; it is replaced or appended only in OrderHandler and
     * shrunk only in onActivityResult, each time followed by a notify through adapterWrapper.
     */
    private List<OrderListVo> orders;
    /**
     * Zero-based page counter; loadOrders turns it into an offset of pageIndex * 18, so page 2
     * starts at row 36.
     */
    private int pageIndex = 0;
    /**
     * Row whose customer id is being fetched, read when the customer-detail reply arrives; it
     * stays -1 until the first lookup.
     */
    private int selectedPosition = -1;
    /**
     * Filled in initData; here only the presence of view_store_orders is checked.
     */
    private Set<String> permissions = new HashSet<>();
    /**
     * Progress dialog of the customer lookup; null when none is showing, so a new one is built
     * after onStop or a reply clears it.
     */
    private MaterialDialog loadingDialog;
    // 控件
    private RefreshNestedRecyclerViewLayout refreshLayout;
    // 列表适配器
    private OrderListAdapter orderAdapter;
    /**
     * Wrapper handed to the refresh layout; every data change in this class is notified through it
     * rather than through orderAdapter.
     */
    private l<OrderListAdapter> adapterWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ship_goods;
    }

    @Override
    protected void initData() {
        // Cleared before applyUserPrivileges fills it, so entries from an earlier call do not
        // remain.
        permissions.clear();
        PrivilegeHelper.applyUserPrivileges(mContext, permissions);
        CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(),
                "new_shipment_index", false,
                "com.fennonix.guide.minus_my_new_indicator");
        handler = new OrderHandler(this);
        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter(mContext, orders, -1);
        orderAdapter.setListener(this);
        adapterWrapper = new l<>(orderAdapter);
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListener() {
        mBackImageView.setOnClickListener(this);
        mTitleTextView.setText(R.string.waiting_ship_goods);
        refreshLayout.setAdapter(adapterWrapper);
        refreshLayout.setEmptyLayoutTextContent("暂无待发货订单");
        // Pull-to-refresh restarts at page 0, so OrderHandler replaces the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadOrders();
            }
        });
        // Auto-load keeps the current pageIndex, which already points past the last page loaded.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2 () {
            @Override
            public void a() {
                loadOrders();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // refreshLayout is used right after super.onCreate returns, so initView must have bound it
        // by then; the first load runs with pageIndex 0.
        super.onCreate(savedInstanceState);
        refreshLayout.o();
        loadOrders();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    /**
     * In POSTING mode this runs on the thread that posted the event, so list changes are handed to
     * OrderHandler. It returns true on every path, including events the superclass handled.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.ORDER_OF_STORE.equals(event.actionEnum)
                    || OrderHttpAction.ORDER_OF_SALES.equals(event.actionEnum)) {// 订单列表
                // The message is obtained before the status check so a failure still reaches the
                // handler; its obj stays null, which leaves the list and pageIndex untouched and
                // turns auto-load off.
                Message msg = handler.obtainMessage(MSG_ORDERS);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {// 成功
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    msg.obj = JSONArray.parseArray(json.getString("orderList"), OrderListVo.class);
                    // arg1 is 1 when the server reports that all orders have been sent; the
                    // handler keeps auto-load on only for 0.
                    msg.arg1 = json.getBoolean("all") ? 1 : 0;
                } else {// 失败
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
                handler.sendMessage(msg);
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(event.actionEnum)) {// 客户详情
                // The dialog is dismissed for success and failure alike before the reply is read.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {// 成功
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    if (null != json && !json.isEmpty() && json.containsKey("customerInfoList")) {
                        List<CustomerBean> list = JSONArray.parseArray(json.getString("customerInfoList"), CustomerBean.class);
                        if (null != list && list.size() > 0) {
                            // Writes the first returned customer's id into the stored row's
                            // customer, then calls openCustomerChat again, which now finds an id
                            // and opens the chat screen.
                            CustomerVo customer = orders.get(selectedPosition).getCustomer();
                            customer.setId(list.get(0).getId());
                            orders.get(selectedPosition).setCustomer(customer);
                            openCustomerChat(selectedPosition);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * @description 加载订单列表（根据用户权限）
     */
    private void loadOrders() {
        // Offset from the page number with a fixed size of 18: pageIndex 1 gives index 18 and
        // length 18.
        int index = pageIndex * 18;
        Map<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(10));
        map.put("index", String.valueOf(index));
        map.put("length", String.valueOf(18));
        map.put("token", mApp.getToken());
        // Users with view_store_orders query the store endpoint with allStore=1; all others get
        // only their own sales orders.
        if (permissions.contains("view_store_orders")) {
            map.put("allStore", String.valueOf(1));
            sendHttpRequest(map, OrderHttpAction.ORDER_OF_STORE);
        } else {
            sendHttpRequest(map, OrderHttpAction.ORDER_OF_SALES);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the orders list are ignored.
        if (position < orders.size() && position >= 0) {
            // 打开订单详情
            OrderListVo order = orders.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", order);
            // Opens the detail screen with only the order under data; onRightMenuItemClick also
            // sends type 1 and the order id.
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onUserIconItemClick(View view, int position) {
    }

    @Override
    public void onLeftMenuItemClick(View view, int position) {
        if (position < orders.size() && position >= 0) {
            // 打开聊天窗口
            openCustomerChat(position);
        }
    }

    @Override
    public void onMiddleMenuItemClick(View view, int position) {
        if (position < orders.size() && position >= 0) {
            OrderListVo order = orders.get(position);
            // 待发货-确认发货
            Intent intent = new Intent(this, FillShipGoodsFormActivity.class);
            intent.putExtra("order_id_key", order.getCustomerOrder().getId());
            // Request code 12240 routes the ship-form result to onActivityResult, which removes
            // the shipped order.
            startActivityForResult(intent, 12240);
        }
    }

    @Override
    public void onRightMenuItemClick(View view, int position) {
        if (position < orders.size() && position >= 0) {
            // 待发货-查看详情
            OrderListVo order = orders.get(position);
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putSerializable("data", order);
            bundle.putLong("order_id_key", order.getCustomerOrder().getId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onCheckInvoiceItemClick(View view, int position) {
        // Opens the invoice screen only when the order carries an invoice id; otherwise the click
        // does nothing.
        OrderListVo order = orders.get(position);
        CustomerOrder customerOrder = order.getCustomerOrder();
        if (null != order.getInvoiceId()) {
            // 有发票
            Intent intent = new Intent(mContext, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", order.getInvoiceId());
            startActivity(intent);
        }
    }

    /**
     * @description 打开和客户的聊天
     * @param position 所选的客户位置
     */
    private void openCustomerChat(int position) {
        // A chat needs customer.getId(); when it is null the id is looked up first and this method
        // runs again from the reply. A null customer does nothing.
        CustomerVo customer = orders.get(position).getCustomer();
        if (null != customer) {
            // 客户id为空时，先获取客户详情
            if (null == customer.getId()) {
                // An order without its own customer id has no one to look up, so no chat opens.
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (null == customerId) {
                    return;
                }
                // Kept so the customer-detail reply knows which row to update.
                selectedPosition = position;
                // The lookup runs only when the id is null, so the order's customer id is passed.
                loadCustomerDetail(customerId);
            } else {
                // 打开聊天界面
                Intent intent = new Intent(mContext, ChatCustomerActivity.class);
                Bundle args = new Bundle();
                // Passes the customer object and an empty preset text.
                args.putSerializable("customer_info", customer);
                args.putString("preset_text", "");
                intent.putExtras(args);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12240 is the code used by onMiddleMenuItemClick.
        if (requestCode == 12240) {
            if (resultCode == RESULT_OK && null != data && null != data.getExtras()
                    && data.getExtras().containsKey("data")) {
                // 发货成功之后，去掉该订单
                Long removeOrderId = data.getLongExtra("data", 0);
                for (OrderListVo order : orders) {
                    if (order.getCustomerOrder().getId().equals(removeOrderId)) {
                        // The break right after remove ends the for-each, because continuing to
                        // iterate a list changed this way can throw
                        // ConcurrentModificationException.
                        orders.remove(order);
                        adapterWrapper.p();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; a message
     * that arrives after the activity is collected, or before refreshLayout is bound, is dropped.
     */
    private static class OrderHandler extends Handler {

        protected WeakReference<ShipGoodsActivity> activityRef;

        public OrderHandler(ShipGoodsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShipGoodsActivity activity = activityRef.get();
            if (null != activity && null != activity.refreshLayout) {
                switch (msg.what) {
                    case MSG_ORDERS:
                        // 订单列表
                        boolean canAutoLoad = false;
                        List<OrderListVo> list = (List<OrderListVo>) msg.obj;
                        // An empty first page clears the old rows; an empty later page changes
                        // nothing, and pageIndex stays as it was.
                        if (null != list && list.isEmpty() && activity.pageIndex == 0) {
                            activity.orders.clear();
                            activity.adapterWrapper.p();
                        }
                        if (null != list && list.size() > 0) {
                            if (activity.pageIndex == 0) {
                                activity.orders.clear();
                                activity.orders.addAll(list);
                                activity.adapterWrapper.p();
                            } else {
                                activity.orders.addAll(list);
                                // Notifies a range insert for just the new rows: 18 old plus 18
                                // new gives a start of 18 and a count of 18.
                                activity.adapterWrapper.a(activity.orders.size() - list.size(), list.size());
                            }
                            // pageIndex advances only after a non-empty page, so the next
                            // auto-load asks for the following offset.
                            activity.pageIndex++;
                            canAutoLoad = msg.arg1 == 0;
                        }
                        // h gets true only when the list holds three or more orders.
                        if (activity.orders.size() >= 3) {
                            activity.adapterWrapper.h(true);
                        } else {
                            activity.adapterWrapper.h(false);
                        }
                        // canAutoLoad is false after a failure, an empty page or a page flagged as
                        // all; exactly one of b, c or a receives it, chosen by g first and then i.
                        activity.refreshLayout.setAutoLoadUsable(canAutoLoad);
                        if (activity.refreshLayout.g()) {// 正在刷新
                            activity.refreshLayout.b(canAutoLoad);
                        } else if (activity.refreshLayout.i()) {// 正在加载
                            activity.refreshLayout.c(canAutoLoad);
                        } else {
                            activity.refreshLayout.a(canAutoLoad);
                        }
                        break;
                }
            }
        }
    }

    /**
     * @description 获取顾客详情
     * @param customerId 顾客id
     */
    private void loadCustomerDetail(long customerId) {
        // Built once and reused until onStop or a customer-detail reply clears it.
        if (null == loadingDialog) {
            loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.loading_data)
                    .progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        // customerIds carries a single id here, and the reply handler uses only the first entry of
        // customerInfoList.
        map.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(map, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed and cleared here; a reply that arrives afterwards finds null and skips the
        // dismiss.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
