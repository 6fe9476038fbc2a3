/*
 * Shows a store's sales quota items as a pull-to-refresh list, each row with a status label,
 * target and completed amounts and a bubble progress bar. setupViews builds the row adapter over
 * the shared quotaItems list and fires the first request, and a pull-to-refresh clears that list
 * and requests again. The response handler parses quota items and quota settings out of one JSON
 * body, then appends the first quota's items to quotaItems and notifies the adapter. Rows read
 * quotaSettings at bind time to find each item's unit and settings code, so every row depends on
 * both lists from the same response.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.SalesPage;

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
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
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

public class TaskListFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private f<QuotaItemBean> adapter;
    /**
     * Backing list shared with the adapter; only the response handler appends to it and only the
     * refresh listener clears it.
     */
    private List<QuotaItemBean> quotaItems;
    /**
     * Replaced by each successful response; row binding looks up each item's settings here by id.
     */
    private List<QuotaSettingBean> quotaSettings;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();
    }

    @Override
    protected void setupViews() {
        quotaItems = new ArrayList<>();
        adapter = new f<QuotaItemBean>(context, R.layout.item_task_list, quotaItems) {
            @Override
            protected void a(int position, c holder, QuotaItemBean item) {
                String unit = "";
                int complete;
                TextView statusTV = (TextView) holder.a(R.id.task_status_tv);
                // An item counts as complete once the done amount reaches the objective: 3 of 5
                // gives the not-completed label and flag 0, while 5 of 5 gives flag 1, and the
                // flag is passed on to the progress view.
                if (item.getComplete() >= item.getObjective()) {
                    statusTV.setBackgroundResource(R.drawable.bg_task_green_btn);
                    statusTV.setText("已完成");
                    complete = 1;
                } else {
                    statusTV.setBackgroundResource(R.drawable.bg_task_dominant_btn);
                    statusTV.setText("未完成");
                    complete = 0;
                }
                // The first setting whose id matches supplies the unit, which stays empty when
                // none matches; a continuous_check setting then replaces the label with the grey
                // checked-in text whatever the completion state.
                for (QuotaSettingBean quotaSetting : quotaSettings) {
                    if (quotaSetting.getId() == item.getQuotaSettingId()) {
                        unit = quotaSetting.getUnit();
                        if (quotaSetting.getSettingCode().equals("continuous_check")) {
                            statusTV.setBackgroundResource(R.drawable.bg_task_grey_btn);
                            statusTV.setText("今日已签到");
                        }
                        break;
                    }
                }

                holder.a(R.id.task_title_tv, item.getQuotaItemName());
                holder.a(R.id.task_target_info_tv, String.format(getString(R.string.target_complete), CommonUtils.formatNumber(item.getObjective()) + unit));
                holder.a(R.id.task_reach_tv, String.format(getString(R.string.task_complete), CommonUtils.formatNumber(item.getComplete()) + unit));
                holder.a(R.id.task_target_tv, CommonUtils.formatNumber(item.getObjective()) + unit);
                float progress = (float) (item.getComplete() / item.getObjective());
                BubbleProgressView bubbleProgressView = (BubbleProgressView) holder.a(R.id.task_progress_view);
                bubbleProgressView.setProgress(progress,complete, CommonUtils.formatNumber(item.getComplete()), unit);
            }
        };
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // The handler appends with addAll, so the list is cleared first to keep reloaded
                // rows from repeating the old ones.
                quotaItems.clear();
                loadQuotas();
            }
        });
        loadQuotas();
    }

    @Override
    public void onClick(View v) {
    }

    private void loadQuotas() {
        Map<String, String> map = new HashMap<>();
        map.put("token", appLike.getToken());
        // Asks for one page starting at 0 with up to 1000 rows, so results arrive in a single
        // request with no further paging.
        map.put("index", "0");
        map.put("length", "1000");
        sendHttpRequest(map, TaskHttpAction.GET_STORE_QUOTA_BY_STORE_NEW);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only responses the base class leaves unhandled are examined, and of those only the store
        // quota action.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TaskHttpAction.GET_STORE_QUOTA_BY_STORE_NEW.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject taskListData = JSONObject.parseObject((String) event.obj);
                    List<QuotaBean> quotaBeanList = JSONArray.parseArray(taskListData.getString("newsaleseQuotaVoList"), QuotaBean.class);
                    quotaSettings = JSONArray.parseArray(taskListData.getString("storeQuotaSettingList"), QuotaSettingBean.class);
                    // The adapter is notified even with no data, so rows cleared by a refresh
                    // disappear from the list.
                    if ((quotaBeanList == null) || (quotaBeanList.size() <= 0)) {
                        adapter.notifyDataSetChanged();
                        adapter.f(true);
                    } else {
                        // Only the first quota's item list is shown; items of any later quotas in
                        // the response are ignored.
                        if((quotaBeanList.get(0).getItemVoList() != null) && (quotaBeanList.get(0).getItemVoList().size() > 0)) {
                            quotaItems.addAll(quotaBeanList.get(0).getItemVoList());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                            adapter.f(true);
                        }
                    }
                    // The refresh state is ended here; the error branch also ends it after
                    // notifying the adapter of the cleared rows.
                    refreshLayout.b(false);
                } else {
                    // On failure the adapter is still notified, so a refresh that cleared the list
                    // shows it empty before the error is handled.
                    adapter.notifyDataSetChanged();
                    refreshLayout.b(false);
                    CommonUtils.handleHttpError(context, event);
                }
            }
        }
        // Returns true on every path, including responses for other actions.
        return true;
    }
}
