/*
 * Shows one tab of a store's order list, filtered by the status and delivery type passed to
 * newInstance, and sends row buttons to payment, chat, shipping, invoice, detail and close
 * screens. Pages of 18 orders are requested with sendHttpRequest. List responses are parsed by
 * CountedJsonListTask and posted to OrderListHandler, which updates the shared orders list and
 * wrapperAdapter on the main thread, or only caches the page while the tab is hidden. pageIndex is
 * the shared paging cursor: callers set it to 0 before a fresh load, and the handler advances it
 * after each non-empty page. After a QR code binding, a local broadcast leads to an order lookup
 * whose result replaces the matching row.
 */
package com.brivinex.eke.activity.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brivinex.eke.activity.model.vo.OrderListVo;
import com.brivinex.eke.activity.model.vo.QRcodeBean;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SimpleOrderListVo;
import com.brivinex.eke.activity.service.task.CountedJsonListTask;
import com.brivinex.eke.activity.view.widget.BindingDialog;
import com.google.zxing.WriterException;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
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
 * The adapter reports row and button taps through OrderActionListener. Every callback below
 * indexes into orders with the adapter position it receives.
 */
public class OrderManagerContentFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike>
    implements OrderListAdapter2.OrderActionListener{
    /**
     * isSelfOrder compares each order's customer id with this fixed value. Long.equals returns
     * false for a null id, so such orders count as not the user's own.
     */
    private static final Long CURRENT_CUSTOMER_ID = 8L;
    /**
     * Message codes for OrderListHandler: a parsed page of orders, or one order that replaces its
     * row.
     */
    private static final int LIST_TYPE_NEW = 1;
    private static final int LIST_TYPE_PENDING = 2;
    private static final int MAX_LIST_SIZE = 100;
    private static final String KEY_STATUS = "status";
    private static final String KEY_DELIVERY_TYPE = "deliveryType";
    /**
     * Bundle key used by onSaveInstanceState. The value is written only when activatedPosition is
     * not -1.
     */
    private static final String KEY_ACTIVATED_POSITION = "activated_position";
    /**
     * The count that arrived in arg1 with a page cached while hidden. It is sent again in arg1
     * when the cache is replayed, so the handler can work out hasMore4AutoLoad.
     */
    private int cachedHasMore;
    /**
     * Time of the last full reload from page 0. setUserVisibleHint compares against it to decide
     * whether cachedOrders is still fresh enough to replay.
     */
    private long lastLoadTime;
    /**
     * The last page received while the tab was hidden. null means nothing is cached. The handler
     * sets it back to null whenever a visible tab applies a page.
     */
    private List<SimpleOrderListVo> cachedOrders;

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private LinearLayout progressBar;

    /**
     * The list given to OrderListAdapter2 when it was built. The code only changes it in place
     * with clear, addAll and set, and never assigns a new list.
     */
    private List<SimpleOrderListVo> orders;
    private OrderListAdapter2 orderAdapter;
    private l<OrderListAdapter2> wrapperAdapter;

    /**
     * Set by onRightMenuClick before the close screen opens. onEvent reloads only for a scene
     * event whose msgId equals it.
     */
    private long selectedOrderId;
    /**
     * The tab's status filter from the arguments. 0 sends no statusStr, 3 widens the request to
     * "2_3_4", and any other value is sent as is.
     */
    private int status = 0;
    /**
     * The delivery type filter from the arguments. 0 leaves the parameter out of the request.
     */
    private int deliveryType;
    private int ordersViewType;
    /**
     * Zero-based page number. loadOrderPage turns it into the request offset pageIndex * 18.
     */
    private int pageIndex = 0;

    private LocalBroadcastManager localBroadcastManager;
    private MaterialDialog loadingDialog;
    private BindingDialog qrCodePopup;
    private int activatedPosition = -1;
    /**
     * Row waiting for a GET_CUSTOMER_DETAIL response. The response writes the customer id into
     * this row and opens the chat again.
     */
    private int pendingCustomerPosition = -1;

    // 权限set即可以查看的 权限集合
    private Set<String> selectedIds = new HashSet<>();

    /**
     * Created in onCreate on the main thread. Parsed pages and single-order updates reach the UI
     * only through it.
     */
    private OrderListHandler handler;
    /**
     * Set just before each openCustomerChat call and sent as "preset_text". Most paths set an
     * empty string. An unpaid order of another customer sets the notify_pay_hint text.
     */
    private String presetText;


    /**
     * Picks local broadcast actions from the tab's filters. Status 4 or 5 picks a fixed action.
     * Status 2 picks one only when deliveryType is 1 or 2. Status 1 fills the second variable. For
     * example, status 2 with deliveryType 0, or status 3, sends nothing. The handler calls this
     * only after a visible tab has applied a non-empty page.
     */
    private void sendStatusBroadcast() {
        String broadcastString = null;
        String broadcastString2 = null;
        // The manager is fetched on the first call and reused after that.
        if (null == localBroadcastManager) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        }

        if (4 == status) {
            broadcastString = "com.fennonix.orders.completed";
        } else if (5 == status) {
            broadcastString = "com.fennonix.orders.closed";
        } else if (2 == status) {
            if (1 == deliveryType) {
                broadcastString = "com.fennonix.orders.express_goods";
            } else if (2 == deliveryType) {
                broadcastString = "com.fennonix.orders.online_pay_offline_take";
            }
        } else if (1 == status) {
            broadcastString2 = "com.fennonix.orders.new_order_update";
        }
        if (!TextUtils.isEmpty(broadcastString)) {
        	Intent broadIntent = new Intent();
            broadIntent.setAction(broadcastString);
            localBroadcastManager.sendBroadcast(broadIntent);
        }
        if (!TextUtils.isEmpty(broadcastString2)) {
        	Intent broadIntent = new Intent();
            broadIntent.setAction(broadcastString2);
            localBroadcastManager.sendBroadcast(broadIntent);
        }
    }

    /**
     * The arguments are read back in onAttach, so status and deliveryType are set before onCreate
     * and before the first load.
     */
    public static OrderManagerContentFragment newInstance(int status, int deliveryType) {
        OrderManagerContentFragment instance = new OrderManagerContentFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STATUS, status);
        args.putInt(KEY_DELIVERY_TYPE, deliveryType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (activatedPosition != -1) {
            outState.putInt(KEY_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any request is sent, because the response path posts to
        // it. The receiver registered here is unregistered in onDestroy, so it lives as long as
        // the fragment, not its view.
        handler = new OrderListHandler(OrderManagerContentFragment.this);

        registerOrderReceiver();

        // The adapter and wrapper are built here, before initViews attaches wrapperAdapter to
        // refreshLayout.
        orders = new ArrayList<SimpleOrderListVo>();
        orderAdapter = new OrderListAdapter2(context, orders);
        orderAdapter.setViewMode(2);
        orderAdapter.setOrderActionListener(this);
        wrapperAdapter = new l<>(orderAdapter);

        // orders_view_type is read from the host activity's intent only when the extra is present.
        // Otherwise ordersViewType stays 0.
        Intent intent = getActivity().getIntent();
        if (null != intent && null != intent.getExtras() && intent.getExtras().containsKey("orders_view_type")) {
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOrderReceiver();
    }

    /**
     * Reloads only when the event matches the order chosen in onRightMenuClick and its actionEnum
     * holds RESULT_OK. The (Integer) cast needs actionEnum to hold an Integer.
     */
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage sem) {
        if (sem.eventType == 12238) {
            // 关闭订单
            if (sem.msgId == selectedOrderId) {
                final int actionStatus = (Integer) sem.actionEnum;
                if (actionStatus == Activity.RESULT_OK) {
                    loadOrderPage();
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses the same request code that onRightMenuClick passes to startActivityForResult. A
        // cancelled or failed close leaves the list unchanged.
        if (requestCode == 12238) {
            if (resultCode == Activity.RESULT_OK) {
                loadOrderPage();
            }
        }
    }

    /**
     * Forwards to onActivityResult, so a host that delivers results through this method gets the
     * same reload.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // getArguments is assumed non-null, so the fragment has to be created through newInstance.
        Bundle args = getArguments();
        status = args.getInt(KEY_STATUS);
        deliveryType = args.getInt(KEY_DELIVERY_TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the tab the user is looking at reloads from page 0 on resume. Hidden tabs wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            lastLoadTime = System.currentTimeMillis();
            pageIndex = 0;
            loadOrderPage();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible and its view exists, the spinner shows. After a 500 ms
        // delay the tab either reloads or replays the cache. If refreshLayout is not bound yet, it
        // loads page 0 at once, with no delay and no cache.
        if (isVisibleToUser && getView() != null) {
            if (refreshLayout != null) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is checked again because the user may have swiped away during
                        // the 500 ms delay.
                        if (getUserVisibleHint()) {
                            if (null == cachedOrders) {
                                lastLoadTime = System.currentTimeMillis();
                                pageIndex = 0;
                                loadOrderPage();
                            } else if ((System.currentTimeMillis() - lastLoadTime) / 1000 > 10) {
                                lastLoadTime = System.currentTimeMillis();
                                pageIndex = 0;
                                loadOrderPage();
                            } else {
                                // A fresh cache is replayed through the handler as if it had just
                                // arrived, together with its saved total count in arg1.
                                Message msg = handler.obtainMessage(LIST_TYPE_NEW);
                                msg.arg1 = cachedHasMore;
                                msg.obj = cachedOrders;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }, 500);
            } else {
                pageIndex = 0;
                loadOrderPage();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requests one page of 18 orders at offset pageIndex * 18. For example, pageIndex 2 sends
     * index 36 and length 18. pageIndex is not changed here. The handler advances it only after a
     * non-empty page arrives, so a failed or empty page asks for the same offset again next time.
     */
    private void loadOrderPage() {
        final int index = pageIndex * 18;

        final Map<String, String> requestParams = new HashMap<String, String>();
        if (status != 0) {
            if (3 == status) {
                requestParams.put("statusStr", "2_3_4");
            } else {
                requestParams.put("statusStr", String.valueOf(status));
            }
        }
        if (deliveryType != 0) {
            requestParams.put("deliveryType", String.valueOf(deliveryType));
        }
        requestParams.put("index", String.valueOf(index));
        requestParams.put("length", String.valueOf(18));
        // Every request in this class carries the app's token.
        requestParams.put("token", app.getToken());
        sendHttpRequest(requestParams, OrderHttpAction.GET_HANDLE_ORDER_OF_STORE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the loading dialog when the fragment stops. The response branches check
        // loadingDialog for null before dismissing it, so a late response after this still runs
        // safely.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The base class handles the event first. This code runs only when the base returns false, and
     * the method always returns true. Requests are told apart by actionEnum. For the three lookup
     * requests, FAIL and NOT_ZERO do nothing apart from closing any loading dialog.
     */
    @Override
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage heem) {
        if (!super.onReceiveHttpResponseEvent(heem)) {
            if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(heem.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (heem.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The SUCCESS body is a JSON string. Only the first entry of customerInfoList
                    // is used. An empty or missing list leaves the row unchanged and opens no
                    // chat.
                    JSONObject json = JSONObject.parseObject((String) heem.obj);
                    if (json != null && !json.isEmpty() && json.containsKey("customerInfoList")) {
                        List<CustomerBean> customerList =
                                JSONArray.parseArray(json.getString("customerInfoList"), CustomerBean.class);
                        if (customerList != null && customerList.size() > 0) {
                            // Copies the looked-up id into the pending row's customer. Calling
                            // openCustomerChat again then finds a non-null id and opens the chat
                            // instead of starting another lookup.
                            CustomerVo customerVo = orders.get(pendingCustomerPosition).getCustomer();
                            customerVo.setId(customerList.get(0).getId());
                            orders.get(pendingCustomerPosition).setCustomer(customerVo);
                            openCustomerChat(pendingCustomerPosition);
                        }
                    }
                }
            } else if (OrderHttpAction.QRCODE_BY_ID.equals(heem.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (heem.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (heem.obj != null) {
                        JSONObject data = JSONObject.parseObject((String) heem.obj);
                        if (null != data && !data.isEmpty()) {
                            // The qrcode field is parsed into a QRcodeBean, and its url is drawn
                            // as a QR image in the popup.
                            QRcodeBean qrCode = JSONObject.parseObject(data.getString("qrcode"), QRcodeBean.class);
                            showQrCodeDialog(qrCode.getUrl());
                        }
                    }
                }
            } else if (OrderHttpAction.GET_ORDER_INFO.equals(heem.actionEnum)) {
                if (heem.eventType == EventStatusEnum.FAIL.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {

                } else if (heem.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (heem.obj != null) {
                        JSONObject data = JSONObject.parseObject((String) heem.obj);
                        // The orderVo field is parsed and posted to the handler, which swaps it
                        // into the row with the same order id.
                        if (null != data && !data.isEmpty() && data.containsKey("orderVo")) {
                            OrderListVo vo = JSONObject.parseObject(data.getString("orderVo"), OrderListVo.class);
                            Message msg = handler.obtainMessage(LIST_TYPE_PENDING);
                            msg.obj = vo;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } else if (OrderHttpAction.GET_HANDLE_ORDER_OF_STORE.equals(heem.actionEnum)) {
                handleOrderListResponse(heem);
            }
        }
        return true;
    }

    /**
     * On success, CountedJsonListTask parses the customerOrders array off the caller's thread and
     * posts LIST_TYPE_NEW to the handler. On any other result, a toast shows and an empty
     * LIST_TYPE_NEW message (obj null, arg1 0) is posted. The handler then still hides the
     * spinner, ends the refresh state and turns auto-load off. On page 0 it also clears the list.
     */
    private void handleOrderListResponse(HttpResponseEventMessage heem) {
        if (heem.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            final String content = (String) heem.obj;

            CountedJsonListTask<SimpleOrderListVo> validListTask =
                    new CountedJsonListTask<SimpleOrderListVo>(handler, LIST_TYPE_NEW, "customerOrders",
                            SimpleOrderListVo.class);

            validListTask.execute(content);
        } else {
            CommonUtils.showHttpResponseToast(context, heem);
            Message msg = handler.obtainMessage(LIST_TYPE_NEW);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_manager_tab_content;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        // Binds the two views that initViews, setUserVisibleHint and the handler use.
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        progressBar = (LinearLayout) findView(R.id.progress_bar);
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh sets pageIndex to 0 before loading, so the handler replaces the list.
        // Auto-load keeps pageIndex, so it fetches the next page and the handler appends it.
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutTextContent(R.string.empty_order_hint);

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadOrderPage();
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadOrderPage();
            }
        });

        // The set is cleared before PrivilegeHelper fills it, so entries from an earlier view
        // creation do not remain.
        selectedIds.clear();
        PrivilegeHelper.applyUserPrivileges(context, selectedIds);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The bounds check ignores positions that no longer exist after the list has changed.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo vo = orders.get(position);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("order_id_key", String.valueOf(vo.getCustomerOrder().getId()));
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * True only when the order's customer id equals CURRENT_CUSTOMER_ID.
     */
    private boolean isSelfOrder(CustomerOrder customerOrder) {
        return CURRENT_CUSTOMER_ID.equals(customerOrder.getCustomerId());
    }

    /**
     * Chooses an action from the order's own status. The local variable hides the tab's status
     * field. Status 1 opens payment for the user's own orders or buyWay 1, and otherwise opens
     * chat with the notify_pay_hint text. Status 2 opens express tracking for delivery type 1, and
     * chat for other types. Statuses 3 to 5 open the detail for own orders and chat for others.
     * Status 10 opens chat. Any other status does nothing.
     */
    @Override
    public void onLeftMenuClick(View item, int position) {
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        // （左侧按钮）
        if (1 == status) {
            if (isSelfOrder(order)) {
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", order.getId());
                // The amount is formatted by formatDoubleMoney, turned into a string and parsed
                // back, so the payment screen receives a double.
                intent.putExtra("order_payment",
                        Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(order.getPayment()))));
                intent.putExtra("order_payment_type", order.getPayType());
                intent.putExtra("order_default_payment_method", order.getPayPassive());
                startActivity(intent);
            }
            else {
                if(1 == order.getBuyWay()){
                    Intent intent = new Intent(context, WechatPaymentActivity.class);
                    intent.putExtra("order_id_key", order.getId());
                    intent.putExtra("order_payment",
                            Double.parseDouble(String.valueOf(CommonUtils.formatDoubleMoney(order.getPayment()))));
                    intent.putExtra("order_payment_type", order.getPayType());
                    intent.putExtra("order_default_payment_method", order.getPayPassive());
                    startActivity(intent);
                }else{
                    presetText = getString(R.string.notify_pay_hint);
                    openCustomerChat(position);
                }
            }
        } else if (2 == status) {
            if (order.getDeliveryType() == 1) {
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("data", order);
                data.putSerializable("pay_type_info", (Serializable) orders.get(position)
                        .getCustomerOrderPayList());
                intent.putExtras(data);
                context.startActivity(intent);
            } else {
                presetText = "";
                openCustomerChat(position);
            }
        } else if (3 == status || 4 == status || 5 == status) {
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

    /**
     * Status 2 opens chat for delivery type 1 and the detail for type 2. A null or other delivery
     * type does nothing. Status 10 opens the shipping form. Every other status opens the detail.
     */
    @Override
    public void onMiddleMenuClick(View item, int position) {
        CustomerOrder order = orders.get(position).getCustomerOrder();
        int status = order.getStatus();
        if (2 == status) {
            if (order.getDeliveryType() != null) {
                if (order.getDeliveryType() == 1) {
                    presetText = "";
                    openCustomerChat(position);
                } else if (order.getDeliveryType() == 2) {
                    openOrderDetail(position);
                }
            }
        } else if (10 == status) {
            SimpleOrderListVo vo = orders.get(position);
            Intent intent = new Intent(context, FillShipGoodsFormActivity.class);
            intent.putExtra("order_id_key", vo.getCustomerOrder().getId());
            context.startActivity(intent);
        } else {
            openOrderDetail(position);
        }
    }

    /**
     * For status 1, the order id is stored before the close screen opens. Both onActivityResult
     * and onEvent can then reload once the close succeeds. Other statuses open the detail.
     */
    @Override
    public void onRightMenuClick(View item, int position) {
        if (1 == orders.get(position).getCustomerOrder().getStatus()) {
            final Long orderId = orders.get(position).getCustomerOrder().getId();
            selectedOrderId = orderId;

            Intent intent = new Intent(context, CloseOrderMemoActivity.class);
            intent.putExtra("order_id_key", orderId);
            startActivityForResult(intent, 12238);
        } else {
            openOrderDetail(position);
        }
    }

    /**
     * Only the user's own orders show the QR popup. Taps on other avatars are ignored.
     */
    @Override
    public void onAvatarClick(View item, int position) {
        if (position < orders.size() && position >= 0) {
            CustomerOrder order = orders.get(position).getCustomerOrder();
            if (isSelfOrder(order)) {
                queryQrCode(String.valueOf(order.getId()));
            }
        }
    }

    /**
     * Does nothing when the row has no invoice id.
     */
    @Override
    public void onInvoiceClick(View item, int position) {
        SimpleOrderListVo vo = orders.get(position);
        CustomerOrder order = orders.get(position).getCustomerOrder();
        if (vo.getInvoiceId() != null) {
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", order.getId());
            intent.putExtra("invoice_id_key", vo.getInvoiceId());
            startActivity(intent);
        }
    }

    /**
     * 打开和当前订单顾客的聊天窗口
     * @param position 列表当前选中项位置
     */
    private void openCustomerChat(int position) {
        // A null customer means no chat opens. A customer without an id needs a
        // GET_CUSTOMER_DETAIL lookup first. The response then comes back into this method with the
        // id filled in.
        CustomerVo customerVo = orders.get(position).getCustomer();
        if (customerVo != null) {
            if (customerVo.getId() == null) {
                // An order without its own customer id has no one to look up, so no chat opens.
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (customerId == null) {
                    return;
                }
                // The row is stored before the request, because the response handler looks up the
                // row only through this field.
                pendingCustomerPosition = position;
                queryCustomerDetail(customerId);
            } else {
                Intent intent = new Intent(context, ChatCustomerActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("customer_info", customerVo);
                data.putString("preset_text", presetText);
                intent.putExtras(data);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows a modal loading dialog. The GET_CUSTOMER_DETAIL response or onStop closes it.
     */
    private void queryCustomerDetail(long customerId) {
        loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data).progress(true, 0)
                .progressIndeterminateStyle(false).build();
        loadingDialog.show();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("token", app.getToken());
        requestParams.put("customerIds", String.valueOf(customerId));
        sendHttpRequest(requestParams, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    /**
     * 查看一条订单的详情
     * @param position 列表当前选中项位置
     */
    private void openOrderDetail(int position) {
        // Sends type 1 and the order id as a string. onItemClick sends the same key without the
        // type extra.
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

    /****************** 订单二维码 ******************/

    public void queryQrCode(String oid) {
        // Shows a loading dialog and asks for the order's QR code. The QRCODE_BY_ID response
        // closes the dialog and calls showQrCodeDialog.
        loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data).progress(true, 0)
                .progressIndeterminateStyle(false).build();
        loadingDialog.show();
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("orderId", oid);
        requestParams.put("token", app.getToken());
        sendHttpRequest(requestParams, OrderHttpAction.QRCODE_BY_ID);
    }

    /**
     * An empty path leaves the image blank. A WriterException is only logged. The popup is built
     * and shown only when a SalesBean is stored. Without one, nothing appears. The field
     * qrCodePopup is also what orderBindReceiver checks before acting.
     */
    @SuppressLint("InflateParams")
    private void showQrCodeDialog(String qrCodePath) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invitation_member, null);

        TextView nameText = (TextView) view.findViewById(R.id.name_text);
        TextView shopAddr = (TextView) view.findViewById(R.id.shop_address);

        ImageView scanCodeImg = (ImageView) view.findViewById(R.id.scan_code_img);

        try {
            if (!qrCodePath.equals("")) {
                Bitmap bmp = CommonUtils.createQrCodeBitmap(context, qrCodePath,
                        R.dimen.qrcode_width);
                scanCodeImg.setImageBitmap(bmp);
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
                shopAddr.setText(sales.getStore().getName());
            }

            qrCodePopup = new BindingDialog(context, 380, view,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Tapping the popup's button shows a toast and closes the
                                    // popup. Clearing the field stops the receiver from acting on
                                    // a later binding broadcast.
                                    Toast.makeText(context.getApplicationContext(), R.string.common_dialog_title, Toast.LENGTH_SHORT).show();
                                    if (null != qrCodePopup) {
                                        qrCodePopup.dismiss();
                                        qrCodePopup = null;
                                    }
                                }
                            }, false);
            qrCodePopup.show();
        }
    }

    /* 绑定临时二维码后的事件接收 */
    private void registerOrderReceiver() {
    	// Listens for one local action. The receiver acts only while a QR popup is open.
    	IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.anonymous_bind");
        LocalBroadcastManager.getInstance(context).registerReceiver(orderBindReceiver, filter);
    }

    private void unregisterOrderReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(orderBindReceiver);
    }

    /**
     * Unlike the customer and QR lookups, this request shows no loading dialog. Its response
     * reaches the handler as LIST_TYPE_PENDING.
     */
    private void queryOrderInfo(String oid) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("orderId", String.valueOf(oid));
        requestParams.put("token", app.getToken());
        sendHttpRequest(requestParams, OrderHttpAction.GET_ORDER_INFO);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
     * A message is dropped once the fragment has been collected, or while refreshLayout is still
     * null. In that case even the hidden-tab caching is skipped.
     */
    private static class OrderListHandler extends Handler {
        protected WeakReference<OrderManagerContentFragment> fragmentRef;

        public OrderListHandler(OrderManagerContentFragment fragment) {
            fragmentRef = new WeakReference<OrderManagerContentFragment>(fragment);
        }

        /**
         * Built with the no-argument Handler constructor on the main thread in onCreate, so it
         * runs on the main looper. That makes the list and view changes here safe to do from
         * responses and background parsing.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderManagerContentFragment theFragment = fragmentRef.get();
            if (theFragment != null && theFragment.refreshLayout != null) {
                switch (msg.what) {
                    // A hidden tab only caches the result and its total count. A visible tab
                    // clears the cache and applies the page to the list.
                    case LIST_TYPE_NEW:
                        List<SimpleOrderListVo> nl = (List<SimpleOrderListVo>) msg.obj;
                        if (!theFragment.getUserVisibleHint()) {
                            theFragment.cachedOrders = nl;
                            if (nl != null && theFragment.orders != null) {
                                // The total count in msg.arg1 is kept so the replay can compare
                                // the list size against it. If nl is null, the value keeps its
                                // previous value.
                                theFragment.cachedHasMore = msg.arg1;
                            }
                        } else {
                            theFragment.cachedOrders = null;
                            theFragment.progressBar.setVisibility(View.GONE);
                            boolean hasMore4AutoLoad = false;
                            // A non-empty page 0 replaces the list. A later page is appended, and
                            // the adapter is called with the start index and count of the new
                            // rows. For example, 18 rows plus 5 new ones gives a(18, 5). pageIndex
                            // advances only in this branch.
                            if (nl != null && nl.size() > 0) {
                                if (theFragment.pageIndex == 0) {
                                    theFragment.orders.clear();
                                    theFragment.orders.addAll(nl);
                                    theFragment.wrapperAdapter.p();
                                } else {
                                    theFragment.orders.addAll(nl);
                                    theFragment.wrapperAdapter.a(theFragment.orders.size() - nl.size(), nl.size());
                                }
                                theFragment.pageIndex++;
                                // Auto-load stays on while fewer rows are shown than the count in
                                // arg1. For example, 36 shown with arg1 40 gives true. 40 shown
                                // gives false.
                                hasMore4AutoLoad = theFragment.orders != null && theFragment.orders.size() < msg.arg1;
                            } else {
                                // An empty or null page 0 clears the list. An empty later page
                                // leaves the rows and pageIndex unchanged.
                                if (theFragment.pageIndex == 0) {
                                    theFragment.orders.clear();
                                    theFragment.wrapperAdapter.p();
                                }
                            }

                            // The wrapper gets true once at least 3 rows are shown, and false
                            // below that.
                            if (theFragment.orders.size() >= 3) {
                                theFragment.wrapperAdapter.h(true);
                            } else {
                                theFragment.wrapperAdapter.h(false);
                            }

                            // Auto-load follows hasMore4AutoLoad. The refresh layout's current
                            // state then decides which of its three completion calls receives the
                            // same flag.
                            theFragment.refreshLayout.setAutoLoadUsable(hasMore4AutoLoad);
                            if(theFragment.refreshLayout.g()) {
                                theFragment.refreshLayout.b(hasMore4AutoLoad);
                            } else if(theFragment.refreshLayout.i()) {
                                theFragment.refreshLayout.c(hasMore4AutoLoad);
                            } else {
                                theFragment.refreshLayout.a(hasMore4AutoLoad);
                            }


                            // 发送列表刷新消息广播
                            if (null != nl && nl.size() > 0) {
                                theFragment.sendStatusBroadcast();
                            }
                        }
                        break;
                    // Scans by order id with Long.equals and replaces only the first match. If no
                    // row matches, the list is left unchanged.
                    case LIST_TYPE_PENDING:
                        SimpleOrderListVo order = (SimpleOrderListVo) msg.obj;
                        int size = theFragment.orders.size();
                        for (int i = 0; i < size; i++) {
                            if (theFragment.orders.get(i).getCustomerOrder().getId()
                                    .equals(order.getCustomerOrder().getId())) {
                                theFragment.orders.set(i, order);
                                theFragment.wrapperAdapter.p();
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    /* 绑定临时二维码后，从订单中获取ID,查询订单详情用广播接收器 */
    private BroadcastReceiver orderBindReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {
        	// Acts only when the extra is present and a QR popup is open. The popup closes first.
        	// The extra is then parsed as JSON, and its orderId, if present, starts
        	// queryOrderInfo. A repeat broadcast after the popup has closed does nothing.
        	if (intent.hasExtra("broad_intent_key")) {
        		String data = (String) intent.getExtras().getSerializable("broad_intent_key");
        		if (null != qrCodePopup) {
	                qrCodePopup.dismiss();
	                qrCodePopup = null;
	                JSONObject dataObj = JSONObject.parseObject(data);
	                if (null != dataObj && dataObj.containsKey("orderId")) {
	                	String oid = dataObj.getString("orderId");
	                    queryOrderInfo(oid);
	                }
	            }
        	}
            
        }
    };
}
