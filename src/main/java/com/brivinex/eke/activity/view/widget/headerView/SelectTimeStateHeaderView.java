/*
 * A FrameLayout header that lets the user filter an order list by date range and by order state,
 * reporting every effective change through OrderFilterListener.onFilterChanged. Two radio groups
 * keep the shared filter fields (dateRangeDays, dateRangeParam, rangeStartTime, rangeEndTime,
 * stateFilter), and each callback passes all four current values, so a state change keeps the
 * chosen date range and the reverse. The custom-time button opens a bottom dialog with a wheel
 * date picker that walks through a start step and then an end step. Only after both dates pass
 * validation does the dialog store the range and notify the listener. On dismissal, the date
 * button matching dateRangeDays is re-checked, so a cancelled dialog falls back to the previous
 * preset.
 */
package com.brivinex.eke.activity.view.widget.headerView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.OrderListAdapter2;
import com.brivinex.eke.activity.model.vo.SimpleOrderListVo;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectTimeStateHeaderView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private Dialog dateDialog;
    private MaterialDialog materialDialog;
    private RefreshNestedRecyclerViewLayout listLayout;
    private l<OrderListAdapter2> recyclerAdapter;
    private OrderListAdapter2 selectedItem;
    private List<SimpleOrderListVo> orderList;

    private RadioGroup dateFilterGroup;
    private OrderFilterListener filterListener;

    private RadioButton yesterdayButton;
    private RadioButton todayButton;
    private RadioButton sevenDayButton;
    private RadioButton monthButton;
    private RadioButton customTimeButton;

    private RadioGroup stateFilterGroup;

    private RadioButton allStateButton;
    private RadioButton effectiveButton;
    private RadioButton alreadyLoanButton;
    private RadioButton beforeRetentionButton;
    private RadioButton retentionButton;
    private RadioButton refuseButton;
    private RadioButton invalidButton;

    private WheelDateVo startDate;
    private WheelDateVo endDate;

    private String pendingLabel;
    private boolean isPickingStart;
    private Set<String> selectedIds = new HashSet<>();
    private int initialDateType = -1;
    private int pendingDateType = 0;
    /**
     * Marks which date filter is active: 2 is today, 1 yesterday, 7 the seven-day range, 30 the
     * month range, 0 a confirmed custom range. The default of 2 matches the today button checked
     * in initViews.
     */
    private int dateRangeDays = 2;
    /**
     * Millisecond bounds of a confirmed custom range; the preset branches reset both to 0, so the
     * listener sees zeros for presets.
     */
    private long rangeStartTime;
    private long rangeEndTime;
    private long pendingTime;

    // 默认搜索条件
    private String dateRangeParam = "-1";
    /**
     * Order-state code sent to the listener, 0 for all orders through 6 for invalid ones,
     * following the order of the state radio buttons.
     */
    private int stateFilter = 0;

    /**
     * Each constructor stores the context and builds the view tree, so all three leave the header
     * in the same default state.
     */
    public SelectTimeStateHeaderView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SelectTimeStateHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SelectTimeStateHeaderView(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {

        // Passing this as the root attaches the inflated layout directly into the FrameLayout, so
        // the lookups below search the header itself.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.header_select_time_order, this);

        // 订单日期过滤器
        dateFilterGroup = (RadioGroup) contentView.findViewById(R.id.rg_filter_condition); // 头部筛选条件
        yesterdayButton = (RadioButton) contentView.findViewById(R.id.rb_yesterday_order);  // 昨天订单
        todayButton = (RadioButton) contentView.findViewById(R.id.rb_today_order);  // 今天订单
        sevenDayButton = (RadioButton) contentView.findViewById(R.id.rb_sevenDay_order);  // 七天订单
        monthButton = (RadioButton) contentView.findViewById(R.id.rb_month_order);  // 月份订单
        customTimeButton = (RadioButton) contentView.findViewById(R.id.rb_customTime_order);  // 自定义时间订单

        dateFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Without a listener, a check change does nothing: no callback, no fields updated,
                // and the custom button does not open the dialog.
                if (filterListener != null) {

                    switch (checkedId) {
                        case R.id.rb_today_order:
                            // The inequality guard means re-checking the active button, as the
                            // dismiss listener does, sends no duplicate callback; a preset only
                            // re-emits when the range really changes.
                            if (dateRangeDays != 2) {
                                dateRangeDays = 2;
                                dateRangeParam = "-1";
                                rangeStartTime = 0;
                                rangeEndTime = 0;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_yesterday_order:
                            if (dateRangeDays != 1) {
                                dateRangeDays = 1;
                                dateRangeParam = "-2";
                                rangeStartTime = 0;
                                rangeEndTime = 0;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_sevenDay_order:
                            if (dateRangeDays != 7) {
                                dateRangeDays = 7;
                                dateRangeParam = "-7";
                                rangeStartTime = 0;
                                rangeEndTime = 0;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_month_order:
                            if (dateRangeDays != 30) {
                                dateRangeDays = 30;
                                dateRangeParam = "-30";
                                rangeStartTime = 0;
                                rangeEndTime = 0;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        // Choosing custom changes no filter fields here; they are updated only
                        // when the dialog's end step confirms a valid range.
                        case R.id.rb_customTime_order:
                            showCustomDateDialog();
                            break;
                    }
                }
            }
        });

        // 订单状态过滤
        stateFilterGroup = (RadioGroup) contentView.findViewById(R.id.rg_filter_state_condition); // 订单状态筛选条件
        allStateButton = (RadioButton) contentView.findViewById(R.id.rb_all_order); // 全部订单
        effectiveButton = (RadioButton) contentView.findViewById(R.id.rb_effective_order); // 有效订单
        alreadyLoanButton = (RadioButton) contentView.findViewById(R.id.rb_already_loan_order); // 已放款订单
        beforeRetentionButton = (RadioButton) contentView.findViewById(R.id.rb_before_retention_order); // 审批之前订单
        retentionButton = (RadioButton) contentView.findViewById(R.id.rb_retention_order); // 押批订单
        refuseButton = (RadioButton) contentView.findViewById(R.id.rb_refuse_order); // 拒件订单
        invalidButton = (RadioButton) contentView.findViewById(R.id.rb_invalid_order); // 无效订单

        stateFilterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                if (filterListener != null) {
                    // Each case updates stateFilter only when the code differs, then re-sends it
                    // with the current date fields, including any custom millisecond bounds.
                    switch (checkedId) {
                        case R.id.rb_all_order: // 0
                            if (stateFilter != 0) {
                                stateFilter = 0;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_effective_order:  // 1
                            if (stateFilter != 1) {
                                stateFilter = 1;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_already_loan_order: // 2
                            if (stateFilter != 2) {
                                stateFilter = 2;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_before_retention_order: // 3
                            if (stateFilter != 3) {
                                stateFilter = 3;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_retention_order: // 4
                            if (stateFilter != 4) {
                                stateFilter = 4;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_refuse_order: // 5
                            if (stateFilter != 5) {
                                stateFilter = 5;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                        case R.id.rb_invalid_order: // 6
                            if (stateFilter != 6) {
                                stateFilter = 6;
                                filterListener.onFilterChanged(dateRangeParam, rangeStartTime, rangeEndTime, stateFilter);
                            }
                            break;
                    }
                }
            }
        });

        //默认今日订单 和 全部订单
        todayButton.setChecked(true);
        // These run inside the constructor, before setListener can be called, so the listener is
        // still null and no initial callback is sent; the matching field defaults already describe
        // the today and all-orders selections.
        allStateButton.setChecked(true);
    }

    public void setListener(OrderFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onClick(View view) {
    }

    private void showCustomDateDialog() {
        // Every opening starts on the start-date step; the two dialog buttons switch behaviour on
        // this flag.
        isPickingStart = true;

        final Context context = getContext();
        // A new dialog is built on each opening and replaces the field; startDate and endDate
        // persist, so the wheels reopen at the last confirmed choices.
        dateDialog = new Dialog(context, R.style.pop_window_dialog);

        View view = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View timer_picker = view.findViewById(R.id.timer_picker);
        final WheelDatePicker window_date_select = new WheelDatePicker(timer_picker, false);

        window_date_select.textSize = AndroidUtils.getScreenHeight(context);
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int year_picker, month_picker, day_picker;
        // The first opening seeds startDate from today's calendar fields; later openings reuse the
        // stored selection.
        if (startDate == null) {
            startDate = new WheelDateVo();
            year_picker = currentYear;
            month_picker = currentMonth;
            day_picker = currentDay;
            startDate.setYear(year_picker);
            startDate.setMonth(month_picker);
            startDate.setDay(day_picker);
        } else {
            year_picker = startDate.getYear();
            month_picker = startDate.getMonth();
            // Stored days are 0-based wheel indices, so adding 1 turns the index back into a day
            // of month, the same form the first-opening branch passes from Calendar.
            day_picker = startDate.getDay() + 1;
        }
        window_date_select.setStartYear(calendar.get(Calendar.YEAR));
        window_date_select.setDate(year_picker, month_picker, day_picker);

        final TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        final TextView right_tv = (TextView) view.findViewById(R.id.right_tv);
        final TextView left_tv = (TextView) view.findViewById(R.id.left_tv);

        left_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the end step, the left button acts as "previous": it restores the labels and
                // moves the wheels back to the stored start date. On the start step it closes the
                // dialog.
                if (!isPickingStart) {
                    left_tv.setText(R.string.cancel);
                    title_tv.setText(R.string.begin_date_select_hint);
                    right_tv.setText(R.string.next);
                    int item;
                    // Converts the stored year into a year-wheel index relative to the picker's
                    // minimum year, clamped at 0 so a year below the minimum selects the first
                    // item.
                    item = startDate.getYear() - window_date_select.getMinYear();
                    if (item < 0) {
                        item = 0;
                    }
                    window_date_select.getYearWheel().setCurrentItem(item);
                    window_date_select.getMonthWheel().setCurrentItem(startDate.getMonth());
                    window_date_select.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    isPickingStart = true;

                } else if (isPickingStart) {
                    dateDialog.dismiss();
                }
            }
        });

        right_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPickingStart) {
                    //获取开始日期
                    int year = window_date_select.getMinYear() + window_date_select.getYearWheel().getCurrentItem();
                    int month = window_date_select.getMonthWheel().getCurrentItem();
                    int day = window_date_select.getDayWheel().getCurrentItem();
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);

                    // 滚轮的日下标从0开始，当月日期从1开始
                    if (year >= currentYear) {
                        if (year == currentYear) {
                            if (month >= currentMonth) {
                                if (month == currentMonth) {
                                    if (day > currentDay - 1) {
                                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                                        return;
                                    }
                                } else {
                                    ToastUtils.showToast(context, "开始时间不能大于今天!");
                                    return;
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, "开始时间不能大于今天!");
                            return;
                        }
                    }

                    // After a valid start, the dialog switches labels for the end step. The flag
                    // itself flips only at the bottom of this handler, so early returns on invalid
                    // input leave the start step active.
                    left_tv.setText(R.string.previous);
                    title_tv.setText(R.string.end_date_select_hint);
                    right_tv.setText(R.string.done);
                    //选择结束日期
                    if (endDate != null) {
                        int year_picker = endDate.getYear() - window_date_select.getMinYear();
                        if (year_picker < 0) {
                            year_picker = 0;
                        }
                        // The end-date wheels are restored only when the year index is above zero;
                        // otherwise they keep the start date just confirmed.
                        if (year_picker > 0) {
                            window_date_select.getYearWheel().setCurrentItem(year_picker);
                            window_date_select.getMonthWheel().setCurrentItem(endDate.getMonth());
                            window_date_select.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    //选择结束日期
                    int endYear = window_date_select.getMinYear() + window_date_select.getYearWheel().getCurrentItem();
                    int endMonth = window_date_select.getMonthWheel().getCurrentItem();
                    int endDay = window_date_select.getDayWheel().getCurrentItem();
                    int bYear = startDate.getYear();
                    int bMonth = startDate.getMonth();
                    int bDay = startDate.getDay();
                    boolean isVaild = true;

                    // Compares year, then month, then day, so an end on the same day as the start
                    // counts as valid and gives a single-day range.
                    if (endYear < bYear
                            || endYear == bYear && (endMonth < bMonth || endMonth == bMonth && endDay < bDay)) {
                        isVaild = false;
                    }

                    if (isVaild) {

                        // Applies the same "not later than today" rule to the end date as the start
                        // check above applies to the start.
                        if (endYear >= currentYear) {
                            if (endYear == currentYear) {
                                if (endMonth >= currentMonth) {
                                    if (endMonth == currentMonth) {
                                        if (endDay > currentDay - 1) {
                                            isVaild = false;
                                        }
                                    } else {
                                        isVaild = false;
                                    }

                                }
                            } else {
                                isVaild = false;
                            }
                        }

                        if (isVaild) {
                            // Here endDate is still the WheelDateVo field, created before the
                            // dialog was shown; the long declared further down shadows it for the
                            // rest of this block.
                            endDate.setYear(endYear);
                            endDate.setMonth(endMonth);
                            endDate.setDay(endDay);
                        } else {
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }
                    } else {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    }

                    // Builds an unpadded day string from wheel indices: month index 2 and day
                    // index 4 give "<year>-3-5".
                    int month = endMonth + 1;
                    String endTime = endYear + "-" + month + "-" + (endDay + 1);
                    // The pattern has no zero padding, so today's string takes the same form as
                    // endTime and the equality check below can detect an end date of today.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String today = sdf.format(new Date(System.currentTimeMillis()));
                    String currentTime = sdf2.format(new Date(System.currentTimeMillis()));
                    long beginDate = 0, endDate=0;

                    // If parsing throws, the trace is printed and the failed bound stays 0, so the
                    // span check and the callback use that zero.
                    try {
                        beginDate = DateUtils.parseDateTime(bYear + "-" + (bMonth + 1) + "-" + (bDay + 1) + " 00:00:00");
                        // When the range ends today, the upper bound is the current time of day;
                        // otherwise it is the last second of the end day. The start always begins
                        // at midnight.
                        if (endTime.equals(today)) {
                            endDate = DateUtils.parseDateTime(endTime + " " + currentTime);
                        } else {
                            endDate = DateUtils.parseDateTime(endTime + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Integer division drops partial days. A range from midnight on one day to
                    // 23:59:59 sixty-two days later gives 62.99..., stored as 62, which passes.
                    // One more end day gives 63, which is rejected.
                    int dateDiff = (int)((endDate-beginDate)/(24 *3600*1000));

                    if (dateDiff>62){
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    }
                    // Setting dateRangeDays to 0 makes the dismiss listener keep the custom button
                    // checked. It also ensures that any preset chosen afterwards differs and
                    // re-emits. The empty dateRangeParam signals that the millisecond bounds
                    // apply.
                    dateRangeDays = 0;
                    rangeStartTime = beginDate;
                    rangeEndTime = endDate;
                    dateRangeParam = "";
                    filterListener.onFilterChanged(dateRangeParam, beginDate, endDate, stateFilter);
                    dateDialog.dismiss();
                }
                // Reached only after a successful step: after the start step it moves the dialog
                // to the end step, and after the end step the dialog is already dismissed.
                isPickingStart = false;
            }
        });

        // Runs on every dismissal, including cancel and back, and re-checks the button for the
        // current dateRangeDays. After a cancel this restores the previous preset, whose guard
        // prevents a second callback. A button that is already checked does not report a change.
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (dateRangeDays) {
                    case 0:
                        customTimeButton.setChecked(true);
                        break;
                    case 1:
                        yesterdayButton.setChecked(true);
                        break;
                    case 2:
                        todayButton.setChecked(true);
                        break;
                    case 7:
                        sevenDayButton.setChecked(true);
                        break;
                    case 30:
                        monthButton.setChecked(true);
                        break;
                }
            }
        });
        // Labels for the start step; the end-step labels are set only after a valid start is
        // confirmed.
        right_tv.setText(R.string.next);
        title_tv.setText(R.string.begin_date_select_hint);
        // Created here so the end step can write the confirmed end date into it even on the first
        // opening.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(view);
        Window mWindow = dateDialog.getWindow();
        mWindow.setWindowAnimations(R.style.window_animation);
        // The dialog window spans the full screen width and sits at the bottom, with the window
        // animation style set above.
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.width = AndroidUtils.getScreenWidth(context);
        mParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mParams);
        dateDialog.show();
    }

    /**
     * Receives the whole filter after each effective change: a preset code with zero bounds, or an
     * empty code with millisecond start and end times, plus the state code from 0 to 6.
     */
    public interface OrderFilterListener {
        void onFilterChanged(String dateRangeParam, long rangeStartTime, long rangeEndTime, int stateFilter);
    }
}
