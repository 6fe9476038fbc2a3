/*
 * Shows a paged list of order actions that the user can open or grab, and rewrites their countdown
 * text every second. Requests go out through sendHttpRequest and return as events in
 * onReceiveHttpResponseEvent. List pages and NOT_ZERO grab failures are forwarded to OrderHandler.
 * That handler merges pages into orders or shows the fail dialog, on its own thread. A daemon
 * Timer drives the per-second MSG_TICK through the same handler. pageIndex links requestList,
 * which turns it into an offset, with the handler, which advances it after each non-empty page.
 */
package com.brivinex.eke.activity.view.fragment.grab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.GrabOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.controller.tasks.TaskWebViewFragment;
import com.brivinex.eke.activity.http.GrabHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrderActionVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.GrabOrderFailDialog;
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

public class GrabOrderFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements GrabOrderAdapter.OrderActionListener {

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private GrabOrderAdapter adapter;
    private l<GrabOrderAdapter> wrapperAdapter;
    /**
     * Passed to GrabOrderAdapter's constructor and afterwards only changed in place through clear
     * and addAll; it is never reassigned.
     */
    private List<CustomerOrderActionVo> orders;
    private int pageIndex = 0;
    /**
     * Set to false while a grab request is pending, and back to true when any GRAB_ORDER response
     * arrives.
     */
    private boolean canGrab = true;
    /**
     * Holds at most one fail dialog, because showFailDialog dismisses any earlier one before
     * creating a new one.
     */
    private GrabOrderFailDialog failDialog;

    private static final int MSG_TICK = 1;
    private static final int MSG_LIST = 2;
    /**
     * Its obj carries the server's errmsg text, which showFailDialog displays.
     */
    private static final int MSG_GRAB_FAIL = 3;
    private OrderHandler handler;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private static final int TICK_INTERVAL = 1000;

    public static GrabOrderFragment newInstance() {
        return new GrabOrderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new OrderHandler(this);
        // Daemon timer, so its thread does not keep the process alive. The task posts to the
        // handler, which must already exist at this point.
        refreshTimer = new Timer(true);
        // Ticks every second so the countdown text of visible items is refreshed
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread, so it only posts a message and leaves all view
                // updates to the handler.
                handler.sendEmptyMessage(MSG_TICK);
            }
        };
        orders = new ArrayList<CustomerOrderActionVo>();
        adapter = new GrabOrderAdapter(context, orders);
        adapter.setListener(this);
        wrapperAdapter = new l<GrabOrderAdapter>(adapter);
        // The first tick comes one second after creation and then every second until onDestroy
        // cancels the task and the timer.
        refreshTimer.schedule(refreshTask, TICK_INTERVAL, TICK_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0, so the list result replaces the rows instead of
        // appending to them.
        pageIndex = 0;
        requestList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grab_order;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
    }

    /**
     * Replaces any dialog still held with a new one that shows reason. The close icon falls
     * through to the other-order case, so either view dismisses the dialog and clears the field;
     * any other view does nothing here.
     */
    private void showFailDialog(String reason) {
        if (null != failDialog) {
            failDialog.dismiss();
            failDialog = null;
        }

        failDialog = new GrabOrderFailDialog(context, R.style.pop_window_dialog, reason);
        failDialog.setListener(new GrabOrderFailDialog.OnOrderFailListener() {

            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.right_top_close_iv:

                    case R.id.grab_fail_view_other_order:
                        failDialog.dismiss();
                        failDialog = null;
                        break;

                    default:
                        break;
                }
            }
        });
        // Cancelable, so the back key can also dismiss it. The field then keeps that instance
        // until the next showFailDialog dismisses and replaces it.
        failDialog.setCancelable(true);
        failDialog.show();
    }

    @Override
    protected void setupList() {
        // Requires initViews to have assigned refreshLayout. The layout manager kept here gives
        // updateItemText its visible range.
        layoutManager = (LinearLayoutManager) ((RefreshRecyclerView) refreshLayout.getRefreshableView()).getLayoutManager();
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutTextContent(R.string.grab_empty_order_hint);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh restarts at page 0, while auto-load keeps pageIndex and fetches
                // the page after the rows already loaded.
                pageIndex = 0;
                requestList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a() {
            @Override
            public void a() {
                requestList();
            }
        });
    }

    @Override
    public void onItemClick(View v, CustomerOrderActionVo order) {
        if (order != null) {
            String url = "https://mall.shop.example/sales/robOrderDetail.htm?id=" + order.getId() + "&token=" + app.getToken();
            Intent intent = new Intent(context, SaleTasksActivity.class);
            intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
            intent.putExtra("data", url);
            startActivity(intent);
        }
    }

    @Override
    public void onRightClick(View v, CustomerOrderActionVo order) {
        if (canGrab && order != null) {
            canGrab = false;
            requestGrab(order.getId());
        }
    }

    /**
     * Updates the countdown in rightBottomText for one row. This happens only when the position is
     * on screen, its holder is a FullItemViewHolder, and the position is a valid index into
     * orders; every other case returns without change. For example, with rows 0 to 5 visible,
     * position 7 is skipped.
     */
    private void updateItemText(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position >= first && position <= last
                && refreshLayout != null
                && refreshLayout.getRefreshableView() != null) {
            RecyclerView.ViewHolder viewHolder = ((RefreshRecyclerView)refreshLayout.getRefreshableView()).f(position);
            if (viewHolder != null && viewHolder instanceof GrabOrderAdapter.FullItemViewHolder) {
                GrabOrderAdapter.FullItemViewHolder holder = (GrabOrderAdapter.FullItemViewHolder) viewHolder;
                if (adapter != null && orders != null && orders.size() > 0 && orders.size() > position && position >= 0) {
                    CustomerOrderActionVo vo = orders.get(position);
                    String text = adapter.getCountdownText(vo);
                    holder.rightBottomText.setText(text);
                }
            }
        }
    }

    /**
     * Checks every adapter position on each tick and leaves it to updateItemText to skip those
     * outside the visible range.
     */
    private void updateVisibleItems() {
        if (adapter != null) {
            int count = adapter.getItemCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    updateItemText(i);
                }
            }
        }
    }

    /**
     * Offset is pageIndex * 18 with a fixed length of 18. For example, pageIndex 1 asks for items
     * 18 to 35.
     */
    private void requestList() {
        int index = pageIndex * 18;
        int length = 18;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(length));

        sendHttpRequest(params, GrabHttpAction.GRAB_ORDER_LIST);
    }

    /**
     * The outcome comes back as a GRAB_ORDER response event, which re-enables canGrab.
     */
    private void requestGrab(long actionId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("id", Long.toString(actionId));

        sendHttpRequest(params, GrabHttpAction.GRAB_ORDER);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (GrabHttpAction.GRAB_ORDER_LIST.equals(msg.actionEnum)) {
                Message msgRefresh = handler.obtainMessage(MSG_LIST);
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On a successful list fetch, the stored order grab counter for this sales id
                    // is reset. A local broadcast also lets receivers clear their grab count.
                    CommonUtils.resetCounter(context, "robed_order_count", app.getSalesId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fennonix.guide.clear_grab_count"));
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    List<CustomerOrderActionVo> orders = JSONArray.parseArray(jsonObject.getString("robActionList"), CustomerOrderActionVo.class);
                    msgRefresh.obj = orders;
                    // arg1 is 1 when the response's all flag is true and 0 when it is false.
                    msgRefresh.arg1 = jsonObject.getBoolean("all")? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(context, msg);
                }
                handler.sendMessage(msgRefresh);
            } else if (GrabHttpAction.GRAB_ORDER.equals(msg.actionEnum)) {
                // Reset before the outcome is examined, so success and every failure kind alike
                // allow the next grab.
                canGrab = true;
                // FAIL shows errmsg as a toast. NOT_ZERO instead routes errmsg through the handler
                // to the fail dialog.
                if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    String errMsg = jsonObject.getString("errmsg");
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    String errMsg = jsonObject.getString("errmsg");
                    Message msgFail = handler.obtainMessage(MSG_GRAB_FAIL);
                    msgFail.obj = errMsg;
                    handler.sendMessage(msgFail);
                } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, R.string.grab_order_success, Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    // Opens a chat with the customer only when the response contains a customer
                    // entry that parses to a non-null CustomerVo.
                    if (jsonObject.containsKey("customer")) {
                        String customerString = jsonObject.getString("customer");
                        CustomerVo customerVo = JSONObject.parseObject(customerString, CustomerVo.class);
                        if (customerVo != null) {
                            Intent intent = new Intent(context, ChatCustomerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("customer_info", customerVo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Static, with a weak reference to the fragment, so pending messages never keep it alive.
     * Messages that arrive after the fragment is collected are ignored.
     */
    private static class OrderHandler extends Handler {
        private WeakReference<GrabOrderFragment> fragmentRef;

        public OrderHandler(GrabOrderFragment fragment) {
            fragmentRef = new WeakReference<GrabOrderFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GrabOrderFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_TICK:
                        fragment.updateVisibleItems();
                        break;

                    case MSG_LIST:
                        List<CustomerOrderActionVo> orders = (List<CustomerOrderActionVo>) msg.obj;
                        // arg1 == 0 means the server has more pages to load
                        boolean isAll = false;
                        if (orders != null && orders.size() > 0) {
                            // Page 0 replaces all rows; any later page is appended after the
                            // existing ones.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.orders.addAll(orders);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.orders.addAll(orders);
                                // For example, 18 existing items plus 18 new ones give a size of
                                // 36, so the call receives (18, 18).
                                fragment.wrapperAdapter.a(fragment.orders.size() - orders.size(), orders.size());
                            }
                            // Incremented only after a non-empty page, so an empty or failed fetch
                            // leaves the next offset unchanged.
                            fragment.pageIndex++;
                            // isAll is true only when a non-empty page arrived with the all flag
                            // false; an empty page leaves it false.
                            isAll = (msg.arg1 == 0);
                        } else {
                            // An empty first page clears old rows; an empty later page keeps what
                            // is already shown.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.wrapperAdapter.p();
                            }
                        }
                        // Depends on the merged list size alone: 3 or more orders pass true to h,
                        // and 2 or fewer pass false.
                        if (fragment.orders.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        // isAll is passed to setAutoLoadUsable and then to exactly one of b, c or
                        // a. The choice depends on g() first and then i().
                        fragment.refreshLayout.setAutoLoadUsable(isAll);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(isAll);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(isAll);
                        } else {
                            fragment.refreshLayout.a(isAll);
                        }
                        break;

                    case MSG_GRAB_FAIL:
                        // Shows the errmsg text carried in obj, replacing any fail dialog that is
                        // already held.
                        fragment.showFailDialog((String) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
