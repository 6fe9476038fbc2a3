/*
 * Shows a paged list of orders waiting to be assigned and lets the user hand one to a salesperson.
 * Each page request goes out through sendHttpRequest. The response arrives on the event-bus
 * posting thread, is parsed there, and is passed as a Message to OrderListHandler, which changes
 * orderList and the adapters on the thread that created the handler. A daemon Timer posts a tick
 * every second through the same handler to redraw the countdowns of visible rows. Tapping assign
 * stores the order in selectedOrder and starts AsignOrderSelectorActivity for a result; the
 * returned salesperson decides which assign request is sent, and success reloads page one and
 * drops the order locally.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.AsignOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.AsignOrderListVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshRecyclerView;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AsignOrderActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements AsignOrderAdapter.AsignClickListener {

    private l<AsignOrderAdapter> loadMoreAdapter;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private LinearLayout progressBar;
    private List<AsignOrderListVo> orderList;
    private AsignOrderAdapter orderAdapter;
    private OrderListHandler messageHandler;

    /**
     * pageIndex is a page number, not an offset, because loadOrders multiplies it by PAGE_SIZE.
     * Pull-to-refresh and onResume reset it to 0 and auto-load increments it. The handler reads it
     * to decide between replacing and appending.
     */
    private int pageIndex = 0, selectedPosition;

    private static final int REQUEST_CODE_SELECT_SALES = 100;
    /**
     * The order whose assign button was last tapped. It is read when the selector returns and
     * again when the assign response arrives, so it must stay set across that round trip.
     */
    private AsignOrderListVo selectedOrder;

    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Both the first delay and the period of the countdown tick, in milliseconds.
     */
    private final static int REFRESH_INTERVAL_MS = 1000;
    private final static int PAGE_SIZE = 20;
    private LinearLayoutManager layoutManager;

    /**
     * The what codes for OrderListHandler: MSG_REFRESH is the timer tick, and MSG_ORDER_LOADED
     * carries a parsed page in obj and the server's "all" flag in arg1.
     */
    private final static int MSG_REFRESH = 0x01;
    private final static int MSG_ORDER_LOADED = 0x02;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_asign_order;
    }

    @Override
    protected void initData() {
        orderList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedRecyclerViewLayout)findViewById(R.id.refresh_nested_layout);
        progressBar = (LinearLayout)findViewById(R.id.progress_bar);
    }

    @Override
    protected void setupView() {
        refreshLayout.setEmptyLayoutTextContent(R.string.no_asign_order);
        orderAdapter = new AsignOrderAdapter(mContext, orderList);
        orderAdapter.setListener(this);
        loadMoreAdapter = new l<>(orderAdapter);

        layoutManager = (LinearLayoutManager)((RefreshRecyclerView) refreshLayout.getRefreshableView()).getLayoutManager();
        refreshLayout.setAdapter(loadMoreAdapter);

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh restarts at page 0 so the handler replaces the list instead of
                // appending to it.
                pageIndex = 0;
                loadOrders();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load asks for the next page; with pageIndex 2 the request starts at item
                // 40.
                pageIndex++;
                loadOrders();
            }
        });
        titleTextView.setText(getString(R.string.asign_order_title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before the timer starts, since every tick calls it. It is created
        // on the thread running onCreate and delivers its messages there.
        messageHandler = new OrderListHandler(this);
        // A daemon timer thread, so it alone does not keep the process alive; its task only posts
        // messages and never touches views itself.
        refreshTimer = new Timer(true);
        // Ticks every second so the visible items' countdown text is updated
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_REFRESH);
            }
        };

        CommonUtils.saveBooleanAndBroadcast(mContext, mApp.getSalesId(), "new_assign_index", false, "com.fennonix.guide.minus_my_new_indicator");
        // The first tick fires one interval after onCreate, then one every interval until
        // onDestroy cancels the timer.
        refreshTimer.schedule(refreshTask, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume, including the return from the selector, reloads page one. The progress bar
        // stays visible until the handler receives that page.
        pageIndex = 0;
        loadOrders();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void loadOrders() {
        // Turns the page number into an item offset: page 0 asks for items 0 to 19, and page 1 for
        // items 20 to 39.
        requestOrderPage(pageIndex * PAGE_SIZE, PAGE_SIZE);
    }

    /**
     * The first parameter here is an item offset, sent as "index"; "length" is the page size.
     */
    private void requestOrderPage(int pageIndex, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("index", Integer.toString(pageIndex));
        map.put("length", String.valueOf(pageSize));
        sendHttpRequest(map, OrderHttpAction.GET_ASIGN_ORDER_LIST);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the tick so no further MSG_REFRESH messages are posted once the activity is
        // gone. A message already queued is still guarded by the handler's weak reference.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Events for which the base class's check returns true are not processed here; the method
        // returns true in every case.
        if (super.onReceiveHttpResponseEvent(event)) {

        } else {
            if (OrderHttpAction.GET_ASIGN_ORDER_LIST.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The body is parsed on the posting thread, then handed over in a Message so
                    // that orderList and the adapters only change inside handleMessage. arg1 stays
                    // 0 when "all" is missing, which the handler reads as more pages available. If
                    // the body does not parse, no message is sent.
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Message msg = messageHandler.obtainMessage(MSG_ORDER_LOADED);
                    if (jb != null) {
                        if (jb.containsKey("assignList")) {
                            msg.obj = JSONArray.parseArray(jb.getString("assignList"), AsignOrderListVo.class);
                        }
                        if (jb.containsKey("all")) {
                            msg.arg1 = jb.getBoolean("all") ? 1 : 0;
                        }
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if (OrderHttpAction.ASIGN_ORDER.equals(event.actionEnum)) {
                // Failure bodies are read as JSON and their "errmsg" is shown.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Toast.makeText(mContext, jb.getString("errmsg"), Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Toast.makeText(mContext, jb.getString("errmsg"), Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(mContext, R.string.asign_order, Toast.LENGTH_SHORT).show();
                    // The first page again, read now that the server has the assignment: the
                    // reload onResume sent along with it may have read the list before it.
                    pageIndex = 0;
                    loadOrders();
                    // Drops the order picked when the assign button was tapped, if the list still
                    // holds it, then redraws the whole adapter.
                    int removedPosition = orderList.indexOf(selectedOrder);
                    if (removedPosition >= 0) {
                        orderList.remove(removedPosition);
                        loadMoreAdapter.notifyItemChanged(removedPosition);
                    }
                    loadMoreAdapter.p();
                }
            } else if (OrderHttpAction.ASIGN_CHAT.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Toast.makeText(mContext, jb.getString("errmsg"), Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jb = JSONObject.parseObject((String) event.obj);
                    Toast.makeText(mContext, jb.getString("errmsg"), Toast.LENGTH_SHORT).show();
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(mContext, R.string.asign_chat, Toast.LENGTH_SHORT).show();
                    // Same follow-up as a successful order assignment: reload page one and drop
                    // selectedOrder from the local list.
                    pageIndex = 0;
                    loadOrders();
                    int removedPosition = orderList.indexOf(selectedOrder);
                    if (removedPosition >= 0) {
                        orderList.remove(removedPosition);
                        loadMoreAdapter.notifyItemChanged(removedPosition);
                    }
                    loadMoreAdapter.p();
                }
            }
        }
        return true;
    }

    @Override
    public void onAsignTextViewClicked(View v, AsignOrderListVo order, int position) {
        // Only orders with status 2 open the selector; taps on other orders are ignored.
        if (order == null) return;

        if (order.getStatus() == 2) {
            selectedOrder = order;
            selectedPosition = position;

            Intent i = new Intent(mContext, AsignOrderSelectorActivity.class);
            startActivityForResult(i, REQUEST_CODE_SELECT_SALES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The selector returns the chosen Sales under "data". An order of type 1 is assigned as an
        // order and any other type as a chat; both use the same id and salesId parameters.
        if (requestCode == REQUEST_CODE_SELECT_SALES && resultCode == RESULT_OK) {
            Sales sales = (Sales)data.getSerializableExtra("data");
            if (selectedOrder != null) {
                if (selectedOrder.getType() == 1) {
                    assignOrder(sales.getId());
                } else {
                    assignChat(sales.getId());
                }
            }
        }
    }

    private void assignOrder(long salesId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("id", String.valueOf(selectedOrder.getId()));
        map.put("salesId", String.valueOf(salesId));
        sendHttpRequest(map, OrderHttpAction.ASIGN_ORDER);
    }

    private void assignChat(long salesId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("id", String.valueOf(selectedOrder.getId()));
        map.put("salesId", String.valueOf(salesId));
        sendHttpRequest(map, OrderHttpAction.ASIGN_CHAT);
    }

    /**
     * Runs on the thread it was created on and holds the activity weakly. A pending message
     * therefore neither keeps a destroyed activity in memory nor touches it once it has been
     * collected.
     */
    private static class OrderListHandler extends Handler {
        private WeakReference<AsignOrderActivity> activityRef;

        public OrderListHandler(AsignOrderActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AsignOrderActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case MSG_REFRESH:
                    activity.refreshVisibleItems();
                    break;

                case MSG_ORDER_LOADED:
                    List<AsignOrderListVo> items = (List<AsignOrderListVo>)msg.obj;
                    // The progress bar is hidden on every loaded response, whatever the page held.
                    activity.progressBar.setVisibility(View.GONE);
                    if (items != null && items.size() > 0) {
                        // pageIndex 0 means a refresh or resume, so the list is replaced. A later
                        // page is appended, and its range starts at the old size: 20 items plus 20
                        // new gives a start of 20 and a count of 20.
                        if (activity.pageIndex == 0) {
                            activity.orderList.clear();
                            activity.orderList.addAll(items);
                            activity.loadMoreAdapter.p();
                        } else {
                            activity.orderList.addAll(items);
                            activity.loadMoreAdapter.a(activity.orderList.size() - items.size(), items.size());
                            activity.loadMoreAdapter.p();
                        }
                        // The server sets "all" when nothing remains, giving arg1 1 and turning
                        // auto-load off; a missing flag leaves arg1 at 0 and keeps auto-load on.
                        final boolean canLoadMore = (msg.arg1 != 1);
                        activity.refreshLayout.setAutoLoadUsable(canLoadMore);

                        // 检查一下 是否用下拉刷新的状态 如果是的话 需要取消掉，否则不修改下拉刷新状态
                        if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(canLoadMore);
                        } else {
                            activity.refreshLayout.b(canLoadMore);
                        }
                    } else {
                        // An empty page 0 empties the list; an empty later page leaves the rows
                        // already shown.
                        if (activity.pageIndex == 0) {
                            activity.orderList.clear();
                            activity.loadMoreAdapter.p();
                        }
                        activity.loadMoreAdapter.c(false);
                        if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(false);
                        } else {
                            activity.refreshLayout.b(false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Rewrites only the countdown text of one row. Positions outside the first-to-last visible
     * range return at once.
     */
    private void refreshItem(int pos) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (pos < first || pos > last) return;
        if (refreshLayout == null || refreshLayout.getRefreshableView() == null) return;

        RefreshRecyclerView rv = (RefreshRecyclerView) refreshLayout.getRefreshableView();

        // The holder may be null for a position with no attached view. The position is also
        // checked against orderList before the order is read.
        RecyclerView.ViewHolder holder = rv.f(pos);
        if (holder != null) {
            if (holder instanceof AsignOrderAdapter.AsignViewHolder) {
                AsignOrderAdapter.AsignViewHolder hd = (AsignOrderAdapter.AsignViewHolder) holder;
                if (orderAdapter != null && orderList != null && orderList.size() > 0 && orderList.size() > pos && pos >= 0) {
                    AsignOrderListVo order = orderList.get(pos);
                    hd.timeCountView.setText(orderAdapter.getCountdownText(order));
                }
            }
        }
    }

    /**
     * Walks every adapter position, but refreshItem skips all except the visible ones: with 50
     * items and rows 10 to 15 on screen, six rows are updated per tick.
     */
    private void refreshVisibleItems() {
        if (orderAdapter == null) return;

        int cnt = orderAdapter.getItemCount();
        if (cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                refreshItem(i);
            }
        }
    }
}
