/*
 * Shows a paged ranking of salespeople, either by sales amount or by new customers, for a date
 * range picked in a header view. Every load goes through requestRankList, which shows a loading
 * dialog and sends a paged HTTP request. The reply arrives in onReceiveHttpResponseEvent, which
 * dismisses the dialog, updates the header and the empty image, and posts the rows to a handler.
 * The handler holds the fragment weakly and calls updateList, which replaces or appends rows and
 * turns auto-load on only when the server reports more rows. The shared pageIndex decides replace
 * versus append, so every new query resets it to 0 before requesting.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.SalesPage;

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
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolderHelper;
import com.ycdyng.refreshnestedlayout.widget.adapter.QuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PerformanceRankListFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener{

    private PerformanceHeaderView headerView;
    private LinearLayout sellPerformanceLayout;
    private TextView performanceTv;
    private TextView performanceLine;
    private LinearLayout customerPerformanceLayout;
    private TextView customerTv;
    private TextView customerLine;
    private ImageView emptyImage;

    private List<PerformanceRankListVo> rankList;
    private QuickAdapter<PerformanceRankListVo> adapter;

    private ListView listView;
    private RefreshNestedListViewLayout refreshLayout;

    private PerformanceRankInfoVo rankInfo;

    private MaterialDialog loadingDialog;

    /**
     * Chooses both the request action and the format of each row's content text; any non-zero
     * value is handled the same way as 1.
     */
    private int rankType = 0; //0 销售额， 1 新增客户

    /**
     * Sent unchanged as request parameters; set by initData and by header date changes.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Only passed to the header's updateDateRange during setupViews.
     */
    private int rangeType = 0;

    //请求参数
    private int pageIndex = 0; //排行榜
    private static final int PAGE_SIZE = 18;
    //handler消息
    /**
     * 1：排行榜列表数据有更新
     */
    private static final int MSG_LOAD_LIST = 1; //排行榜列表

    /**
     * Created in onCreate; a Handler built without a looper binds to the creating thread, so list
     * updates run on that thread's looper.
     */
    private RankListHandler handler;

    private ImageLoader imageLoader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new RankListHandler(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the dialog when the fragment stops; a later response then finds loadingDialog
        // null and skips the dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private PerformanceHeaderView.PerformanceListener headerListener = new PerformanceHeaderView.PerformanceListener() {
        @Override
        public void onRankEntryClick() {

        }

        @Override
        public void onDateRangeChanged(long start, long end) {
            // Resetting to the first page makes the response replace the rows instead of appending
            // them to rows from the old range.
            pageIndex = 0;
            startTime = start;
            endTime = end;
            requestRankList(rankType, startTime, endTime);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_performance_rank_list;
    }

    @Override
    protected void initData() {
        // Defaults are the sales ranking, the DateUtils default range and range type 0.
        rankType = 0;
        startTime = DateUtils.getDefaultStartTime();
        endTime = DateUtils.getDefaultEndTime();
        rangeType = 0;
    }

    @Override
    protected void initView() {
        sellPerformanceLayout = (LinearLayout) findView(R.id.sell_performance_ll);
        performanceTv = (TextView) findView(R.id.performance_tv);
        performanceLine = (TextView) findView(R.id.performance_line);
        customerPerformanceLayout = (LinearLayout) findView(R.id.customer_performance_ll);
        customerTv = (TextView) findView(R.id.customer_tv);
        customerLine = (TextView) findView(R.id.customer_line);
        emptyImage = (ImageView) findView(R.id.empty_img);

        sellPerformanceLayout.setOnClickListener(this);
        customerPerformanceLayout.setOnClickListener(this);


        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.ls_account_detail);
        // The inner ListView is the one that takes the header view and shows the adapter's rows.
        listView = (ListView)refreshLayout.getRefreshableView();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void setupViews() {
        rankList = new ArrayList<>();

        headerView = new PerformanceHeaderView(context);
        headerView.setListener(headerListener);
        headerView.setIsMyPerformance(false);
        headerView.updateDateRange(startTime, endTime, rangeType);
        // Passing false makes the header row non-selectable in the list.
        listView.addHeaderView(headerView, null, false);

        // Tab styling follows the same pattern as onClick, where the visible underline marks the
        // selected tab.
        if (rankType == 0) {
            performanceTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
            performanceLine.setVisibility(View.VISIBLE);
            customerTv.setTextColor(context.getResources().getColor(R.color.black_g));
            customerLine.setVisibility(View.GONE);

            headerView.showSalesRankView();
        } else {
            customerTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
            customerLine.setVisibility(View.VISIBLE);
            performanceTv.setTextColor(context.getResources().getColor(R.color.black_g));
            performanceLine.setVisibility(View.GONE);

            headerView.showMemberRankView();
        }

        adapter = new QuickAdapter<PerformanceRankListVo>(context, R.layout.item_performance_rank_list, rankList) {
            @Override
            protected void convert(int position, ViewHolderHelper viewHolder, PerformanceRankListVo item) {
                // Positions 0 to 2 show medal images; later positions show text, for example
                // position 3 shows "4". Both views are set in every branch because rows are
                // recycled.
                if (position == 0) {
                    viewHolder.setVisibility(R.id.number_rank_list_iv, View.VISIBLE);
                    viewHolder.setVisibility(R.id.number_rank_list_tv, View.GONE);

                    viewHolder.setImageResource(R.id.number_rank_list_iv,R.drawable.icon_first_rank);
                } else if (position == 1) {
                    viewHolder.setVisibility(R.id.number_rank_list_iv, View.VISIBLE);
                    viewHolder.setVisibility(R.id.number_rank_list_tv, View.GONE);

                    viewHolder.setImageResource(R.id.number_rank_list_iv, R.drawable.icon_second_rank);
                } else if (position == 2) {
                    viewHolder.setVisibility(R.id.number_rank_list_iv, View.VISIBLE);
                    viewHolder.setVisibility(R.id.number_rank_list_tv, View.GONE);

                    viewHolder.setImageResource(R.id.number_rank_list_iv, R.drawable.icon_third_rank);
                } else {
                    viewHolder.setVisibility(R.id.number_rank_list_tv, View.VISIBLE);
                    viewHolder.setVisibility(R.id.number_rank_list_iv, View.GONE);

                    viewHolder.setText(R.id.number_rank_list_tv, String.valueOf(position + 1));
                }

                imageLoader.displayImage(item.getPic(), (ImageView) viewHolder.getView(R.id.user_icon_iv), ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());

                viewHolder.setText(R.id.rank_list_name_tv, item.getSalesName());
                viewHolder.setText(R.id.rank_list_address_tv, item.getStorename());


                // rankType is read at bind time, so a redraw formats each row for the current
                // type: the payment goes through formatYuanUnit, or the count through
                // Integer.valueOf.
                if (rankType == 0) {
                    viewHolder.setText(R.id.rank_list_content_tv, String.format(context.getString(R.string.rank_list_money_content), CommonUtils.formatYuanUnit(item.getPayment())));
                } else {
                    viewHolder.setText(R.id.rank_list_content_tv, String.format(context.getString(R.string.rank_list_customer_content), Integer.valueOf(item.getCount())));
                }

            }
        };

        refreshLayout.setAdapter(adapter);
        // The refresh gesture is turned off here, so the listener below resets to the first page
        // only while refresh is usable.
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                requestRankList(rankType, startTime, endTime);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void onAutoLoad() {
                // pageIndex is kept, so the request asks for the page after those already loaded.
                requestRankList(rankType, startTime, endTime);
            }
        });

        // First request; pageIndex is still 0, so its rows replace the empty list.
        requestRankList(rankType, startTime, endTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sell_performance_ll:
                // A visible underline means this tab is already selected, so clicking it again
                // sends no request. Switching the type resets pageIndex so the other ranking's
                // first page replaces the rows.
                if (performanceLine.getVisibility() == View.GONE) {
                    performanceTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    performanceLine.setVisibility(View.VISIBLE);
                    customerTv.setTextColor(context.getResources().getColor(R.color.black_g));
                    customerLine.setVisibility(View.GONE);

                    headerView.showSalesRankView();

                    rankType = 0;
                    pageIndex = 0;
                    requestRankList(rankType, startTime, endTime);
                }
                break;
            case R.id.customer_performance_ll:
                if (customerLine.getVisibility() == View.GONE) {
                    customerTv.setTextColor(context.getResources().getColor(R.color.dominant_color));
                    customerLine.setVisibility(View.VISIBLE);
                    performanceTv.setTextColor(context.getResources().getColor(R.color.black_g));
                    performanceLine.setVisibility(View.GONE);

                    headerView.showMemberRankView();

                    rankType = 1;
                    pageIndex = 0;
                    requestRankList(rankType, startTime, endTime);
                }
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same name. The token comes from the application
     * object, and index and length give the page window.
     */
    private void requestRankList(int rankType, long startTime, long endTime) {
        // A new dialog is built on every request and replaces the reference, so only the latest
        // one is dismissed by dismissLoadingDialog.
        showLoadingDialog();
        int index = pageIndex * PAGE_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(PAGE_SIZE));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        if (rankType == 0) {
            sendHttpRequest(params, OrderHttpAction.GET_SALES_PERFORMANCE_RANK);
        } else {
            sendHttpRequest(params, OrderHttpAction.GET_INCREASED_CUSTOMER_RANK);
        }
    }

    public void showLoadingDialog() {
        // Indeterminate progress, since the request reports no progress amount.
        loadingDialog = new MaterialDialog.Builder(context).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The dialog is dismissed for every response event, whatever its action or result.
        dismissLoadingDialog();
        // The base class sees the event first; when it returns true, the event is not handled
        // here. This method then returns true either way.
        boolean interceptMessage = super.onReceiveHttpResponseEvent(message);

        if (!interceptMessage) {
            if (message.actionEnum.equals(OrderHttpAction.GET_SALES_PERFORMANCE_RANK)
                    ||message.actionEnum.equals(OrderHttpAction.GET_INCREASED_CUSTOMER_RANK)) {

                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The body in message.obj is cast to String and parsed into a JSONObject, then
                    // converted to the value object through toString.
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);

                    if (jsonObject != null) {
                        rankInfo = JSONObject.parseObject(jsonObject.toString(), PerformanceRankInfoVo.class);
                        headerView.updateRankPerformance(rankInfo, rankType);

                        // A self rank of -1 shows the empty image. The rows are still passed on,
                        // so the list is updated as well.
                        if(rankInfo.getSelfRank() == -1){
                            emptyImage.setVisibility(View.VISIBLE);
                        }else{
                            emptyImage.setVisibility(View.GONE);
                        }

                        Message msg = handler.obtainMessage(MSG_LOAD_LIST);

                        // If the server sends "all" as true, arg1 becomes 1 and no further pages
                        // are loaded. Without the key, arg1 keeps the 0 of a freshly obtained
                        // Message, which allows more pages.
                        if (jsonObject.containsKey("all")) {
                            msg.arg1 = (jsonObject.getBoolean("all")?1:0);
                        }

                        // A null list reaches updateList as a null obj, which clears all rows
                        // whatever the page.
                        if (rankInfo.getRankList() != null) {
                            msg.obj = rankInfo.getRankList();
                        } else {
                            msg.obj = null;
                        }

                        msg.sendToTarget();
                    }
                } else {
                    // Failed requests show a toast built from the response message, and the list
                    // is left as it was.
                    CommonUtils.showHttpResponseToast(context, message);
                }
            }
        }

        return true;
    }

    private void updateList(Message msg) {
        // Becomes true only when a non-empty page arrives with arg1 0. For example, a first page
        // of 18 rows with all=false replaces the rows, sets pageIndex to 1 and enables auto-load.
        // A following page of 5 rows with all=true appends them, sets pageIndex to 2 and marks no
        // more data.
        boolean moreEnable = false;

        if (msg.obj != null) {
            List list = null;

            // An obj that is not a List is handled like an empty page.
            if (msg.obj instanceof List) {
                list = (List) msg.obj;
            }

            if (list != null && list.size() > 0) {
                if (pageIndex == 0) {
                    rankList.clear();
                }
                rankList.addAll(list);
                adapter.notifyDataSetChanged();

                // Advances only after a non-empty page, so an empty reply does not skip an offset.
                pageIndex ++;

                moreEnable = (msg.arg1 == 0); //arg1=0，允许加载下页数据
            } else {
                // An empty first page clears the old rows; an empty later page keeps the rows shown.
                if (pageIndex == 0) {
                    rankList.clear();
                }
                adapter.notifyDataSetChanged();

                adapter.setNoMoreData(true);
            }

            if (!moreEnable) {
                adapter.setNoMoreData(true);
            }
        } else {
            // pageIndex is left unchanged here, so a later non-empty page appends at that offset.
            rankList.clear();
            adapter.notifyDataSetChanged();

            adapter.setNoMoreData(true);
        }

        // Auto-load stays enabled only while more pages are expected, and whichever operation is
        // running finishes with the same flag.
        refreshLayout.setAutoLoadUsable(moreEnable);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(moreEnable);
        } else if (refreshLayout.isAutoLoading()) {
            refreshLayout.finishAutoLoad(moreEnable);
        }
    }

    /**
     * 处理排行榜Handler
     */
    private static class RankListHandler extends Handler {
        /**
         * The weak reference lets pending messages stay queued without keeping the fragment alive;
         * handleMessage drops a message once the fragment is gone.
         */
        private WeakReference<PerformanceRankListFragment> fragmentRef;

        public RankListHandler(PerformanceRankListFragment rankListFragment) {
            fragmentRef = new WeakReference<PerformanceRankListFragment>(rankListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if ((fragmentRef == null) || (fragmentRef.get() == null)) {
                return;
            }

            // Only MSG_LOAD_LIST is handled; other message codes are ignored.
            switch (msg.what) {
                case MSG_LOAD_LIST: //加载列表
                    fragmentRef.get().updateList(msg);
                    break;
            }
        }
    }

}
