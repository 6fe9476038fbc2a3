/*
 * Requests, for a filter, how many matching clients each salesperson follows, and lists them with
 * the overall total. From there it either moves to the time screen or creates an activity visit
 * target. Response events are turned into handler messages, so list and empty-state updates run in
 * ClientHandler. The total kept in clientCount decides whether the next button can proceed. The
 * status argument decides which next step is taken.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.ClientOfSales;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 筛选会员 fragment
 */
public class FilterClientListFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private RefreshNestedListViewLayout clientListLayout;
    private TextView totalText;
    private Button nextButton;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Built over the clients list itself, so refilling clients and calling notifyDataSetChanged
     * refreshes the rows.
     */
    private com.ycdyng.refreshnestedlayout.widget.a.f<ClientOfSales> clientAdapter;
    /**
     * Shared by the adapter and updateClientList; it is refilled in place and never reassigned.
     */
    private List<ClientOfSales> clients = new ArrayList<>();
    private ClientHandler handler;

    //status 为 0 生日回访、2 日常回访时下一步选择时间，其余直接创建活动回访目标
    private int status, mode;
    //创建日常回访、生日回访目标都需要
    private String filterJson;

    //创建活动回访目标时对应的活动id
    private long activityId;

    //会员统计加载成功消息
    private static final int MSG_CLIENTS_LOADED = 1;
    //页面错误消息
    private static final int MSG_LOAD_FAILED = 2;

    //需要通知的总人数
    private int clientCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_client_list;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("filter")) {
                filterJson = args.getString("filter");
                // The incoming filter is rewritten with index 0 and length 10000, so the count
                // request and every screen it is forwarded to carry these paging fields. A missing
                // filter leaves filterJson null.
                JSONObject filterObj = JSONObject.parseObject(filterJson);
                filterObj.put("index", "0");
                filterObj.put("length", "10000");
                filterJson = filterObj.toJSONString();
            }
            if (args.containsKey("status")) {
                status = (int) args.get("status");
            }
            if (args.containsKey("activity_id")) {
                activityId = (long) args.get("activity_id");
            }
            if (args.containsKey("mode")) {
                mode = (int) args.get("mode");
            }
        }
        // Created here, so it binds to the looper of the thread running initData, and response
        // messages are handled on that thread.
        handler = new ClientHandler(this);
    }

    @Override
    protected void initView() {
        clientListLayout = (RefreshNestedListViewLayout) findView(R.id.client_list_view);
        //加一个头部
        View headerView = View.inflate(context, R.layout.filter_client_head_view, null);
        ((RefreshListView) clientListLayout.getRefreshableView()).addHeaderView(headerView);
        totalText = (TextView) findView(R.id.total_client_text_view);
        nextButton = (Button) findView(R.id.next_button);
        emptyLayout = (RelativeLayout) findView(R.id.empty_relative_layout);
        emptyText = (TextView) findView(R.id.empty_text_view);
    }

    @Override
    protected void setupView() {
        titleTextView.setText(R.string.contact_to_client);
        nextButton.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        emptyText.setText(R.string.goods_list_load_failure_hint);
        //设置adapter
        clientAdapter = new com.ycdyng.refreshnestedlayout.widget.a.f<ClientOfSales>(context, R.layout.birthday_vist_item_view, clients) {
            // Fills each row from a ClientOfSales: the sale name only when getSales() is non-null,
            // and the count with 人 appended.
            @Override
            protected void a(int i, c holder, ClientOfSales datum) {
                if (datum.getSales() != null)
                    holder.a(R.id.sale_name_text_view, datum.getSales().getName());
                holder.a(R.id.sale_total_text_view, String.valueOf(datum.getCount()) + "人");
            }
        };
        clientListLayout.setAdapter(clientAdapter);
        // Only one full fetch is made, so reaching the end of the list triggers no further
        // loading.
        clientListLayout.setAutoLoadUsable(false); //禁止滚动到底部加载更多
        // Stays disabled until updateClientList sees a positive count.
        nextButton.setEnabled(false);
        if (status == 0 || status == 2) {
            //日常和生日回访
            nextButton.setText(R.string.next);
        } else {
            nextButton.setText(R.string.setting_completed);
        }
        // The count request is sent as soon as the view is set up; tapping the empty layout sends
        // it again after a failure.
        requestClientCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.next_button:
                // Zero means either no matching clients or no successful load yet.
                if (clientCount == 0) {
                    ToastUtils.showToast(context, "暂无会员可通知！");
                    return;
                }
                // Statuses 0 and 2 continue to the time screen with the paged filter; any other
                // status creates the activity target directly.
                if (status == 0 || status == 2) {
                    //跳转到创建回访目标的时间选择也
                    Intent intent = new Intent(getActivity(), ClientVistTargetAddTimeFragment.class);
                    intent.putExtra("status", status);
                    intent.putExtra("filter", filterJson);
                    startFragmentForResult(intent, 0);
                } else {
                    requestCreatePromotion();
                }
                break;
            case R.id.empty_relative_layout:
                //重新加载
                requestClientCount();
                break;
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Base-class events stop here; this method returns true for every event.
        if (super.onReceiveHttpResponseEvent(event)) return true;
        if (TargetHttpAction.GET_CUSTOMER_FOLLOW_SALES_COUNT.equals(event.actionEnum)) {
            hideLoading();
            Message msg;
            // Success puts the list in msg.obj and the total in msg.arg1. A missing key leaves obj
            // null or arg1 zero, and a null parse result sends a message with both empty.
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject responseObj = JSONObject.parseObject((String) event.obj);
                msg = handler.obtainMessage(MSG_CLIENTS_LOADED);
                if (responseObj != null) {
                    if (responseObj.containsKey("followCountList")) {
                        List<ClientOfSales> salesList = JSONArray.parseArray(responseObj.getString("followCountList"), ClientOfSales.class);
                        msg.obj = salesList;
                    }
                    if (responseObj.containsKey("allCount")) {
                        msg.arg1 = responseObj.getIntValue("allCount"); //需要通知的总人数
                    }
                }
            } else {
                //显示空页面
                msg = handler.obtainMessage(MSG_LOAD_FAILED);
                CommonUtils.showHttpResponseToast(context, event);
            }
            // Both outcomes go through the handler, so the view changes run in handleMessage
            // rather than directly on EventBus's posting thread.
            handler.sendMessage(msg);
        } else if (TargetHttpAction.CREATE_PROMOTION_STORE_QUOTA.equals(event.actionEnum)) {
            hideLoading();
            // Re-enabled on both outcomes so that a failed create can be tried again.
            nextButton.setEnabled(true);
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                ToastUtils.showToast(context, "创建成功.");
                //通知目标列表刷新
                Intent intent = new Intent("com.fennonix.guide.refresh_store_vist_target");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                getActivity().finish();
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }
        return true;
    }

    //页面绑定的handler
    private static class ClientHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are queued; handleMessage
         * drops messages once it is gone.
         */
        private WeakReference<FilterClientListFragment> fragmentRef;

        public ClientHandler(FilterClientListFragment fragment) {
            fragmentRef = new WeakReference<FilterClientListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) return;
            switch (msg.what) {
                case MSG_CLIENTS_LOADED:
                    fragmentRef.get().updateClientList(msg);
                    break;
                case MSG_LOAD_FAILED:
                    fragmentRef.get().showEmptyState();
                    break;
            }
        }
    }

    //请求统计每个销售的客户数
    private void requestClientCount() {
        // hideLoading is called when the matching response event arrives.
        showLoading();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", app.getToken());
        paramsMap.put("filter", filterJson);
        sendHttpRequest(paramsMap, TargetHttpAction.GET_CUSTOMER_FOLLOW_SALES_COUNT);
    }

    //为活动创建回访目标
    private void requestCreatePromotion() {
        showLoading();
        // Kept disabled until the response arrives, which blocks repeated create requests.
        nextButton.setEnabled(false);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", app.getToken());
        paramsMap.put("filter", filterJson);
        // activityId is 0 when the argument was absent.
        paramsMap.put("referId", String.valueOf(activityId));
        paramsMap.put("mode", String.valueOf(mode));
        paramsMap.put("settingCode", "activity_visit");
        sendHttpRequest(paramsMap, TargetHttpAction.CREATE_PROMOTION_STORE_QUOTA);
    }

    //更新销售会员列表
    private void updateClientList(Message msg) {
        if (msg != null) {
            //每次更新列表，都表示显示原始界面
            emptyLayout.setVisibility(View.GONE);
            clientListLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            List<ClientOfSales> salesList = (List<ClientOfSales>) msg.obj;
            // A null list keeps the previous rows and the previous clientCount; only a present
            // list updates both.
            if (salesList != null) {
                clients.clear();
                clients.addAll(salesList);
                //更新总需要通知的会员数
                clientCount = msg.arg1;
                totalText.setText(String.valueOf(clientCount));
            }
            // Example: allCount 5 enables the button with the dominant background, while allCount
            // 0 greys it and empties the rows.
            if (clientCount > 0) {
                //有会员数据，则激活按钮
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.button_dominant_bg);
            } else {
                //否则显示禁用样式并清空列表
                nextButton.setBackgroundResource(R.drawable.grey_disable_cicle_bg);
                clients.clear();
            }
            clientAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState() {
        // Hides the list and the button and shows the tappable empty layout that retries the
        // request.
        emptyLayout.setVisibility(View.VISIBLE);
        clientListLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing queued messages stops updateClientList or showEmptyState from running after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
