/*
 * Shows one salesperson's monthly work schedule on a calendar and lets the user edit and save it
 * for the current or following month. A month key (year plus two-digit month) goes to
 * getSalesScheduleDetail, and the response reaches onReceiveHttpResponseEvent, which hands the
 * parsed SalesWork to ScheduleHandler. The handler rebuilds the shared templateList and timeList
 * and then redraws the CalendarView and the template tabs. The confirm button switches between
 * viewing and editing; finishing an edit serialises the calendar's per-day data through
 * updateScheduleData, and a successful save reloads the selected month. selectedYear,
 * selectedMonth and selectedMonthDays must be updated before each request, because the handler
 * sizes the day list from them.
 */
package com.brivinex.eke.activity.controller.manage;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.brivinex.eke.activity.model.vo.SalesWork;
import com.brivinex.eke.activity.model.vo.Time;
import com.brivinex.eke.activity.view.widget.CalendarView;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesScheduleActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements CalendarView.PastTimeListener {
    /**
     * Message codes for ScheduleHandler: load the month's detail, or finish after a successful
     * save.
     */
    private static final int MSG_LOAD_DETAIL = 1;
    private static final int MSG_UPDATE_DONE = 2;
    private ScheduleHandler scheduleHandler;
    private CircleImageView portraitView;
    private TextView salesNameText;
    private TextView storeNameText;
    private TextView selectTimeText;
    private LinearLayout scheduleStatusLayout;
    private LinearLayout templateOneLayout;
    private LinearLayout templateTwoLayout;
    private LinearLayout templateThreeLayout;
    private LinearLayout templateCrossLayout;
    private TextView templateOneText;
    private TextView templateTwoText;
    private TextView templateThreeText;
    private TabLayout editTabLayout;
    private CalendarView calendarView;
    private TextView confirmButton;
    /**
     * The month being shown, which the date picker can change; current* fields hold today and stay
     * fixed.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedMonthDays;
    private Dialog datePickerDialog;
    private int salesId;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int daysInMonth;
    private List<Time> timeList;
    private List<ClassTemplateVo> templateList;
    /**
     * Month numbers as strings, checked by getMonthOfDay with List.contains on
     * String.valueOf(month).
     */
    String[] longMonthArray = {"1", "3", "5", "7", "8", "10", "12"};
    private List<String> longMonths;
    String[] shortMonthArray = {"4", "6", "9", "11"};
    private List<String> shortMonths;
    /**
     * True while the calendar accepts template assignments; it blocks the date picker and routes
     * the confirm button to saving.
     */
    private boolean isEditing = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_schedule;
    }

    @Override
    protected void initData() {
        // The salesperson id comes from the "data" extra and defaults to 0 when the extra is
        // missing.
        salesId = getIntent().getIntExtra("data", 0);
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1..12 as the rest of the class
        // expects.
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentDay = now.get(Calendar.DAY_OF_MONTH);
        longMonths = Arrays.asList(longMonthArray);
        shortMonths = Arrays.asList(shortMonthArray);
        // This must follow the two Arrays.asList calls, because getMonthOfDay reads longMonths and
        // shortMonths.
        daysInMonth = getMonthOfDay(currentYear, currentMonth);
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        selectedMonthDays = daysInMonth;
        // The handler keeps only a weak reference to this activity, so a late response does not
        // keep a finished screen in memory.
        scheduleHandler = new ScheduleHandler(this);
        timeList = new ArrayList<>();
        templateList = new ArrayList<>();
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage event) {
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        } else if (SalesManageHttpAction.GET_SALES_WORK.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                Message msg = scheduleHandler.obtainMessage(MSG_LOAD_DETAIL);
                // If the body is missing or has no "salesWork" key, the obtained message is never
                // dispatched and the screen keeps its previous contents.
                if (jsonObject != null && jsonObject.containsKey("salesWork")) {
                    SalesWork salesWork = JSONObject.parseObject(jsonObject.getString("salesWork"), SalesWork.class);
                    msg.obj = salesWork;
                    scheduleHandler.handleMessage(msg);
                }
            } else {
                CommonUtils.showHttpResponseToast(this, event);
            }
        } else if (SalesManageHttpAction.UPDATE_SALES_WORK.equals(event.actionEnum)) {
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                Message msg = scheduleHandler.obtainMessage(MSG_UPDATE_DONE);
                scheduleHandler.handleMessage(msg);
            } else {
                CommonUtils.showHttpResponseToast(this, event);
            }
        }
        // Reports every event that reaches this point as consumed, including actions this class
        // does not recognise.
        return true;
    }

    @Override
    protected void findViews() {
        portraitView = (CircleImageView) findViewById(R.id.iv_sales_portrait);
        salesNameText = (TextView) findViewById(R.id.tv_sales_name);
        storeNameText = (TextView) findViewById(R.id.tv_store_name);
        selectTimeText = (TextView) findViewById(R.id.tv_select_time);
        scheduleStatusLayout = (LinearLayout) findViewById(R.id.ll_schedule_status);
        templateOneLayout = (LinearLayout) findViewById(R.id.ll_template_one);
        templateTwoLayout = (LinearLayout) findViewById(R.id.ll_template_two);
        templateThreeLayout = (LinearLayout) findViewById(R.id.ll_template_three);
        templateCrossLayout = (LinearLayout) findViewById(R.id.ll_template_cross);
        templateOneText = (TextView) findViewById(R.id.tv_template_one);
        templateTwoText = (TextView) findViewById(R.id.tv_template_two);
        templateThreeText = (TextView) findViewById(R.id.tv_template_three);
        editTabLayout = (TabLayout) findViewById(R.id.tabLayout_edit_schedule);
        calendarView = (CalendarView) findViewById(R.id.rv_days_grid_layout);
        confirmButton = (TextView) findViewById(R.id.tv_edit_confirm);
    }

    @Override
    protected void setupViews() {
        // The header shows the month without padding, unlike the request key built with addZero.
        selectTimeText.setText(selectedYear + "年" + selectedMonth + "月排班");
        selectTimeText.setOnClickListener(this);
        confirmButton.setText("编辑排班");
        confirmButton.setBackgroundResource(R.color.white);
        confirmButton.setTextColor(getResources().getColor(R.color.dominant_color));
        confirmButton.setOnClickListener(this);
        calendarView.setOnClickDate(this);
        editTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tag is set to a Long template id when the tabs are built in the load
                // handler, so this cast matches. Choosing a tab sets which template the calendar
                // applies to tapped days.
                long tabId = (Long) tab.getTag();
                calendarView.setmCurrentTemplateId(tabId);
                calendarView.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The calendar starts read-only. The first request uses the current month, for example
        // month 3 gives a key ending in "03".
        calendarView.setClickable(false);
        calendarView.setEditStatus(false);
        getSalesScheduleDetail(currentYear + addZero(currentMonth));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.tv_select_time:
                if (isEditing) {
                    ToastUtils.showToast(this, "编辑排班时不可选择日期");
                } else {
                    showDatePicker();
                }
                break;
            // The first tap enters edit mode and a second tap saves. isEditing and the calendar's
            // edit status are switched on before the template check, so with no templates the
            // toast shows, the tabs stay hidden, and the next tap goes straight to showHintDialog.
            case R.id.tv_edit_confirm:
                if (isEditing) {
                    showHintDialog();
                } else {
                    isEditing = true;
                    calendarView.setEditStatus(true);
                    if (templateList.size() == 0) {
                        ToastUtils.showToast(this, "您还没有设置排班模板");
                    } else {
                        // The first template becomes the active one, matching the tab selected at
                        // position 0 two steps later.
                        calendarView.setmCurrentTemplateId(templateList.get(0).getId());
                        calendarView.refresh();
                        scheduleStatusLayout.setVisibility(View.GONE);
                        titleTextView.setText("编辑排班");
                        editTabLayout.setVisibility(View.VISIBLE);
                        editTabLayout.setScrollPosition(0, 0.0F, true);
                        confirmButton.setText("完成排班");
                        confirmButton.setTextColor(getResources().getColor(R.color.white));
                        confirmButton.setBackgroundResource(R.color.dominant_color);
                    }
                }
                break;
        }
    }

    /**
     * 不可选择过去的时间
     */
    @Override
    public void pastTime() {
        // Called by CalendarView, registered through setOnClickDate, when a day before today is
        // tapped while editing.
        ToastUtils.showToast(this, "不可以选择过去的时间进行排班");
    }

    /**
     * Applies the results of the two schedule requests to the activity. Every case first checks
     * that the weak reference still points to a live activity.
     */
    private static class ScheduleHandler extends Handler {
        private WeakReference<SalesScheduleActivity> activityRef;

        public ScheduleHandler(SalesScheduleActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SalesScheduleActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_DETAIL:
                        SalesWork detail = (SalesWork) msg.obj;
                        activity.templateList.clear();
                        // templateList is refilled in place, not replaced, because
                        // refreshTemplateViews and showHintDialog read this same list.
                        activity.templateList.addAll(detail.getSalesWorkPattern());
                        activity.editTabLayout.setVisibility(View.GONE);
                        activity.scheduleStatusLayout.setVisibility(View.VISIBLE);
                        activity.timeList.clear();
                        // The detail is a JSON object keyed by day number ("1", "2", …). The loop
                        // makes one Time per day of the selected month and uses an empty Time for
                        // days with no key. For example, in a 30-day month a key "5" fills index
                        // 4, and a key "31" is ignored.
                        JSONObject object = JSONObject.parseObject(detail.getSalesWorkDetail());
                        for (int i = 1; i <= activity.selectedMonthDays; i++) {
                            if (object != null && object.containsKey(String.valueOf(i))) {
                                Time time = object.getObject(String.valueOf(i), Time.class);
                                activity.timeList.add(time);
                            } else {
                                activity.timeList.add(new Time());
                            }
                        }
                        activity.calendarView.setmTemplateList(detail.getSalesWorkPattern());
                        activity.calendarView.setmData(activity.timeList);
                        activity.calendarView.setEditStatus(false);
                        activity.calendarView.refresh();
                        activity.salesNameText.setText(detail.getSalesName());
                        activity.titleTextView.setText("查看排班");
                        activity.storeNameText.setText(detail.getStoreName());
                        activity.mImageLoader.displayImage(detail.getAvatar(), activity.portraitView,
                                ImageDisplayOptionEnum.AVATAR_L.getImageOption());
                        // Tabs are rebuilt from scratch on each load, one per template, in
                        // template order. Each tag is a Long id so the cast in onTabSelected
                        // succeeds.
                        activity.editTabLayout.removeAllTabs();
                        activity.editTabLayout.setVisibility(View.GONE);
                        for (int i = 0; i < activity.templateList.size(); i++) {
                            TabLayout.Tab tab = activity.editTabLayout.newTab();
                            tab.setText(activity.templateList.get(i).getName());
                            tab.setTag(Long.valueOf(activity.templateList.get(i).getId()));
                            activity.editTabLayout.addTab(tab);
                        }
                        activity.refreshTemplateViews();
                        break;
                    // After a save the page returns to view mode by reloading the selected month.
                    // The load case then hides the tabs and resets the title.
                    case MSG_UPDATE_DONE:
                        ToastUtils.showToast(activity, "排班成功");
                        activity.confirmButton.setText("编辑排班");
                        activity.confirmButton.setBackgroundResource(R.color.white);
                        activity.confirmButton.setTextColor(activity.getResources().getColor(R.color.dominant_color));
                        activity.isEditing = false;
                        // The month key is built as an int plus a String, so this is string
                        // concatenation: the year followed by a two-digit month.
                        activity.getSalesScheduleDetail(activity.selectedYear + activity.addZero(activity.selectedMonth));
                        break;
                }
            }
        }
    }


    /**
     * Only the first three templates get a legend slot, and indexes above 2 fall through the
     * switch. The cross legend is shown only when there are at least two templates.
     */
    private void refreshTemplateViews() {
        for (int i = 0; i < templateList.size(); i++) {
            switch (i) {
                case 0:
                    if (templateList.get(i) != null) {
                        templateOneLayout.setVisibility(View.VISIBLE);
                        templateOneText.setText(templateList.get(i).getName());
                    }
                    break;
                case 1:
                    if (templateList.get(i) != null) {
                        templateTwoLayout.setVisibility(View.VISIBLE);
                        templateTwoText.setText(templateList.get(i).getName());
                    }
                    break;
                case 2:
                    if (templateList.get(i) != null) {
                        templateThreeLayout.setVisibility(View.VISIBLE);
                        templateThreeText.setText(templateList.get(i).getName());
                    }
                    break;
            }
        }
        if (templateList.size() <= 1) {
            templateCrossLayout.setVisibility(View.GONE);
        } else {
            templateCrossLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据年份和月份获取每个月有几天
     */
    public int getMonthOfDay(int year, int month) {
        // Any month not in either list, including out-of-range values such as 0 or 13, takes the
        // February branch.
        if (longMonths.contains(String.valueOf(month))) {
            return 31;
        } else if (shortMonths.contains(String.valueOf(month))) {
            return 30;
        } else {
            //判断是不是闰年
            return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) ? 29 : 28;
        }
    }

    /**
     * Pads 0..9 to two digits, so 7 gives "07" and 12 stays "12". Negative values are not padded.
     */
    public String addZero(int value) {
        if (value >= 0 && value <= 9) {
            return "0" + String.valueOf(value);
        } else {
            return String.valueOf(value);
        }
    }

    public void showHintDialog() {
        // blank stays true unless some day holds an id that matches a current template, so ids of
        // templates that no longer exist count as empty.
        List<Time> list = calendarView.getmData();
        boolean blank = true;
        for (int i = 0; i < list.size(); i++) {
            List<Long> temp = list.get(i).getTime();
            if (temp != null && temp.size() > 0) {
                for (int j = 0; j < templateList.size(); j++) {
                    if (temp.contains(templateList.get(j).getId())) {
                        blank = false;
                        // This break only leaves the template loop; the outer loop keeps checking
                        // the remaining days.
                        break;
                    }
                }
            }
        }
        // An empty month asks for confirmation before saving, and Cancel just closes the dialog. A
        // non-empty month is saved straight away.
        if (blank) {
            new MaterialDialog.Builder(mContext).backgroundColor(Color.WHITE).content("该月没有进行排班，确定保存？").
                    positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).
                    negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).cancelable(true).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    updateScheduleData();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {

                }
            }).build().show();
        } else {
            updateScheduleData();
        }
    }

    /**
     * Rebuilds the day-keyed JSON that the load handler parses: list index i becomes key i + 1, so
     * the first Time is stored under "1".
     */
    public void updateScheduleData() {
        List<Time> list = calendarView.getmData();
        Map<String, Time> timeMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            timeMap.put(String.valueOf(i + 1), list.get(i));
        }
        updateSalesSchedule(JSONObject.toJSONString(timeMap));
    }

    /**
     * statDate is the year followed by the two-digit month, built by the callers. The result
     * arrives as GET_SALES_WORK in onReceiveHttpResponseEvent.
     */
    public void getSalesScheduleDetail(final String statDate) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", mApp.getToken());
        paramMap.put("salesId", String.valueOf(salesId));
        paramMap.put("statDate", statDate);
        sendHttpRequest(paramMap, SalesManageHttpAction.GET_SALES_WORK);
    }

    public void updateSalesSchedule(final String dayArrange) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", mApp.getToken());
        paramMap.put("salesId", String.valueOf(salesId));
        paramMap.put("storeId", String.valueOf(mApp.getStoreId()));
        // The month saved is the selected one, which the date picker cannot change while editing.
        paramMap.put("statDate", String.valueOf(selectedYear) + addZero(selectedMonth));
        // The server field name is "dayArrage", spelled this way in the request map.
        paramMap.put("dayArrage", dayArrange);
        sendHttpRequest(paramMap, SalesManageHttpAction.UPDATE_SALES_WORK);
    }

    /**
     * 显示日期picker
     */
    private void showDatePicker() {
        // A new dialog and picker are built on every call. The picker starts on the selected
        // month, converted to the zero-based index that setDate takes.
        datePickerDialog = new Dialog(this, R.style.pop_window_dialog);
        View dateView = View.inflate(this, R.layout.year_month_day_and_title_layout, null);
        View layout = dateView.findViewById(R.id.timer_picker);
        final WheelDatePicker datePicker = new WheelDatePicker(layout, false);
        datePicker.textSize = AndroidUtils.getScreenHeight(this);
        datePicker.setDate(selectedYear, selectedMonth - 1, 0);
        final TextView rightText = (TextView) dateView.findViewById(R.id.right_tv);
        TextView leftText = (TextView) dateView.findViewById(R.id.left_tv);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year wheel's index is an offset from the picker's minimum year, and the
                // month wheel is zero-based.
                int year = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                int month = datePicker.getMonthWheel().getCurrentItem() + 1;
                // Only the current month, the next month and earlier months are accepted. If the
                // current month is 12, January of next year is allowed. Otherwise, with a current
                // month of 5 for example, 6 is accepted and 7 shows the limit toast.
                if (currentMonth == 12) {
                    if (year == currentYear + 1 && month == 1) {
                        //跨年

                    } else {
                        if (year > currentYear) {
                            ToastUtils.showToast(SalesScheduleActivity.this, getString(R.string.data_limit_hint));
                            return;
                        }
                    }
                } else {
                    if (year > currentYear) {
                        ToastUtils.showToast(SalesScheduleActivity.this, getString(R.string.data_limit_hint));
                        return;
                    } else if (year == currentYear && month > (currentMonth + 1)) {
                        ToastUtils.showToast(SalesScheduleActivity.this, getString(R.string.data_limit_hint));
                        return;
                    }
                }
                // Past months can be viewed but not edited, so the confirm button is hidden with
                // INVISIBLE, which keeps its space in the layout.
                if (year < currentYear) {
                    confirmButton.setVisibility(View.INVISIBLE);
                } else if (year == currentYear) {
                    if (month < currentMonth) {
                        confirmButton.setVisibility(View.INVISIBLE);
                    } else {
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                }
                selectedYear = year;
                selectedMonth = month;
                // The calendar is cleared and moved to the new month before the reply arrives.
                // selectedMonthDays is recomputed before the request so the load handler builds a
                // list of the right length.
                calendarView.setYearMonth(year, month - 1);
                calendarView.setmData(new ArrayList<Time>());
                calendarView.refresh();
                selectedMonthDays = getMonthOfDay(selectedYear, selectedMonth);
                selectTimeText.setText(selectedYear + "年" + selectedMonth + "月排班");
                getSalesScheduleDetail(selectedYear + addZero(selectedMonth));
                datePickerDialog.dismiss();
            }
        });
        rightText.setText(R.string.confirm);
        datePickerDialog.setContentView(dateView);
        Window window = datePickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is shown full-width and anchored to the bottom of the screen.
        lp.width = AndroidUtils.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        datePickerDialog.show();
    }
}
