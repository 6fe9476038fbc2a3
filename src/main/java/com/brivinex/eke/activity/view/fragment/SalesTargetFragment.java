/*
 * Shows sales quota tasks as a paged, pull-to-refresh list that requests 18 rows at a time from
 * TargetHttpAction.GET_STORE_QUOTA_BY_SALES. Each response is turned into display rows by
 * buildSalesQuotaList, which pairs the sales quotas with the store's quota settings. The rows are
 * then passed in a Message to QuotaHandler, which updates items, pageIndex and the refresh
 * layout's state. Tapping a quota cell opens a web page for that quota, and the submit button
 * opens SalesReportDataFragment. A preference flag found on resume triggers a full reload of every
 * page already shown.
 */
package com.brivinex.eke.activity.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PriceFormatUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.controller.business.OneMultiControlActivity;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaBean;
import com.brivinex.eke.activity.model.vo.QuotaItemBean;
import com.brivinex.eke.activity.model.vo.QuotaSalesVo;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.model.vo.QuotaVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshListView;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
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
 * 目标
 */
public class SalesTargetFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quota;
    }

    /**
     * The only message code QuotaHandler handles; each response reaches the list as one such
     * message.
     */
    private static final int MSG_LOAD = 1;

    private RefreshNestedListViewLayout refreshLayout;

    private QuotaHandler quotaHandler;

    /**
     * Backing list of the adapter; rows are added and cleared only in QuotaHandler.
     */
    private List<QuotaSalesVo> items;
    private f<QuotaSalesVo> adapter;
    /**
     * Number of 18-row pages appended so far, and 0 means the next normal load starts at index 0.
     * Pull-to-refresh and refreshData reset it, and QuotaHandler raises it by one after each
     * non-empty reply.
     */
    private int pageIndex;

    private LayoutInflater inflater;

    private int greyColor;
    private int blackColor;
    private int dominantColor;

    @Override
    protected void initData() {
        greyColor = getResources().getColor(R.color.grey_text);
        blackColor = getResources().getColor(R.color.black);
        dominantColor = getResources().getColor(R.color.dominant_color);
        inflater = LayoutInflater.from(context);
        // Created with the looper of the thread running initData, so responses delivered on the
        // event bus's posting thread are applied to the views on that looper.
        quotaHandler = new QuotaHandler(this);
        items = new ArrayList<>();
        // Row adapter for one sales quota. The first QuotaVo goes in the fixed header block and
        // the rest go into a two-column grid. An empty quotaList shows an empty, disabled header
        // block.
        adapter = new f<QuotaSalesVo>(context, R.layout.item_sales_target, items) {
            @Override
            protected void a(int position, c holder, QuotaSalesVo model) {
                holder.a(R.id.title_text_view, model.getTitle());
                holder.a(R.id.date_text_view, model.getDate());

                List<QuotaVo> quotaList = model.getQuotaList();
                QuotaVo firstQuotaVo = quotaList.isEmpty() ? new QuotaVo() : quotaList.get(0);
                holder.a(R.id.first_quota_name_text_view, firstQuotaVo.getTitle());
                holder.a(R.id.first_quota_progress_text_view, firstQuotaVo.getProgress());
                holder.a(R.id.first_quota_content_text_view, firstQuotaVo.getContent());

                View firstQuotaLayout = holder.a(R.id.first_quota_layout);
                if (firstQuotaVo.isHasData()) {
                    firstQuotaLayout.setTag(firstQuotaVo);
                    firstQuotaLayout.setOnClickListener(SalesTargetFragment.this);
                } else {
                    // Listeners are cleared on every bind because rows are recycled; otherwise a
                    // reused row bound to a quota without data would keep its old listener and tag
                    // and open the previously bound quota.
                    firstQuotaLayout.setOnClickListener(null);
                }
                if (firstQuotaVo.isHasData()) {
                    firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress);
                } else {
                    firstQuotaLayout.setBackgroundResource(R.drawable.bg_quota_item_progress_disable);
                }

                GridLayout quotaGridLayout = holder.a(R.id.quota_grid_layout);

                // Rows are recycled, so cells from the previous binding are removed before the
                // grid is rebuilt from quotaList entries 1 onward.
                quotaGridLayout.removeAllViews();
                int columnCount = 0;
                // Half the grid's current width gives two columns, and every cell gets this fixed
                // width.
                int columnWidth = quotaGridLayout.getWidth() / 2;
                for (int i = 1; i < quotaList.size(); i++) {
                    QuotaVo quotaVo = quotaList.get(i);
                    columnCount += 1;

                    View quotaView = inflater.inflate(R.layout.item_quota, quotaGridLayout, false);
                    if (quotaVo.isHasData()) {
                        quotaView.setTag(quotaVo);
                        quotaView.setOnClickListener(SalesTargetFragment.this);
                    } else {
                        quotaView.setOnClickListener(null);
                    }
                    // Every second cell gets the split background. With four grid entries,
                    // columnCount runs from 1 to 4, so cells 2 and 4 are marked and cells 1 and 3
                    // keep the background item_quota is inflated with.
                    if (columnCount % 2 == 0) {
                        quotaView.setBackgroundResource(R.drawable.shape_quota_split);
                    }

                    TextView nameTextView = (TextView) quotaView.findViewById(R.id.name_text_view);
                    nameTextView.setText(quotaVo.getTitle());

                    TextView progressTextView = (TextView) quotaView.findViewById(R.id.progress_text_view);
                    progressTextView.setText(quotaVo.getProgress());

                    TextView contentTextView = (TextView) quotaView.findViewById(R.id.content_text_view);
                    contentTextView.setText(quotaVo.getContent());

                    // Entries built without a matching item bean, the 未设置指标 case, are greyed out;
                    // linked entries use black for the name and the dominant color for the
                    // progress.
                    if (quotaVo.getQuotaItemBean() != null) {
                        nameTextView.setTextColor(blackColor);
                        progressTextView.setTextColor(dominantColor);
                    } else {
                        nameTextView.setTextColor(greyColor);
                        progressTextView.setTextColor(greyColor);
                    }

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    layoutParams.width = columnWidth;
                    layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;

                    quotaGridLayout.addView(quotaView, layoutParams);
                }

                TextView submitDataTextView = (TextView) holder.a(R.id.submit_data_text_view);

                String text = "提报数据";
                int resId = R.drawable.shape_half_round_bg_red;
                // Status values come from buildSalesQuotaList. Any value other than 0, 1 or 2
                // keeps the red 提报数据 default set above.
                switch (model.getQuotaStatus()) {
                    case 0:
                        text = "任务未开始";
                        resId = R.drawable.shape_half_round_bg_grey;
                        break;
                    case 1:
                        text = "提报数据";
                        resId = R.drawable.shape_half_round_bg_red;
                        break;
                    case 2:
                        text = "任务已结束";
                        resId = R.drawable.shape_half_round_bg_grey;
                        break;
                }
                submitDataTextView.setText(text);
                submitDataTextView.setBackgroundResource(resId);

                // item_sales_target中submitDataTextView，所有的点击事件都放在SalesTargetFragment
                submitDataTextView.setTag(model.getQuotaBean()); // 这里为了获取到数据
                submitDataTextView.setOnClickListener(SalesTargetFragment.this);
            }
        };
    }

    @Override
    protected void initViews() {
        refreshLayout = findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.view_sales_target_empty_view);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh restarts from the first page, and because pageIndex is 0
                // QuotaHandler then clears the old rows.
                pageIndex = 0;
                loadQuotas(false);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load requests the page at the current pageIndex, which QuotaHandler has
                // already moved past the last appended page.
                loadQuotas(false);
            }
        });

        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout.o();
        // Initial load of the first page, with pageIndex still 0.
        loadQuotas(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The flag is cleared here so each setting causes one reload. The full reload keeps
            // every page already shown, and the progress dialog is dismissed when the response
            // arrives.
            if (PreferenceUtils.getBooleanPref(context, "sales_report_data_flag", false)) {
                PreferenceUtils.saveBooleanPref(context, "sales_report_data_flag", false);
                showProgressDialog();
                loadQuotas(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.quota_item_layout:
            case R.id.first_quota_layout: {
                MobclickAgent.onEvent(context.getApplicationContext(), "sa08");
                // The tag is the QuotaVo set during binding. The listener is attached only when
                // hasData is true, and buildSalesQuotaList sets that only together with a non-null
                // item bean, so quotaItemBean is present here.
                QuotaVo quotaVo = (QuotaVo) v.getTag();
                QuotaSettingBean quotaSettingBean = quotaVo.getQuotaSettingBean();
                QuotaItemBean quotaItemBean = quotaVo.getQuotaItemBean();
                // The web page gets the quota and setting ids, the completed and objective values,
                // the unit, scale and item name, the sales id and the session token as query
                // parameters.
                String url = "https://mall.example/mall5/appadvice.html#/guideadvice?" +
                        "quotaId=" + quotaItemBean.getQuotaId() +
                        "&quotaSettingId=" + quotaSettingBean.getId() +
                        "&finish=" + quotaItemBean.getComplete() +
                        "&salesId=" + app.getSalesId() +
                        "&total=" + quotaItemBean.getObjective() +
                        "&unit=" + quotaSettingBean.getUnit() +
                        "&scale=" + quotaSettingBean.getScale() +
                        "&title=" + quotaItemBean.getQuotaItemName() +
                        "&token=" + app.getToken();
                intent = new Intent(context, WebViewUIActivity.class);
                intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                intent.putExtra("data", url);
                startActivity(intent);
            }
            break;
            case R.id.submit_data_text_view:
                MobclickAgent.onEvent(context.getApplicationContext(), "sa11");
                // The tag is the row's QuotaBean. Its id and time range are handed to
                // SalesReportDataFragment, which runs inside OneMultiControlActivity.
                QuotaBean quotaBean = (QuotaBean) v.getTag();
                intent = new Intent(getActivity(), OneMultiControlActivity.class);
                intent.putExtra("MULTI_FRAGMENT_CLASS_NAME", SalesReportDataFragment.class.getName());
                intent.putExtra("quotaId", quotaBean.getId());
                intent.putExtra("beginTime", quotaBean.getBeginTime());
                intent.putExtra("endTime", quotaBean.getEndTime());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Pages hold 18 rows. A normal load asks for one page at pageIndex * 18, so pageIndex 2 gives
     * index 36 and length 18. A full reload starts at 0 and spans pageIndex + 1 pages, so with
     * pageIndex 2 it asks for index 0 and length 54; on success the reply replaces the list and
     * QuotaHandler raises pageIndex to 3.
     */
    private void loadQuotas(boolean loadAll) {
        int index;
        int length;
        if (loadAll) {
            index = 0;
            length = (pageIndex + 1) * 18;
        } else {
            index = pageIndex * 18;
            length = 18;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(length));
        if (loadAll) {
            // Only full reloads send a Bundle. onReceiveHttpResponseEvent sets arg2 to 1 when the
            // response carries data, and that makes QuotaHandler replace the list.
            Bundle bundle = new Bundle();
            bundle.putBoolean("type", loadAll);
            sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_SALES, bundle);
        } else {
            sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_SALES);
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage resultMsg) {
        // The base class sees the event first. Only events it did not handle and that match this
        // action are processed here, and true is returned in every case.
        boolean handled = super.onReceiveHttpResponseEvent(resultMsg);
        if (!handled && TargetHttpAction.GET_STORE_QUOTA_BY_SALES.equals(resultMsg.actionEnum)) {
            dismissProgressDialog();

            // A message is sent on failure too, with obj left null. QuotaHandler then leaves the
            // items alone but still finishes the refresh or load state with auto-load off.
            Message message = quotaHandler.obtainMessage(MSG_LOAD);
            if (resultMsg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject object = JSONObject.parseObject((String) resultMsg.obj);
                List<QuotaBean> saleQuotaList = JSONArray.parseArray(object.getString("saleseQuotaVoList"), QuotaBean.class);
                List<QuotaSettingBean> storeQuotaList = JSONArray.parseArray(object.getString("storeQuotaSettingList"), QuotaSettingBean.class);

                message.obj = buildSalesQuotaList(storeQuotaList, saleQuotaList);
                message.arg1 = object.getBoolean("all") ? 1 : 0;
                if (resultMsg.getData() != null) {
                    message.arg2 = 1;
                }
            } else {
                CommonUtils.showHttpResponseToast(context, resultMsg);
            }
            quotaHandler.sendMessage(message);
        }
        return true;
    }

    /**
     * Builds one row per sales quota, in server order. Each row gets one entry for every store
     * setting of type 1, in the store list's order, paired with the quota's item whose
     * quotaSettingId equals the setting id. Settings of other types are left out, so every row has
     * the same entries in the same order.
     */
    private List<QuotaSalesVo> buildSalesQuotaList(List<QuotaSettingBean> storeQuotaList, List<QuotaBean> saleQuotaList) {
        List<QuotaSalesVo> salesQuotaList = new ArrayList<>();

        for (int i = 0; i < saleQuotaList.size(); i++) {
            QuotaBean quotaBean = saleQuotaList.get(i);

            List<QuotaItemBean> itemVoList = quotaBean.getItemVoList();
            // Indexes the items by setting id for the lookup below; when two items share an id,
            // the later one wins.
            LongSparseArray<QuotaItemBean> itemVoArray = new LongSparseArray<>();
            for (int j = 0; j < itemVoList.size(); j++) {
                QuotaItemBean itemVo = itemVoList.get(j);
                itemVoArray.put(itemVo.getQuotaSettingId(), itemVo);
            }

            QuotaSalesVo salesQuota = new QuotaSalesVo();
            salesQuota.setTitle(quotaBean.getQuotaName());

            String beginDate = DateUtils.formatDateTime(quotaBean.getBeginTime());
            String endDate = DateUtils.formatDateTime(quotaBean.getEndTime());
            salesQuota.setDate(beginDate + " - " + endDate);

            List<QuotaVo> quotaVoList = new ArrayList<>();
            for (int j = 0; j < storeQuotaList.size(); j++) {
                QuotaSettingBean quotaVo = storeQuotaList.get(j);
                QuotaVo quota = new QuotaVo();
                quota.setQuotaSettingBean(quotaVo);

                if (quotaVo.getType() == 1) {
                    quota.setTitle(quotaVo.getSettingName());

                    QuotaItemBean itemVo = itemVoArray.get(quotaVo.getId());
                    quota.setQuotaItemBean(itemVo);

                    if (itemVo != null) {
                        // Truncated toward zero, not rounded and not capped: a complete value of
                        // 120 against an objective of 60 gives 200%.
                        double progress = itemVo.getComplete() / itemVo.getObjective() * 100;
                        quota.setProgress((int) (progress) + "%");

                        String content;
                        // Amounts in 元 go through PriceFormatUtils. Other units show whole numbers
                        // when scale is 0, dropping any fraction, and the value as returned
                        // otherwise.
                        if (quotaVo.getUnit().equals("元")) {
                            String goal = PriceFormatUtils.formatDecimalFixed(itemVo.getObjective());
                            String finish = PriceFormatUtils.formatDecimalFixed(itemVo.getComplete());

                            content = "目标：" + goal + quotaVo.getUnit() + " / 达成：" + finish + quotaVo.getUnit();
                        } else {
                            if (quotaVo.getScale() == 0) {
                                int goal = (int) itemVo.getObjective();
                                int finish = (int) itemVo.getComplete();

                                content = "目标：" + goal + quotaVo.getUnit() + " / 达成：" + finish + quotaVo.getUnit();
                            } else {
                                double goal = itemVo.getObjective();
                                double finish = itemVo.getComplete();

                                content = "目标：" + goal + quotaVo.getUnit() + " / 达成：" + finish + quotaVo.getUnit();
                            }
                        }
                        quota.setContent(content);
                        quota.setHasData(true);
                    } else {
                        // A setting with no matching item still appears, as 0% and 未设置指标. hasData
                        // is not set to true, so the adapter attaches no click listener and uses
                        // the disabled look.
                        quota.setProgress("0%");
                        quota.setContent("未设置指标");
                    }
                    quotaVoList.add(quota);
                }
            }
            salesQuota.setQuotaList(quotaVoList);

            // Status compares the current time with the quota window, counting both ends: before
            // beginTime gives 0, from beginTime through endTime gives 1, and after endTime gives
            // 2.
            long now = System.currentTimeMillis();
            if (now < quotaBean.getBeginTime()) {
                salesQuota.setQuotaStatus(0);
            } else if (now >= quotaBean.getBeginTime() && now <= quotaBean.getEndTime()) {
                salesQuota.setQuotaStatus(1);
            } else {
                salesQuota.setQuotaStatus(2);
            }

            salesQuota.setQuotaBean(quotaBean);
            salesQuotaList.add(salesQuota);
        }
        return salesQuotaList;
    }

    /**
     * Called by SalesStoreFragment when a tab request is applied. It scrolls back to the top when
     * rows exist, then reloads the first page, which QuotaHandler treats as a replacement because
     * pageIndex is 0.
     */
    public void refreshData() {
        if (items != null && items.size() > 0) {
            ((RefreshListView) refreshLayout.getRefreshableView()).setSelection(0);
        }
        pageIndex = 0;
        loadQuotas(false);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive.
     * Messages for a collected fragment, or for one whose views are not bound, are dropped.
     */
    private static class QuotaHandler extends Handler {

        private WeakReference<SalesTargetFragment> fragmentRef;

        public QuotaHandler(SalesTargetFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SalesTargetFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.refreshLayout == null) return;

            switch (message.what) {
                case MSG_LOAD:
                    boolean autoLoad = false;
                    List<QuotaSalesVo> list = (List<QuotaSalesVo>) message.obj;
                    // A first page or full reload replaces the items, even when it is empty. An
                    // empty or failed page leaves pageIndex unchanged and turns off auto-load.
                    if (list != null && (fragment.pageIndex == 0 || message.arg2 == 1)) {
                        fragment.items.clear();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            QuotaSalesVo quota = list.get(i);
                            fragment.items.add(quota);
                        }
                        fragment.adapter.notifyDataSetChanged();

                        // Only non-empty replies move the page count: 18 rows from page 0 raise
                        // pageIndex to 1, so the next auto-load asks from index 18.
                        fragment.pageIndex++;
                        // arg1 is 0 while the server still has more pages
                        autoLoad = message.arg1 == 0;
                    }

                    if (fragment.items.size() >= 9) {
                        fragment.adapter.f(true);
                    }

                    fragment.refreshLayout.setAutoLoadUsable(autoLoad);
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(autoLoad);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(autoLoad);
                    } else {
                        fragment.refreshLayout.a(autoLoad);
                    }
                    break;
            }
        }
    }

}
