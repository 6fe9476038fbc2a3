/*
 * Shows a customer's account balance and a paged list of balance-change records, each with an
 * optional reward hint. setupViews adds two list headers, wires the scroll logic for the action
 * bar and the floating filter bar, sets up the row binder, and then calls loadBalanceLogs. That
 * method requests 18 records at offset pageIndex*18. The reply arrives in
 * onReceiveHttpResponseEvent, which updates the header view, parses the records into a Message and
 * passes it through ActivityHandler to handleLoadResult, which replaces or appends rows.
 * pull-to-refresh and a successful refund result reset pageIndex to 0 before reloading, while
 * auto-load keeps it.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.BalanceLogRewardVo;
import com.brivinex.eke.activity.model.vo.BalanceLogRewardVoList;
import com.brivinex.eke.activity.model.vo.CouponRewardVoList;
import com.brivinex.eke.activity.model.vo.CustomerBalanceLog;
import com.brivinex.eke.activity.model.vo.CustomerBalanceSumVo;
import com.brivinex.eke.activity.view.widget.AccountBalanceHeaderView;
import com.brivinex.eke.activity.view.widget.AccountBalanceTitleView;
import com.brivinex.eke.activity.view.widget.balance.RewardPopupDialog;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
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

/**
 *
 * @Description : 账户余额及变动记录页
 */

public class AccountBalanceActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>
        implements View.OnClickListener {

    /**
     * what code of the Message that carries a parsed page of records from the HTTP event to
     * handleLoadResult.
     */
    private static final int MSG_LOAD_LIST = 1;

    // UI视图
    private ImageView backImageView;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private RelativeLayout actionBar;
    private RewardPopupDialog rewardPopup;

    // 数据
    private ActivityHandler handler;
    /**
     * Backing list of the adapter. It is cleared only when a non-empty page arrives while
     * pageIndex is 0, so a refresh that returns nothing keeps the old rows.
     */
    private List<BalanceLogRewardVoList> logList;
    private f<BalanceLogRewardVoList> adapter;
    private CustomerBalanceSumVo balanceSum;
    /**
     * Count of non-empty pages loaded so far, which loadBalanceLogs turns into an offset; for
     * example, 2 gives index 36.
     */
    private int pageIndex = 0;
    private boolean hasMore = true;
    private MaterialDialog loadingDialog;
    /**
     * Read from the "data" extra in initData, sent with every balance request and passed on to
     * RefundMoneyActivity.
     */
    private long customerId;

    // 滑动判断
    private View secondChildView, firstChildView;
    /**
     * Tops of header rows 1 and 0, converted to dp in onScroll; they decide whether the filter bar
     * and the action bar are shown.
     */
    private int secondChildTop, firstChildTop;

    // 列表Header
    private AccountBalanceHeaderView headerView;
    private AccountBalanceHeaderView.HeaderActionListener headerListener = new AccountBalanceHeaderView.HeaderActionListener() {
        @Override
        public void onBackClick() {
            finish();
        }

        @Override
        public void onRefundClick() {
            Intent intent = new Intent(mContext,RefundMoneyActivity.class);
            intent.putExtra("data",customerId);
            // Request code 1059 is matched in onActivityResult, which reloads from page 0 when the
            // refund screen returns RESULT_OK.
            startActivityForResult(intent,1059);
        }
    };

    // 列表标题部分
    private AccountBalanceTitleView titleView, filterView;
    private boolean scrolledPastTitle = false;
    /**
     * Set when a title tap starts a smooth scroll, and cleared by onScroll once scrolledPastTitle
     * becomes true.
     */
    private boolean pendingScroll = false;
    /**
     * 50dp in px, added to the estimated row height when deciding whether the whole list fits on
     * screen.
     */
    private int titleOffset;
    private int screenHeight;
    /**
     * Once the first visible adapter position passes 2, the filter bar stays visible whatever the
     * measured title top is.
     */
    private int stickyPosition = 2;

    /**
     * Holds the activity only weakly; a message handled after the activity has been collected
     * finds a null reference and is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<AccountBalanceActivity> activityRef;

        public ActivityHandler(AccountBalanceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_LIST:
                    activityRef.get().handleLoadResult(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_customer_balance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onReceiveHttpResponseEvent posts every parsed page through this handler, so it has to
        // exist before a response arrives.
        handler = new ActivityHandler(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without a "data" extra the screen closes. getLongExtra falls back to 0 when no long is
        // stored under that key.
        if (intent != null && intent.hasExtra("data")) {
            customerId = intent.getLongExtra("data",0);
        } else {
            finish();
        }
    }

    @Override
    protected void findViews() {
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.ls_account_detail);
        listView = (ListView) refreshLayout.getRefreshableView();
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        filterView = (AccountBalanceTitleView)findViewById(R.id.real_filterView);
    }

    @Override
    protected void setupViews() {
        titleTextView.setText("账户余额");

        titleOffset = DisplayUtils.dpToPx(mContext, 50);
        screenHeight = DisplayUtils.getScreenHeight(mContext);

        actionBar.setBackgroundColor(getResources().getColor(R.color.dominant_color));

        headerView = new AccountBalanceHeaderView(mContext);
        headerView.setListener(headerListener);
        // The balance header and the title view are added as non-selectable headers at positions 0
        // and 1, so record rows start at position 2.
        listView.addHeaderView(headerView, null, false);

        titleView = new AccountBalanceTitleView(mContext);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the estimated rows plus 50dp fit within the screen height, the list cannot
                // scroll far enough and the filter bar is shown directly. For example, 3 records
                // at density 3 give 3*210 + 150 = 780px, which fits a 1920px screen. Otherwise the
                // first record row is scrolled to 46dp from the top and onScroll reveals the bar.
                int listHeight = getListViewHeightBasedOnChildren(listView);

                if (screenHeight > (listHeight + titleOffset)) {
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    pendingScroll = true;
                    listView.smoothScrollToPositionFromTop(2, DisplayUtils.dpToPx(mContext, 46));
                }
            }
        });
        listView.addHeaderView(titleView, null, false);

        backImageView.setOnClickListener(this);

        refreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 根据列表头部的位置控制标题栏和悬浮筛选栏的显示
                if (secondChildView == null) {
                    // Child views are looked up only while the cached reference is null, so the
                    // views first found in slots 1 and 0 are the ones measured on later scrolls.
                    secondChildView = listView.getChildAt(1);
                }

                if (firstChildView == null) {
                    firstChildView = listView.getChildAt(0);
                }

                if (secondChildView != null) {
                    secondChildTop = DisplayUtils.pxToDp(mContext, secondChildView.getTop());
                }
                if (firstChildView != null) {
                    firstChildTop = DisplayUtils.pxToDp(mContext, firstChildView.getTop());
                    // A negative top means the balance header has begun to scroll off the top, so
                    // the solid action bar is shown over it.
                    if (firstChildTop < 0) {
                        actionBar.setVisibility(View.VISIBLE);
                    } else {
                        actionBar.setVisibility(View.INVISIBLE);
                    }
                }

                // The filter bar appears once the title header is within 48dp of the list top or
                // the list is scrolled past position 2; otherwise it is hidden.
                if (secondChildTop < 48 || firstVisibleItem > stickyPosition) {
                    scrolledPastTitle = true;
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    scrolledPastTitle = false;
                    filterView.setVisibility(View.GONE);
                }

                // A pending title-tap scroll counts as done as soon as the filter bar position has
                // been reached.
                if (pendingScroll) {
                    if (scrolledPastTitle) {
                        pendingScroll = false;
                    }
                }
            }
        });

        logList = new ArrayList<>();

        // Binds each record row: the title, time and trade code come from the balance log, then a
        // signed amount and a reward hint built from the reward info.
        adapter = new f<BalanceLogRewardVoList>(mContext, R.layout.item_account_balance, logList) {

            @Override
            protected void a(int position, c holder, final BalanceLogRewardVoList item) {

                CustomerBalanceLog balanceLog;

                if (item.getCustomerBalanceLog() != null) {
                    balanceLog = item.getCustomerBalanceLog();

                    holder.a(R.id.tv_order_title, CommonUtils.getStoredValueTypeName(balanceLog.getAction(), balanceLog.getExternalInternal()));
                    holder.a(R.id.tv_order_time, DateUtils.formatTimestamp(balanceLog.getGmtCreate()));
                    holder.a(R.id.tv_order_code, "流水号："+balanceLog.getTradeCode());

                    // Actions 2 and 5 are outgoing and show outAmount with a minus sign; every
                    // other action shows inAmount with a plus sign.
                    if (balanceLog.getAction() == 2 || balanceLog.getAction() == 5) {
                        // 支出记录，金额前面添加负号
                        holder.a(R.id.tv_income_money, "-" + CommonUtils.formatBigDecimal(balanceLog.getOutAmount()));
                    } else {
                        holder.a(R.id.tv_income_money, "+" + CommonUtils.formatBigDecimal(balanceLog.getInAmount()));

                    }
                    }

                if (item.getBalanceLogRewardVo() != null) {
                    final BalanceLogRewardVo rewardVo = item.getBalanceLogRewardVo();

                    // The tap listener is attached only when the item carries reward info. The
                    // popup is placed from the hint's top-left screen coordinates.
                    holder.a(R.id.tv_hint_reward).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int[] location = new int[2];      //整型数组用于存放控件的左上角的坐标
                            view.getLocationOnScreen(location);    //获取当前控件在屏幕上的左上角X,Y坐标
                            showRewardPopup(rewardVo, location[0], location[1]);
                        }
                    });

                    // The hint shows the balance gift first, then points, then the first coupon. A
                    // trailing "..." means further reward kinds or coupons exist; for example,
                    // balance 10 with points 5 shows the balance gift followed by "...".
                    if (rewardVo.getBalanceValue() > 0) {

                        if (!(rewardVo.getPointValue() > 0) && !(rewardVo.getCouponRewardVoList() != null && !rewardVo.getCouponRewardVoList().isEmpty())) {
                            holder.a(R.id.tv_hint_reward, "赠送金额" + CommonUtils.formatYuan(rewardVo.getBalanceValue()));
                        } else {
                            holder.a(R.id.tv_hint_reward, "赠送金额" + CommonUtils.formatYuan(rewardVo.getBalanceValue()) + "...");
                        }
                    } else if(rewardVo.getPointValue() > 0) {

                        if (rewardVo.getCouponRewardVoList() != null && !rewardVo.getCouponRewardVoList().isEmpty())
                            holder.a(R.id.tv_hint_reward, "赠送积分" + rewardVo.getPointValue() + "...");
                        else holder.a(R.id.tv_hint_reward,"赠送积分" + rewardVo.getPointValue());
                    } else if(rewardVo.getCouponRewardVoList() != null) {

                        // A coupon list with more than one entry shows the first coupon's name and
                        // count plus "...". An empty list sets no text.
                        List<CouponRewardVoList> couponList = new ArrayList<>();
                        couponList.addAll(rewardVo.getCouponRewardVoList());
                        if (couponList.size() > 1)
                            holder.a(R.id.tv_hint_reward,rewardVo.getCouponRewardVoList().get(0).getCouponName() + rewardVo.getCouponRewardVoList().get(0).getCouponSend() +"张..." );
                        else if (couponList.size() == 1) holder.a(R.id.tv_hint_reward,rewardVo.getCouponRewardVoList().get(0).getCouponName() + rewardVo.getCouponRewardVoList().get(0).getCouponSend() +"张");
                    }
                } else {
                    // Rows without reward info get an empty hint.
                    holder.a(R.id.tv_hint_reward,"");
                }

            }

        }; // 余额变动记录列表

        adapter.g(true);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Pull-to-refresh restarts at offset 0, so handleLoadResult replaces the list
                // instead of appending to it.
                pageIndex = 0;
                loadBalanceLogs();
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load keeps pageIndex, so it requests the page after the last non-empty one.
                loadBalanceLogs();
            }
        });

        loadBalanceLogs(); // 加载余额变动记录
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 查询余额变动日志
     */
    private void loadBalanceLogs() {
        Map<String, String> params = new HashMap<>();
        // Offsets advance in fixed pages of 18 records; for example, pageIndex 1 requests index 18
        // with length 18.
        int index = pageIndex * 18;
        params.put("token", mApp.getToken());
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("customerId",String.valueOf(customerId));

        // The reply comes back as an HTTP event handled in onReceiveHttpResponseEvent.
        sendHttpRequest(params, OrderHttpAction.GET_CUSTOMER_BALANCE_SUM_INFO);
    }

    /**
     * Applies one parsed page. A non-empty list either replaces logList (when pageIndex is 0) or
     * extends it, and pageIndex then advances. More pages are expected only when arg1 is 0. An
     * empty, missing or non-list payload leaves logList unchanged and means no more pages. The
     * result sets whether auto-load stays enabled.
     */
    private void handleLoadResult(Message msg) {

        boolean hasMore = false;
        List<BalanceLogRewardVoList> listTemp;

        if (msg.obj != null) {
            if (msg.obj instanceof List<?>) {
                listTemp = (List<BalanceLogRewardVoList>) msg.obj;
            } else {
                listTemp = null;
            }

            if (listTemp != null && listTemp.size() > 0) {
                if (pageIndex == 0) {
                    logList.clear();
                }
                logList.addAll(listTemp);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // arg1 is 1 when the response had all=true. If "all" was absent, arg1 keeps the
                // obtained Message's default of 0, so more pages are assumed.
                hasMore = msg.arg1 == 0;
            } else {
                adapter.f(true);
            }

            if (!hasMore) {
                adapter.f(true);
            }

        } else {
            adapter.f(true);
        }

        refreshLayout.setAutoLoadUsable(hasMore);

        if (refreshLayout.g()) {
            refreshLayout.b(hasMore);
        } else if (refreshLayout.i()) {
            refreshLayout.c(hasMore);
        }

    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {

        // The base class sees the event first, and a true return from it ends handling here.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        if (OrderHttpAction.GET_CUSTOMER_BALANCE_SUM_INFO.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String body = (String) message.obj;
                JSONObject logObj = JSONObject.parseObject(body);

                if (logObj != null) {
                    Message msgTemp = handler.obtainMessage(MSG_LOAD_LIST);

                    // Refund status is read only for the first page, so loading further pages
                    // leaves it untouched. Status 3 also shows the remark as the failure reason.
                    if (pageIndex == 0) {
                        if (logObj.containsKey("applyValue") && logObj.containsKey("status")) {
                            headerView.setRefundAmount(logObj.getBigDecimal("applyValue"), logObj.getInteger("status"));
                            if (logObj.getInteger("status") == 3) {
                                headerView.setRefundFailReason(logObj.getString("remark"));
                            }
                        }
                    }

                    if (logObj.containsKey("all")) {
                        msgTemp.arg1 = logObj.getBoolean("all") ? 1 : 0;
                    }

                    if (logObj.containsKey("customerBalanceSumVo")) {
                        // The summary is refreshed on every page that includes it, not only the
                        // first.
                        balanceSum = JSONObject.parseObject(logObj.getString("customerBalanceSumVo"), CustomerBalanceSumVo.class);
                        headerView.setData(balanceSum);
                    }

                    if (logObj.containsKey("balanceLogRewardVoList")) {
                        msgTemp.obj = JSONObject.parseArray(logObj.getString("balanceLogRewardVoList"),
                                BalanceLogRewardVoList.class);
                    } else {
                        msgTemp.obj = null;
                    }

                    // Parsing runs on the posting thread, while the list update runs on the
                    // handler's looper through handleLoadResult.
                    msgTemp.sendToTarget();
                }
            } else {
                CommonUtils.showHttpResponseToast(mContext, message);
            }
        }

        // Returns true for every event that reaches this point, including events for other
        // actions.
        return true;
    }

    /**
     * Estimates the height of the record rows instead of measuring them, for the fit test in the
     * title tap.
     */
    public int getListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int temHeight = DisplayUtils.dpToPx(mContext, 70); // 单个列表项的估算高度
        // Subtracts the two header views counted by the list's adapter and assumes 70dp for each
        // record row.
        return (listAdapter.getCount() - 2) * temHeight;
    }

    private void showRewardPopup(BalanceLogRewardVo rewardVo, int x, int y) {

        int height = getWindowManager().getDefaultDisplay().getHeight();
        rewardPopup = new RewardPopupDialog(this, R.style.pop_window_dialog, rewardVo, y, height);
        Window dialogWindow = rewardPopup.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // On a 1920px display, a hint at y=1200 anchors the popup to the bottom with lp.y = 720,
        // measured from the bottom edge. A hint at y=400 anchors it to the top at y=350.
        if (y >= height / 2) {
            // 当TextView坐标y位于屏幕下半部分时，pop窗口靠底部显示
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = x / 2;
            lp.y = height - y;

            dialogWindow.setAttributes(lp);
        } else {
            // 反之，pop窗口靠顶部显示
            dialogWindow.setGravity(Gravity.TOP);
            lp.x = x / 2;
            lp.y = y - 50;

            dialogWindow.setAttributes(lp);
        }

        // The popup does not dim the screen behind it.
        rewardPopup.getWindow().setDimAmount(0f);
        rewardPopup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1059:
                // The refund changes the balance data, so the list and header reload from the
                // first page.
                if (resultCode == RESULT_OK) {
                    pageIndex = 0;
                    loadBalanceLogs();
                }
                break;
        }
    }
}
