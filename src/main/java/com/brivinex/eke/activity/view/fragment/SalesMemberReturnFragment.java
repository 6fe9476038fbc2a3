/*
 * Shows a paged list of store visit quotas, fetched 18 rows at a time through sendHttpRequest with
 * the GET_STORE_QUOTA_BY_SALES action. The response arrives in onReceiveHttpResponseEvent, where
 * buildMemberReturnVos joins each quota with its setting into a MemberReturnVo row. The rows are
 * handed as a Message to MemberReturnHandler, which alone changes items and advances pageIndex.
 * Page 0 is requested on first visibility, on pull-to-refresh, from refreshData and on a local
 * broadcast, while auto-load asks for the next page. Tapping a row opens a web view whose address
 * is built from that row's quota data.
 */
package com.brivinex.eke.activity.view.fragment;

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
import com.fennonix.lib.manager.common.utils.DateUtils;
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

public class SalesMemberReturnFragment extends
        BaseHttpEventDispatchMultiFragment<GuideAppLike> {

    /**
     * The only message what the handler acts on; any other value falls through its switch and does
     * nothing.
     */
    private static final int MSG_LOAD = 1;

    private RefreshNestedListViewLayout refreshLayout;
    private f<MemberReturnVo> adapter;
    /**
     * Backing list of the adapter, changed only inside MemberReturnHandler; item clicks index
     * straight into it.
     */
    private List<MemberReturnVo> items;
    /**
     * Count of pages already appended, so the next request starts at row offset pageIndex * 18.
     */
    private int pageIndex;
    /**
     * Set on the first visible load so that load runs once, even when it returns no rows.
     */
    private boolean loaded;
    private MemberReturnHandler handler;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quota;
    }

    @Override
    protected void initData() {
        handler = new MemberReturnHandler(this);
        items = new ArrayList<MemberReturnVo>();
        // Status and progress text share one colour, so an ended task greys both of them together.
        adapter = new f<MemberReturnVo>(activity, R.layout.item_sales_member_return, items) {
            @Override
            protected void a(int position, c viewHolder, MemberReturnVo item) {
                viewHolder.a(R.id.title_text_view, item.getTitle());
                viewHolder.a(R.id.date_text_view, item.getDate());
                viewHolder.a(R.id.content_text_view, item.getContent());

                // Status 1 and any unknown value keep the empty label and the dominant colour;
                // only 0 and 2 set a label, and only 2 switches to grey.
                int colorId = R.color.dominant_color, status = item.getStatus();
                String text = "";
                switch (status) {
                    default:
                    case 1:
                        break;
                    case 0:
                        text = "任务未开始";
                        break;
                    case 2:
                        text = "任务已结束";
                        colorId = R.color.grey;
                        break;
                }

                int color = activity.getResources().getColor(colorId);
                TextView statusTextView = (TextView) viewHolder.a(R.id.data_status_text_view);
                statusTextView.setText(text);
                statusTextView.setTextColor(color);

                TextView progressTextView = (TextView) viewHolder.a(R.id.progress_text_view);
                progressTextView.setText(item.getProgress());
                progressTextView.setTextColor(color);
            }
        };
        // Paired with unregisterRefreshReceiver in onDestroy, so the receiver lives as long as the
        // fragment.
        registerRefreshReceiver();
    }

    @Override
    protected void initView() {
        // refreshLayout stays null until this runs, which is why setUserVisibleHint checks getView
        // before it touches the layout.
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setAdapter(adapter);
        refreshLayout.setEmptyLayoutResourceId(R.layout.view_sales_member_return_empty_view);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Resetting to page 0 makes the handler clear the old rows once the new first page
                // arrives.
                pageIndex = 0;
                requestQuotaList();
            }
        });
        refreshLayout
                .setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
                    @Override
                    public void a() {
                        // pageIndex is left as it is, so this asks for the page after the last
                        // appended one; after two pages the offset is 36.
                        requestQuotaList();
                    }
                });
        ((RefreshListView) refreshLayout.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside items are ignored, so get(position) below cannot go out of
                // range.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                MobclickAgent.onEvent(activity.
                        getApplicationContext(), "sa14");
                MemberReturnVo memberReturnVo = items.get(position);
                QuotaSettingBean settingBean = memberReturnVo.getQuotaSettingBean();
                QuotaBean quotaBean = memberReturnVo.getQuotaBean();
                // Only the first item of the quota is read, matching the item buildMemberReturnVos
                // used for this row.
                QuotaItemBean itemBean = quotaBean.getItemVoList().get(0);
                // The query carries the item's id, completion and objective, the setting's unit,
                // id and scale, the quota name and end time, plus the salesId and token held by
                // the app.
                String goalAdviceUrl = "https://mall.shop.example/mall5/appadvice.html#/guidereturnadvice?" +
                        "quotaItemId=" + itemBean.getId() +
                        "&finish=" + itemBean.getComplete() + "&total=" + itemBean.getObjective() +
                        "&unit=" + settingBean.getUnit() + "&salesId=" + app.getSalesId() +
                        "&quotaSettingId=" + settingBean.getId() + "&title=" + quotaBean.getQuotaName() +
                        "&scale=" + settingBean.getScale() + "&finishTime=" + quotaBean.getEndTime() +
                        "&token=" + app.getToken();

                Intent intent = new Intent(activity, WebViewUIActivity.class);
                // WebViewUIActivity receives the fragment class name under name and the page
                // address under data.
                intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
                intent.putExtra("data", goalAdviceUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null && isVisibleToUser) {
            // Loads only when no rows exist and no first load was started, so later swipes back to
            // this page do not refetch.
            if (items.isEmpty() && !loaded) {
                loaded = true;
                refreshLayout.o();
                requestQuotaList();
            }
        }
    }

    /**
     * 获取门店拜访任务
     */
    private void requestQuotaList() {
        // Page size is fixed at 18; index is a row offset, so pageIndex 1 sends index 18.
        int length = 18;
        int index = pageIndex * length;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", app.getToken());
        params.put("index", Integer.toString(index));
        params.put("length", String.valueOf(length));
        params.put("forVisit", "1");
        sendHttpRequest(params, TargetHttpAction.GET_STORE_QUOTA_BY_SALES);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class sees the event first, and if it reports the event handled, this handler
        // stops.
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }

        if (TargetHttpAction.GET_STORE_QUOTA_BY_SALES.equals(event.actionEnum)) {
            // The message is taken before the outcome is known; on failure obj stays null and arg1
            // stays 0, so the handler still ends the loading state with auto-load off.
            Message msg = handler.obtainMessage(MSG_LOAD);
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject object = JSONObject.parseObject((String) event.obj);
                List<QuotaBean> newQuotaList = JSONArray.parseArray(object.getString("saleseQuotaVoList"), QuotaBean.class);
                List<QuotaSettingBean> settingList = JSONArray.parseArray(object.getString("storeQuotaSettingList"), QuotaSettingBean.class);
                List<MemberReturnVo> memberReturnVos = buildMemberReturnVos(settingList, newQuotaList);
                msg.obj = memberReturnVos;
                // A true all flag means no further pages, and the handler enables auto-load only
                // when arg1 is 0.
                msg.arg1 = object.getBoolean("all") ? 1 : 0;
            } else {
                CommonUtils.showHttpResponseToast(activity, event);
            }
            handler.sendMessage(msg);
        }
        // Returns true for every event that reaches this point, including responses for other
        // actions.
        return true;
    }

    /**
     * 根据任务设置和任务列表来生成MemberReturnVo列表
     */
    private List<MemberReturnVo> buildMemberReturnVos(List<QuotaSettingBean> quotaSettingList, List<QuotaBean> quotaList) {
        List<MemberReturnVo> memberReturnVos = new ArrayList<>();

        // Settings are keyed by id for lookup; if two share an id, the later one replaces the
        // earlier.
        LongSparseArray<QuotaSettingBean> quotaSettingArray = new LongSparseArray<>();
        for (int i = 0; i < quotaSettingList.size(); i++) {
            QuotaSettingBean quotaSettingBean = quotaSettingList.get(i);
            quotaSettingArray.put(quotaSettingBean.getId(), quotaSettingBean);
        }

        for (int i = 0; i < quotaList.size(); i++) {
            QuotaBean quotaBean = quotaList.get(i);
            QuotaItemBean itemBean = quotaBean.getItemVoList().get(0);
            QuotaSettingBean settingBean = quotaSettingArray.get(itemBean.getQuotaSettingId());
            // Quotas without a matching setting are dropped, so a page can yield fewer than 18
            // rows, or none, which the handler treats as the end of the data.
            if (settingBean == null) {
                continue;
            }
            MemberReturnVo returnVo = new MemberReturnVo();
            // Falls back to the setting's name when the quota has no name of its own.
            if (TextUtils.isEmpty(quotaBean.getQuotaName())) {
                returnVo.setTitle(settingBean.getSettingName());
            } else {
                returnVo.setTitle(quotaBean.getQuotaName());
            }
            returnVo.setDate(DateUtils.formatDate(quotaBean.getBeginTime()) +
                    " - " + DateUtils.formatDate(quotaBean.getEndTime()));
            // The ratio times 100 is truncated by the int cast, so a ratio of 0.625 shows as 62%.
            returnVo.setProgress((int) (itemBean.getComplete() / itemBean.getObjective() * 100) + "%");
            String content;
            // Scale 0 cuts both numbers to integers, so 12.0 prints as 12; any other scale prints
            // them with Java's default formatting.
            if (settingBean.getScale() == 0) {
                content = "目标：" + (int) itemBean.getObjective() + settingBean.getUnit() +
                        " / 达成：" + (int) itemBean.getComplete() + settingBean.getUnit();
            } else {
                content = "目标：" + itemBean.getObjective() + settingBean.getUnit() +
                        " / 达成：" + itemBean.getComplete() + settingBean.getUnit();
            }
            // 0：未开始 1：进行中 2：已结束
            long now = System.currentTimeMillis();
            // Both ends are inclusive: a task whose end time equals now still counts as running
            // (1), and only a later time gives 2.
            if (now < quotaBean.getBeginTime()) {
                returnVo.setStatus(0);
            } else if (now >= quotaBean.getBeginTime() && now <= quotaBean.getEndTime()) {
                returnVo.setStatus(1);
            } else {
                returnVo.setStatus(2);
            }
            returnVo.setContent(content);
            returnVo.setQuotaBean(quotaBean);
            returnVo.setQuotaSettingBean(settingBean);
            memberReturnVos.add(returnVo);
        }
        return memberReturnVos;
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Scrolls to the top only when rows exist, then reloads from page 0 either way.
        if (items != null && items.size() > 0) {
            RefreshListView listView = (RefreshListView) refreshLayout.getRefreshableView();
            listView.setSelection(0);
        }
        pageIndex = 0;
        requestQuotaList();
    }

    private void registerRefreshReceiver() {
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fennonix.guide.refresh_store_vist_target");
        broadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Matches the single action registered in registerRefreshReceiver, so each broadcast
            // reloads the first page.
            if (action.endsWith("com.fennonix.guide.refresh_store_vist_target")) {
                pageIndex = 0;
                requestQuotaList();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts from reaching a destroyed fragment.
        unregisterRefreshReceiver();
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive, and it is bound to
     * the looper of the thread that ran initData, so list changes happen there.
     */
    private static class MemberReturnHandler extends Handler {

        private WeakReference<SalesMemberReturnFragment> fragmentRef;

        public MemberReturnHandler(SalesMemberReturnFragment fragment) {
            this.fragmentRef = new WeakReference<SalesMemberReturnFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SalesMemberReturnFragment fragment = fragmentRef.get();
            // Skips the message if the fragment is gone or its views were never created.
            if (fragment == null || fragment.refreshLayout == null) {
                return;
            }
            // Stays false unless a non-empty page arrives with all false, which keeps auto-load
            // off after failures and after the last page.
            boolean loadVaild = false;

            switch (msg.what) {
                case MSG_LOAD:
                    List<MemberReturnVo> returnVos = (List<MemberReturnVo>) msg.obj;
                    // Page 0 replaces the current rows, even when it is empty. A failed or empty
                    // page leaves pageIndex unchanged, and auto-load stays off.
                    if (returnVos != null && fragment.pageIndex == 0) {
                        fragment.items.clear();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    if (returnVos != null && returnVos.size() > 0) {
                        // Later pages are appended. pageIndex goes up only after a page has been
                        // added.
                        fragment.items.addAll(returnVos);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.pageIndex += 1;

                        if (msg.arg1 == 0) {
                            loadVaild = true;
                        }
                    }
                    // Applied once nine or more rows are shown; nothing here sets it back to
                    // false.
                    if (fragment.items.size() >= 9) {
                        fragment.adapter.f(true);
                    }
                    fragment.refreshLayout.setAutoLoadUsable(loadVaild);

                    // Exactly one of these three calls runs, and each receives the same loadVaild
                    // flag.
                    if (fragment.refreshLayout.g()) {
                        fragment.refreshLayout.b(loadVaild);
                    } else if (fragment.refreshLayout.i()) {
                        fragment.refreshLayout.c(loadVaild);
                    } else {
                        fragment.refreshLayout.a(loadVaild);
                    }
                    break;
            }
        }
    }
}
