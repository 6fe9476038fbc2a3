/*
 * Shows store sales staff online statistics for a date range picked from tabs or from a custom
 * dialog. Each range is turned into yyyyMMdd start and end strings and sent as one HTTP request;
 * the end string is the day after the last day shown. The response arrives through the event bus
 * and is parsed into a StoreWorkDayCountVo. WorkDataHandler then fills the header counters and the
 * list rows, and ends the refresh state. The field selectedRangeType links the tabs,
 * pull-to-refresh, the custom dialog and the dialog's dismiss listener, so they must agree on its
 * codes 0, 1, 2, 7 and 30.
 */
package com.brivinex.eke.activity.controller.manage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.SalesWorkDayCountVo;
import com.brivinex.eke.activity.model.vo.StoreWorkDayCountVo;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesDataFilterActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Each tab's position is stored as its tag, and onTabSelected maps that position to a range
     * code: 0→1, 1→2, 2→7, 3→30, while 4 opens the custom dialog.
     */
    private static final String TAB_TITLES[] = {"昨天", "今天", "近七天", "近30天", "自定义"};
    private static final int MSG_WORK_DATA = 1;

    private TabLayout tabLayout;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private TextView onlineSalesText;
    private TextView totalSalesText;
    private TextView totalOnlineTimeText;
    private TextView timeRangeText;
    private TextView noDataText;

    /**
     * The handler holds the activity only weakly and is called directly from the response
     * callback, not through the message queue.
     */
    private WorkDataHandler workDataHandler;
    /**
     * This list is the adapter's backing list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<SalesWorkDayCountVo> salesList;
    private f<SalesWorkDayCountVo> salesAdapter;
    private MaterialDialog loadingDialog;
    private Dialog dateRangeDialog;

    /**
     * True while the dialog shows the start-date step and false during the end-date step; the left
     * and right buttons branch on it.
     */
    private boolean isPickingStart;
    //默认选择昨天
    private int selectedRangeType = 1;
    /**
     * These hold the last custom range as yyyyMMdd strings, with an exclusive end, so that
     * pull-to-refresh can repeat it when the range code is 0.
     */
    private String requestStartDate, requestEndDate;

    /**
     * Month is zero-based like Calendar.MONTH, and day is the day wheel's index, which the request
     * strings treat as day-of-month minus one. Both objects outlive a single dialog, so reopening
     * the dialog starts from the previous choice.
     */
    private WheelDateVo pickedStartDate, pickedEndDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_datafilter;
    }

    @Override
    protected void initData() {
        // All of these must exist before setupView, which hands the adapter to the refresh layout
        // and issues the first request.
        workDataHandler = new WorkDataHandler(this);
        salesList = new ArrayList<>();
        // Binds one row per salesperson: avatar, name, online minutes with a "分钟" suffix, and the
        // online or offline label with its matching color.
        salesAdapter = new f<SalesWorkDayCountVo>(this, R.layout.item_online_data_list, salesList) {
            @Override
            protected void a(int position, c viewHolder, SalesWorkDayCountVo item) {
                CircleImageView salesPortrait = (CircleImageView) viewHolder.a(R.id.iv_sales_portrait);
                TextView onlineStatus = (TextView) viewHolder.a(R.id.tv_online_status);
                mImageLoader.displayImage(item.getAvatar(), salesPortrait, ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                if (item.getOnLine()) {
                    onlineStatus.setText(getString(R.string.online));
                    onlineStatus.setTextColor(getResources().getColor(R.color.dominant_color));
                } else {
                    onlineStatus.setText(getString(R.string.offline));
                    onlineStatus.setTextColor(getResources().getColor(R.color.grey_i));
                }
                viewHolder.a(R.id.tv_sales_name, item.getSalesName());
                viewHolder.a(R.id.tv_sales_online_time, item.getAllOnlineMinute() + "分钟");
            }
        };
        salesAdapter.g(true);
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tab_page_indicator);
        refreshLayout = (RefreshNestedListViewLayout) findViewById(R.id.refresh_nested_layout);
        listView = (ListView) refreshLayout.getRefreshableView();
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        // The header is added as a non-selectable list header, so the summary counters scroll
        // together with the rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_sales_datafilter, null);
        listView.addHeaderView(headerView, null, false);
        onlineSalesText = (TextView) headerView.findViewById(R.id.tv_online_sales_num);
        totalSalesText = (TextView) headerView.findViewById(R.id.tv_total_sales_num);
        totalOnlineTimeText = (TextView) headerView.findViewById(R.id.tv_total_online_time);
        timeRangeText = (TextView) headerView.findViewById(R.id.tv_time_range);
        // The font is loaded from assets once and shared by the three number views, each also set
        // to anti-aliased painting.
        Typeface faceTypeFace = Typeface.createFromAsset(getAssets(), "futura_3.ttf");
        onlineSalesText.setTypeface(faceTypeFace);
        onlineSalesText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        totalSalesText.setTypeface(faceTypeFace);
        totalSalesText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        totalOnlineTimeText.setTypeface(faceTypeFace);
        totalOnlineTimeText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void setupView() {
        mTitleTextView.setText("数据统计");
        refreshLayout.setShowEmptyLayout(false);
        refreshLayout.setAdapter(salesAdapter);
        // Pull-to-refresh reloads whatever range the current selectedRangeType points to.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                getWorkData();
            }
        });
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(i);
            tabLayout.addTab(tab.setText(TAB_TITLES[i]));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each preset case runs only when its code differs from the current one, so
                // reselecting the active tab does not send a second request. Preset requests end
                // on the day after the last shown day. For example, the seven-day tab requests
                // from seven days ago to today, while the label runs through yesterday.
                switch ((int) tab.getTag()) {
                    case 0:
                        //已选中昨天时不重复加载
                        if (selectedRangeType != 1) {
                            selectedRangeType = 1;
                            loadWorkData(getYesterdayTime(), getTodayDayTime());
                            timeRangeText.setText(getTimeRange(getYesterdayTime(), getYesterdayTime()));
                        }
                        break;
                    case 1:
                        if (selectedRangeType != 2) {
                            selectedRangeType = 2;
                            loadWorkData(getTodayDayTime(), getTomorrowTime());
                            timeRangeText.setText(getTimeRange(getTodayDayTime(), getTodayDayTime()));
                        }
                        break;
                    case 2:
                        if (selectedRangeType != 7) {
                            selectedRangeType = 7;
                            loadWorkData(getSevenDaysTime(), getTodayDayTime());
                            timeRangeText.setText(getTimeRange(getSevenDaysTime(), getYesterdayTime()));
                        }
                        break;
                    case 3:
                        if (selectedRangeType != 30) {
                            selectedRangeType = 30;
                            loadWorkData(getThirtyDaysTime(), getTodayDayTime());
                            timeRangeText.setText(getTimeRange(getThirtyDaysTime(), getYesterdayTime()));
                        }
                        break;
                    case 4:
                        // The custom tab loads nothing by itself; the dialog's done button issues
                        // the request.
                        showDateRangeDialog();
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the custom tab reopens the dialog, since onTabSelected does not fire
                // for a tab that is already selected.
                if ((int) tab.getTag() == 4) showDateRangeDialog();
            }
        });
        // 默认选择昨天
        tabLayout.setScrollPosition(0, 0, true);
        loadWorkData(getYesterdayTime(), getTodayDayTime());
        timeRangeText.setText(getTimeRange(getYesterdayTime(), getYesterdayTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    /**
     * Range codes: 0 is custom and uses the stored request strings, 1 is yesterday, 2 is today,
     * and 7 and 30 are the last seven and thirty days. Any other value sends no request.
     */
    public void getWorkData() {
        switch (selectedRangeType) {
            case 0:
                loadWorkData(requestStartDate, requestEndDate);
                break;
            case 1:
                loadWorkData(getYesterdayTime(), getTodayDayTime());
                break;
            case 2:
                loadWorkData(getTodayDayTime(), getTomorrowTime());
                break;
            case 7:
                loadWorkData(getSevenDaysTime(), getTodayDayTime());
                break;
            case 30:
                loadWorkData(getThirtyDaysTime(), getTodayDayTime());
                break;
        }
    }

    private void showLoadingDialog() {
        // The dialog is built on first use and set to null on dismiss, so each load after a
        // dismiss builds a new one.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.loading_data)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .cancelable(true)
                    .build();
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        dismissLoadingDialog();
    }

    /**
     * Both arguments must be yyyyMMdd strings of at least eight characters, or substring throws.
     * The result has the form yyyy/MM/dd至yyyy/MM/dd.
     */
    public String getTimeRange(String fromDate, String toDate) {
        StringBuilder builder = new StringBuilder();
        builder.append(fromDate.substring(0, 4) + "/").append(fromDate.substring(4, 6) + "/").append(fromDate.substring(6, 8));
        builder.append("至");
        builder.append(toDate.substring(0, 4) + "/").append(toDate.substring(4, 6) + "/").append(toDate.substring(6, 8));
        return builder.toString();
    }

    /**
     * This and the next three date helpers format Calendar fields as yyyyMMdd. They add one to the
     * zero-based month and pad month and day through addZero. Calendar.add rolls over month and
     * year ends.
     */
    public String getYesterdayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(addZero(calendar.get(Calendar.MONTH) + 1)).append(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        return builder.toString();
    }

    public String getTodayDayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(addZero(calendar.get(Calendar.MONTH) + 1)).append(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        return builder.toString();
    }

    public String getTomorrowTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(addZero(calendar.get(Calendar.MONTH) + 1)).append(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        return builder.toString();
    }

    public String getSevenDaysTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(addZero(calendar.get(Calendar.MONTH) + 1)).append(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        return builder.toString();
    }

    public String getThirtyDaysTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR)).append(addZero(calendar.get(Calendar.MONTH) + 1)).append(addZero(calendar.get(Calendar.DAY_OF_MONTH)));
        return builder.toString();
    }

    /**
     * Pads only 0 to 9: 3 gives "03", and 12 or -1 are returned unchanged.
     */
    public String addZero(int num) {
        if (-1 < num && num < 10) {
            return "0" + String.valueOf(num);
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * 加载店铺工作时长统计数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     */
    private void loadWorkData(String startDate, String endDate) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        // The request sends the app token and both dates as plain strings, with the end date
        // exclusive by the convention used by all callers.
        map.put("token", mApp.getToken());
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        sendHttpRequest(map, SalesManageHttpAction.GET_STORE_WORK_DAY_COUNT_LIST);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class handles the event first; once it reports the event as handled, nothing
        // here runs.
        if (super.onReceiveHttpResponseEvent(message)) return true;
        if (SalesManageHttpAction.GET_STORE_WORK_DAY_COUNT_LIST.equals(message.actionEnum)) {
            dismissLoadingDialog();
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Message msg = workDataHandler.obtainMessage(MSG_WORK_DATA);
                // The response body is a JSON string. A missing body or a missing
                // storeWorkDayCountLog key leaves msg.obj null, and the handler then shows zeros
                // and the no-data label.
                JSONObject resultObject = JSONObject.parseObject((String) message.obj);
                if (resultObject == null || !resultObject.containsKey("storeWorkDayCountLog")) {
                    msg.obj = null;
                } else {
                    msg.obj = resultObject.getObject("storeWorkDayCountLog", StoreWorkDayCountVo.class);
                }
                // handleMessage is called directly, so the UI updates run on the thread that
                // posted the event, as ThreadMode.POSTING sets.
                workDataHandler.handleMessage(msg);
            } else {
                CommonUtils.showHttpResponseToast(mContext, message);
            }
        }
        // Returning true marks every event reaching this point as consumed, whether or not its
        // action matched.
        return true;
    }

    private static class WorkDataHandler extends Handler {

        private WeakReference<SalesDataFilterActivity> activityRef;

        public WorkDataHandler(SalesDataFilterActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SalesDataFilterActivity activity = activityRef.get();
            // This guard returns early once the activity has been collected or has no refresh
            // layout, so no view is touched.
            if (activity == null || activity.refreshLayout == null) return;
            switch (msg.what) {
                case MSG_WORK_DATA:
                    StoreWorkDayCountVo countVo = (StoreWorkDayCountVo) msg.obj;
                    List<SalesWorkDayCountVo> salesVoList;
                    if (countVo != null) {
                        salesVoList = countVo.getSalesWorkDayCountVoList();
                        activity.onlineSalesText.setText(String.valueOf(countVo.getRealOnlineCount()));
                        activity.totalSalesText.setText(String.valueOf(countVo.getAllOnlineCount()));
                        activity.totalOnlineTimeText.setText(String.valueOf(countVo.getAllOnlineMinute()));
                        // A response with counters but a null list still clears the rows and shows
                        // the no-data label; an empty list does the same, through the size check.
                        if (salesVoList != null) {
                            activity.salesList.clear();
                            activity.salesList.addAll(salesVoList);
                            activity.salesAdapter.notifyDataSetChanged();
                            if (salesVoList.size() == 0) {
                                activity.noDataText.setVisibility(View.VISIBLE);
                            } else {
                                activity.noDataText.setVisibility(View.GONE);
                            }
                        } else {
                            activity.salesList.clear();
                            activity.salesList.addAll(new ArrayList<SalesWorkDayCountVo>());
                            activity.salesAdapter.notifyDataSetChanged();
                            activity.noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.onlineSalesText.setText(String.valueOf(0));
                        activity.totalSalesText.setText(String.valueOf(0));
                        activity.totalOnlineTimeText.setText(String.valueOf(0));
                        activity.salesList.clear();
                        activity.salesList.addAll(new ArrayList<SalesWorkDayCountVo>());
                        activity.salesAdapter.notifyDataSetChanged();
                        activity.noDataText.setVisibility(View.VISIBLE);
                    }
                    // Exactly one of the refresh layout's three completion calls runs, chosen by
                    // its two state checks, each passing false.
                    if (activity.refreshLayout.g()) {
                        activity.refreshLayout.b(false);
                    } else if (activity.refreshLayout.i()) {
                        activity.refreshLayout.c(false);
                    } else {
                        activity.refreshLayout.a(false);
                    }
                    break;
            }
        }
    }

    private void showDateRangeDialog() {
        // Each opening builds a new Dialog and starts at the start-date step, while the chosen
        // dates carry over in pickedStartDate and pickedEndDate.
        isPickingStart = true;
        dateRangeDialog = new Dialog(this, R.style.pop_window_dialog);
        View contentView = View.inflate(this, R.layout.year_month_day_and_title_layout, null);
        View timerPicker = contentView.findViewById(R.id.timer_picker);
        final WheelDatePicker datePicker = new WheelDatePicker(timerPicker, false);
        datePicker.textSize = AndroidUtils.getScreenHeight(this);
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int selectedYear, selectedMonth, selectedDay;
        // On first use the start date is seeded with today's Calendar fields. Later openings reuse
        // the stored start and pass day plus one to setPicker.
        if (pickedStartDate == null) {
            pickedStartDate = new WheelDateVo();
            pickedStartDate.setYear(currentYear);
            pickedStartDate.setMonth(currentMonth);
            pickedStartDate.setDay(currentDay);
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        } else {
            selectedYear = pickedStartDate.getYear();
            selectedMonth = pickedStartDate.getMonth();
            selectedDay = pickedStartDate.getDay() + 1;
        }
        datePicker.setStartYear(calendar.get(Calendar.YEAR));
        datePicker.setPicker(selectedYear, selectedMonth, selectedDay);
        final TextView titleText = (TextView) contentView.findViewById(R.id.title_tv);
        final TextView rightText = (TextView) contentView.findViewById(R.id.right_tv);
        final TextView leftText = (TextView) contentView.findViewById(R.id.left_tv);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //正在选结束日期时返回选择开始日期，否则取消
                if (!isPickingStart) {
                    leftText.setText(R.string.cancel);
                    titleText.setText(R.string.begin_date_select_hint);
                    rightText.setText(R.string.next);
                    int yearOffset = pickedStartDate.getYear() - datePicker.getMinYear();
                    yearOffset = yearOffset < 0 ? 0 : yearOffset;
                    datePicker.getYearWheel().setCurrentItem(yearOffset);
                    datePicker.getMonthWheel().setCurrentItem(pickedStartDate.getMonth());
                    datePicker.getDayWheel().setCurrentItem(pickedStartDate.getDay(), true);
                    isPickingStart = true;
                } else if (isPickingStart) {
                    dateRangeDialog.dismiss();
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickingStart) {
                    // The year is the picker's minimum year plus the wheel index, the month is
                    // zero-based, and the day is a zero-based wheel index.
                    int year = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int month = datePicker.getMonthWheel().getCurrentItem();
                    int day = datePicker.getDayWheel().getCurrentItem();
                    pickedStartDate.setYear(year);
                    pickedStartDate.setMonth(month);
                    pickedStartDate.setDay(day);
                    // The start date is accepted only if it is not after today. With today the
                    // 15th, currentDay is 15, so index 14 (the 15th) passes and index 15 is
                    // refused with a toast, which keeps the start step open.
                    if (year < currentYear || (year == currentYear && month < currentMonth) || (year == currentYear && month == currentMonth && day <= currentDay - 1)) {
                        leftText.setText(R.string.previous);
                        titleText.setText(R.string.end_date_select_hint);
                        rightText.setText(R.string.done);
                        // The end wheels are restored only when a stored end year lies above the
                        // picker's minimum year; otherwise they keep the start values.
                        if (pickedEndDate != null) {
                            int yearOffset = pickedEndDate.getYear() - datePicker.getMinYear();
                            yearOffset = yearOffset < 0 ? 0 : yearOffset;
                            if (yearOffset > 0) {
                                datePicker.getYearWheel().setCurrentItem(yearOffset);
                                datePicker.getMonthWheel().setCurrentItem(pickedEndDate.getMonth());
                                datePicker.getDayWheel().setCurrentItem(pickedEndDate.getDay(), true);
                            }
                        }
                    } else {
                        ToastUtils.showToast(SalesDataFilterActivity.this, "开始时间不能大于今天!");
                        return;
                    }
                } else {
                    int curYear = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int curMonth = datePicker.getMonthWheel().getCurrentItem();
                    int curDay = datePicker.getDayWheel().getCurrentItem();
                    int startYear = pickedStartDate.getYear();
                    int startMonth = pickedStartDate.getMonth();
                    int startDay = pickedStartDate.getDay();
                    // An end date before the start date is refused. Returning here skips the
                    // isPickingStart reset, so the end step stays open.
                    if (curYear < startYear || startYear == curYear && curMonth < startMonth || startYear == curYear && startMonth == curMonth && curDay < startDay) {
                        ToastUtils.showToast(SalesDataFilterActivity.this, "结束时间不能早于开始时间!");
                        return;
                    }
                    // The same upper bound as the start step applies, so the end date may be today
                    // but not later.
                    if (curYear > currentYear || (curYear == currentYear && curMonth > currentMonth) || (curYear == currentYear && curMonth == currentMonth && curDay > currentDay - 1)) {
                        ToastUtils.showToast(SalesDataFilterActivity.this, "结束时间不能大于今天!");
                        return;
                    } else {
                        // Code 0 makes pull-to-refresh reuse the request strings, and makes the
                        // dismiss listener leave the custom tab selected.
                        selectedRangeType = 0;
                        pickedEndDate.setYear(curYear);
                        pickedEndDate.setMonth(curMonth);
                        pickedEndDate.setDay(curDay);
                        requestStartDate = startYear + addZero(startMonth + 1) + addZero(startDay + 1);
                        requestEndDate = curYear + addZero(curMonth + 1) + addZero(curDay + 1);
                        // The exclusive end is the chosen end day plus one. For month index 0 and
                        // day index 30, DAY_OF_MONTH is set to 31 and adding one rolls over to
                        // February 1, so the string ends in 0201.
                        Calendar tempCalendar = Calendar.getInstance();
                        tempCalendar.setTime(new Date());
                        tempCalendar.set(Calendar.YEAR, curYear);
                        tempCalendar.set(Calendar.MONTH, curMonth);
                        tempCalendar.set(Calendar.DAY_OF_MONTH, curDay + 1);
                        tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        requestEndDate = tempCalendar.get(Calendar.YEAR) + addZero(tempCalendar.get(Calendar.MONTH) + 1) + addZero(tempCalendar.get(Calendar.DAY_OF_MONTH));
                        loadWorkData(requestStartDate, requestEndDate);
                        // The label shows the inclusive end built from the wheel values, not the
                        // exclusive end that was sent.
                        timeRangeText.setText(getTimeRange(requestStartDate, curYear + addZero(curMonth + 1) + addZero(curDay + 1)));
                        dateRangeDialog.dismiss();
                    }
                }
                // This is reached only when no check returned early. After a valid start step it
                // moves the dialog to the end step.
                isPickingStart = false;
            }
        });
        dateRangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On any dismiss, including cancel, the tab for the active preset code is selected
                // again. Its onTabSelected guard sees the same code and sends no request. Code 0
                // matches no case, so the custom tab stays selected.
                switch (selectedRangeType) {
                    case 1:
                        tabLayout.getTabAt(0).select();
                        break;
                    case 2:
                        tabLayout.getTabAt(1).select();
                        break;
                    case 7:
                        tabLayout.getTabAt(2).select();
                        break;
                    case 30:
                        tabLayout.getTabAt(3).select();
                        break;
                }
            }
        });
        rightText.setText(R.string.next);
        titleText.setText(R.string.begin_date_select_hint);
        // Created before the dialog is shown, so the done branch can always write the end date
        // into it.
        if (pickedEndDate == null) pickedEndDate = new WheelDateVo();
        dateRangeDialog.setContentView(contentView);
        Window dialogWindow = dateRangeDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog spans the full screen width and sits at the bottom, with the custom window
        // animation.
        lp.width = AndroidUtils.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dateRangeDialog.show();
    }

}
