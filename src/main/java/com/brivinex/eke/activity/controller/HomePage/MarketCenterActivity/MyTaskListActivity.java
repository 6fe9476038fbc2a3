/*
 * Shows the store's task quotas as a pull-to-refresh list, with a status label, target, completion
 * and progress bubble for each task. loadQuotas requests up to 1000 records from offset 0 in one
 * call. onReceiveHttpResponseEvent appends the items of the first quota in the reply to quotaItems
 * and stores the reply's setting list in quotaSettings, and the adapter reads both when binding
 * rows. A pull to refresh clears quotaItems before reloading, because the response handler only
 * appends.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaBean;
import com.brivinex.eke.activity.model.vo.QuotaItemBean;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.view.widget.progress.BubbleProgressView;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyTaskListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private f<QuotaItemBean> adapter;
    /**
     * Backing list shared with the adapter; it is filled only by appending in the response
     * handler, so every reload must clear it first.
     */
    private List<QuotaItemBean> quotaItems;
    /**
     * Replaced as a whole by each successful response; each row looks up its unit and setting code
     * here by quota setting id.
     */
    private List<QuotaSettingBean> quotaSettings;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();

        titleText.setText("我的任务");
    }

    @Override
    protected void initViewData() {
        quotaItems = new ArrayList<>();
        adapter = new f<QuotaItemBean>(mContext, R.layout.item_task_list, quotaItems) {
            @Override
            protected void a(int position, c holder, QuotaItemBean item) {
                // A task counts as finished once complete reaches or passes objective, for example
                // 5 of 5 or 6 of 5; being finished also sets the flag passed to the progress view
                // to 1.
                boolean isFinished = false;
                TextView statusText = (TextView) holder.a(R.id.task_status_tv);
                if (item.getComplete() >= item.getObjective()) { // 已完成
                    statusText.setBackgroundResource(R.drawable.bg_task_green_btn);
                    statusText.setText("已完成");
                    isFinished = true;
                } else { // 未完成
                    statusText.setBackgroundResource(R.drawable.bg_task_dominant_btn);
                    statusText.setText("未完成");
                }

                String unit = "";
                // Stops at the first setting whose id matches the item; with no match the unit
                // stays empty and the label keeps its finished or unfinished text. A
                // continuous_check setting replaces that label with the grey checked-in-today
                // text, whatever the counts are.
                for (QuotaSettingBean quotaSetting : quotaSettings) {
                    if (quotaSetting.getId() == item.getQuotaSettingId()) {
                        unit = quotaSetting.getUnit(); // 单位
                        if (quotaSetting.getSettingCode().equals("continuous_check")) { // 连续签到
                            statusText.setBackgroundResource(R.drawable.bg_task_grey_btn);
                            statusText.setText("今日已签到");
                        }
                        break;
                    }
                }

                holder.a(R.id.task_title_tv, item.getQuotaItemName()); // 任务名称
                // The target and completion texts append the unit found above to the formatted
                // number, so an item without a matching setting shows bare numbers.
                holder.a(R.id.task_target_info_tv, String.format(getString(R.string.target_complete), CommonUtils.formatNumber(item.getObjective()) + unit)); // 目标信息
                holder.a(R.id.task_reach_tv, String.format(getString(R.string.task_complete), CommonUtils.formatNumber(item.getComplete()) + unit)); // 完成信息
                holder.a(R.id.task_target_tv, CommonUtils.formatNumber(item.getObjective()) + unit); // 目标数量

                float progress = (float) (item.getComplete() / item.getObjective());
                BubbleProgressView bubbleProgressView = (BubbleProgressView) holder.a(R.id.task_progress_view); // 进度
                // Passes the ratio, a 1 or 0 finished flag, the formatted completion and the unit;
                // the flag follows isFinished, not the continuous_check label override.
                bubbleProgressView.setProgress(progress, isFinished ? 1 : 0, CommonUtils.formatNumber(item.getComplete()), unit);
            }

        };
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Clearing first keeps the refreshed list from holding each task twice, since the
                // response handler appends.
                quotaItems.clear();
                loadQuotas();
            }
        });

        loadQuotas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    /**
     * 获取任务列表
     */
    private void loadQuotas() {
        // Index 0 and length 1000 fetch the list in a single page; this screen sets no auto-load
        // listener for further pages.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", mApp.getToken());
        map.put("index", "0");
        map.put("length", "1000");

        sendHttpRequest(map, TaskHttpAction.GET_STORE_QUOTA_BY_STORE_NEW);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Runs only when the base-class handler returns false for the event; other actions fall
        // through, and the method still reports true.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TaskHttpAction.GET_STORE_QUOTA_BY_STORE_NEW.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) event.obj);
                    // Only the item list of the first quota in newsaleseQuotaVoList is shown;
                    // later quotas in the reply are not read.
                    List<QuotaBean> quotas = JSONArray.parseArray(jsonObj.getString("newsaleseQuotaVoList"), QuotaBean.class);
                    quotaSettings = JSONArray.parseArray(jsonObj.getString("storeQuotaSettingList"), QuotaSettingBean.class);

                    // Both empty cases, no quota at all or a first quota with no items, still
                    // refresh the adapter and then call f(true).
                    if (quotas != null && quotas.size() > 0) {
                        if (quotas.get(0).getItemVoList() != null && quotas.get(0).getItemVoList().size() > 0) {
                            quotaItems.addAll(quotas.get(0).getItemVoList());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                            adapter.f(true);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                        adapter.f(true);
                    }
                    refreshLayout.b(false);
                } else {
                    // Failures go to CommonUtils.handleHttpError and leave the current rows and
                    // quotaSettings as they were.
                    CommonUtils.handleHttpError(mContext, event);
                }
            }
        }
        return true;
    }
}
