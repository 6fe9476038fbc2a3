/*
 * Shows a paged ranking of either sales performance or newly added customers for a date range. The
 * ranking is picked by an intent extra and can be switched with two tabs. requestRank builds a
 * request from rankType, the time range and pageIndex, shows a loading dialog and sends it.
 * onReceiveHttpResponseEvent parses the reply, updates the header and the empty image, and posts
 * the rank list through RankHandler to handleRankMessage, which merges rows and advances paging.
 * Tab clicks, header date changes and refresh set pageIndex to zero before requesting so results
 * replace the list, while auto-load appends the next page.
 */
package com.brivinex.eke.activity.controller.userInformation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.userInformation.PerformanceRankInfoVo;
import com.brivinex.eke.activity.model.vo.userInformation.PerformanceRankListVo;
import com.brivinex.eke.activity.view.widget.headerView.PerformanceHeaderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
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

public class PerformanceRankListActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private LinearLayout sellPerformanceLayout;
    private TextView sellPerformanceText;
    private TextView sellPerformanceLine;
    private LinearLayout customerPerformanceLayout;
    private TextView customerText;
    private TextView customerLine;

    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;

    private PerformanceHeaderView headerView;

    private f<PerformanceRankListVo> adapter;
    private List<PerformanceRankListVo> rankList;

    private ImageView emptyImage;

    private ImageLoader imageLoader;

    /**
     * 0 selects the sales ranking and its request action; any other value selects the new-customer
     * ranking. The adapter reads it at bind time, so rows show the text for the current type.
     */
    private int rankType = 0;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Number of pages merged so far; requestRank turns it into a row offset of pageIndex * 18, and
     * handleRankMessage increments it only when a non-empty page arrives.
     */
    private int pageIndex = 0;

    /**
     * Read from the intent and passed only to the header's date range.
     */
    private int month = 0;

    /**
     * Set by showLoading and set back to null once dismissed, so a later hideLoading or onStop
     * skips the dismiss.
     */
    private MaterialDialog loadingDialog;

    private PerformanceRankInfoVo rankInfo;

    /**
     * 消息
     */
    private RankHandler handler;
    private static final int MSG_RANK_LOADED = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on onCreate's thread, so the no-argument Handler constructor binds it to that
        // thread's looper and handleRankMessage runs there.
        handler = new RankHandler(this);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
     * after the activity is collected is dropped.
     */
    private static class RankHandler extends Handler {
        /**
         * 上下文
         */
        private WeakReference<PerformanceRankListActivity> activityRef;

        /**
         * 构造函数
         */
        public RankHandler(PerformanceRankListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == activityRef || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RANK_LOADED:
                    activityRef.get().handleRankMessage(msg);
                    break;
            }
        }
    }

    /**
     * 处理排行榜数据
     *
     * @param msg 消息
     */
    private void handleRankMessage(Message msg) {
        // all starts false and becomes true only on a non-empty page whose arg1 is 0;
        // obtainMessage leaves arg1 at 0 when the response had no "all" key.
        boolean all = false;
        List<PerformanceRankListVo> list = null;

        if (msg.obj != null) {
            list = msg.obj instanceof List ? (List) msg.obj : null;
            if (list != null && list.size() > 0) {
                // On the first page the old rows are dropped so the response replaces them, for
                // example after a tab switch; later pages append instead.
                if (pageIndex == 0) {
                    rankList.clear();
                }
                rankList.addAll(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // Example: pageIndex 0, 18 rows and arg1 0 replace the list, make pageIndex 1 and
                // set all to true, so the next auto-load requests index 18.
                all = msg.arg1 == 0;
            } else {
                if (pageIndex == 0) {
                    rankList.clear();
                }
                adapter.notifyDataSetChanged();
                adapter.f(true);
            }
            // For a non-empty page this adapter call happens only when all is false; empty and
            // null lists reach the same call in their own branches.
            if (!all) {
                adapter.f(true);
            }
        } else {
            if (pageIndex == 0) {
                rankList.clear();
            }
            adapter.notifyDataSetChanged();
            adapter.f(true);
        }

        // Auto loading follows all, and the two layout state checks below pass the same flag to
        // whichever matching call applies.
        refreshLayout.setAutoLoadUsable(all);
        if (refreshLayout.g()) {
            refreshLayout.b(all);
        } else if (refreshLayout.i()) {
            refreshLayout.c(all);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here means a response that arrives later finds loadingDialog null, so
        // hideLoading does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_performance_rank_list;
    }

    @Override
    protected void initParams() {
        // Each extra is read only if present; otherwise the field keeps its 0 default, so an
        // intent without extras opens the sales ranking with start and end times of 0.
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            rankType = intent.getExtras().getInt("data");
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("start_time")) {
            startTime = intent.getExtras().getLong("start_time");
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("end_time")) {
            endTime = intent.getExtras().getLong("end_time");
        }

        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("month")) {
            month = intent.getExtras().getInt("month");
        }
    }

    @Override
    protected void initViews() {
        mTitleTextView.setText(getString(R.string.performance_rank_list_title));

        sellPerformanceLayout = (LinearLayout) findViewById(R.id.sell_performance_ll);
        sellPerformanceText = (TextView) findViewById(R.id.performance_tv);
        sellPerformanceLine = (TextView) findViewById(R.id.performance_line);
        customerPerformanceLayout = (LinearLayout) findViewById(R.id.customer_performance_ll);
        customerText = (TextView) findViewById(R.id.customer_tv);
        customerLine = (TextView) findViewById(R.id.customer_line);

        emptyImage = (ImageView) findViewById(R.id.empty_img);

        sellPerformanceLayout.setOnClickListener(this);
        customerPerformanceLayout.setOnClickListener(this);

        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.ls_account_detail);
        // The refreshable view is cast to ListView so initData can add the header to it.
        listView = (ListView) refreshLayout.getRefreshableView();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initData() {
        // Relies on initViews having filled the view fields and initParams having set rankType and
        // the time range. This list instance is handed to the adapter, so later clear and addAll
        // calls show up after notifyDataSetChanged.
        rankList = new ArrayList<>();

        headerView = new PerformanceHeaderView(mContext);
        headerView.setListener(headerListener);
        headerView.setIsMyPerformance(false);
        headerView.updateDateRange(startTime, endTime, month);
        // Added as non-selectable, so taps on the header do not count as list item selection.
        listView.addHeaderView(headerView, null, false);

        // The tab colours, underlines and header mode are set to match the initial rankType before
        // the first request.
        if (rankType == 0) {
            sellPerformanceText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
            sellPerformanceLine.setVisibility(View.VISIBLE);
            customerText.setTextColor(mContext.getResources().getColor(R.color.black_g));
            customerLine.setVisibility(View.GONE);
            headerView.showSalesRankView();
        } else {
            customerText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
            customerLine.setVisibility(View.VISIBLE);
            sellPerformanceText.setTextColor(mContext.getResources().getColor(R.color.black_g));
            sellPerformanceLine.setVisibility(View.GONE);
            headerView.showMemberRankView();
        }

        adapter = new f<PerformanceRankListVo>(mContext, R.layout.item_performance_rank_list, rankList) {

            @Override
            protected void a(int position, c holder, PerformanceRankListVo performanceRankListVo) {
                // Positions 0 to 2 show a rank image and hide the number text; from position 3 on,
                // the text shows position + 1, so position 3 reads 4. Every branch sets both
                // views' visibility, so a row bound earlier under another branch is reset.
                if (position == 0) {
                    holder.g(R.id.number_rank_list_iv, View.VISIBLE);
                    holder.g(R.id.number_rank_list_tv, View.GONE);
                    holder.b(R.id.number_rank_list_iv, R.drawable.icon_first_rank);
                } else if (position == 1) {
                    holder.g(R.id.number_rank_list_iv, View.VISIBLE);
                    holder.g(R.id.number_rank_list_tv, View.GONE);
                    holder.b(R.id.number_rank_list_iv, R.drawable.icon_second_rank);
                } else if (position == 2) {
                    holder.g(R.id.number_rank_list_iv, View.VISIBLE);
                    holder.g(R.id.number_rank_list_tv, View.GONE);
                    holder.b(R.id.number_rank_list_iv, R.drawable.icon_third_rank);
                } else {
                    holder.g(R.id.number_rank_list_tv, View.VISIBLE);
                    holder.g(R.id.number_rank_list_iv, View.GONE);
                    holder.a(R.id.number_rank_list_tv, String.valueOf(position + 1));
                }
                imageLoader.displayImage(performanceRankListVo.getPic(), (ImageView) holder.a(R.id.user_icon_iv), ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
                holder.a(R.id.rank_list_name_tv, performanceRankListVo.getSalesName());
                holder.a(R.id.rank_list_address_tv, performanceRankListVo.getStorename());

                // Sales rows format the payment with formatYuanUnit into rank_list_money_content;
                // other types put the count into rank_list_customer_content.
                if (rankType == 0) {
                    holder.a(R.id.rank_list_content_tv, String.format(PerformanceRankListActivity.this.mContext.getString(R.string.rank_list_money_content),
                            CommonUtils.formatYuanUnit(performanceRankListVo.getPayment())));
                } else {
                    holder.a(R.id.rank_list_content_tv, String.format(PerformanceRankListActivity.this.mContext.getString(R.string.rank_list_customer_content),
                            performanceRankListVo.getCount()));
                }
            }

        };
        refreshLayout.setAdapter(adapter);


        // The refresh listener restarts from the first page by setting pageIndex to zero. The
        // auto-load listener keeps pageIndex so it fetches the following page.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                requestRank(rankType, startTime, endTime);
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                requestRank(rankType, startTime, endTime);
            }
        });

        // Loads the first page as soon as the list is set up.
        requestRank(rankType, startTime, endTime);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.sell_performance_ll:
                // Acts only when the tapped tab's underline is hidden, that is when it is not the
                // current tab, so repeated taps send no request. pageIndex is reset so the new
                // ranking replaces the old rows.
                if (sellPerformanceLine.getVisibility() == View.GONE) {
                    sellPerformanceText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                    sellPerformanceLine.setVisibility(View.VISIBLE);
                    customerText.setTextColor(mContext.getResources().getColor(R.color.black_g));
                    customerLine.setVisibility(View.GONE);
                    headerView.showSalesRankView();
                    rankType = 0;
                    pageIndex = 0;
                    requestRank(rankType, startTime, endTime);
                }
                break;
            case R.id.customer_performance_ll:
                if (customerLine.getVisibility() == View.GONE) {
                    customerText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                    customerLine.setVisibility(View.VISIBLE);
                    sellPerformanceText.setTextColor(mContext.getResources().getColor(R.color.black_g));
                    sellPerformanceLine.setVisibility(View.GONE);
                    headerView.showMemberRankView();
                    rankType = 1;
                    pageIndex = 0;
                    requestRank(rankType, startTime, endTime);
                }
                break;
        }
    }

    private void requestRank(int type, long startTime, long endTime) {
        showLoading();

        // Offset in rows with a fixed page size of 18; for example pageIndex 2 sends index 36 and
        // length 18. All parameters are sent as strings.
        int index = pageIndex * 18;

        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));

        // Type 0 uses the sales action and anything else the customer action; the response handler
        // accepts both.
        if (type == 0) {
            sendHttpRequest(params, OrderHttpAction.GET_SALES_PERFORMANCE_RANK);
        } else {
            sendHttpRequest(params, OrderHttpAction.GET_INCREASED_CUSTOMER_RANK);
        }
    }

    public void showLoading() {
        // Each call builds and shows a new dialog and stores it in loadingDialog.
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The dialog is hidden before the base class sees the event, so it closes for every
        // response, including ones this class does not handle.
        hideLoading();
        if (!super.onReceiveHttpResponseEvent(event)) {
            Message msg;

            if (event.actionEnum.equals(OrderHttpAction.GET_SALES_PERFORMANCE_RANK) || event.actionEnum.equals(OrderHttpAction.GET_INCREASED_CUSTOMER_RANK)) {
                // eventType is an int compared with the enum's ordinal; on failure a toast is
                // shown and the list is left unchanged.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // event.obj is parsed as a JSON string. The object is serialized again and
                    // mapped to PerformanceRankInfoVo, while the raw object is kept to read the
                    // "all" flag.
                    JSONObject object = JSONObject.parseObject((String) event.obj);

                    if (object != null) {
                        rankInfo = JSONObject.parseObject(object.toString(),PerformanceRankInfoVo.class);
                        headerView.updateRankPerformance(rankInfo, rankType);

                        // A selfRank of -1 shows the empty image; any other value hides it.
                        if (rankInfo.getSelfRank() == -1) {
                            emptyImage.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                        }

                        msg = handler.obtainMessage(MSG_RANK_LOADED);
                        if (object.containsKey("all")) {
                            // arg1 becomes 1 when "all" is true and 0 when it is false; a missing
                            // key leaves it at 0.
                            msg.arg1 = object.getBoolean("all") ? 1 : 0;
                        }
                        if (rankInfo.getRankList() != null) {
                            msg.obj = rankInfo.getRankList();
                        } else {
                            msg.obj = null;
                        }
                        // Sending through the handler moves list changes into handleRankMessage,
                        // which treats a null obj like an empty page.
                        msg.sendToTarget();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(mContext,event);
                }
            }
        }
        // Returns true for every event, including those the base class reported as handled.
        return true;
    }

    private PerformanceHeaderView.PerformanceListener headerListener = new PerformanceHeaderView.PerformanceListener() {
        @Override
        public void onRankEntryClick() {

        }

        @Override
        public void onDateRangeChanged(long start, long end) {
            // A new date range restarts from the first page, stores the range for later pages and
            // refreshes, and requests it with the current rankType.
            pageIndex = 0;
            startTime = start;
            endTime = end;
            requestRank(rankType, startTime, endTime);
        }
    };
}
