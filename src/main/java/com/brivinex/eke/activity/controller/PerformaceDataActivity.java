/*
 * Shows performance figures for either the signed-in salesperson or their store: twelve summary
 * numbers in a grid and a pager of charts. A token-only HTTP request is sent, and its response
 * event is parsed into a PerformanceInfo. bindPerformanceInfo turns that into summaryItems plus
 * daily payment and new-customer maps, then MSG_REFRESH_UI is posted so UiHandler calls
 * refreshViews. The personal and store tabs set currentTabType and reuse a cached PerformanceInfo
 * if there is one, otherwise they request it. Grid taps open order or customer lists, with type
 * codes derived from the grid position and the current tab.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ChartPagerAdapter;
import com.brivinex.eke.activity.adapter.PerformanceMenuAdapter2;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.orders.OrderSearchFragment;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.AddCustomerCountByDayEntity;
import com.brivinex.eke.activity.model.vo.PaymentMapListByDayEntity;
import com.brivinex.eke.activity.model.vo.PerformanceInfo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @class desc: 业绩数据
 */
public class PerformaceDataActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private static final String TAG = PerformaceDataActivity.class.getSimpleName();
    /**
     * Possible "data_type" values. Only SALES_PERFORMANCE_DATA is compared; any other value,
     * including the 0 left when the extra is absent, shows the personal/store tab header instead
     * of the title.
     */
    public static final int SALES_PERFORMANCE_DATA = 1;
    public static final int STORE_PERFORMANCE_DATA = 2;
    public static final int SUPPLIER_PERFORMANCE_DATA = 4;

    /**
     * Chart pager page indices, matched in updateChartTitle to choose the headline figure, title
     * and page indicator.
     */
    private static final int PAGE_WEEK = 0;
    private static final int PAGE_MONTH = 1;
    private static final int PAGE_WEEK_CUSTOMER = 2;

    /**
     * Message codes for UiHandler: refresh everything, or show a blank PerformanceInfo after a
     * network failure.
     */
    private static final int MSG_REFRESH_UI = 10;
    private static final int MSG_SHOW_ERROR = 11;

    private UiHandler handler;

    private TextView totalTextView;
    private TextView chartTitleTextView;
    private ViewPager lineChartViewPager;
    private GridView performanceMenuGridView;
    private ChartPagerAdapter lineChartAdapter;
    private PerformanceMenuAdapter2 menuAdapter;
    private View firstPagerView;
    private View secondPagerView;
    private View thirdPagerView;
    private View tabTitleViews;
    private TextView personalPerformanceTextView;
    private TextView storePerformanceTextView;

    /**
     * Read by the grid click handler and updateChartTitle to choose between the personal and store
     * data and list types.
     */
    private volatile int currentTabType;  //1为个人，2为店铺
    private Resources resources;
    private int dataType;
    /**
     * Cached per tab, so switching back to a tab that already loaded shows it without a new
     * request. A null value means that tab has not loaded yet.
     */
    private PerformanceInfo personalPerformanceInfo;
    private PerformanceInfo storePerformanceInfo;

    private String[] menuTitles;

    /**
     * 今日订单金额
     * 今日订单数量
     * 本周订单金额
     * 本周订单数量
     * 本月订单金额
     * 本月订单数量
     * 累计订单金额
     * 累计订单数量
     * 累计客户数量
     * 今日新增客户数量
     * 本周新增客户数量
     * 本月新增客户数量
     */
    private List<String> summaryItems = new ArrayList<>(10);
    /**
     * Insertion order keeps the chart's days in date order. It holds 30 days of payments, and
     * dailyCustomerCountMap holds the last 7 of those days.
     */
    private LinkedHashMap<String, Float> dailyPaymentMap = new LinkedHashMap<String, Float>(30);
    private LinkedHashMap<String, Long> dailyCustomerCountMap = new LinkedHashMap<String, Long>(7);

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class gets the event first, and if it reports the event handled, nothing here
        // runs.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        // FAIL shows a network toast and posts MSG_SHOW_ERROR so the views go blank. NOT_ZERO only
        // shows a retry toast and keeps what is on screen. SUCCESS parses and binds the data.
        if (UserHttpAction.GET_SALES_TODAY_INFO.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_SHOW_ERROR).sendToTarget();
            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String json = (String) message.obj;
                Toast.makeText(mContext, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String json = (String) message.obj;
                JSONObject obj = JSONObject.parseObject(json);
                // An empty body, or one without "todayOrderDeduct", is ignored, so any cached info
                // and the current views stay as they were.
                if (obj == null || obj.isEmpty()) {
                    return true;
                }
                if (!obj.containsKey("todayOrderDeduct")) {
                    return true;
                }
                // Cached before binding. The view refresh is posted to UiHandler instead of done
                // here, because a POSTING subscriber runs on whichever thread posted the event.
                personalPerformanceInfo = JSON.parseObject(json, PerformanceInfo.class);
                if (personalPerformanceInfo != null) {
                    bindPerformanceInfo(personalPerformanceInfo);
                    handler.obtainMessage(MSG_REFRESH_UI).sendToTarget();
                }
            }
        } else if (UserHttpAction.GET_STORE_SALES_TODAY_INFO.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                handler.obtainMessage(MSG_SHOW_ERROR).sendToTarget();
            } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String json = (String) message.obj;
                Toast.makeText(mContext, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
            } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String json = (String) message.obj;
                JSONObject obj = JSONObject.parseObject(json);
                if (obj == null || obj.isEmpty()) {
                    return true;
                }
                if (!obj.containsKey("todayOrderDeduct")) {
                    return true;
                }
                storePerformanceInfo = JSON.parseObject(json, PerformanceInfo.class);
                if (storePerformanceInfo != null) {
                    bindPerformanceInfo(storePerformanceInfo);
                    handler.obtainMessage(MSG_REFRESH_UI).sendToTarget();
                }
            }
        }
        return true;
    }

    /**
     * The twelve entries follow the order in the summaryItems javadoc. onItemClick maps grid
     * positions 0–11 by that same order, so the two must change together.
     */
    private void bindPerformanceInfo(PerformanceInfo info) {
        summaryItems.clear();
        summaryItems.add(CommonUtils.formatYuanDouble(info.getTodayOrderPayment()));
        summaryItems.add(String.valueOf(info.getTodayOrderCount()));
        summaryItems.add(CommonUtils.formatYuanDouble(info.getWeekOrderPayment()));
        summaryItems.add(String.valueOf(info.getWeekOrderCount()));
        summaryItems.add(CommonUtils.formatYuanDouble(info.getMonthOrderPayment()));
        summaryItems.add(String.valueOf(info.getMonthOrderCount()));
        summaryItems.add(CommonUtils.formatYuanDouble(info.getTotalOrderPayment()));
        summaryItems.add(String.valueOf(info.getTotalOrderCount()));
        summaryItems.add(String.valueOf(info.getCustomerCount()));
        summaryItems.add(String.valueOf(info.getCustomerCountToday()));
        summaryItems.add(String.valueOf(info.getCustomerCountWeek()));
        summaryItems.add(String.valueOf(info.getCustomerCountMonth()));

        dailyPaymentMap.clear();
        dailyCustomerCountMap.clear();
        // Today's dot-formatted date is parsed back with a matching pattern. If parsing fails, the
        // exception is caught and both maps stay empty, so the chart gets no days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String todayDateString = DateUtils.formatDotDate(DateUtils.currentTime());
        Date todayDate;
        try {
            todayDate = sdf.parse(todayDateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(todayDate);
            // Start date is today minus 31, and the loop adds i+1 days. For example i=0 gives
            // today−30 and i=29 gives today−1, so the 30 keys run up to yesterday and leave out
            // today.
            cal.add(Calendar.DAY_OF_MONTH, -31);  // 最应从哪天开始
            Date dateBegin = cal.getTime();
            LogUtils.d(TAG, "dateBegin: " + DateUtils.formatDateKey(dateBegin));

            Date curDate;
            String curDateString;
            for (int i = 0; i < 30; i++) {
                cal.setTime(dateBegin);
                cal.add(Calendar.DAY_OF_MONTH, i + 1);    // 不包括起始日，所以+1
                curDate = cal.getTime();
                curDateString = DateUtils.formatDateKey(curDate);
                dailyPaymentMap.put(curDateString, 0f);
                // 最后一周加入新增客户数量的统计，i>22 即最后7天
                if (i > 22) {
                    dailyCustomerCountMap.put(curDateString, 0L);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Server values replace the zero placeholders only for days already in the window. Days
        // outside it and empty keys are dropped, and days the server leaves out stay at 0.
        if (info.getPaymentMapListByDay() != null) {
            String key;
            for (PaymentMapListByDayEntity item : info.getPaymentMapListByDay()) {
                key = DateUtils.formatStatDate(item.getStatDate());
                if (!TextUtils.isEmpty(key)) {
                    if (dailyPaymentMap.containsKey(key)) {
                        dailyPaymentMap.put(key, item.getPayment());
                    }
                }
            }
        }

        if (info.getCountAddCustomerListByDay() != null) {
            String key;
            for (AddCustomerCountByDayEntity item : info.getCountAddCustomerListByDay()) {
                key = DateUtils.formatStatDate(item.getStatDate());
                if (!TextUtils.isEmpty(key)) {
                    if (dailyCustomerCountMap.containsKey(key)) {
                        dailyCustomerCountMap.put(key, item.getAddCustomerCount());
                    }
                }
            }
        }

        // A new adapter is built over the refilled maps each time, so the pager redraws from the
        // current data.
        lineChartAdapter = new ChartPagerAdapter(this, dailyPaymentMap, dailyCustomerCountMap);
        lineChartViewPager.setAdapter(lineChartAdapter);

    }


    /**
     * Created in initView, so messages are handled on that thread's looper. The weak reference
     * lets a finished activity be collected while messages are still queued.
     */
    private static class UiHandler extends Handler {
        private WeakReference<PerformaceDataActivity> activityRef;

        public UiHandler(PerformaceDataActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PerformaceDataActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_REFRESH_UI:
                        activity.refreshViews();
                        break;
                    case MSG_SHOW_ERROR:
                        activity.showEmptyData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Binds a freshly built PerformanceInfo, so the grid and charts show that object's default
     * values instead of stale data.
     */
    private void showEmptyData() {
        showPerformance(new PerformanceInfo());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_performance_data;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Read only when the extra exists. Without it dataType keeps 0, which initListener treats
        // the same as the store view.
        if (intent.hasExtra("data_type")) {
            dataType = intent.getIntExtra("data_type", SALES_PERFORMANCE_DATA);
        }
    }

    private void requestSalesTodayInfo() {
        Map<String, String> paramMap = new HashMap<>();
        // The request carries only the app's token. The same request shape is used for the store
        // figures.
        paramMap.put("token", mApp.getToken());
        sendHttpRequest(paramMap, UserHttpAction.GET_SALES_TODAY_INFO);
    }

    private void requestStoreSalesTodayInfo() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", mApp.getToken());
        sendHttpRequest(paramMap, UserHttpAction.GET_STORE_SALES_TODAY_INFO);
    }

    @Override
    protected void initView() {
        totalTextView = (TextView) findViewById(R.id.total_lc_tv);
        chartTitleTextView = (TextView) findViewById(R.id.lc_title_tv);
        lineChartViewPager = (ViewPager) findViewById(R.id.line_chat_vp);
        performanceMenuGridView = (GridView) findViewById(R.id.performance_menu_gv);
        firstPagerView = findViewById(R.id.first_pager_v);
        secondPagerView = findViewById(R.id.second_pager_v);
        thirdPagerView = findViewById(R.id.third_pager_v);
        tabTitleViews = findViewById(R.id.tab_title_views);
        personalPerformanceTextView = (TextView) findViewById(R.id.personal_performance_tv);
        storePerformanceTextView = (TextView) findViewById(R.id.store_performance_tv);
        personalPerformanceTextView.setOnClickListener(this);
        storePerformanceTextView.setOnClickListener(this);

        resources = getResources();
        // Starts on the personal tab and asks for its data right away.
        currentTabType = 1;

        requestSalesTodayInfo();

        handler = new UiHandler(this);
    }

    @Override
    protected void initListener() {
        if (dataType == SALES_PERFORMANCE_DATA) {
            titleTextView.setText(getString(R.string.my_performance_title));
            titleTextView.setVisibility(View.VISIBLE);
            tabTitleViews.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.GONE);
            tabTitleViews.setVisibility(View.VISIBLE);
        }

        rightTextView.setText(getString(R.string.qirka_sales));
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        menuTitles = mContext.getResources().getStringArray(R.array.performance_menu_title);


        // This first adapter wraps the still-empty maps. bindPerformanceInfo replaces it once data
        // arrives.
        lineChartAdapter = new ChartPagerAdapter(this, dailyPaymentMap, dailyCustomerCountMap);
        lineChartViewPager.setAdapter(lineChartAdapter);

        lineChartViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The headline total and title follow the selected chart page.
                updateChartTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        menuAdapter = new PerformanceMenuAdapter2(this, summaryItems);

        performanceMenuGridView.setAdapter(menuAdapter);

        // 菜单点击事件
        performanceMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0–5 are today/week/month amount-and-count pairs, giving time_type 1, 2
                // or 3 (e.g. position 3 gives 2). Positions 6–7 open the order list without a
                // time_type, and positions 8–11 open the customer list.
                int type;
                if (position <= 7) {
                    if (position <= 5) {
                        switch (position) {
                            case 0:
                            case 1:
                                type = 1;
                                break;
                            case 2:
                            case 3:
                                type = 2;
                                break;
                            case 4:
                            case 5:
                                type = 3;
                                break;
                            default:
                                type = 0;
                        }
                        Intent intent = new Intent(mContext, OrdersActivity.class);
                        intent.putExtra("name", OrderSearchFragment.class.getSimpleName());
                        Bundle data = new Bundle();
                        data.putInt("type", 0);
                        data.putInt("time_type", type);
                        data.putString("title", menuTitles[position]);
                        data.putInt("position", 2);
                        // This second put replaces the "type" of 0 set above, so the order list
                        // receives 1 on the store tab and 0 on the personal tab.
                        data.putInt("type", currentTabType == 2 ? 1 : 0);
                        intent.putExtras(data);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, OrdersActivity.class);
                        intent.putExtra("name", OrderSearchFragment.class.getSimpleName());
                        Bundle data = new Bundle();
                        data.putString("title", menuTitles[position]);
                        data.putInt("position", 2);
                        data.putInt("type", currentTabType == 2 ? 1 : 0);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                } else {
                    // Customer-list type codes: the personal tab uses 0, 1, 4 or 5 and the store
                    // tab uses 2, 3, 6 or 7. For example, position 10 on the store tab opens type
                    // 6.
                    if (position == 8) { // 累计客户数
                        type = currentTabType == 2 ? 2 : 0;
                        openCustomerList(type);
                    } else if (position == 9) {
                        // 今日新增客户数
                        type = currentTabType == 2 ? 3 : 1;
                        openCustomerList(type);
                    } else if (position == 10) {
                        // 本周新增客户
                        type = currentTabType == 2 ? 6 : 4;
                        openCustomerList(type);
                    } else if (position == 11) {
                        // 本月新增客户
                        type = currentTabType == 2 ? 7 : 5;
                        openCustomerList(type);
                    }
                }
            }
        });
    }

    // 到客户列表页面
    private void openCustomerList(int type) {
        Intent intent = new Intent(mContext, CustomerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Both adapters hold the lists filled by bindPerformanceInfo, so notifying them is enough. The
     * headline is reset to the first chart page.
     */
    protected void refreshViews() {
        menuAdapter.notifyDataSetChanged();
        lineChartAdapter.notifyDataSetChanged();
        updateChartTitle(0);
    }

    /**
     * Uses the cached info for the current tab, or an empty PerformanceInfo when that tab has not
     * loaded.
     */
    private void updateChartTitle(int position) {
        PerformanceInfo showInfo;
        if (currentTabType == 1) {
            showInfo = personalPerformanceInfo;
        } else {
            showInfo = storePerformanceInfo;
        }
        if (showInfo == null) {
            showInfo = new PerformanceInfo();
        }

        String totalString = null;
        String rateString = null;
        int titleId = 0;
        switch (position) {
            case PAGE_WEEK:  // 最近7日付款金额
                totalString = String.valueOf(showInfo.getWeekOrderPayment());
                rateString = String.valueOf(showInfo.getWeekTotalPaymentAddRate()) + "%";
                titleId = R.string.recent_week_order;
                firstPagerView.setSelected(true);
                secondPagerView.setSelected(false);
                thirdPagerView.setSelected(false);
                break;
            case PAGE_MONTH:  // 最近30日付款金额
                totalString = String.valueOf(showInfo.getMonthOrderPayment());
                rateString = String.valueOf(showInfo.getMonthTotalPaymentAddRate()) + "%";
                titleId = R.string.recent_month_order;
                firstPagerView.setSelected(false);
                secondPagerView.setSelected(true);
                thirdPagerView.setSelected(false);
                break;
            case PAGE_WEEK_CUSTOMER: // 最近7日新增客户数
                totalString = String.valueOf(showInfo.getWeekCustomerAddCount());
                rateString = String.valueOf(showInfo.getWeekTotalPaymentAddRate()) + "%";
                titleId = R.string.week_add_customer;
                firstPagerView.setSelected(false);
                secondPagerView.setSelected(false);
                thirdPagerView.setSelected(true);
                break;
        }

        // The rate is appended right after the total and drawn at half size in the rate colour.
        // For example, "1200.0" plus "5.0%" gets both spans over characters 6 to 10.
        if (!TextUtils.isEmpty(totalString)) {
            int totalLength = totalString.length();
            int allLength = totalString.length() + rateString.length();
            String allValue = totalString + rateString;
            SpannableString spannableString = new SpannableString(allValue);
            RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
            spannableString.setSpan(span, totalLength, allLength, 0);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.performance_rate_text));
            spannableString.setSpan(colorSpan, totalLength, allLength, 0);

            totalTextView.setText(spannableString);
        }

        chartTitleTextView.setText(titleId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_text_view:
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the sales record list in the web view, with the session token added as a
                // query parameter.
                intent.putExtra("data", "https://mall.shop.example/sales/recordListForSales.htm?token=" + mApp.getToken());
                startActivity(intent);
                break;
            case R.id.personal_performance_tv:
                // Does nothing if the personal tab is already selected. Otherwise it swaps the tab
                // text colours and either shows the cached personal data or requests it.
                if (currentTabType != 1) {
                    personalPerformanceTextView.setTextColor(resources.getColor(R.color.white));
                    storePerformanceTextView.setTextColor(resources.getColor(R.color.white_disable));
                    currentTabType = 1;
                    if (personalPerformanceInfo == null) {
                        requestSalesTodayInfo();
                    } else {
                        showPerformance(personalPerformanceInfo);
                    }
                }
                break;
            case R.id.store_performance_tv:
                if (currentTabType != 2) {
                    personalPerformanceTextView.setTextColor(resources.getColor(R.color.white_disable));
                    storePerformanceTextView.setTextColor(resources.getColor(R.color.white));
                    currentTabType = 2;
                    if (storePerformanceInfo == null) {
                        requestStoreSalesTodayInfo();
                    } else {
                        showPerformance(storePerformanceInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds and refreshes right away on the calling thread, unlike the network path, which
     * refreshes through UiHandler.
     */
    private void showPerformance(PerformanceInfo info) {
        bindPerformanceInfo(info);
        refreshViews();
    }
}
