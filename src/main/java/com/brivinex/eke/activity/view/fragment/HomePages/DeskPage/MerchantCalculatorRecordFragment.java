/*
 * Shows a paged list of calculator records for a chosen time range and opens a detail screen when
 * a row is tapped. The range comes from one of four preset radio buttons or from a two-step
 * start/end date dialog. Each choice stores queryStartTime and queryEndTime, resets pageIndex and
 * calls loadRecords, which asks for 18 records from offset pageIndex * 18. The HTTP response event
 * is parsed into a Message and posted to FragmentHandler, which passes it to handleRecordsMessage
 * to replace or extend the shared records list and to turn auto-load on or off. Pull-to-refresh
 * reuses the stored range from page zero, while auto-load rebuilds the range from rangeDays and
 * fetches the next page.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.DeskPage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.HomePage.DeskActivity.MerchantCalculatorDetailActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SupplierCalculatorRecord;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.ScreenUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MerchantCalculatorRecordFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {
    /**
     * Created in onCreate. It must exist before any records response arrives, because the response
     * handler posts through it.
     */
    private FragmentHandler handler;
    /**
     * Message code for a parsed records response; FragmentHandler ignores any other code.
     */
    private static final int WHAT_LOAD_RECORDS = 0;

    private RadioGroup filterGroup;
    private RadioButton yesterdayButton;
    private RadioButton todayButton;
    private RadioButton sevenDayButton;
    private RadioButton monthButton;
    private RadioButton customTimeButton;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;

    private f<SupplierCalculatorRecord> adapter;
    /**
     * Backing list shared with the adapter, which is built over this same list. It is cleared on a
     * page-0 response or when a response carries no list, and appended to otherwise.
     */
    private List<SupplierCalculatorRecord> records;

    /**
     * Set once in setupViews. Year, month (zero-based, as Calendar returns it) and day fix the day
     * from which every preset range is measured.
     */
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    private Dialog dateDialog;
    /**
     * True while the dialog is on its start-date step and false on its end-date step; both text
     * buttons branch on it.
     */
    private boolean pickingStartDate;
    /**
     * Kept across dialog openings, so a reopened dialog starts from the last start date. Once the
     * wheel has been read, day holds the zero-based day-wheel index.
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;

    /**
     * The preset in force: 1 is yesterday, 2 is today, 7 is the last seven days and 30 is the last
     * thirty days, while 0 marks a custom range. It starts at 2 to match the today button, which is
     * checked during setup.
     */
    private int rangeDays = 2;
    /**
     * Number of pages appended since the last reset. A value of 0 means the next response replaces
     * the list, and loadRecords turns this count into the request offset.
     */
    private int pageIndex = 0;
    /**
     * Millisecond bounds of the setup day, from midnight to 23:59:59. They stay 0 if parsing
     * fails.
     */
    private long todayStartMillis = 0;
    private long todayEndMillis = 0;
    /**
     * Range of the last request. Pull-to-refresh reuses it as it stands, and so does auto-load
     * when rangeDays is 0.
     */
    private long queryStartTime = 0;
    private long queryEndTime = 0;

    /**
     * Applies one records response. A non-empty list is appended and advances pageIndex, and
     * moreFlag is then true only when arg1 is 0, which also holds when the response had no all
     * key. For example, a page-0 response of 18 records with all false leaves 18 rows, pageIndex 1
     * and auto-load enabled, so the next load asks from offset 18.
     */
    private void handleRecordsMessage(Message pMessage) {
        boolean moreFlag = false;
        List<SupplierCalculatorRecord> tmpAdmissions = null;
        if (pMessage.obj != null) {
            if (pMessage.obj instanceof List) {
                tmpAdmissions = (List<SupplierCalculatorRecord>) pMessage.obj;
            }
            // A page-0 response replaces the list instead of extending it; this is how a refresh
            // or a new range drops the old rows.
            if (pageIndex == 0) {
                records.clear();
            }
            if (tmpAdmissions != null && tmpAdmissions.size() > 0) {
                records.addAll(tmpAdmissions);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // arg1 is 1 when the server reports that all records are loaded
                moreFlag = pMessage.arg1 == 0;
            } else {
                adapter.notifyDataSetChanged();
                adapter.f(true);
            }
            if (!moreFlag) {
                adapter.f(true);
            }
        } else {
            records.clear();
            adapter.notifyDataSetChanged();
            adapter.f(true);
        }
        // Auto-load stays usable only while the server has not reported the full set.
        refreshLayout.setAutoLoadUsable(moreFlag);
        refreshLayout.b(moreFlag);
        if (refreshLayout.i()) {
            refreshLayout.c(moreFlag);
        }
    }

    /**
     * Builds the fragment without arguments; all of its state is set up later in setupViews.
     */
    public static MerchantCalculatorRecordFragment newInstance() {
        MerchantCalculatorRecordFragment tmpFmt = new MerchantCalculatorRecordFragment();

        return tmpFmt;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merchant_calculator_record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler() binds to the looper of the thread running onCreate, so handleRecordsMessage
        // runs on that thread.
        handler = new FragmentHandler(this);
    }

    @Override
    protected void initViews(LayoutInflater pInflater) {
        filterGroup = (RadioGroup) findView(R.id.rg_filter_condition);
        yesterdayButton = (RadioButton) findView(R.id.rb_yesterday_order);
        todayButton = (RadioButton) findView(R.id.rb_today_order);
        sevenDayButton = (RadioButton) findView(R.id.rb_sevenDay_order);
        monthButton = (RadioButton) findView(R.id.rb_month_order);
        customTimeButton = (RadioButton) findView(R.id.rb_customTime_order);

        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        // The list is the refreshable child of the refresh layout, so the adapter is set on the
        // layout rather than on listView.
        listView = (ListView) refreshLayout.getRefreshableView();
    }

    @Override
    protected void setupViews() {
        // Builds today's bounds from strings in unpadded year-M-d form; month + 1 converts the
        // zero-based Calendar month.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            String tmpToday = year + "-" + (month + 1) + "-" + day;
            todayStartMillis = DateUtils.parseToMillis(tmpToday + " 00:00:00");
            // This 0 is replaced with todayStartMillis before the first load at the end of this
            // method.
            queryStartTime = 0;
            todayEndMillis = DateUtils.parseToMillis(tmpToday + " 23:59:59");
            queryEndTime = todayEndMillis;
        } catch (ParseException pE) {
            pE.printStackTrace();
        }
        records = new ArrayList<SupplierCalculatorRecord>();
        // Binds each row to the record at its position: the update time formatted into the
        // record_time string, then selling price, loan payment, installment count and subsidy,
        // each as String.valueOf text.
        adapter = new f<SupplierCalculatorRecord>(mContext, R.layout.item_merchant_calculator_record, records) {
            @Override
            protected void a(int pPosition, c pHolder, SupplierCalculatorRecord pInfo) {
                pHolder.a(R.id.keep_time_tv, String.format(MerchantCalculatorRecordFragment.this.getString(R.string.record_time), DateUtils.formatDateTime(pInfo.getGmtUpdate())));
                pHolder.a(R.id.vehicle_price_tv, String.valueOf(pInfo.getSellingPrice()));
                pHolder.a(R.id.loan_price_tv, String.valueOf(pInfo.getLoanPayment()));
                pHolder.a(R.id.periods_tv, String.valueOf(pInfo.getInstallmentNumber()));
                pHolder.a(R.id.subsidy_money_tv, String.valueOf(pInfo.getSubsidy()));
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View pView, int pI, long pL) {
                Intent intent = new Intent(mContext, MerchantCalculatorDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped record goes to the detail screen as the serializable extra named
                // data, with pI used directly as the index into records.
                bundle.putSerializable("data", (Serializable) records.get(pI));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        refreshLayout.setAdapter(adapter);
        // Pull-to-refresh restarts from page 0 with the stored range, including a custom one.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadRecords(queryStartTime, queryEndTime);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                // Auto-load keeps pageIndex, so it fetches the next page, but it first rebuilds
                // the range from rangeDays. Seven days is 604,800,000 ms, which fits in an int.
                // Thirty days is 2,592,000,000 ms, above the int limit of 2,147,483,647, which is
                // why that product starts from 30L.
                switch (rangeDays) {
                    case 1:
                        queryStartTime = todayStartMillis - 24 * 3600 * 1000;
                        queryEndTime = todayEndMillis - 24 * 3600 * 1000;
                        loadRecords(queryStartTime, queryEndTime);
                        break;
                    case 2:
                        queryStartTime = todayStartMillis;
                        queryEndTime = todayEndMillis;
                        loadRecords(queryStartTime, queryEndTime);
                        break;
                    case 7:
                        queryStartTime = todayStartMillis - 7 * 24 * 3600 * 1000;
                        queryEndTime = todayEndMillis;
                        loadRecords(queryStartTime, queryEndTime);
                        break;
                    case 30:
                        queryStartTime = todayStartMillis - 30L * 24 * 3600 * 1000;
                        queryEndTime = todayEndMillis;
                        loadRecords(queryStartTime, queryEndTime);
                        break;
                    // A rangeDays of 0 marks a custom range, so the range stored by the date
                    // dialog is reused.
                    default:
                        loadRecords(queryStartTime, queryEndTime);
                        break;
                }
            }
        });
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup pGroup, int pCheckedId) {
                // Each preset reloads only when it differs from rangeDays, so re-checking the
                // current preset sends nothing. The custom button falls to default here and is
                // handled by its own click listener instead.
                switch (pCheckedId) {
                    case R.id.rb_today_order:
                        if (rangeDays != 2) {
                            rangeDays = 2;
                            pageIndex = 0;
                            queryStartTime = todayStartMillis;
                            queryEndTime = todayEndMillis;
                            loadRecords(queryStartTime, queryEndTime);
                        }
                        break;
                    case R.id.rb_yesterday_order:
                        if (rangeDays != 1) {
                            rangeDays = 1;
                            pageIndex = 0;
                            queryStartTime = todayStartMillis - 24 * 3600 * 1000;
                            queryEndTime = todayEndMillis - 24 * 3600 * 1000;
                            loadRecords(queryStartTime, queryEndTime);
                        }
                        break;
                    case R.id.rb_sevenDay_order:
                        if (rangeDays != 7) {
                            rangeDays = 7;
                            pageIndex = 0;
                            // Starts at midnight seven days before the setup day and ends at
                            // 23:59:59 of that day.
                            queryStartTime = todayStartMillis - 7 * 24 * 3600 * 1000;
                            queryEndTime = todayEndMillis;
                            loadRecords(queryStartTime, queryEndTime);
                        }
                        break;
                    case R.id.rb_month_order:
                        if (rangeDays != 30) {
                            rangeDays = 30;
                            pageIndex = 0;
                            queryStartTime = todayStartMillis - 30L * 24 * 3600 * 1000;
                            queryEndTime = todayEndMillis;
                            loadRecords(queryStartTime, queryEndTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // rangeDays is already 2, so this check sends no request; the explicit load at the end of
        // this method sends the first one.
        todayButton.setChecked(true);
        // A click listener rather than a checked-change case, so tapping custom again reopens the
        // dialog even when it is already checked. pageIndex is reset as soon as the dialog opens.
        customTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                showDateRangeDialog();
            }
        });
        queryStartTime = todayStartMillis;
        queryEndTime = todayEndMillis;
        loadRecords(queryStartTime, queryEndTime);
    }

    /**
     * Requests one page of 18 records with the session token. The offset is pageIndex * 18, so a
     * pageIndex of 2 asks for index 36. The result comes back through onReceiveHttpResponseEvent.
     */
    private void loadRecords(long pStartTime, long pEndTime) {
        int startIndex = pageIndex * 18;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mAppLike.getToken());
        params.put("startTime", String.valueOf(pStartTime));
        params.put("endTime", String.valueOf(pEndTime));
        params.put("index", String.valueOf(startIndex));
        params.put("length", String.valueOf(18));
        sendRequest(params, OrderHttpAction.GET_SUPPLIER_CALCULATOR_RECORD);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage pEvent) {
        if (super.onReceiveHttpResponseEvent(pEvent)) {
            return true;
        }
        if (OrderHttpAction.GET_SUPPLIER_CALCULATOR_RECORD.equals(pEvent.actionEnum)) {
            if (pEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject json = JSONObject.parseObject((String) pEvent.obj);
                Message msg = handler.obtainMessage(WHAT_LOAD_RECORDS);
                // An all value of true becomes arg1 1, which handleRecordsMessage reads as no more
                // pages.
                if (json.containsKey("all")) {
                    msg.arg1 = json.getBoolean("all") ? 1 : 0;
                }
                // A missing loanLimitTestList sends obj null, which clears the list.
                if (json.containsKey("loanLimitTestList")) {
                    msg.obj = JSONObject.parseArray(json.getString("loanLimitTestList"), SupplierCalculatorRecord.class);
                } else {
                    msg.obj = null;
                }
                msg.sendToTarget();
            } else {
                // A records response that is not a success goes to the shared error handler and
                // leaves the list unchanged.
                CommonUtils.handleErrorResponse(mContext, pEvent);
            }
        }

        return true;
    }

    /**
     * Shows a bottom dialog that uses one wheel picker in two steps. The right button accepts a
     * start date and moves to the end step, then accepts an end date, checks the span and loads.
     * The left button cancels on the start step and goes back on the end step. selectedYear,
     * selectedMonth and selectedDay hold today's date, and both dates are checked against it.
     */
    private void showDateRangeDialog() {
        pickingStartDate = true;
        final Context finalContext = getContext();
        dateDialog = new Dialog(mContext, R.style.pop_window_dialog);
        View contentView = View.inflate(mContext, R.layout.year_month_day_and_title_layout, null);
        View timePickerView = contentView.findViewById(R.id.timer_picker);
        final WheelDatePicker wdp = new WheelDatePicker(timePickerView, false);
        wdp.screenHeight = ScreenUtils.getScreenHeight(mContext);
        final Calendar cal = Calendar.getInstance();
        final int selectedYear = cal.get(Calendar.YEAR);
        final int selectedMonth = cal.get(Calendar.MONTH);
        final int selectedDay = cal.get(Calendar.DAY_OF_MONTH);
        int yearPosition;
        int monthPosition;
        int dayPosition;
        // The first opening starts at today. Later openings restore the saved start, adding 1 to
        // turn the stored zero-based wheel index back into a day of the month.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(selectedYear);
            startDate.setMonth(selectedMonth);
            startDate.setDay(selectedDay);
            yearPosition = selectedYear;
            monthPosition = selectedMonth;
            dayPosition = selectedDay;
        } else {
            yearPosition = startDate.getYear();
            monthPosition = startDate.getMonth();
            dayPosition = startDate.getDay() + 1;
        }
        // The year wheel's first item is the current year, so a year-wheel item is an offset from
        // it; negative offsets are clamped to 0 below.
        wdp.setStartYear(cal.get(Calendar.YEAR));
        wdp.setDate(yearPosition, monthPosition, dayPosition);
        final TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) contentView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) contentView.findViewById(R.id.left_tv);
        // On the end step this restores the start-step labels and wheels and switches back; on the
        // start step it closes the dialog without loading.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (!pickingStartDate) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    int curYear = startDate.getYear() - wdp.getStartYear();
                    curYear = curYear < 0 ? 0 : curYear;
                    wdp.getYearWheel().setCurrentItem(curYear);
                    wdp.getMonthWheel().setCurrentItem(startDate.getMonth());
                    wdp.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    pickingStartDate = true;
                } else {
                    if (pickingStartDate) {
                        dateDialog.dismiss();
                    }
                }
            }
        });
        // Every path except the early return ends by setting pickingStartDate to false. An
        // accepted start therefore moves to the end step, and a rejected end date keeps the dialog
        // on the end step.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pV) {
                long tmpStartTime = 0;
                long tmpEndTime = 0;
                if (pickingStartDate) {
                    int year = wdp.getStartYear() + wdp.getYearWheel().getCurrentItem();
                    int month = wdp.getMonthWheel().getCurrentItem();
                    int day = wdp.getDayWheel().getCurrentItem();

                    // The start is saved before it is checked, so a rejected date still becomes
                    // the saved start.
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);

                    // day is a zero-based index and selectedDay a day of the month, so day >
                    // selectedDay - 1 means a date after today. With today the 10th, picking the
                    // 10th gives index 9 and is accepted, while the 11th gives 10 and is rejected.
                    if (year > selectedYear
                            || (year == selectedYear && (month > selectedMonth || (month == selectedMonth && day > selectedDay - 1)))) {
                        ToastUtils.show(finalContext, "开始时间不能大于今天!");
                        return;
                    } else {
                        leftTv.setText(R.string.previous);
                        titleTv.setText(R.string.end_date_select_hint);
                        rightTv.setText(R.string.done);
                        // endDate is made non-null before the dialog is shown. The saved end is
                        // restored only when its year offset from the wheel's start year is above
                        // 0.
                        if (endDate != null) {
                            int tmpCurEndYear = endDate.getYear() - wdp.getStartYear();
                            tmpCurEndYear = tmpCurEndYear < 0 ? 0 : tmpCurEndYear;
                            if (tmpCurEndYear > 0) {
                                wdp.getYearWheel().setCurrentItem(tmpCurEndYear);
                                wdp.getMonthWheel().setCurrentItem(endDate.getMonth());
                                wdp.getDayWheel().setCurrentItem(endDate.getDay(), true);
                            }
                        }
                    }
                } else {
                    int year = wdp.getStartYear() + wdp.getYearWheel().getCurrentItem();
                    int month = wdp.getMonthWheel().getCurrentItem();
                    int day = wdp.getDayWheel().getCurrentItem();

                    int tmpStartYear = startDate.getYear();
                    int tmpStartMonth = startDate.getMonth();
                    int tmpStartDay = startDate.getDay();
                    // The end may equal the start but may not come before it.
                    if (year < tmpStartYear
                            || (year == tmpStartYear && (month < tmpStartMonth || (month == tmpStartMonth && day < tmpStartDay)))) {
                        ToastUtils.show(finalContext, "结束时间不能早于开始时间!");
                    } else {
                        // Same index rule as the start check: day <= selectedDay - 1 allows any
                        // day up to and including today.
                        if (year < selectedYear
                                || (year == selectedYear && (month < selectedMonth || (month == selectedMonth && day <= selectedDay - 1)))) {
                            endDate.setYear(year);
                            endDate.setMonth(month);
                            endDate.setDay(day);
                            // Both strings use unpadded year-M-d, the same pattern as tmpCurSDF,
                            // so an end date of today matches tmpCurDate exactly.
                            String tmpEndYMD = year + "-" + (month + 1) + "-" + (day + 1);
                            SimpleDateFormat tmpCurSDF = new SimpleDateFormat("yyyy-M-d");
                            SimpleDateFormat tmpTs = new SimpleDateFormat("HH:mm:ss");
                            String tmpCurDate = tmpCurSDF.format(new Date(System.currentTimeMillis()));
                            String tmpNowTime = tmpTs.format(new Date(System.currentTimeMillis()));

                            String tmpStartTimeStr = tmpStartYear + "-" + (tmpStartMonth + 1) + "-" + (tmpStartDay + 1) + " 00:00:00";
                            try {
                                tmpStartTime = DateUtils.parseToMillis(tmpStartTimeStr);
                                // an end date of today is capped at the current time
                                if (tmpEndYMD.equals(tmpCurDate)) {
                                    tmpEndTime = DateUtils.parseToMillis(tmpEndYMD + " " + tmpNowTime);
                                } else {
                                    tmpEndTime = DateUtils.parseToMillis(tmpEndYMD + " 23:59:59");
                                }
                            } catch (ParseException pE) {
                                pE.printStackTrace();
                            }
                            // Whole days between the parsed bounds, truncated. A start at midnight
                            // and an end 62 days later at 23:59:59 gives 62 and passes, while one
                            // day later gives 63 and is rejected.
                            int tmpDays = (int) ((tmpEndTime - tmpStartTime) / (1000 * 3600 * 24));
                            if (tmpDays > 62) {
                                ToastUtils.show(finalContext, "请缩短时间跨度在2个月以内");
                            } else {
                                queryStartTime = tmpStartTime;
                                queryEndTime = tmpEndTime;
                                // A rangeDays of 0 makes auto-load reuse this range instead of a
                                // preset's.
                                rangeDays = 0;
                                pageIndex = 0;
                                loadRecords(queryStartTime, queryEndTime);
                                dateDialog.dismiss();
                            }
                        } else {
                            ToastUtils.show(finalContext, "结束时间不能大于今天!");
                        }
                    }
                }
                pickingStartDate = false;
            }
        });
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // Created before the dialog is shown, so the end step can store into endDate.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(contentView);
        Window dialogWindow = dateDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        // The window spans the full screen width and sits at the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dateDialog.show();
    }

    /**
     * Static and holding the fragment only through a weak reference, so queued messages do not
     * keep a closed fragment reachable; messages that arrive after it is collected are dropped.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<MerchantCalculatorRecordFragment> fragmentRef;

        public FragmentHandler(MerchantCalculatorRecordFragment pFmt) {
            this.fragmentRef = new WeakReference<MerchantCalculatorRecordFragment>(pFmt);
        }

        @Override
        public void handleMessage(Message pMsg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (pMsg.what) {
                case WHAT_LOAD_RECORDS:
                    fragmentRef.get().handleRecordsMessage(pMsg);
                    break;

            }
        }
    }

}
