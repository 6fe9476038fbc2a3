/*
 * Shows a paged, pull-to-refresh list of external orders for the current sales person, or for the
 * store when the user is a store manager, filtered by a customer id when the launching intent has
 * one. HTTP responses are parsed in the event handler and handed to OrderHandler as messages,
 * which update the shared orders list, the page counter and the load-more state on the main
 * thread, where onCreate creates the handler. A local binding broadcast closes the bind dialog and
 * requests that single order again, and the handler replaces the matching row in place. Tapping a
 * row opens its detail screen.
 */
package com.brivinex.eke.activity.controller.orders;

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

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ExtOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ExtOrderDetailActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ExternalOrderListVo;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtOrderFragment extends BaseHttpEventDispatchFragment<GuideAppLike>
        implements ExtOrderAdapter.OnExtOrderItemClickListener {

    /**
     * Message codes for OrderHandler: one order replaced in place, or one page of the list
     * appended.
     */
    private static final int MSG_ORDER_INFO = 2;
    private static final int MSG_ORDER_LIST = 4;
    private static final Long DEFAULT_ID = 8L;
    private int refreshCount = 0;
    /**
     * Number of pages loaded so far; it sets the request offset, and at 0 it tells the handler to
     * clear the list before adding the new page.
     */
    private int pageIndex = 0;
    private List<ExternalOrderListVo> orders;
    private int type;
    private String customerId;
    private OrderHandler handler;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private ExtOrderAdapter adapter;
    private l<ExtOrderAdapter> wrapperAdapter;
    /**
     * Receives a binding broadcast. The dialog is dismissed when it is still open, and the bound
     * order is then reloaded by id, also when the binding was made from the order's detail screen.
     */
    private int lastClickedIndex = -1;
    /**
     * Set from the server's "all" flag, or to true when the first page comes back empty.
     */
    private boolean allLoaded;
    private MaterialDialog loadingDialog;
    private int ordersViewType;
    private String storeId;
    private BindingDialog bindDialog;

    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("broad_intent_key")) {
                String username = (String) intent.getExtras().getSerializable("broad_intent_key");

                if (bindDialog != null) {
                    bindDialog.dismiss();
                    bindDialog = null;
                }

                // The extra is read as a JSON string; only an object with an orderId key triggers
                // a reload of that order.
                JSONObject dataObj = JSONObject.parseObject(username);
                if (dataObj != null && dataObj.containsKey("orderId")) {
                    requestExtOrderInfo(dataObj.getString("orderId"));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取订单类型
        Intent intent = activity.getIntent();
        // Each extra is read only when present, so type, customerId and ordersViewType otherwise
        // keep their defaults of 0, null and 0.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            type = intent.getExtras().getInt("type");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            customerId = intent.getExtras().getString("data");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("orders_view_type")) {
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }
        handler = new OrderHandler(this);

        // 注册接收绑定事件广播
        registerBindReceiver();

        // The list, adapter and wrapper are built here so they exist before initData attaches
        // wrapperAdapter to the refresh layout.
        orders = new ArrayList<>();
        adapter = new ExtOrderAdapter(context, orders);
        adapter.setOnItemClickListener(this);
        wrapperAdapter = new l<>(adapter);
    }

    private static class OrderHandler extends Handler {

        /**
         * The fragment is held weakly, so queued messages do not keep a destroyed fragment
         * reachable.
         */
        private WeakReference<ExtOrderFragment> fragmentRef;

        public OrderHandler(ExtOrderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final ExtOrderFragment fragment = fragmentRef.get();
            boolean isAllLoad;

            switch (msg.what) {

                case MSG_ORDER_INFO:
                    ExternalOrderListVo orderListVo = (ExternalOrderListVo) msg.obj;
                    int orderSize = fragment.orders.size();

                    for (int i = 0; i < orderSize; i++) {
                        // Orders are matched by external order id; only the first match is
                        // replaced, and a reloaded order that is not in the list is dropped.
                        if (fragment.orders.get(i).getExternalOrder().getId().equals(orderListVo.getExternalOrder().getId())) {
                            // replace the old one
                            fragment.orders.set(i, orderListVo);
                            fragment.wrapperAdapter.p();
                            break;
                        }
                    }
                    break;
                case MSG_ORDER_LIST:
                    // arg1 is 1 only when the server marked the list complete; a failed request
                    // sends this message with no obj and arg1 0.
                    isAllLoad = msg.arg1 == 1;

                    List<ExternalOrderListVo> orderList = (List<ExternalOrderListVo>) msg.obj;
                    if (orderList != null && orderList.size() > 0) {
                        // 如果是刷新，那么首先清空
                        if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                        }
                        fragment.orders.addAll(orderList);
                        fragment.wrapperAdapter.notifyDataSetChanged();
                        fragment.pageIndex++;

                        // 是否已加载全部数据
                        fragment.allLoaded = isAllLoad;
                    } else {
                        // An empty first page marks everything loaded but keeps the old rows; an
                        // empty later page leaves allLoaded unchanged.
                        if (fragment.pageIndex == 0) {
                            fragment.allLoaded = true;
                        }
                    }

                    // Auto-load is turned off once everything is loaded; then one of three layout
                    // calls, chosen by two state checks on the layout, receives the same flag.
                    fragment.refreshLayout.setAutoLoadUsable(!isAllLoad);
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(!isAllLoad);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(!isAllLoad);
                    } else {
                        fragment.refreshLayout.a(!isAllLoad);
                    }

                    break;
                default:

                    break;
            }
        }
    }

    public static ExtOrderFragment newInstance() {
        return new ExtOrderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_order;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void initData() {
        refreshLayout.setAdapter(wrapperAdapter);
        // A pull refresh restarts at page 0, so the next list response replaces the rows;
        // auto-load keeps the page index and appends the next page.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                refreshCount = 0;
                pageIndex = 0;
                requestOrderList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                requestOrderList();
            }
        });

        refreshCount = 0;
        // storeId is read before the first request, which a store manager sends with it.
        storeId = String.valueOf(app.getStoreId());
        requestOrderList();
        // The first list response, success or failure, closes this dialog, since every list
        // response calls dismissLoadingDialog.
        showLoadingDialog();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Out-of-range positions are ignored; the whole order object is passed under "data" as a
        // Serializable extra.
        if (position >= orders.size() || position < 0) return;
        // 跳转订单详情
        Bundle data = new Bundle();
        data.putSerializable("data", orders.get(position));
        Intent intent =
                new Intent(context, ExtOrderDetailActivity.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * 请求外部订单信息
     */
    private void requestExtOrderInfo(String externalOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("extOrderId", String.valueOf(externalOrderId));
        params.put("token", app.getToken());
        // The reply arrives as GET_EXT_ORDER_INFO and updates one row through MSG_ORDER_INFO.
        sendHttpRequest(params, OrderHttpAction.GET_EXT_ORDER_INFO);
    }

    /**
     * 获取订单列表
     */
    private void requestOrderList() {
        // Pages hold 18 orders, so the offset is pageIndex times 18: with two pages loaded,
        // pageIndex 2 asks for orders from index 36.
        int index = pageIndex * 18;
        // send event to get the order list
        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        // 获取token值
        params.put("token", app.getToken());
        // 如果有客户的id，带上
        if (!TextUtils.isEmpty(customerId)) {
            params.put("customerId", customerId);
        }
        // Store managers filter by the store id read in initData; everyone else filters by their
        // own sales id.
        if (CommonUtils.isStoreManager(context)) {
            params.put("storeId", storeId);
        } else {
            params.put("salesId", String.valueOf(app.getSalesId()));
        }
        sendHttpRequest(params, OrderHttpAction.GET_EXT_ORDER_LIST);
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(R.string.loading_data)
                    .progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The dialog is dropped after dismissal, so showLoadingDialog builds a new one next
            // time.
            loadingDialog = null;
        }
    }

    private void registerBindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action, sent through LocalBroadcastManager within the app
        // process, reach bindReceiver.
        intentFilter.addAction("com.fennonix.guide.anonymous_bind");

        LocalBroadcastManager.getInstance(context).registerReceiver(bindReceiver,
                intentFilter);
    }

    private void unregisterBindReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(
                bindReceiver);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        if (OrderHttpAction.GET_EXT_ORDER_INFO.equals(event.actionEnum)) {
            // A failed lookup of a single order changes nothing on screen.
            if (event.eventType == EventStatusEnum.FAIL.ordinal() || event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

            } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // A success with no body is ignored.
                if (event.obj == null) {
                    return true;
                }

                JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                // 订单信息
                if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("extOrderVo")) {
                    Message message = handler.obtainMessage(MSG_ORDER_INFO);
                    // The nested extOrderVo string is parsed a second time into the order model
                    // before it is posted to the handler.
                    message.obj = JSONObject.parseObject(jsonObject.getString("extOrderVo"), ExternalOrderListVo.class);
                    handler.sendMessage(message);
                }
            }
        } else if (OrderHttpAction.GET_EXT_ORDER_LIST.equals(event.actionEnum)) {
            // A failure still posts an empty MSG_ORDER_LIST after the toast, so the handler still
            // passes the load state to the refresh layout.
            dismissLoadingDialog();
            Message message = handler.obtainMessage(MSG_ORDER_LIST);
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                message.obj = JSONArray.parseArray(jsonObject.getString("orderList"), ExternalOrderListVo.class);
                message.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
            handler.sendMessage(message);
        }
        // Returns false for every response it reaches, including the ones it processed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, pairing registration and removal over the
        // fragment's life.
        unregisterBindReceiver();
    }
}
