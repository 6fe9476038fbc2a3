/*
 * Shows a paged list of consult actions that the user can open or grab, and rewrites their
 * countdown text once a second. Requests go out through sendHttpRequest and come back as events in
 * onReceiveHttpResponseEvent. List results are passed to ConsultHandler, which merges them into
 * chatActions on the handler's thread. Grab results are handled in the event method itself. A
 * daemon Timer posts MSG_TICK through the same handler, so the countdown refresh also runs there.
 * pageIndex is shared between requestList, which turns it into an offset, and the handler, which
 * advances it only after a non-empty page.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ConsultAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.controller.tasks.TaskWebViewFragment;
import com.brivinex.eke.activity.http.GrabHttpAction;
import com.brivinex.eke.activity.model.vo.ChatActionVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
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

public class GrabConsultFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements ConsultAdapter.ConsultActionListener {

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ConsultAdapter adapter;
    private l<ConsultAdapter> wrapperAdapter;
    /**
     * Handed to ConsultAdapter's constructor and afterwards only changed in place through clear
     * and addAll; it is never reassigned.
     */
    private List<ChatActionVo> chatActions;
    /**
     * Zero-based page counter. A value of 0 makes the next list result replace the whole list
     * instead of being appended.
     */
    private int pageIndex = 0;
    /**
     * Keeps grab requests from overlapping: it is cleared when a grab is sent and set again when
     * any GRAB_CONSULT response arrives, whatever the outcome.
     */
    private boolean canGrab = true;

    private static final int MSG_TICK = 1;
    private static final int MSG_LIST = 2;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it handles messages on the
     * looper of the thread that runs the fragment's lifecycle.
     */
    private ConsultHandler handler;
    /**
     * Built with true, so it runs as a daemon timer whose thread does not keep the process alive;
     * onDestroy cancels it.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Used as both the first delay and the period of the countdown tick, in milliseconds.
     */
    private static final int TICK_INTERVAL = 1000;

    public static GrabConsultFragment newInstance() {
        return new GrabConsultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the task is scheduled, because every run of the task
        // dereferences it.
        handler = new ConsultHandler(this);
        refreshTimer = new Timer(true);
        // Ticks every second so the countdown text of visible items is refreshed
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so it only posts a message and leaves all view
                // work to the handler.
                handler.sendEmptyMessage(MSG_TICK);
            }
        };
        chatActions = new ArrayList<ChatActionVo>();
        adapter = new ConsultAdapter(context, chatActions);
        adapter.setListener(this);
        wrapperAdapter = new l<ConsultAdapter>(adapter);
        // The first tick fires one second after creation and then every second until onDestroy
        // cancels the task and the timer.
        refreshTimer.schedule(refreshTask, TICK_INTERVAL, TICK_INTERVAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so the handler replaces the list rather than
        // appending to it.
        pageIndex = 0;
        requestList();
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
    protected int getLayoutId() {
        return R.layout.fragment_grab_consult;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void setupList() {
        // Needs initViews to have run first, because refreshLayout is assigned there. The layout
        // manager kept here gives updateItemText its visible range.
        layoutManager = (LinearLayoutManager) ((RefreshRecyclerView) refreshLayout.getRefreshableView()).getLayoutManager();
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setEmptyLayoutTextContent(R.string.grab_empty_consult_hint);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh restarts at page 0. Auto-load below keeps pageIndex, so its
                // offset continues after the items already shown.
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

    /**
     * Rewrites one row's countdown only when four things hold: the position is in the visible
     * range, a holder is bound there, that holder is a CountdownConsultHolder, and the position is
     * a valid index into chatActions. Otherwise the row is left as it is. For example, with rows 4
     * to 9 visible, position 12 returns at once.
     */
    private void updateItemText(int position) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (position >= first && position <= last
                && refreshLayout != null
                && refreshLayout.getRefreshableView() != null) {
            RecyclerView.ViewHolder holder = ((RefreshRecyclerView)refreshLayout.getRefreshableView()).f(position);
            if (holder != null && holder instanceof ConsultAdapter.CountdownConsultHolder) {
                ConsultAdapter.CountdownConsultHolder viewHolder = (ConsultAdapter.CountdownConsultHolder) holder;
                if (adapter != null && chatActions != null && chatActions.size() > 0 && chatActions.size() > position && position >= 0) {
                    ChatActionVo vo = chatActions.get(position);
                    String text = adapter.getCountdownText(vo);
                    viewHolder.countdownText.setText(text);
                }
            }
        }
    }

    /**
     * Walks every adapter position, not just the visible ones. updateItemText discards the
     * positions outside the visible range, so each tick costs one range check per item.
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

    @Override
    public void onConsultClick(ChatActionVo chatAction) {
        if (chatAction != null) {
            String url = "https://mall.shop.example/sales/robChatDetail.htm?id=" + chatAction.getId() + "&token=" + app.getToken();
            Intent intent = new Intent(context, SaleTasksActivity.class);
            intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
            intent.putExtra("data", url);
            startActivity(intent);
        }
    }

    @Override
    public void onMenuClick(ChatActionVo chatAction) {
        if (canGrab && chatAction != null) {
            canGrab = false;
            requestGrab(chatAction.getId());
        }
    }

    /**
     * Requests one page of 18 items starting at pageIndex * 18. For example, pageIndex 2 gives
     * index 36 and length 18.
     */
    private void requestList() {
        int index = pageIndex * 18;
        int length = 18;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(length));

        sendHttpRequest(params, GrabHttpAction.GRAB_CONSULT_LIST);
    }

    /**
     * The result of the grab arrives later as a GRAB_CONSULT response event.
     */
    private void requestGrab(long actionId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("id", Long.toString(actionId));

        sendHttpRequest(params, GrabHttpAction.GRAB_CONSULT);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (GrabHttpAction.GRAB_CONSULT_LIST.equals(msg.actionEnum)) {
                Message msgRefresh = handler.obtainMessage(MSG_LIST);
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful list fetch resets the stored grab counter for this sales id. It
                    // also broadcasts a local intent so that receivers can clear their count.
                    CommonUtils.resetCounter(context, "robed_consult_count", app.getSalesId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fennonix.guide.clear_grab_count"));
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    List<ChatActionVo> chatActions = JSONArray.parseArray(jsonObject.getString("chatActionList"), ChatActionVo.class);
                    msgRefresh.obj = chatActions;
                    // arg1 carries the response's all flag: 1 when true, 0 when false.
                    msgRefresh.arg1 = jsonObject.getBoolean("all")? 1 : 0;
                } else {
                    CommonUtils.showHttpResponseToast(context, msg);
                }
                handler.sendMessage(msgRefresh);
            } else if (GrabHttpAction.GRAB_CONSULT.equals(msg.actionEnum)) {
                // Re-enabled before the outcome is checked, so any grab response, success or
                // failure, allows the next tap.
                canGrab = true;
                // FAIL and NOT_ZERO responses both show the server's errmsg text in a toast.
                if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    String errMsg = jsonObject.getString("errmsg");
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    String errMsg = jsonObject.getString("errmsg");
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, R.string.grab_consult_success, Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
                    // A chat with the customer opens only when the response holds a customer entry
                    // that parses to a non-null CustomerVo. Otherwise only the success toast is
                    // shown.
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
     * Static, and holds the fragment through a weak reference, so queued messages do not keep the
     * fragment alive. Once the fragment has been collected, messages are dropped.
     */
    private static class ConsultHandler extends Handler {
        private WeakReference<GrabConsultFragment> fragmentRef;

        public ConsultHandler(GrabConsultFragment fragment) {
            fragmentRef = new WeakReference<GrabConsultFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GrabConsultFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_TICK:
                        fragment.updateVisibleItems();
                        break;

                    case MSG_LIST:
                        List<ChatActionVo> chatActions = (List<ChatActionVo>) msg.obj;
                        // arg1 == 0 means the server has more pages to load
                        boolean isAll = false;
                        if (chatActions != null && chatActions.size() > 0) {
                            // The first page replaces the whole list; later pages are appended
                            // after the existing rows.
                            if (fragment.pageIndex == 0) {
                                fragment.chatActions.clear();
                                fragment.chatActions.addAll(chatActions);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.chatActions.addAll(chatActions);
                                // For example, with 18 items already shown and 18 more arriving,
                                // the size becomes 36 and the call gets (18, 18).
                                fragment.wrapperAdapter.a(fragment.chatActions.size() - chatActions.size(), chatActions.size());
                            }
                            // Advanced only after a non-empty page, so an empty or failed page
                            // repeats the same offset on the next load.
                            fragment.pageIndex++;
                            // isAll ends up true only when a non-empty page arrived with the all
                            // flag false. After an empty page it stays false.
                            isAll = (msg.arg1 == 0);
                        } else {
                            // An empty result on page 0 clears stale rows; on later pages the
                            // items already shown are kept.
                            if (fragment.pageIndex == 0) {
                                fragment.chatActions.clear();
                                fragment.wrapperAdapter.p();
                            }
                        }
                        // The h flag depends only on the list size after merging: 3 or more items
                        // give true, and 2 items give false.
                        if (fragment.chatActions.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        // The same isAll value goes to setAutoLoadUsable and then to exactly one
                        // of b, c or a. Which one is chosen depends on the layout's g() result
                        // first, then its i() result.
                        fragment.refreshLayout.setAutoLoadUsable(isAll);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(isAll);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(isAll);
                        } else {
                            fragment.refreshLayout.a(isAll);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
