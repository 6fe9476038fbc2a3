/*
 * Shows orders that are waiting to be grabbed, loaded 18 at a time with GET_ORDER_CONFIRM_LIST. A
 * successful response is parsed by a JsonListTask that is given the ResultHandler and
 * MSG_LOAD_LIST. The handler's MSG_LOAD_LIST branch merges each page into orders and updates the
 * refresh layout, or caches the page while the fragment is hidden from the user. A one-second
 * daemon Timer posts MSG_REFRESH_TIMER so the countdown text of visible rows is rewritten in
 * place. The flow shares pageIndex, orders, the cache fields and lastLoadTime, and grabEnabled
 * allows only one grab request at a time.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.WaitForGrabOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.WaitForGrabOrderVo;
import com.brivinex.eke.activity.service.task.JsonListTask;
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

/**
 * 待确认订单fragment
 */

public class WaitForGrabOrderListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements WaitForGrabOrderAdapter.OrderActionListener {

    //订单列表消息
    private static final int MSG_LOAD_LIST = 1;
    /**
     * The timer task posts this every second, and the handler answers it by refreshing the
     * countdown text.
     */
    private static final int MSG_REFRESH_TIMER = 2;

    /**
     * Serves as both the timer's first delay and its period.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;    //刷新间隔时间(毫秒)

    private LinearLayout progressBarLayout;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    /**
     * Built around adapter in onCreate and set as the refresh layout's adapter. The handler sends
     * its list-change calls to this object, not to adapter.
     */
    private l<WaitForGrabOrderAdapter> adapterWrapper;
    private WaitForGrabOrderAdapter adapter;

    //部分数据缓存，解决fragment跳转时不重新刷新数据
    private List<WaitForGrabOrderVo> cachedOrders; //缓存的数据
    /**
     * arg1 of the cached message. The handler treats 0 as meaning more pages are available.
     */
    private int cachedArg;
    /**
     * Time in milliseconds of the last full reload. setUserVisibleHint compares it with a
     * 10-second limit to decide whether cachedOrders can still be used.
     */
    private long lastLoadTime;
    private Timer refreshTimer;         //刷新时钟
    private TimerTask refreshTask;      //刷新任务

    private List<WaitForGrabOrderVo> orders; // 订单列表
    private LinearLayoutManager layoutManager;

    /**
     * Number of pages loaded so far. 0 means the next page replaces the list, and the value goes
     * up only when a non-empty page arrives.
     */
    private int pageIndex = 0;
    private boolean grabEnabled = true; // 是否允许抢单

    private LocalBroadcastManager broadcastManager;

    private ResultHandler handler;
    private MaterialDialog progressDialog;

    // 顶部tips
    private RelativeLayout topTipsBar = null;


    @Override
    public void onOrderClicked(View view, WaitForGrabOrderVo order) {

    }

    @Override
    public void onLeftMenuClicked(View view, WaitForGrabOrderVo order) {
        // 抢单
        if (grabEnabled && order != null) {
            // The flag is cleared before the request goes out, so a second tap before the response
            // arrives sends nothing. It is set again on any GRAB_CONFIRM_ORDER response.
            grabEnabled = false;
            grabOrder(order.getId());
        }
    }

    @Override
    public void onMiddleMenuClicked(View view, WaitForGrabOrderVo order) {

    }


    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep it alive.
     * Messages are ignored once the fragment is collected or while refreshLayout has not been
     * bound.
     */
    private static class ResultHandler extends Handler {

        protected WeakReference<WaitForGrabOrderListFragment> fragmentRef;

        public ResultHandler(WaitForGrabOrderListFragment wrappedFragment) {
            this.fragmentRef = new WeakReference<>(wrappedFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WaitForGrabOrderListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {
                List<WaitForGrabOrderVo> dataList;
                boolean hasMore = false;
                switch (msg.what) {
                    case MSG_LOAD_LIST:
                        dataList = (List<WaitForGrabOrderVo>) msg.obj;
                        // While the fragment is hidden, the page is stored and the UI is left
                        // alone. The error path posts a message with a null obj, so a hidden
                        // failure clears the cache and forces a fresh load the next time the
                        // fragment is shown.
                        if (!fragment.getUserVisibleHint()) {
                            fragment.cachedOrders = dataList;
                            fragment.cachedArg = msg.arg1;
                        } else {
                            fragment.cachedOrders = null;
                            fragment.progressBarLayout.setVisibility(View.GONE);
                            if (dataList != null && dataList.size() > 0) {
                                // On page 0 the list is replaced. On later pages the new rows are
                                // appended and their range is passed on, e.g. 18 existing rows
                                // plus 18 new ones gives a(18, 18).
                                if (fragment.pageIndex == 0) {
                                    fragment.orders.clear();
                                    fragment.orders.addAll(dataList);
                                    fragment.adapterWrapper.p();
                                } else {
                                    fragment.orders.addAll(dataList);
                                    fragment.adapterWrapper.a(fragment.orders.size() - dataList.size(), dataList.size());
                                }
                                fragment.pageIndex++;

                                // hasMore stays false for an empty or missing page, so auto-load
                                // is turned off when a page comes back empty.
                                if (msg.arg1 == 0) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                // An empty or failed first page clears any rows that are still
                                // shown.
                                if (fragment.pageIndex == 0) {
                                    fragment.orders.clear();
                                    fragment.adapterWrapper.p();
                                }
                            }
                            // Passes true only when three or more orders are in the list.
                            if (fragment.orders.size() >= 3) {
                                fragment.adapterWrapper.h(true);
                            } else {
                                fragment.adapterWrapper.h(false);
                            }
                            // 设置是否有自动加载更多选项
                            fragment.refreshLayout.setAutoLoadUsable(hasMore);
                            // 结束刷新状态
                            if (fragment.refreshLayout.g()) {
                                fragment.refreshLayout.b(hasMore);
                            } else if (fragment.refreshLayout.i()) {
                                fragment.refreshLayout.c(hasMore);
                            } else {
                                fragment.refreshLayout.a(hasMore);
                            }
                            if (dataList != null && dataList.size() > 0) {
                                // 有数据时。
                                fragment.sendRefreshBroadcasts();
                            }
                        }
                        break;
                    case MSG_REFRESH_TIMER:
                        fragment.refreshAllItems();
                        break;
                }
            }
        }
    }

    private void sendRefreshBroadcasts() {
        // Creates the LocalBroadcastManager on the first call and reuses it afterwards.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // 广播动作为空，不会发送
        if (!TextUtils.isEmpty(null)) {
            Intent intent = new Intent();
            intent.setAction(null);
            broadcastManager.sendBroadcast(intent);
        }
        if (!TextUtils.isEmpty(null)) {
            Intent intent = new Intent();
            intent.setAction(null);
            broadcastManager.sendBroadcast(intent);
        }
    }


    public WaitForGrabOrderListFragment() {

    }

    /**
     * 工厂方法.
     *
     * @return 新实例对象
     */
    public static WaitForGrabOrderListFragment newInstance() {
        return new WaitForGrabOrderListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created here on the main thread, so its messages, including the timer's,
        // are handled on that thread's looper.
        handler = new ResultHandler(this);

        // true makes the timer thread a daemon. The task only posts a message and does not touch
        // views from the timer thread.
        refreshTimer = new Timer(true);
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_REFRESH_TIMER);
            }
        };

        orders = new ArrayList<WaitForGrabOrderVo>();
        adapter = new WaitForGrabOrderAdapter(context, orders);
        adapter.setListener(this);
        adapterWrapper = new l<>(adapter);

        // The first tick comes after one second and then every second after that, until onDestroy
        // cancels the task and the timer.
        refreshTimer.schedule(refreshTask, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume the list is reloaded from page 0 only if the fragment is the visible page.
        if (getUserVisibleHint()) {
            resetAndLoad();
        }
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

    /**
     * Records the reload time and restarts at page 0. The spinner is shown only if the views
     * already exist.
     */
    private void resetAndLoad() {
        lastLoadTime = System.currentTimeMillis();
        pageIndex = 0;
        loadOrderPage();

        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page becomes visible with its view built, the spinner shows at once and the
        // load choice waits 500 ms. The Runnable checks the hint again, so a page that is quickly
        // swiped past does not load.
        if (isVisibleToUser && getView() != null) {
            //如果已创建view
            if (refreshLayout != null) {
                progressBarLayout.setVisibility(View.VISIBLE);
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getUserVisibleHint()) {
                            if (cachedOrders == null) {
                                lastLoadTime = System.currentTimeMillis();
                                pageIndex = 0;
                                loadOrderPage();
                            } else {
                                // Integer division: 10999 ms gives 10, which is not over 10, so
                                // the cached page is replayed. 11000 ms gives 11 and triggers a
                                // reload.
                                long periodSeconds = (System.currentTimeMillis() - lastLoadTime) / 1000;
                                if (periodSeconds > 10) {
                                    lastLoadTime = System.currentTimeMillis();
                                    pageIndex = 0;
                                    loadOrderPage();
                                } else {
                                    // Replays the cached page through the same handler path, and
                                    // that call clears cachedOrders.
                                    Message msg = handler.obtainMessage(MSG_LOAD_LIST);
                                    msg.arg1 = cachedArg;
                                    msg.obj = cachedOrders;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }, 500);
            } else {
                //如果未创建view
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
     * 加载订单列表.
     */
    private void loadOrderPage() {
        // The offset is a count of items, e.g. pageIndex 2 gives index 36 with length 18.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("token", app.getToken());
        sendRequest(params, OrderHttpAction.GET_ORDER_CONFIRM_LIST);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Messages the base class consumed are not handled again. All other messages also return
        // true.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        if (OrderHttpAction.GET_ORDER_CONFIRM_LIST.equals(message.actionEnum)) {
            handleOrderListResponse(message);
        } else if (OrderHttpAction.GRAB_CONFIRM_ORDER.equals(message.actionEnum)) {
            // The grab gate opens again before the status is checked, so every outcome allows
            // another grab.
            grabEnabled = true;
            // Both FAIL and NOT_ZERO parse obj as a JSON string and show its errmsg field.
            if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                // 进行网络错误提示
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Toast.makeText(context, R.string.confirm_order_success, Toast.LENGTH_SHORT).show();
                // A successful grab reloads the list from page 0.
                resetAndLoad();
            }

        }
        return true;
    }

    private void handleOrderListResponse(HttpResponseEventMessage message) {
        if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String json = (String) message.obj;
            // 开始异步解析
            new JsonListTask<WaitForGrabOrderVo>(handler, MSG_LOAD_LIST
                    , "orderList"
                    , WaitForGrabOrderVo.class).execute(json);
        } else {
            CommonUtils.showHttpResponseToast(context, message);
            // The empty message has a null obj and an arg1 of 0. It still hides the spinner and
            // ends the refresh state with hasMore false, and on page 0 it clears the list.
            Message msg = handler.obtainMessage(MSG_LOAD_LIST);
            handler.sendMessage(msg);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wait_for_grab_order;
    }

    @Override
    protected void findViews(LayoutInflater inflater) {
        topTipsBar = findView(R.id.top_tips_bar_layout);

        progressBarLayout = findView(R.id.progress_bar);
        refreshLayout = findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupViews() {
        // Assumes the refreshable view's layout manager is a LinearLayoutManager. refreshItemAt
        // relies on it for the visible range.
        layoutManager = (LinearLayoutManager) ((RefreshRecyclerView) refreshLayout
                .getRefreshableView())
                .getLayoutManager();
        refreshLayout.setAdapter(adapterWrapper);

        refreshLayout.setEmptyLayoutTextContent(R.string.empty_order_hint);

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A pull-to-refresh restarts at page 0 but leaves lastLoadTime unchanged.
                pageIndex = 0;
                loadOrderPage();
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load requests the page at the current pageIndex, which the handler has
                // already moved past the last page loaded.
                loadOrderPage();
            }
        });
    }

    /**
     * 抢单.
     */
    private void grabOrder(long orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("id", Long.toString(orderId));
        sendRequest(params, OrderHttpAction.GRAB_CONFIRM_ORDER);
    }

    /**
     * 刷新指定位置的列表项.
     *
     * @param position 指定位置
     */
    private void refreshItemAt(int position) {
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        // Rows outside the visible range are skipped, so each tick touches only the rows on
        // screen.
        if (position < firstVisiblePos || position > lastVisiblePos) {
            return;
        }
        if (refreshLayout != null && refreshLayout.getRefreshableView() != null) {
            RecyclerView.ViewHolder vh = ((RefreshRecyclerView) refreshLayout.getRefreshableView()).f(position);
            if (vh != null && vh instanceof WaitForGrabOrderAdapter.OrderViewHolder) {
                WaitForGrabOrderAdapter.OrderViewHolder ohvh = (WaitForGrabOrderAdapter.OrderViewHolder) vh;
                // Only the countdown text is rewritten, not the whole row, and this check keeps
                // position inside orders.
                if (adapter != null && orders != null && orders.size() > 0 && orders.size() > position && position >= 0) {
                    ohvh.countdownView.setText(adapter.getCountdownText(orders.get(position)));
                }
            }
        }
    }

    /**
     * 刷新所有可见的列表项.
     */
    private void refreshAllItems() {
        if (adapter != null) {

            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                // Goes over every adapter item, and refreshItemAt drops those that are not
                // visible.
                for (int i = 0; i < itemCount; i++) {
                    refreshItemAt(i);
                }
            }

        }
    }

}
