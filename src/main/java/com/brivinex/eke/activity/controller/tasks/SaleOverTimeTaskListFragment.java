/*
 * Shows a paged list of overtime sales tasks and opens a task's detail page when a row is tapped.
 * requestTaskList sends an HTTP request for the current page, and the reply arrives in
 * onReceiveHttpResponseEvent. That method parses the reply and posts a message to MessageHandler,
 * so handleResult or stopRefreshing runs on the handler's thread and updates taskList, the
 * adapters and the refresh layout. pageIndex is shared state: pull-to-refresh and onResume set it
 * to 0, auto-load raises it by one, and handleResult clears taskList only at 0, so later pages are
 * appended.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SaleOverTimeTaskListFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> implements
        BossTaskAdapter.OnItemClickListener {

    /**
     * Message codes for MessageHandler: a success message carries the parsed task list in obj and
     * the reply's "all" flag in arg1, while a failure message carries nothing.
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
     * Taps on positions outside taskList do nothing; a valid tap starts SaleTasksActivity with
     * TaskWebViewFragment's name and a detail URL built from the task's id and the user's token.
     */
    @Override
    public void onItemClick(View view, int position) {
        String url;
        Intent intent;
        if (position >= 0 && position < taskList.size()) {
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
        // If obj is null or not a list (the reply had no taskVoList), nothing is added and isAll
        // stays false, but page 0 still clears the old rows, so an empty first page shows the
        // empty view.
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
        // The same isAll value goes to the wrapper adapter and to the refresh layout, through
        // whichever of c or b the i() check selects, before the wrapper is redrawn.
        wrapperAdapter.c(isAll);
        if (refreshLayout.i()) {
            refreshLayout.c(isAll);
        } else {
            refreshLayout.b(isAll);
        }
        wrapperAdapter.p();
        wrapperAdapter.notifyDataSetChanged();
        // The empty view follows the merged list, not the size of this page, so a short later page
        // keeps the earlier rows on screen.
        if (taskList == null || taskList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                taskList.clear();
                wrapperAdapter.p();
            }
        } else emptyView.setVisibility(View.GONE);
    }

    /**
     * stop refreshing
     */
    private void stopRefreshing() {
        // Called when a request fails; taskList and pageIndex are left unchanged, and the null
        // checks cover a failure that arrives before initViews has set the views.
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
        // The Handler is created in onCreate, which runs on the main thread, so it binds to that
        // thread's Looper and the messages posted from the HTTP callback are handled there.
        handler = new MessageHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 only when something is already loaded, so returning to this screen
        // refreshes the rows while the first load is left to lazyLoad.
        if (!taskList.isEmpty()) {
            pageIndex = 0;
            requestTaskList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_over_time_task_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        emptyView = findView(R.id.empty_ll);
        ((TextView) rootView.findViewById(R.id.title_text_view)).setText(R.string
                .over_time_task);
        // recycler view adapter init
        adapter = new BossTaskAdapter(context, taskList);
        adapter.setOnItemClickListener(SaleOverTimeTaskListFragment.this);
        refreshLayout.a();
        // taskList is shared by reference with BossTaskAdapter, so handleResult edits the list in
        // place and only needs to notify the wrapper.
        wrapperAdapter = new l<BossTaskAdapter>(adapter);
        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh starts again at page 0, which makes handleResult replace the
                // list instead of appending to it.
                pageIndex = 0;
                requestTaskList();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load asks for the next page, and handleResult appends it because pageIndex
                // is no longer 0.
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
        }
    }

    /**
     * get task list, 18 tasks per page
     */
    private void requestTaskList() {
        // The offset is page number times page size: pageIndex 2 gives index 36 with length 18,
        // which asks for rows 36 to 53.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", user.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        sendHttpRequest(params, TaskHttpAction.SALES_GET_OVER_TIME_TASK_LIST);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base class did not consume are handled, and only for the overtime-list
        // action; the method returns true for every event.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TaskHttpAction.SALES_GET_OVER_TIME_TASK_LIST.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    if (json != null) {
                        Message message = handler.obtainMessage(MSG_LOAD_SUCCESS);
                        if (json.containsKey("all")) {
                            // arg1 keeps its default of 0 when the reply has no "all" key.
                            message.arg1 = json.getBoolean("all") ? 1 : 0;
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

    /**
     * The fragment is held only through a weak reference, so pending messages do not keep it
     * alive; messages that arrive after it has been collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<SaleOverTimeTaskListFragment> fragmentRef;

        public MessageHandler(SaleOverTimeTaskListFragment fragment) {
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
