/*
 * Shows a paged list of member-return visit tasks for the current sales user, and opens a web page
 * with the chosen task's figures. The adapter is built in initData and attached in initListener,
 * so initData must run before initListener. Pull-to-refresh, auto-load, onResume, refresh() and
 * the local broadcast receiver all call loadQuotas, which asks for 18 rows at an offset taken from
 * pageIndex. Each reply is turned into rows by buildMemberReturnList and passed through
 * SalesHandler, which updates items, pageIndex and the layout's load state.
 */
package com.brivinex.eke.activity.controller.HomePage.StoreInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.MemberReturnVo;
import com.brivinex.eke.activity.model.vo.QuotaBean;
import com.brivinex.eke.activity.model.vo.QuotaItemBean;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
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

public class SaleMemberReturnActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Message code for a reply page; it is the only message SalesHandler acts on.
     */
    private static final int MSG_LOAD_QUOTAS = 1;

    /**
     * This list is shared with the adapter. The handler changes it and then notifies the adapter,
     * so both must keep using this same instance.
     */
    private List<MemberReturnVo> items;
    private f<MemberReturnVo> adapter;

    private RefreshNestedListViewLayout refreshLayout;

    /**
     * Zero-based page number. loadQuotas multiplies it by 18 to get the offset, and SalesHandler
     * advances it only after a page with rows arrives.
     */
    private int pageIndex;
    /**
     * Set before the automatic load in onResume, so further resumes while the list is still empty
     * don't start a second request.
     */
    private boolean loading;

    private SalesHandler handler;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quota;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no rows are shown yet, so coming back to the screen with rows keeps them
        // instead of fetching them again.
        if (items.isEmpty() && !loading) {
            loading = true;
            refreshLayout.o();
            loadQuotas();
        }
    }

    @Override
    protected void initData() {
        // The Handler is created here and bound to this thread's looper, so replies delivered on
        // other threads are applied to the list on that looper.
        handler = new SalesHandler(this);

        items = new ArrayList<>();
        // Each row binds its title, date range and target/achieved text, then picks one status
        // label and one color for both the status view and the progress view.
        adapter = new f<MemberReturnVo>(mContext, R.layout.item_sales_member_return, items) {
            @Override
            protected void a(int position, c holder, MemberReturnVo item) {
                holder.a(R.id.title_text_view, item.getTitle());
                holder.a(R.id.date_text_view, item.getDate());
                holder.a(R.id.content_text_view, item.getContent());

                String status = "";
                int colorResId = R.color.dominant_color;
                // Status 0 shows the not-started label and status 2 shows the ended label in grey.
                // Status 1, or any other value, leaves the label empty and keeps the dominant
                // color.
                switch (item.getStatus()) {
                    case 0:
                        status = "任务未开始";
                        break;
                    case 2:
                        status = "任务已结束";
                        colorResId = R.color.grey;
                        break;
                }

                int color = mContext.getResources().getColor(colorResId);

                TextView textView = (TextView) holder.a(R.id.data_status_text_view);
                textView.setText(status);
                textView.setTextColor(color);
                textView = (TextView) holder.a(R.id.progress_text_view);
                textView.setText(item.getProgress());
                textView.setTextColor(color);

            }
        };

        // Registered here and removed in onDestroy, so the receiver is live for the whole life of
        // the activity.
        registerRefreshReceiver();
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);

        titleTextView.setText("会员回访");
    }

    @Override
    protected void initListener() {
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.view_sales_member_return_empty_view);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh starts again from offset zero. Because pageIndex is 0, the
                // handler then replaces items instead of appending to them.
                pageIndex = 0;
                loadQuotas();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load keeps the current pageIndex, which the handler already advanced after
                // the last page that had rows.
                loadQuotas();
            }
        });

        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks whose position doesn't map to a row in items.
                if (position >= 0 && position < items.size()) {
                    MobclickAgent.onEvent(mContext.getApplicationContext(), "sa14");
                    MemberReturnVo memberReturnVo = items.get(position);

                    QuotaSettingBean quotaSettingBean = memberReturnVo.getQuotaSettingBean();
                    QuotaBean quotaBean = memberReturnVo.getQuotaBean();
                    // only the first item of the quota is used
                    QuotaItemBean quotaItemBean = quotaBean.getItemVoList().get(0);


                    // Adding an empty string turns the end time into its decimal text for the
                    // query string.
                    String finishTime = quotaBean.getEndTime()+"";


                    // The query carries the first quota item's id, its completed and target
                    // values, the setting's unit, id and scale, the quota name, the end time, and
                    // the current sales id and token.
                    String URL_Return = "https://www.store.example/mall5/appadvice.html#/guidereturnadvice?quotaItemId=" + quotaItemBean.getId() + "&finish=" + quotaItemBean.getComplete() +
                            "&total=" + quotaItemBean.getObjective() + "&unit=" + quotaSettingBean.getUnit() + "&salesId="+mApp.getSalesId() + "&quotaSettingId="+ quotaSettingBean.getId() +
                            "&title=" +quotaBean.getQuotaName() + "&scale=" + quotaSettingBean.getScale() +  "&finishTime=" +finishTime+"&token="+mApp.getToken();

                    Intent intent = new Intent(mContext, WebViewUIActivity.class);
                    // The web view activity receives the fragment's simple class name under "name"
                    // and the full address under "data".
                    intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                    intent.putExtra("data", URL_Return);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadQuotas() {
        // The offset is the page number times 18. For example, pageIndex 2 asks for 18 rows
        // starting at row 36.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(18));
        params.put("forVisit", "1");
        sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_SALES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Handles only events the base class didn't consume, and only the quota action. The method
        // returns true in every case.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TargetHttpAction.GET_STORE_QUOTA_BY_SALES.equals(event.actionEnum)) {
                // A message is sent for every reply to this action. On failure obj stays null,
                // which tells the handler to keep the current rows.
                Message message = handler.obtainMessage(MSG_LOAD_QUOTAS);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);

                    List<QuotaBean> quotaBeanList = JSONArray.parseArray(json.getString("saleseQuotaVoList"), QuotaBean.class);
                    List<QuotaSettingBean> quotaSettingBeanList = JSONArray.parseArray(json.getString("storeQuotaSettingList"), QuotaSettingBean.class);

                    message.obj = buildMemberReturnList(quotaSettingBeanList, quotaBeanList);
                    // arg1 is 1 when the reply's "all" flag is true. The handler allows auto-load
                    // only when arg1 is 0.
                    message.arg1 = json.getBoolean("all") ? 1 : 0;
                } else {
                    CommonUtils.handleHttpError(mContext, event);
                }
                handler.sendMessage(message);
            }
        }
        return true;
    }

    /**
     * Matches each quota to its setting by id and turns each match into one display row. A quota
     * whose first item's setting id has no matching setting is dropped, so the result can be
     * shorter than quotas.
     */
    private List<MemberReturnVo> buildMemberReturnList(List<QuotaSettingBean> settings, List<QuotaBean> quotas) {
        List<MemberReturnVo> items = new ArrayList<>();
        // Keyed by setting id. If two settings share an id, the later one replaces the earlier.
        LongSparseArray<QuotaSettingBean> settingArray = new LongSparseArray<>();

        for (int i = 0; i < settings.size(); i++) {
            QuotaSettingBean quotaSettingBean = settings.get(i);
            settingArray.put(quotaSettingBean.getId(), quotaSettingBean);
        }

        for (int i = 0; i < quotas.size(); i++) {
            QuotaBean quotaBean = quotas.get(i);
            QuotaItemBean itemBean = quotaBean.getItemVoList().get(0);

            QuotaSettingBean quotaSettingBean = settingArray.get(itemBean.getQuotaSettingId());
            if (quotaSettingBean != null) {
                MemberReturnVo memberReturnVo = new MemberReturnVo();

                // TextUtils.isEmpty is true for both null and "", so either case falls back to the
                // setting name.
                if (TextUtils.isEmpty(quotaBean.getQuotaName())) {
                    memberReturnVo.setTitle(quotaSettingBean.getSettingName());
                }
                else
                {
                    memberReturnVo.setTitle(quotaBean.getQuotaName());
                }

                memberReturnVo.setDate(DateUtils.formatDate(quotaBean.getBeginTime()) + " - " + DateUtils.formatDate(quotaBean.getEndTime()));

                // The share of the objective completed, rounded to a whole number. For example,
                // complete 3 and objective 8 give 0.375 times 100, which rounds to 38, shown as
                // "38%".
                memberReturnVo.setProgress( Math.round(itemBean.getComplete()/itemBean.getObjective()*100.0)+"%");

                String content;
                // Scale 0 cuts both figures to whole numbers, so 12.0 is shown as 12. Any other
                // scale prints the values unchanged.
                if(quotaSettingBean.getScale()==0) {
                    content = "目标：" +  (int) (itemBean.getObjective()) + quotaSettingBean.getUnit() + " / " + "达成：" +  (int) (itemBean.getComplete()) + quotaSettingBean.getUnit();
                }else
                {
                    content = "目标：" +  itemBean.getObjective() + quotaSettingBean.getUnit() + " / " + "达成：" +   itemBean.getComplete() + quotaSettingBean.getUnit();
                }

                // The status compares the current time with the quota's range. Both the begin and
                // end times count as in progress.
                long now = System.currentTimeMillis();
                if (now < quotaBean.getBeginTime())
                    memberReturnVo.setStatus(0);//任务未开始
                else if(now >= quotaBean.getBeginTime() && now <= quotaBean.getEndTime())
                    memberReturnVo.setStatus(1);//任务进行中
                else
                    memberReturnVo.setStatus(2);//任务已经结束

                memberReturnVo.setContent(content);
                memberReturnVo.setQuotaBean(quotaBean);
                memberReturnVo.setQuotaSettingBean(quotaSettingBean);
                items.add(memberReturnVo);
            }
        }
        return items;
    }

    /**
     * Scrolls to the top only when rows exist, then reloads page zero so the handler replaces the
     * list.
     */
    public void refresh() {
        if (items != null && items.size() > 0)
            ((RefreshListView) refreshLayout.getRefreshableView()).setSelection(0);

        pageIndex = 0;
        loadQuotas();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action registered in registerRefreshReceiver. A match restarts loading
            // from page zero.
            if (intent.getAction().endsWith("com.fennonix.guide.refresh_store_vist_target")) {
                pageIndex = 0;
                loadQuotas();
            }
        }
    };

    private void registerRefreshReceiver() {
        // The manager is created once and reused. unregisterRefreshReceiver skips unregistering if
        // the manager was never created.
        if (broadcastManager == null)
            broadcastManager = LocalBroadcastManager.getInstance(mContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.refresh_store_vist_target");

        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the local broadcast manager from holding this activity's
        // receiver after the activity is destroyed.
        unregisterRefreshReceiver();
    }

    private static class SalesHandler extends Handler {

        /**
         * A weak reference, so a queued message doesn't keep a finished activity alive. Messages
         * that arrive after the activity is gone are dropped.
         */
        private WeakReference<SaleMemberReturnActivity> activityRef;

        public SalesHandler(SaleMemberReturnActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SaleMemberReturnActivity activity = activityRef.get();
            // Also skips the message when refreshLayout hasn't been assigned yet.
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_QUOTAS:
                        // A null list means the request failed and the existing items are kept;
                        // an empty list means the page had no usable rows. In both cases auto-load
                        // is switched off.
                        List<MemberReturnVo> list = (List<MemberReturnVo>) msg.obj;
                        // loadMore stays false unless a page with rows arrives and the reply
                        // didn't report that all rows are loaded.
                        boolean loadMore = false;
                        // A first-page reply replaces the list, even when it is empty.
                        if (list != null && activity.pageIndex == 0) {
                            activity.items.clear();
                            activity.adapter.notifyDataSetChanged();
                        }
                        if (list != null && list.size() > 0) {
                            // Later pages append. pageIndex only advances when rows arrive, so a
                            // failed or empty page is requested again at the same offset.
                            activity.items.addAll(list);
                            activity.adapter.notifyDataSetChanged();
                            activity.pageIndex++;

                            loadMore = (msg.arg1 == 0);
                        }

                        // Checked against the total number of rows collected so far, so once 9 or
                        // more are shown this call runs on every later reply.
                        if (activity.items.size() >= 9) {
                            activity.adapter.f(true);
                        }
                        // Auto-load is enabled or disabled from this reply alone. The branches
                        // below pass the same flag to the layout.
                        activity.refreshLayout.setAutoLoadUsable(loadMore);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(loadMore);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(loadMore);
                        } else {
                            activity.refreshLayout.a(loadMore);
                        }
                        break;
                }
            }
        }
    }
}
