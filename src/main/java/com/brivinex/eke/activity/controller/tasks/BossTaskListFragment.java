/*
 * Lists tasks for one status passed in at creation, fetching PAGE_SIZE rows per request through
 * the HTTP event bus into taskList. Pull-to-refresh, onResume and forwarded activity results reset
 * pageIndex to 0, and auto-load increments it. Each of these picks the store-scoped request when
 * the saved role is 5. Responses are parsed in onReceiveHttpResponseEvent and passed as Messages
 * to ListHandler, which applies them to the list and the refresh widget on the thread that created
 * it. The status-1 page also broadcasts the server's count to the task center, and tapping a row
 * opens the task detail in a web view.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.BossTaskListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.BossTaskVoInfo;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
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

public class BossTaskListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements BossTaskListAdapter.OnTaskClickListener {
    /**
     * Message codes for ListHandler: one carries a parsed page, the other signals a failed
     * request.
     */
    private static final int MSG_QUERY_RESULT = 11;
    private static final int MSG_QUERY_FAILED = 12;
    private static final String TAG = BossTaskListFragment.class.getSimpleName();


    /**
     * Rows per request. The start offset sent to the server is pageIndex times this value.
     */
    public static final int PAGE_SIZE = 10;
    private static final String ARG_TYPE = "type";

    /**
     * Zero-based page number. At 0 the next result replaces taskList; at any higher value it is
     * appended.
     */
    private int pageIndex = 0;
    /**
     * Status filter read from the arguments (the task center uses 1 and 2) and sent as the status
     * parameter.
     */
    private int taskStatus;

    private RefreshNestedRecyclerViewLayout refreshLayout;
    private BossTaskListAdapter adapter;
    private l<BossTaskListAdapter> recyclerAdapter;
    private ListHandler handler;
    private View emptyView;
    private LocalBroadcastManager localBroadcastManager;

    private List<BossTaskVoInfo> taskList = new ArrayList<>();


    /**
     * Create instances only through here. onAttach reads ARG_TYPE from the arguments, and a
     * fragment built without them has no Bundle to read.
     */
    public static BossTaskListFragment newInstance(int type) {
        BossTaskListFragment fragment = new BossTaskListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        taskStatus = getArguments().getInt(ARG_TYPE);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_task_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // Created in initView, so it is bound to that thread's looper. Responses parsed on the
        // event-posting thread are applied to views through it.
        handler = new ListHandler(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        emptyView = findView(R.id.empty_ll);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        adapter = new BossTaskListAdapter(context, taskList);
        adapter.setOnTaskClickListener(this);
        recyclerAdapter = new l<>(adapter);
        refreshLayout.setAdapter(recyclerAdapter);
        // Pull-to-refresh restarts from page 0.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                    loadSalesManagerTasks();
                } else {
                    loadTasks();
                }
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Incremented before the request so the response is appended. For example, moving
                // from page 1 to page 2 requests index 20, length 10.
                pageIndex++;

                if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                    loadSalesManagerTasks();
                } else {
                    loadTasks();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is set only in initView, so this skips loading before the view exists. Otherwise
        // it reloads page 0 each time the page resumes.
        if (adapter != null) {
            pageIndex = 0;
            if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                loadSalesManagerTasks();
            } else {
                loadTasks();
            }
        }
    }

    private void loadTasks() {
        // For example, pageIndex 3 gives index 30 and length 10.
        int startIndex = pageIndex * PAGE_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getLoginBean().getToken());
        params.put("index", String.valueOf(startIndex));
        params.put("length", String.valueOf(PAGE_SIZE));
        params.put("status", String.valueOf(taskStatus));
        LogUtils.d(TAG, "params: index=" + startIndex + ", length=" + PAGE_SIZE + ", status=" + taskStatus);
        sendHttpRequest(params, TaskHttpAction.BOSS_QUERY_TASK_LIST);
    }

    private void loadSalesManagerTasks() {
        int startIndex = pageIndex * PAGE_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put("token", application.getLoginBean().getToken());
        params.put("index", String.valueOf(startIndex));
        params.put("length", String.valueOf(PAGE_SIZE));
        params.put("status", String.valueOf(taskStatus));
        // Same as loadTasks except it adds the saved store id and sends a different action.
        params.put("storeId", String.valueOf(PreferenceUtils.getLong(context, "sales_manager_store_id")));
        LogUtils.d(TAG, "params: index=" + startIndex + ", length=" + PAGE_SIZE + ", status=" + taskStatus
                + ", storeId=" + params.get("storeId"));
        sendHttpRequest(params, TaskHttpAction.SALES_MANAGER_QUERY_TASK_LIST);
    }

    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventAction) {
        if (super.onReceiveHttpResponseEvent(eventAction)) {
            return true;
        }

        // Both branches read the same response keys: all, which turns hasMore off when true;
        // taskVoList, the rows; and count.
        if (TaskHttpAction.BOSS_QUERY_TASK_LIST.equals(eventAction.actionEnum)) {
            if (eventAction.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String resultData = (String) eventAction.obj;
                if (!TextUtils.isEmpty(resultData)) {
                    JSONObject jsonObject = JSONObject.parseObject(resultData);
                    if (jsonObject != null) {
                        // An obtained Message starts with arg1 0 and obj null. So a missing all
                        // key reads as more pages, and a missing taskVoList reaches
                        // handleQueryResult with no rows.
                        Message message = handler.obtainMessage(MSG_QUERY_RESULT);

                        if (jsonObject.containsKey("all")) {
                            message.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                        }

                        if (jsonObject.containsKey("taskVoList")) {
                            message.obj = JSONObject.parseArray(jsonObject.getString("taskVoList"), BossTaskVoInfo.class);
                        }
                        message.sendToTarget();

                        // Only the status-1 page reports its count, which BossTaskCenterFragment
                        // appends to its first tab title.
                        if (taskStatus == 1 && jsonObject.containsKey("count")) {
                            int count = jsonObject.getIntValue("count");
                            if (localBroadcastManager != null) {
                                Intent intent = new Intent();
                                intent.setAction("com.fennonix.guide.task_center_count_update");
                                intent.putExtra("data", count);
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else {
                // On failure only the refresh or load indicator is ended; taskList is left
                // unchanged.
                handler.obtainMessage(MSG_QUERY_FAILED).sendToTarget();
            }

        } else if (TaskHttpAction.SALES_MANAGER_QUERY_TASK_LIST.equals(eventAction.actionEnum)) {
            if (eventAction.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String resultData = (String) eventAction.obj;
                if (!TextUtils.isEmpty(resultData)) {
                    JSONObject jsonObject = JSONObject.parseObject(resultData);
                    if (jsonObject != null) {
                        Message message = handler.obtainMessage(MSG_QUERY_RESULT);
                        if (jsonObject.containsKey("all")) {
                            message.arg1 = jsonObject.getBoolean("all") ? 1 : 0;
                        }
                        if (jsonObject.containsKey("taskVoList")) {
                            message.obj = JSONObject.parseArray(jsonObject.getString("taskVoList"), BossTaskVoInfo.class);
                        }
                        message.sendToTarget();

                        if (taskStatus == 1 && jsonObject.containsKey("count")) {
                            int count = jsonObject.getIntValue("count");
                            if (localBroadcastManager != null) {
                                Intent intent = new Intent();
                                intent.setAction("com.fennonix.guide.task_center_count_update");
                                intent.putExtra("data", count);
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else {
                handler.obtainMessage(MSG_QUERY_FAILED).sendToTarget();
            }

        }

        // Returns true for every event the base class did not consume, whether or not its action
        // matched.
        return true;
    }


    private void handleQueryResult(Message msg) {
        List<BossTaskVoInfo> dataList = null;
        // obj is null when taskVoList was absent. In that case nothing is appended and hasMore
        // stays false.
        if (msg.obj instanceof List) {
            dataList = (List<BossTaskVoInfo>) msg.obj;
        }

        // Page 0 replaces the list; later pages append to it.
        if (pageIndex == 0) {
            taskList.clear();
        }
        boolean hasMore = false;
        if (dataList != null) {
            taskList.addAll(dataList);

            // arg1 0 means all was false or missing, so another page may be requested. For
            // example, all:false with 10 rows keeps auto-load active.
            if (msg.arg1 == 0) {
                hasMore = true;
            }
        }

        recyclerAdapter.c(hasMore);
        if (refreshLayout.i()) {
            refreshLayout.c(hasMore);
        } else {
            refreshLayout.b(hasMore);
        }
        recyclerAdapter.p();
        recyclerAdapter.notifyDataSetChanged();

        // The empty view follows whether any rows remain after this response is merged.
        if (taskList == null || taskList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                taskList.clear();
                recyclerAdapter.p();
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Static, holding only a weak reference, so queued messages do not keep the fragment alive.
     * Messages that arrive after the fragment is collected are dropped.
     */
    private static class ListHandler extends Handler {
        private WeakReference<BossTaskListFragment> fragmentRef;

        public ListHandler(BossTaskListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_QUERY_RESULT: {
                        fragmentRef.get().handleQueryResult(msg);
                        break;
                    }
                    case MSG_QUERY_FAILED: {
                        fragmentRef.get().finishRefresh();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ends the indicator with false, as handleQueryResult does when there is no more data, without
     * touching taskList.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            if (refreshLayout.i()) {
                refreshLayout.c(false);
            } else {
                refreshLayout.b(false);
            }
        }

        if (recyclerAdapter != null) {
            recyclerAdapter.p();
            recyclerAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onTaskClick(View view, int position) {

        // Ignores a click on a position past the current list, for example after a refresh has
        // shortened it.
        if (taskList == null || position >= taskList.size()) {
            return;
        }

        BossTaskVoInfo taskVoInfo = taskList.get(position);
        String urlPrefix = "https://mall.shop.example/sales/taskDetail.htm?taskId=";
        // The detail URL carries the task id and the login token. Role 5 also appends loginRole
        // and the saved store id.
        String url = urlPrefix + taskVoInfo.getTaskId() + "&token=" + application.getToken();
        int roleId = PreferenceUtils.getInt(context, "current_login_role_detail");
        if (roleId == 5) {
            url += "&loginRole=5&storeId=" + PreferenceUtils.getLong(context, "sales_manager_store_id");

        }

        // WebViewUIActivity receives the fragment to show by its simple class name under name, and
        // the URL under data.
        Intent intent = new Intent(context, WebViewUIActivity.class);
        intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
        intent.putExtra("data", url);
        this.startActivity(intent);

    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Any forwarded result reloads from page 0, whatever its request or result code.
        super.dispatchActivityResult(requestCode, resultCode, data);

        if (adapter != null) {
            pageIndex = 0;
            if (PreferenceUtils.getInt(context, "current_login_role_detail") == 5) {
                loadSalesManagerTasks();
            } else {
                loadTasks();
            }
        }
    }
}
