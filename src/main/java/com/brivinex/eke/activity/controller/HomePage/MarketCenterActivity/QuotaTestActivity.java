/*
 * Lists customers' quota test records in pages of 18, filtered by four status tabs, an optional
 * sales person and a search keyword. loadData turns pageIndex, statusFilter, keyword and salesId
 * into one request. The response handler packs the reply into a Message, which QuotaHandler passes
 * to handleQueryResult to replace or extend quotaTests and advance pageIndex. Tabs, search, a
 * picked sales person and pull to refresh set pageIndex to 0 so the next reply replaces the list,
 * while auto-load keeps pageIndex to fetch the next page. Clearing the search box reloads after
 * one second, while other text waits for the search button.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaTestVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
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
 * 额度测试
 */
public class QuotaTestActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private f<QuotaTestVo> adapter;
    private List<QuotaTestVo> quotaTests;

    private LinearLayout allTestLayout;
    private TextView allTestText;
    private View allTestView;
    private LinearLayout loanQuotaLayout;
    private TextView loanQuotaText;
    private View loanQuotaView;
    private LinearLayout noLoanQuotaLayout;
    private TextView noLoanQuotaText;
    private View noLoanQuotaView;
    private LinearLayout noSubmitDataLayout;
    private TextView noSubmitDataText;
    private View noSubmitDataView;
    private LinearLayout selectSalesLayout;
    private TextView selectSalesText;
    private EditText searchEdit;
    private TextView searchButton;
    private TextView testDataNumText;

    /**
     * Next page to request, counted in pages of 18; handleQueryResult increments it after each
     * non-empty reply, and a value of 0 also makes it clear the list before adding.
     */
    private int pageIndex = 0;
    /**
     * 0 shows all records and is left out of the request; 1, 2 and 3 are the has-quota, no-quota
     * and no-submitted-data tabs and are sent as "status".
     */
    private int statusFilter = 0;
    /**
     * 0 means no sales filter, and the parameter is then omitted; any other value comes from the
     * sales picker result.
     */
    private long salesId = 0;
    /**
     * Mirrors the search box, untrimmed, on every edit and is always sent as fuzzyKeyword, even
     * when empty.
     */
    private String keyword = "";

    /**
     * The only message kind QuotaHandler acts on; any other what value is ignored.
     */
    private static final int MSG_LOAD_DATA = 0;
    private QuotaHandler handler;

    /**
     * Holds the activity through a weak reference, so a queued message does not keep a finished
     * activity reachable; once the activity is gone, pending messages are dropped.
     */
    private static class QuotaHandler extends Handler {
        private WeakReference<QuotaTestActivity> activityRef;

        public QuotaHandler(QuotaTestActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_DATA:
                    activityRef.get().handleQueryResult(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * arg1 carries the reply's "all" flag, 1 when true, and obj carries the parsed list, or null
     * when the reply had none. haveMore is true only when a non-empty page arrives with arg1 0.
     * For example, 18 items with all false on page 0 give 18 rows, set pageIndex to 1 and enable
     * auto-load, so the next load asks for index 18.
     */
    private void handleQueryResult(Message msg) {
        boolean haveMore = false;

        if (msg.obj != null) {
            List<QuotaTestVo> items = null;
            if (msg.obj instanceof List) items = (List<QuotaTestVo>) msg.obj;
            // A reply for page 0 replaces the rows, while later pages append to what is already
            // shown.
            if (pageIndex == 0) quotaTests.clear();

            if (items != null && items.size() > 0) {
                quotaTests.addAll(items);
                adapter.notifyDataSetChanged();
                ++pageIndex;
                haveMore = (msg.arg1 == 0);

            } else {
                adapter.notifyDataSetChanged();
                adapter.f(true);
            }

            // Whenever no further page is expected, including after an empty page, f(true) is
            // called.
            if (!haveMore) {
                adapter.f(true);
            }

        } else {
            // A reply carrying no list empties the rows whatever pageIndex is.
            quotaTests.clear();
            adapter.notifyDataSetChanged();
            adapter.f(true);
        }

        // Auto-load is switched off when no further page is expected, so the auto-load listener
        // stops asking for more.
        refreshLayout.setAutoLoadUsable(haveMore);
        refreshLayout.b(haveMore);
        if (refreshLayout.i()) refreshLayout.c(haveMore);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quota_test;
    }

    @Override
    protected void initData() {
        // Created here so that it exists before initViewData sends the first request, whose reply
        // it will carry.
        handler = new QuotaHandler(this);

    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text_view);
        rightTextView = (TextView) findViewById(R.id.right_text_view);
        rightTextView.setVisibility(View.VISIBLE);
        allTestLayout = (LinearLayout) findViewById(R.id.all_test_ll);
        allTestText = (TextView) findViewById(R.id.all_test_tv);
        allTestView = findViewById(R.id.all_test_v);
        loanQuotaLayout = (LinearLayout) findViewById(R.id.loan_quota_ll);
        loanQuotaText = (TextView) findViewById(R.id.loan_quota_tv);
        loanQuotaView = findViewById(R.id.loan_quota_v);
        noLoanQuotaLayout = (LinearLayout) findViewById(R.id.no_loan_quota_ll);
        noLoanQuotaText = (TextView) findViewById(R.id.no_loan_quota_tv);
        noLoanQuotaView = findViewById(R.id.no_loan_quota_v);
        noSubmitDataLayout = (LinearLayout) findViewById(R.id.no_submit_data_ll);
        noSubmitDataText = (TextView) findViewById(R.id.no_submit_data_tv);
        noSubmitDataView = findViewById(R.id.no_submit_data_v);
        selectSalesLayout = (LinearLayout) findViewById(R.id.select_sales_ll);
        selectSalesText = (TextView) findViewById(R.id.select_sales_tv);
        searchEdit = (EditText) findViewById(R.id.search_info_edit);
        searchButton = (TextView) findViewById(R.id.search_btn_tv);
        testDataNumText = (TextView) findViewById(R.id.test_data_num_tv);
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();

    }

    @Override
    protected void initViewData() {
        quotaTests = new ArrayList<>();
        titleText.setText("额度测试");
        rightTextView.setText("查看二维码");
        // Starts with every tab cleared and then the all tab highlighted, matching the initial
        // statusFilter of 0.
        resetTabs();
        allTestText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
        allTestView.setVisibility(View.VISIBLE);
        // The sales filter row stays hidden unless CommonUtils.canSelectSales allows it.
        if (CommonUtils.canSelectSales(mContext)) { // 是否显示筛选销售
            selectSalesLayout.setVisibility(View.VISIBLE);
        }

        searchEdit.addTextChangedListener(searchWatcher);
        allTestLayout.setOnClickListener(this);
        loanQuotaLayout.setOnClickListener(this);
        noLoanQuotaLayout.setOnClickListener(this);
        noSubmitDataLayout.setOnClickListener(this);
        selectSalesLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        // quotaTests was created above, so the adapter and handleQueryResult work on the same list
        // instance.
        adapter = new f<QuotaTestVo>(mContext, R.layout.item_customer_phone, quotaTests) {
            @Override
            protected void a(int position, c holder, QuotaTestVo item) {
                // 姓名
                holder.a(R.id.customer_name_tv, String.format(getString(R.string.list_name), CommonUtils.formatName(item.getCustomerName())));

                // 手机号
                if (!TextUtils.isEmpty(item.getCustomerMobile())) {
                    // Replaces the characters at zero-based positions 3 to 6, so 13812345678 is
                    // shown as 138****5678.
                    StringBuilder sb = new StringBuilder(item.getCustomerMobile());
                    sb.replace(3, 7, "****");
                    holder.a(R.id.customer_phone_tv, String.format(getString(R.string.list_phone), sb.toString()));
                }

            }

        };
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A pull to refresh restarts from page 0 so the reply replaces the list, while the
                // auto-load listener below keeps pageIndex and appends the next page.
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadData(statusFilter, keyword, salesId);
            }
        });

        loadData(statusFilter, keyword, salesId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: // 返回
                finish();
                break;
            case R.id.right_text_view: // 查看二维码
                startActivity(new Intent(this, QuotaTestQrCodeActivity.class));
                break;
            case R.id.all_test_ll: // 全部
                resetTabs();
                allTestText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                allTestView.setVisibility(View.VISIBLE);
                // Each status tab sets pageIndex to 0 before loading, so the filtered reply
                // replaces the current rows instead of being appended to them.
                statusFilter = 0;
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
                break;
            case R.id.loan_quota_ll: // 有额度
                resetTabs();
                loanQuotaText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                loanQuotaView.setVisibility(View.VISIBLE);
                statusFilter = 1;
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
                break;
            case R.id.no_loan_quota_ll: // 无额度
                resetTabs();
                noLoanQuotaText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                noLoanQuotaView.setVisibility(View.VISIBLE);
                statusFilter = 2;
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
                break;
            case R.id.no_submit_data_ll: // 未提交资料
                resetTabs();
                noSubmitDataText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                noSubmitDataView.setVisibility(View.VISIBLE);
                statusFilter = 3;
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
                break;
            case R.id.select_sales_ll: {
                Intent intent = new Intent(mContext, SalesListActivity.class);
                intent.putExtra("type", 1);
                // onActivityResult matches 12248 to read the chosen sales person; type 1 is passed
                // through to SalesListActivity.
                startActivityForResult(intent, 12248);
                break;
            }
            case R.id.search_btn_tv: // 搜索
                // The trimmed text only decides whether to search; the request sends keyword,
                // which the watcher keeps untrimmed. The button stays disabled until a reply for
                // this action arrives.
                String info = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(info)) {
                    searchButton.setEnabled(false);
                    pageIndex = 0;
                    loadData(statusFilter, keyword, salesId);
                }
                break;
        }
    }

    private void resetTabs() {
        allTestText.setTextColor(Color.parseColor("#333333"));
        allTestView.setVisibility(View.GONE);
        loanQuotaText.setTextColor(Color.parseColor("#333333"));
        loanQuotaView.setVisibility(View.GONE);
        noLoanQuotaText.setTextColor(Color.parseColor("#333333"));
        noLoanQuotaView.setVisibility(View.GONE);
        noSubmitDataText.setTextColor(Color.parseColor("#333333"));
        noSubmitDataView.setVisibility(View.GONE);
    }

    private void loadData(int status, String keyword, long salesId) {
        int page = pageIndex;
        // The offset is pageIndex times the page size of 18, so page 2 asks for records from 36
        // onward. The keyword and salesId parameters hide the fields of the same names.
        int index = page * 18;
        int length = 18;

        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("index", String.valueOf(index));
        map.put("length", String.valueOf(length));
        // A zero status or a zero salesId is omitted instead of being sent as "0".
        if (status != 0) map.put("status", String.valueOf(status));
        map.put("fuzzyKeyword", keyword);
        if (salesId != 0) map.put("salesId", String.valueOf(salesId));

        sendHttpRequest(map, UserHttpAction.GET_APPLICATION_LIMIT_TEST);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The runnable below reloads from page 0 with whatever filters and keyword are current
        // when it fires.
        private Handler delayHandler = new Handler();
        private Runnable searchRunnable = new Runnable() {

            @Override
            public void run() {
                pageIndex = 0;
                loadData(statusFilter, keyword, salesId);
            }
        };

        @Override
        public void afterTextChanged(Editable s) {
            String text = searchEdit.getText().toString();
            keyword = text;
            if (text == null || text.length() <= 0) {
                if (searchButton.getVisibility() == View.VISIBLE) {
                    searchButton.setVisibility(View.GONE);
                }
            } else if (searchButton.getVisibility() == View.GONE) {
                searchButton.setVisibility(View.VISIBLE);
            }
            // Every edit cancels any pending reload, and a new one is scheduled only when the box
            // is now empty. Clearing the text therefore reloads without a keyword one second
            // later, and typing again within that second cancels it; non-empty text never starts a
            // load here.
            if (searchRunnable != null) delayHandler.removeCallbacks(searchRunnable);
            if (TextUtils.isEmpty(text)) delayHandler.postDelayed(searchRunnable, 1000);
        }
    };

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (UserHttpAction.GET_APPLICATION_LIMIT_TEST.equals(event.actionEnum)) {
                // Re-enabled on every reply for this action, successful or not, so a failed search
                // does not leave the button disabled.
                searchButton.setEnabled(true);
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObj = JSONObject.parseObject((String) event.obj);
                    if (jsonObj != null) {
                        Message msg = handler.obtainMessage(MSG_LOAD_DATA);
                        // obtainMessage starts arg1 at 0, so a reply without "all" is treated as
                        // having more pages.
                        if (jsonObj.containsKey("all")) {
                            msg.arg1 = jsonObj.getBoolean("all") ? 1 : 0;
                        }
                        if (jsonObj.containsKey("loanLimitTestList")) {
                            msg.obj = JSONObject.parseArray(jsonObj.getString("loanLimitTestList"), QuotaTestVo.class);
                        } else {
                            msg.obj = null;
                        }
                        // The count label changes at once here, while the rows change only when
                        // the handler processes the message.
                        if (jsonObj.containsKey("count")) { // 数据总数
                            testDataNumText.setText(String.format(getString(R.string.quota_test_data), jsonObj.getString("count")));
                        }
                        // Sending through the handler moves the row update out of this event
                        // callback and into a later pass of the handler's message loop.
                        msg.sendToTarget();
                    }

                } else {
                    CommonUtils.handleHttpError(mContext, event);
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on a result for request 12248 that returns a Sales under "data"; a cancelled
        // picker leaves the current sales filter unchanged.
        if (requestCode == 12248 && resultCode == RESULT_OK
                && intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("data")) {
            Sales sales = (Sales) intent.getExtras().getSerializable("data");
            selectSalesText.setText(sales.getName());
            salesId = sales.getId();
            pageIndex = 0;
            loadData(statusFilter, keyword, salesId);
        }
    }
}
