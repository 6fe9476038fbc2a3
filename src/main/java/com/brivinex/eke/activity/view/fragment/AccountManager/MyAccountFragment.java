/*
 * Runs the account screen: a header whose buttons lead to withdrawal, bank card, auth and security
 * pages, a date filter bar, and a paged list of income details. Requests go out through
 * sendHttpRequest keyed by AccountHttpAction, and answers return to onReceiveHttpResponseEvent.
 * That handler stores account info and redirect URLs, or hands each page of details to a Handler
 * on the thread that created the fragment. A date choice becomes a start and end time, pageIndex
 * goes back to 0 and the first page loads; auto-load then asks for later pages with the same saved
 * range. A receiver registered in onCreate and removed in onDestroy reports finished withdrawals
 * to the server.
 */
package com.brivinex.eke.activity.view.fragment.AccountManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.AccountHttpAction;
import com.brivinex.eke.activity.model.vo.AccountCenterInfo;
import com.brivinex.eke.activity.model.vo.IncomeDetailListVo;
import com.brivinex.eke.activity.view.fragment.NormalWebViewFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.FilterView;
import com.brivinex.eke.activity.view.widget.HeaderView;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc: 我的账户
 */
public class MyAccountFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {
    /**
     * Used both for the apply-withdraw fragment and for every page opened by openWebUrl;
     * onFragmentResult reloads account info on RESULT_OK without checking the code.
     */
    private static final int WITHDRAW_REQUEST_CODE = 1;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private TextView safeTextView;
    private ImageView backButton;
    private RelativeLayout titleBar;
    /**
     * realFilterView lies outside the list and is shown only while pinned; dateFilterView is the
     * copy added to the list as its second header.
     */
    private FilterView realFilterView, dateFilterView;
    private HeaderView headerView;
    /**
     * Null until the first account-center response arrives, and the header actions that read it do
     * nothing until then.
     */
    private AccountCenterInfo accountInfo;
    private boolean listIdle = true;
    private View filterChildView, headerChildView;
    /**
     * filterTop and headerTop hold dp values converted in onScroll. filterBarOffset is 98dp in
     * pixels. headerIndexThreshold is the first-visible position past which the filter counts as
     * pinned.
     */
    private int screenWidth, filterTop, headerTop, headerIndexThreshold = 2, screenHeight, filterBarOffset;
    /**
     * scrollToFilterPending is set when a tap on the in-list filter must first scroll it up;
     * onScroll opens the popup once filterPinned becomes true.
     */
    private boolean filterPinned = false, scrollToFilterPending = false;
    private Calendar calendar;
    /**
     * Captured once in setupViews and used by setDateFilter as "today", while calendar itself is
     * replaced on each non-today choice.
     */
    private int currentYear, currentMonth, currentDay, defaultDateRange = 1;
    private f<IncomeDetailListVo> incomeAdapter;
    private List<IncomeDetailListVo> incomeList;
    /**
     * Page size: page n starts at item n*18, so pageIndex 2 asks for 18 items from index 36.
     */
    private static final int DATA_REQUEST_SIZE = 18;
    /**
     * Count of pages already received for the current range; 0 means the next response replaces
     * the rows instead of appending to them.
     */
    private int pageIndex = 0;
    private MyReceiver myReceiver;
    /**
     * Filled from the first successful response. Later clicks open the cached URL without a new
     * request.
     */
    private String withdrawRedirectUrl, yeepayAuthUrl;
    /**
     * Range of the last detail request, reused by auto-load so that later pages keep the same
     * filter.
     */
    private long filterStartTime, filterEndTime;
    private WeakFragmentHandler handler;

    private HeaderView.HeaderListener headerListener = new HeaderView.HeaderListener() {
        @Override
        public void onBackClick() {
            goBack();
        }

        @Override
        public void onAccountSafeClick() {
            // Goes through onClick so the same loaded-and-authorised checks apply as for the
            // title-bar button.
            if (canNavigate) {
                onClick(safeTextView);
            }
        }

        @Override
        public void onAuthClick() {
            if (canNavigate) {
                // The first click only fetches the URL; the response handler opens it and caches
                // it for later clicks.
                if (TextUtils.isEmpty(yeepayAuthUrl)) {
                    loadYeepayAuthUrl();
                } else {
                    openWebUrl(yeepayAuthUrl);
                }
            }
        }

        @Override
        public void onFreezeHintClick(int hintValue) {
            new MaterialDialog.Builder(context)
                    .title("销售冻结金额")
                    .content(String.format(context.getString(R.string.freeze_hint_text), String.valueOf(hintValue)))
                    .cancelable(true).positiveText("我知道了").build().show();
        }

        @Override
        public void onApplyWithdrawClick() {
            // Nothing happens until account info has loaded; without auth a toast asks the user to
            // complete real-name verification first.
            if (accountInfo != null) {
                if (accountInfo.getHasAuth()) {
                    if (canNavigate) {
                        // Cleared before the child fragment starts so a quick second tap cannot
                        // open it twice; it stays false until resetCanNavigate runs.
                        canNavigate = false;
                        startFragmentForResult(new Intent(), WITHDRAW_REQUEST_CODE, new ApplyWithdrawFragment());
                    }
                } else {
                    ToastUtils.showToast(context, "请先进行实名认证!");
                }
            }
        }

        @Override
        public void onWithdrawClick() {
            // Unlike the other actions this one does not check canNavigate, and the first tap only
            // requests the URL, which the response handler then opens.
            if (accountInfo != null) {
                if (accountInfo.getHasAuth()) {
                    if (TextUtils.isEmpty(withdrawRedirectUrl)) {
                        loadWithdrawUrl();
                    } else {
                        openWebUrl(withdrawRedirectUrl);
                    }
                } else {
                    ToastUtils.showToast(context, "请先进行实名认证!");
                }
            }
        }

        @Override
        public void onWithdrawRecordClick() {
            if (accountInfo != null) {
                if (accountInfo.getHasAuth()) {
                    if (canNavigate) {
                        canNavigate = false;
                        startFragment(new WithDrawRecordFragment());
                    }
                } else {
                    ToastUtils.showToast(context, "请先进行实名认证!");
                }
            }
        }

        @Override
        public void onBankCardClick() {
            if (accountInfo != null) {
                if (accountInfo.getHasAuth()) {
                    if (canNavigate) {
                        canNavigate = false;
                        startFragment(new MyBankCardFragment());
                    }
                } else {
                    ToastUtils.showToast(context, "请先进行实名认证!");
                }
            }
        }
    };
    private FilterView.FilterListener filterListener = new FilterView.FilterListener() {
        @Override
        public void onDateTypeSelected(int i) {
            // Reset before loading so that the first response replaces the current rows.
            pageIndex = 0;
            setDateFilter(i);
        }

        @Override
        public void onCustomDateSelected(long startDate, long endDate) {
            pageIndex = 0;
            dateFilterView.setFilterDateText("自定义");
            // Loads the chosen range directly, so filterStartTime and filterEndTime become these
            // dates for later auto-loads.
            loadIncomeDetails(startDate, endDate);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_account;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.ls_account_detail);
        // The income rows, both headers and the scroll callbacks below all use this inner
        // ListView.
        listView = (ListView) refreshLayout.getRefreshableView();
        titleBar = (RelativeLayout) findViewById(R.id.layout_title);
        safeTextView = (TextView) findViewById(R.id.account_safe_text_view);
        backButton = (ImageView) findViewById(R.id.back_image_view);
        realFilterView = (FilterView) findViewById(R.id.real_filterView);
    }

    @Override
    protected void setupViews() {
        screenWidth = DisplayUtils.getScreenWidth(context);
        // Added to the estimated row height when deciding whether the filter header can be
        // scrolled up to the top.
        filterBarOffset = DisplayUtils.dip2px(context, 98.0F);
        screenHeight = DisplayUtils.getScreenHeight(context);
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        titleBar.setBackgroundColor(getResources().getColor(R.color.dominant_color));
        headerView = new HeaderView(context);
        headerView.init(CommonUtils.getSalesBean(context).getSales(), imageLoader);
        headerView.setListener(headerListener);
        // Added first, so it is list position 0; the filter header becomes position 1 and income
        // rows start at 2. Neither header is selectable.
        listView.addHeaderView(headerView, null, false);
        dateFilterView = new FilterView(context);
        dateFilterView.setType(0);
        dateFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the estimated rows plus 98dp still fit on screen, the list cannot scroll the
                // filter up to the top, so the pinned copy is shown and opened at once. For
                // example, with 3 rows of 70dp on a tall screen the first branch is taken.
                int offset = measureListOffset(listView);
                if (screenHeight > offset + filterBarOffset) {
                    realFilterView.setVisibility(View.VISIBLE);
                    realFilterView.showPopup(true);
                } else {
                    scrollToFilterPending = true;
                    // Puts the first income row 46dp below the top, which pushes the filter header
                    // past the pinning test; onScroll then opens the popup.
                    listView.smoothScrollToPositionFromTop(2, DisplayUtils.dip2px(context, 46.0F));
                }
            }
        });
        listView.addHeaderView(dateFilterView, null, false);
        realFilterView.setType(1);
        realFilterView.setContext(context);
        realFilterView.setFilterListener(filterListener);
        backButton.setOnClickListener(this);
        safeTextView.setOnClickListener(this);
        refreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listIdle = scrollState == SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Children 0 and 1 are the two headers only while the list sits at the top, so
                // they are cached on the first callback and reused afterwards.
                if (filterChildView == null) {
                    filterChildView = listView.getChildAt(1);
                }
                if (headerChildView == null) {
                    headerChildView = listView.getChildAt(0);
                }
                if (filterChildView != null) {
                    filterTop = DisplayUtils.px2dip(context, filterChildView.getTop());
                }
                if (headerChildView != null) {
                    headerTop = DisplayUtils.px2dip(context, headerChildView.getTop());
                    // The title bar appears once the header has scrolled above the top of the
                    // list, and hides again when the header is back at or below it.
                    if (headerTop < 0) {
                        titleBar.setVisibility(View.VISIBLE);
                    } else {
                        titleBar.setVisibility(View.INVISIBLE);
                    }
                }
                // Pinned when the filter header is less than 48dp from the top, such as at 40dp,
                // or when position 3 or later is first visible, past both headers and the first
                // row.
                if (filterTop < 48 || firstVisibleItem > headerIndexThreshold) {
                    filterPinned = true;
                    realFilterView.setVisibility(View.VISIBLE);
                } else {
                    filterPinned = false;
                    realFilterView.setVisibility(View.GONE);
                }
                // The pending request is consumed once, so a later pin from ordinary scrolling
                // does not reopen the popup.
                if (scrollToFilterPending && filterPinned) {
                    scrollToFilterPending = false;
                    realFilterView.showPopup(true);
                }
            }
        });

        // The adapter is built on this same list; onDetailListMessage changes it and then calls
        // notifyDataSetChanged.
        incomeList = new ArrayList<>();
        incomeAdapter = new f<IncomeDetailListVo>(context, R.layout.activity_income_detail, incomeList) {
            @Override
            protected void a(int position, c holder, IncomeDetailListVo item) {
                holder.a(R.id.tv_order_code, "订单号：" + item.getOrderCode());
                holder.a(R.id.tv_order_time, DateUtils.formatDateTime(item.getIncomeDetailItemVo().getGmtCreate()));
                holder.a(R.id.tv_income_money, item.getIncomeDetailItemVo().getMoney() + "元");
            }
        };
        incomeAdapter.g(true);
        refreshLayout.setAdapter(incomeAdapter);
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A refresh always returns to the first page of "today", whatever filter was
                // chosen before.
                pageIndex = 0;
                setDateFilter(2);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Asks for page pageIndex of the saved range; pageIndex was advanced by the
                // previous successful page.
                loadIncomeDetails(filterStartTime, filterEndTime);
            }
        });
        // The first load shows today's income.
        setDateFilter(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myReceiver = new MyReceiver();
        // The action string must match the one checked in MyReceiver.onReceive.
        IntentFilter withdrawFilter = new IntentFilter("action.http.withdraw.query.success");
        // From API 33 a runtime receiver states whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myReceiver, withdrawFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(myReceiver, withdrawFilter);
        }
        // Handler() binds to the looper of the thread running onCreate, so detail pages are
        // handled there even though ThreadMode.POSTING runs the event method on whatever thread
        // posted the response.
        handler = new WeakFragmentHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads account info on every resume, so returning from a web page or child fragment
        // refreshes the header.
        loadAccountCenter();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage response) {
        // Only responses the base class did not handle are examined here; the method returns true
        // in every case.
        if (!super.onReceiveHttpResponseEvent(response)) {

            if (response.actionEnum.equals(AccountHttpAction.SALES_ACCOUNT_CENTER)) {
                if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) response.obj);
                    if (jsonObj != null && !jsonObj.isEmpty()) {
                        if (jsonObj.containsKey("vo")) {
                            // An empty object or a missing "vo" key leaves the previous
                            // accountInfo and header unchanged.
                            accountInfo = JSONObject.parseObject(jsonObj.getString("vo"), AccountCenterInfo.class);
                            headerView.setData(accountInfo);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, response);
                }
            } else if (response.actionEnum.equals(AccountHttpAction.WITHDRAW_FROM_YEEPAY)) {
                if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) response.obj);
                    if (jsonObj != null && !jsonObj.isEmpty()) {
                        if (jsonObj.containsKey("redirectUrl")) {
                            // Cached and opened straight away, since the click that asked for it
                            // expects the page to open.
                            withdrawRedirectUrl = jsonObj.getString("redirectUrl");
                            openWebUrl(withdrawRedirectUrl);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, response);
                }
            } else if (response.actionEnum.equals(AccountHttpAction.YEEPAY_AUTH)) {
                if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) response.obj);
                    if (jsonObj != null && !jsonObj.isEmpty()) {
                        if (jsonObj.containsKey("redirectUrl")) {
                            yeepayAuthUrl = jsonObj.getString("redirectUrl");
                            openWebUrl(yeepayAuthUrl);
                        }
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, response);
                }
            } else if (response.actionEnum.equals(AccountHttpAction.SALE_WALLET_DETAIL_LIST)) {
                if (response.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) response.obj);
                    if (jsonObj != null) {
                        // The list is parsed here and delivered through the Handler, so the list
                        // and adapter are only changed in handleMessage.
                        Message msg = handler.obtainMessage(DETAIL_LIST_WHAT);
                        if (jsonObj.containsKey("all")) {
                            // arg1 becomes 1 when "all" is true. If the key is missing, arg1 stays
                            // at the 0 that obtainMessage gives, which onDetailListMessage reads
                            // as more pages to come.
                            msg.arg1 = jsonObj.getBoolean("all") ? 1 : 0;
                        }
                        if (jsonObj.containsKey("detailVoList")) {
                            msg.obj = JSONObject.parseArray(jsonObj.getString("detailVoList"), IncomeDetailListVo.class);
                        } else {
                            // A null obj makes onDetailListMessage clear every row, whatever the
                            // page.
                            msg.obj = null;
                        }
                        msg.sendToTarget();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, response);
                    // The failed page is not counted, so the next auto-load asks for it again.
                    if (refreshLayout.g()) {
                        refreshLayout.b(true);
                    } else if (refreshLayout.i()) {
                        refreshLayout.c(true);
                    }
                }
            } else if (response.actionEnum.equals(AccountHttpAction.INFORM_WITHDRAW_SUCCESS)) {
                // Only failures are shown; success needs no change on screen.
                if (response.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                    CommonUtils.showHttpResponseToast(context, response);
                }
            }
        }
        return true;
    }

    /**
     * The only message code handled by WeakFragmentHandler.
     */
    private static final int DETAIL_LIST_WHAT = 1;

    /**
     * Holds the fragment weakly, so queued messages do not keep it reachable; any message that
     * arrives after it is collected is dropped.
     */
    private static class WeakFragmentHandler extends Handler {
        private WeakReference<MyAccountFragment> fragmentRef;

        public WeakFragmentHandler(MyAccountFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                switch (msg.what) {
                    case DETAIL_LIST_WHAT:
                        fragmentRef.get().onDetailListMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Merges one page of details into incomeList. A non-empty page clears the list first when
     * pageIndex is 0, appends, advances pageIndex, and sets hasMore only when the server did not
     * report "all". An empty page clears the rows only on the first page. A null obj clears
     * everything. hasMore then enables or disables auto-load.
     */
    private void onDetailListMessage(Message msg) {
        boolean hasMore = false;
        if (msg.obj != null) {
            List<IncomeDetailListVo> tempList = null;
            if (msg.obj instanceof List) {
                tempList = (List<IncomeDetailListVo>) msg.obj;
            }
            if (tempList != null && tempList.size() > 0) {
                if (pageIndex == 0) {
                    incomeList.clear();
                }
                incomeList.addAll(tempList);
                incomeAdapter.notifyDataSetChanged();
                // Advanced only on a non-empty page, so the next loadIncomeDetails asks for the
                // following index; an empty page leaves pageIndex unchanged.
                pageIndex++;
                hasMore = (msg.arg1 == 0);
            } else {
                if (pageIndex == 0) {
                    incomeList.clear();
                    incomeAdapter.notifyDataSetChanged();
                }
                incomeAdapter.f(true);
            }
            if (!hasMore) {
                incomeAdapter.f(true);
            }
        } else {
            incomeList.clear();
            incomeAdapter.notifyDataSetChanged();
            incomeAdapter.f(true);
        }
        // With hasMore false, auto-load stops until a filter change or refresh loads page 0 again.
        refreshLayout.setAutoLoadUsable(hasMore);
        if (refreshLayout.g()) {
            refreshLayout.b(hasMore);
        } else if (refreshLayout.i()) {
            refreshLayout.c(hasMore);
        }
    }

    /**
     * Estimates the pixel height of the income rows at 70dp each, returning 0 before an adapter is
     * set.
     */
    public int measureListOffset(ListView listView) {
        int offset = 0, itemHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return offset;
        }
        itemHeight = DisplayUtils.dip2px(context, 70.0F);
        // Subtracts 2 for the header and filter rows; a count of 7 gives 5 rows, or 350dp in
        // pixels.
        offset = itemHeight * (listAdapter.getCount() - 2);
        return offset;
    }

    /**
     * Maps 1 to yesterday, 2 to today, 3 to the last 7 days and 4 to the last 30 days; any other
     * value changes nothing and sends no request. Each range runs from 00:00:00 on its first day
     * to 23:59:59 on its last. Month is written as MONTH + 1 because Calendar counts months from
     * 0, and if parsing fails the error is printed and no request is sent.
     */
    public void setDateFilter(int dateType) {
        switch (dateType) {
            case 1:
                dateFilterView.setFilterDateText("昨天");
                calendar = Calendar.getInstance();
                // Both ends fall on yesterday, so the range covers one whole day.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                StringBuilder beginTime = new StringBuilder();
                beginTime.append(y).append("-").append(m + 1).append("-").append(d).append(" 00:00:00");
                StringBuilder endTime = new StringBuilder();
                endTime.append(y).append("-").append(m + 1).append("-").append(d).append(" 23:59:59");
                try {
                    loadIncomeDetails(DateUtils.parseDateTime(beginTime.toString()), DateUtils.parseDateTime(endTime.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Uses the date captured in setupViews rather than a fresh Calendar.
                dateFilterView.setFilterDateText("今天");
                StringBuilder beginTime1 = new StringBuilder();
                beginTime1.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" 00:00:00");
                StringBuilder endTime1 = new StringBuilder();
                endTime1.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" 23:59:59");
                try {
                    loadIncomeDetails(DateUtils.parseDateTime(beginTime1.toString()), DateUtils.parseDateTime(endTime1.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                dateFilterView.setFilterDateText("近7天");
                calendar = Calendar.getInstance();
                // Goes back 6 days, so the range includes today and covers 7 days.
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                y = calendar.get(Calendar.YEAR);
                m = calendar.get(Calendar.MONTH);
                d = calendar.get(Calendar.DAY_OF_MONTH);
                StringBuilder beginTime2 = new StringBuilder();
                beginTime2.append(y).append("-").append(m + 1).append("-").append(d).append(" 00:00:00");
                StringBuilder endTime2 = new StringBuilder();
                endTime2.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" 23:59:59");
                try {
                    loadIncomeDetails(DateUtils.parseDateTime(beginTime2.toString()), DateUtils.parseDateTime(endTime2.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                dateFilterView.setFilterDateText("近30天");
                calendar = Calendar.getInstance();
                // Goes back 29 days, so the range includes today and covers 30 days.
                calendar.add(Calendar.DAY_OF_MONTH, -29);
                y = calendar.get(Calendar.YEAR);
                m = calendar.get(Calendar.MONTH);
                d = calendar.get(Calendar.DAY_OF_MONTH);
                StringBuilder beginTime3 = new StringBuilder();
                beginTime3.append(y).append("-").append(m + 1).append("-").append(d).append(" 00:00:00");
                StringBuilder endTime3 = new StringBuilder();
                endTime3.append(currentYear).append("-").append(currentMonth + 1).append("-").append(currentDay).append(" 23:59:59");
                try {
                    loadIncomeDetails(DateUtils.parseDateTime(beginTime3.toString()), DateUtils.parseDateTime(endTime3.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.account_safe_text_view:
                if (accountInfo != null) {
                    // The security page opens only for an authorised user; its URL carries the
                    // current token as a query parameter.
                    if (accountInfo.getHasAuth()) {
                        openWebUrl("https://mall.shop.example/mall5/appshare.html#/accountPassword?token=" + app.getToken());
                    } else {
                        ToastUtils.showToast(context, "请先进行实名认证!");
                    }
                }
                break;
        }
    }

    /**
     * Every request built below sends the app token, plus any range or request number it needs.
     */
    public void loadAccountCenter() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, AccountHttpAction.SALES_ACCOUNT_CENTER);
    }

    public void loadWithdrawUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, AccountHttpAction.WITHDRAW_FROM_YEEPAY);
    }

    public void loadYeepayAuthUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, AccountHttpAction.YEEPAY_AUTH);
    }

    /**
     * Saves the range for auto-load, then asks for one page. With pageIndex 1 this sends index 18
     * and length 18.
     */
    public void loadIncomeDetails(long beginTime, long endTime) {
        filterStartTime = beginTime;
        filterEndTime = endTime;
        int index = pageIndex * DATA_REQUEST_SIZE;
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("gmtCreateStart", String.valueOf(beginTime));
        params.put("gmtCreateEnd", String.valueOf(endTime));
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(DATA_REQUEST_SIZE));
        sendHttpRequest(params, AccountHttpAction.SALE_WALLET_DETAIL_LIST);
    }

    /**
     * Every web page is opened in WebViewUIActivity hosting NormalWebViewFragment, with the URL
     * passed in the "data" extra.
     */
    public void openWebUrl(final String url) {
        Intent intent = new Intent(context, WebViewUIActivity.class);
        intent.putExtra("name", NormalWebViewFragment.class.getSimpleName());
        intent.putExtra("data", url);
        startActivityForResult(intent, WITHDRAW_REQUEST_CODE);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the withdrawal request number named in the broadcast back to the server.
            if ("action.http.withdraw.query.success".equals(intent.getAction())) {
                String requestNo = intent.getStringExtra("requestNo");
                informWithdrawSuccess(requestNo);
            }
        }
    }

    public void informWithdrawSuccess(String requestNo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        // If the extra is missing, String.valueOf(null) sends the text "null".
        params.put("requestNo", String.valueOf(requestNo));
        sendHttpRequest(params, AccountHttpAction.INFORM_WITHDRAW_SUCCESS);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A successful child screen may change balances, so account info is fetched again.
        if (resultCode == Activity.RESULT_OK) {
            loadAccountCenter();
        }
    }

    /**
     * Static, so it is shared by every instance; in this class it is set to false before a child
     * fragment starts, and only resetCanNavigate sets it back to true.
     */
    private static boolean canNavigate = true;

    public static void resetCanNavigate() {
        canNavigate = true;
    }

    @Override
    public void goBack() {
        // The keyboard is hidden before the fragment closes.
        MyAccountFragment.this.hideSoftInput();
        finishFragment();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, and runs before super.onDestroy while context
        // is still usable.
        context.unregisterReceiver(myReceiver);
        super.onDestroy();
    }
}
