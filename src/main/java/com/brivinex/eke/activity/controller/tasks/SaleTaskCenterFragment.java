/*
 * Shows the sales task center: a paged task list, plus a tappable count of overtime tasks that
 * opens SaleOverTimeTaskListFragment. requestTaskList sends the page request, and
 * onReceiveHttpResponseEvent parses the reply, stores countOvertimeTask in overtimeTaskCount and
 * posts to MessageHandler. handleResult then updates taskList, the adapters, the refresh layout,
 * the empty view and the count label on the handler's thread. Refresh and onResume set pageIndex
 * to 0 and auto-load raises it, and page 0 replaces the list. goBack pops this fragment's
 * back-stack entry and finishes the host activity.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.BossTaskAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.BossTaskVoInfo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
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

public class SaleTaskCenterFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> implements
        BossTaskAdapter.OnItemClickListener {

    private static final int MODE_DEFAULT = 2;

    /**
     * Message codes for MessageHandler: a success message carries the task list in obj and the
     * "all" flag in arg1, while a failure message carries nothing.
     */
    private static final int MSG_LOAD_SUCCESS = 11;
    private static final int MSG_LOAD_FAILED = 12;

    /**
     * message handler
     */
    private MessageHandler handler;

    /**
     * refresh layout
     */
    private RefreshNestedRecyclerViewLayout refreshLayout;

    /**
     * view for empty
     */
    private View emptyView;

    /**
     * text view for overtime tasks
     */
    private TextView overtimeCountView;

    /**
     * rv adapter
     */
    private BossTaskAdapter adapter;

    /**
     * rv wrapper adapter
     */
    private l<BossTaskAdapter> wrapperAdapter;

    /**
     * page index
     */
    private int pageIndex = 0;

    /**
     * tasks
     */
    private List<BossTaskVoInfo> taskList = new ArrayList<>();

    /**
     * overtime task count
     */
    private int overtimeTaskCount;

    @Override
    public void onItemClick(View view, int position) {
        String url;
        Intent intent;
        // Positions outside taskList are ignored; a valid tap opens SaleTasksActivity with
        // TaskWebViewFragment's name and a detail URL built from the task id and the user's token.
        if (taskList != null && position >= 0 && position < taskList.size()) {
            url = "https://mall.example/sales/guideTaskDetail.htm?salesTaskId=" + taskList.get(position).getSalesTaskId()
                    + "&token=" + user.getToken();
            intent = new Intent(context, SaleTasksActivity.class);
            intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
            intent.putExtra("data", url);
            startActivity(intent);
        }
    }

    /**
     * handle results
     */
    private void handleResult(Message msg) {
        // A missing or non-list obj adds no rows and leaves isAll false, while page 0 still clears
        // the previous rows first.
        List<BossTaskVoInfo> results = null;
        if (msg.obj instanceof List<?>)
            results = (List<BossTaskVoInfo>) msg.obj;
        if (pageIndex == 0)
            taskList.clear();
        boolean isAll = false;
        if (results != null) {
            taskList.addAll(results);
            isAll = msg.arg1 == 0 ? true : false;
        }
        // One isAll value drives both the wrapper adapter and the refresh layout, with the i()
        // check choosing between the layout's c and b calls.
        wrapperAdapter.c(isAll);
        if (refreshLayout.i()) {
            refreshLayout.c(isAll);
        } else {
            refreshLayout.b(isAll);
        }
        wrapperAdapter.p();
        wrapperAdapter.notifyDataSetChanged();
        // Visibility depends on the whole merged list, so an empty later page leaves the earlier
        // rows and hides the empty view.
        if (taskList == null || taskList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                taskList.clear();
                wrapperAdapter.p();
            }
        } else emptyView.setVisibility(View.GONE);
        // overtimeTaskCount holds the value from the last reply that contained countOvertimeTask,
        // so a reply without that key shows the previous count again; a count of 0 or less hides
        // the label.
        if (overtimeTaskCount > 0) {
            // getString needs the fragment to be attached to an activity, so when it is detached
            // the label is left as it was.
            if (isAdded()) {
                String content = String.format(getString(R.string.over_time_task_number_hint), overtimeTaskCount);
                overtimeCountView.setText(content);
                overtimeCountView.setVisibility(View.VISIBLE);
            }
        } else {
            overtimeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * stop refreshing
     */
    private void stopRefreshing() {
        wrapperAdapter.c(false);
        // On failure, taskList, pageIndex and the overtime label keep their current values; only
        // the layout and the wrapper are updated with false.
        if (refreshLayout != null) {
            if (refreshLayout.i()) {
                refreshLayout.c(false);
            } else {
                refreshLayout.b(false);
            }
        }
        if (wrapperAdapter != null) {
            wrapperAdapter.p();
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MessageHandler(this);
        // This runs on every creation of the fragment and stores false under "new_task_index" for
        // the current sales id.
        PreferenceUtils.saveBoolean(context,
                "new_task_index", user.getSalesId(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 only when rows are already loaded; the first load is left to
        // lazyLoad.
        if (!taskList.isEmpty()) {
            pageIndex = 0;
            requestTaskList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_task_center;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        emptyView = findView(R.id.empty_ll);
        ((TextView) rootView.findViewById(R.id.title_text_view)).setText(R.string
                .task_center);
        // The count label sends its clicks to onClick, which opens the overtime list.
        overtimeCountView = (TextView) findView(R.id.over_time_count_tv);
        overtimeCountView.setOnClickListener(SaleTaskCenterFragment.this);
        // recycler view adapter init
        adapter = new BossTaskAdapter(context, taskList);
        adapter.setOnItemClickListener(SaleTaskCenterFragment.this);
        refreshLayout.a();
        // The wrapper shares taskList with BossTaskAdapter by reference, so handleResult changes
        // the list in place and then notifies the wrapper.
        wrapperAdapter = new l<BossTaskAdapter>(adapter);
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh sets the page back to 0, so the reply replaces the list.
                pageIndex = 0;
                requestTaskList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load requests the next page, and its rows are appended because pageIndex is
                // no longer 0.
                pageIndex++;
                requestTaskList();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        requestTaskList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.over_time_count_tv:
                // Each tap creates a new SaleOverTimeTaskListFragment with its own taskList and
                // pageIndex.
                SaleOverTimeTaskListFragment fragment = new SaleOverTimeTaskListFragment();
                addFragment(fragment);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            // Only events the base class did not consume and that match the task-center action are
            // handled; the method returns true for every event.
            if (TaskHttpAction.SALES_QUERY_TASK_LIST_OS_SALES.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    if (json != null) {
                        Message message = handler.obtainMessage(MSG_LOAD_SUCCESS);
                        if (json.containsKey("all")) {
                            message.arg1 = json.getBoolean("all") ? 1 : 0;
                        }
                        if (json.containsKey("countOvertimeTask")) {
                            // This is written on the thread that posted the event and read later
                            // in handleResult on the handler's thread.
                            overtimeTaskCount = json.getInteger("countOvertimeTask");
                        }
                        if (json.containsKey("taskVoList")) {
                            List<BossTaskVoInfo> tasks = JSONObject.parseArray(json.getString("taskVoList"),
                                    BossTaskVoInfo.class);
                            message.obj = tasks;
                        }
                        message.sendToTarget();
                    }
                } else {
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            }
        }
        return true;
    }

    @Override
    public void goBack() {
        // Pops the back stack up to and including the entry named after this class, then finishes
        // the host activity, so back leaves the task screens.
        getActivity().getSupportFragmentManager().popBackStackImmediate(SaleTaskCenterFragment.class.getSimpleName(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getActivity().finish();
    }

    /**
     * get task list, 18 tasks per page
     */
    private void requestTaskList() {
        // Offset example: pageIndex 1 gives index 18 and length 18, which asks for rows 18 to 35.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", user.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        sendHttpRequest(params, TaskHttpAction.SALES_QUERY_TASK_LIST_OS_SALES);
    }

    /**
     * Holds the fragment through a weak reference, so queued messages do not keep it alive; once
     * it has been collected, messages are ignored.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<SaleTaskCenterFragment> fragmentRef;

        public MessageHandler(SaleTaskCenterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_LOAD_SUCCESS:
                        fragmentRef.get().handleResult(msg);
                        break;
                    case MSG_LOAD_FAILED:
                        fragmentRef.get().stopRefreshing();
                        break;
                }
            }
        }
    }
}
