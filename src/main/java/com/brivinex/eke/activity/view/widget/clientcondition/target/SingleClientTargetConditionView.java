/*
 * Shows one filter condition as a foldable header over a three-column grid of options, and keeps
 * the choice in conditionItemCacheVo, where option is the value shown and optionKey is the grid
 * entry it came from. refresh inflates the grid once from foldViewStub, fills it from
 * conditionItemVo.getOptions() and then calls refreshOptions, which re-checks the saved entry and,
 * through parseSavedDates, rebuilds startDate and endDate from a saved string. Clicking the "自定义"
 * entry opens one of three dialogs chosen by getCustomOptionType: a year-month-day wheel, a text
 * input, or a month-day picker. Each dialog writes option, optionKey and contentView only on
 * confirm, and calls restoreCheckedOption on cancel so the grid check returns to the saved entry.
 */
package com.brivinex.eke.activity.view.widget.clientcondition.target;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.common.adapter.CommonListAdapter;
import com.common.adapter.ListViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.SlideAnimation;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.util.Calendar;
import java.util.List;

/**
 * 指标筛选单个条件布局<br/>
 */
public class SingleClientTargetConditionView extends ClientTargetConditionView {

    private static final String LOG_TAG = "SingleClientTargetConditionView";
    /**
     * Context passed to the constructor; refresh reads Resources from it for the cell text colour,
     * while the dialogs and the adapter use getContext().
     */
    private Context context;
    /**
     * Dialog of the date or month-day picker built most recently; the button listeners of that
     * dialog dismiss it through this field, so opening a new picker replaces the reference.
     */
    private Dialog pickerDialog;

    /**
     * Grid of option cells, set by inflateConditionGrid. Its tag holds the Boolean that toggleFold
     * reads to decide whether the next call expands or collapses.
     */
    private GridView conditionGridView;
    /**
     * Layout around the grid that toggleFold slides in and out; it is hidden at inflation when
     * contentHidden was still false.
     */
    private LinearLayout containerLayout;

    /**
     * Adapter rebuilt on every refresh that has a conditionItemVo; it stays null before that,
     * which notifyDataChanged checks for.
     */
    private CommonListAdapter<String> optionAdapter;

    /**
     * Start and end of a custom date choice, shared by parseSavedDates and both picker dialogs so
     * a reopened dialog can start from the last value. The year-month-day dialog stores month and
     * day as zero-based wheel positions (March 5 is month 2, day 4); the month-day dialog stores
     * the picker values as shown (March 5 is 3 and 5).
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;

    /**
     * Input fields of the custom input dialog, looked up each time it opens; the positive callback
     * reads singleInputEdit for a single value and the left and right fields for a range.
     */
    private EditText singleInputEdit;
    private EditText leftInputEdit;
    private EditText rightInputEdit;

    /**
     * True while a picker dialog is on its first step (the start date, or the only date) and false
     * once the right button has moved on to the end date. Both button listeners branch on it, so
     * each dialog sets it to true before showing.
     */
    private boolean inDatePicking;

    /**
     * Each constructor keeps the context so refresh can reach Resources later.
     */
    public SingleClientTargetConditionView(Context context) {
        super(context);
        this.context = context;
    }

    public SingleClientTargetConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SingleClientTargetConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Expands or collapses the option grid, building it first if the stub has not been inflated
     * yet.
     */
    @Override
    public void toggleFold() {
        // The stub still has a parent only before its first inflation; refresh inflates it and
        // fills the grid, so conditionGridView and containerLayout exist before they are used
        // below.
        if (null != foldViewStub.getParent()) {
            refresh();
        }

        // A null tag means the grid has never been toggled, so the first call expands.
        boolean isExpand = true;
        if (null != conditionGridView.getTag()) {
            isExpand = (boolean) conditionGridView.getTag();
        }
        LogUtils.d(LOG_TAG, "isExpand: " + isExpand);
        // The slide mode and the arrow icon follow the same flag: expanding shows the "less"
        // arrow, collapsing the "more" arrow.
        animateView(containerLayout, isExpand ? SlideAnimation.MODE_SHOW : SlideAnimation.MODE_HIDE);
        foldImageView.setBackgroundResource(isExpand ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
        // Stores the opposite state so calls alternate: the first call shows and stores false, the
        // next hides and stores true, and so on.
        conditionGridView.setTag((!isExpand));
    }

    /**
     * Inflates the fold stub at most once, since after inflation the stub has no parent, and wires
     * the click handler that saves an ordinary option or opens a custom dialog.
     */
    private void inflateConditionGrid() {
        if (null != foldViewStub.getParent()) {
            View val = foldViewStub.inflate();
            containerLayout = (LinearLayout) val.findViewById(R.id.container_linear_layout);
            conditionGridView = (GridView) val.findViewById(R.id.condition_grid_view);
            conditionGridView.setVisibility(View.VISIBLE);
            conditionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Bounds check on the click position against the same options list the adapter
                    // was built from.
                    if (position >= 0 && position < conditionItemVo.getOptions().size()) {
                        String optionKey = conditionItemVo.getOptions().get(position);
                        // Only the "自定义" entry opens a dialog; the dialog later saves optionKey as
                        // "自定义" and option as the entered value, and only when it confirms.
                        if ("自定义".equals(optionKey)) {
                            //自定义选项的处理
                            int type = getCustomOptionType();
                            // Type 2 picks a full date, types 0 and 1 take typed input (0
                            // restricts it to whole numbers), type 3 picks month and day; any
                            // other type only marks the cell and saves nothing.
                            if (2 == type) {
                                showDatePickerDialog(optionKey);
                            } else if (0 == type || 1 == type) {
                                showCustomInputDialog(optionKey);
                            } else if (3 == type) {
                                showMonthDayDialog(optionKey);
                            }
                            // The cell is marked before the dialog result is known; on cancel
                            // restoreCheckedOption moves the check back to the saved option.
                            itemView.setSelected(true);
                        } else { //非自定义选项的处理
                            // An ordinary entry is saved at once, with option and optionKey both
                            // set to the entry text, which is what later lets the input dialog
                            // tell it apart from a custom value.
                            itemView.setSelected(true);
                            contentView.setText(optionKey);
                            conditionItemCacheVo.setOption(optionKey);
                            conditionItemCacheVo.setOptionKey(optionKey);
                        }
                    }
                }
            });

            // contentHidden belongs to the parent class; on first inflation the options start
            // collapsed so the first toggleFold shows them.
            if (!contentHidden) {
                contentHidden = true;
                containerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the title and the option grid from conditionItemVo and then reapplies any saved
     * choice; it does nothing while conditionItemVo is null.
     */
    @Override
    void refresh() {
        if (null != conditionItemVo) {
            inflateConditionGrid();
            //加载设置titleView数值
            Context context = getContext();
            // The title is the condition name followed by a colon.
            String titleStr = conditionItemVo.getName() + ":";
            titleView.setText(titleStr);
            //加载设置conditionGridView数值
            if (null != conditionGridView) {
                // Resources come from the constructor context, while the adapter below is given
                // getContext().
                final Resources resources = this.context.getResources();
                //设置下适配器
                optionAdapter = new CommonListAdapter<String>(
                        context, R.layout.client_sift_condition_item_view, conditionItemVo.getOptions()) {
                    // Each cell shows the option text with the select icon hidden, plus the text
                    // colour and stroke background resources.
                    @Override
                    protected void convert(int position, ListViewHolder item, String val) {
                        item.setText(R.id.name_tv, val);
                        item.setVisibility(R.id.select_iv, View.GONE);
                        TextView textView = (TextView) item.getView(R.id.name_tv);
                        textView.setTextColor(resources.getColor(R.color.blacka_to_color_primary));
                        item.getConvertView().setBackgroundResource(R.drawable.select_red_stroke_item_bg);
                    }
                };

                // Three columns; the first entry is checked and shown by default until a saved
                // choice replaces it below.
                conditionGridView.setNumColumns(3);
                conditionGridView.setAdapter(optionAdapter);
                conditionGridView.setItemChecked(0, true);
                if (null != conditionItemVo.getOptions() && !conditionItemVo.getOptions().isEmpty()) {
                    String val = conditionItemVo.getOptions().get(0);
                    contentView.setText(val);
                    // Seeds the cache with the first entry only when nothing is saved yet, so a
                    // saved choice survives a refresh; refreshOptions then moves the check and the
                    // text to it.
                    if (TextUtils.isEmpty(conditionItemCacheVo.getOption())) {
                        conditionItemCacheVo.setOption(val);
                        conditionItemCacheVo.setOptionKey(val);
                    }
                }
                optionAdapter.notifyDataSetChanged();
            }

            // Runs whenever something is saved, including the default just seeded, so the grid
            // check and contentView end on the saved option.
            if (null != conditionItemCacheVo && !TextUtils.isEmpty(conditionItemCacheVo.getOption())) {
                refreshOptions();
            }
        }
    }

    /**
     * Redraws the cells once refresh has built the adapter; before that the call has no effect.
     */
    @Override
    public void notifyDataChanged() {
        if (null != optionAdapter) {
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the grid cell whose text equals the saved optionKey and shows the saved option in
     * contentView. For a saved "自定义" choice, contentView gets the stored value, such as
     * "2020-3-5~2020-4-1", not the key, and parseSavedDates rebuilds startDate and endDate from
     * that value.
     */
    @Override
    public void refreshOptions() {
        List<String> options = conditionItemVo.getOptions();
        if (null != options) {
            int count = options.size();
            for (int i = 0; i < count; i++) {
                String optionKey = conditionItemCacheVo.getOptionKey();
                String option = options.get(i);
                // Only the first matching entry is checked; if no entry equals the key, the grid
                // keeps whatever cell was checked before.
                if (optionKey.equals(option)) {
                    conditionGridView.setItemChecked(i, true);
                    //刷新自定义的值
                    parseSavedDates();
                    break;
                }
            }
        }

        if (null != optionAdapter) {
            optionAdapter.notifyDataSetChanged();
        }

        String option = conditionItemCacheVo.getOption();
        contentView.setText(option);
    }

    /**
     * Reads a saved custom date string back into startDate and endDate so the picker dialogs
     * reopen on it. Nothing happens unless the saved key is "自定义", and the fields are left
     * untouched for custom types other than 2 and 3.
     */
    private void parseSavedDates() {
        if ("自定义".equals(conditionItemCacheVo.getOptionKey())) {
            //需要自定义的情况
            int customOptionType = getCustomOptionType();
            if (2 == customOptionType) {
                String option = conditionItemCacheVo.getOption();
                if (!TextUtils.isEmpty(option)) {
                    // Type 2 strings are written by showDatePickerDialog as "y-m-d" or
                    // "y-m-d~y-m-d" with one-based month and day; the part before "~" feeds
                    // startDate, the part after it feeds endDate.
                    String[] date = option.split("~");
                    if (date.length > 0) {
                        String s = date[0];
                        if (!TextUtils.isEmpty(s)) {
                            if (null == startDate) {
                                startDate = new WheelDateVo();
                            }
                            String[] s1Arr = s.split("-");
                            if (s1Arr.length >= 2) {
                                try {
                                    // Turns the one-based values back into zero-based wheel
                                    // positions, clamped at 0: "2020-3-5" gives year 2020, month 2
                                    // and day 4.
                                    int month = Integer.parseInt(s1Arr[1]) - 1;
                                    if (month < 0) {
                                        month = 0;
                                    }
                                    int day = Integer.parseInt(s1Arr[2]) - 1;
                                    if (day < 0) {
                                        day = 0;
                                    }
                                    int year = Integer.parseInt(s1Arr[0]);

                                    startDate.setYear(year);
                                    startDate.setMonth(month);
                                    startDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    //解析失败就使用系统时间
                                    e.printStackTrace();
                                    // If a part does not parse as a number, the current year,
                                    // month and day of month from Calendar are stored instead.
                                    Calendar instance = Calendar.getInstance();
                                    int year = instance.get(Calendar.YEAR);
                                    int month = instance.get(Calendar.MONTH);
                                    int day = instance.get(Calendar.DATE);
                                    startDate.setYear(year);
                                    startDate.setMonth(month);
                                    startDate.setDay(day);
                                }
                            }
                        }
                    }
                    // A single date has no "~", so only startDate is set and endDate keeps
                    // whatever it held before.
                    if (date.length > 1) {
                        String e1 = date[1];
                        if (!TextUtils.isEmpty(e1)) {
                            if (null == endDate) {
                                endDate = new WheelDateVo();
                            }
                            String[] e1Arr = e1.split("-");
                            if (e1Arr.length >= 2) {
                                try {
                                    // The end part is converted the same way: "2020-4-1" gives
                                    // month 3 and day 0.
                                    int month = Integer.parseInt(e1Arr[1]) - 1;
                                    if (month < 0) {
                                        month = 0;
                                    }
                                    int day = Integer.parseInt(e1Arr[2]) - 1;
                                    if (day < 0) {
                                        day = 0;
                                    }
                                    int year = Integer.parseInt(e1Arr[0]);

                                    endDate.setYear(year);
                                    endDate.setMonth(month);
                                    endDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    //解析失败就使用系统时间
                                    e.printStackTrace();
                                    Calendar instance = Calendar.getInstance();
                                    int year = instance.get(Calendar.YEAR);
                                    int month = instance.get(Calendar.MONTH);
                                    int day = instance.get(Calendar.DATE);
                                    endDate.setYear(year);
                                    endDate.setMonth(month);
                                    endDate.setDay(day);
                                }
                            }
                        }
                    }
                }
            } else if (3 == customOptionType) {
                // Type 3 strings come from showMonthDayDialog, whose pickers already hold
                // one-based values, so nothing is subtracted here.
                String option = conditionItemCacheVo.getOption();
                if (!TextUtils.isEmpty(option)) {
                    String[] date = option.split("~");
                    if (date.length > 0) {
                        String s = date[0];
                        if (!TextUtils.isEmpty(s)) {
                            if (null == startDate) {
                                startDate = new WheelDateVo();
                            }
                            // A saved month-day option has the form "m-d~m-d". The month and the
                            // day are kept as written.
                            String[] s1Arr = s.split("-");
                            if (s1Arr.length >= 1) {
                                try {
                                    // Only a negative day is clamped: "12-31" gives month 12 and
                                    // day 31, the same numbers the pickers show.
                                    int day = Integer.parseInt(s1Arr[1]);
                                    if (day < 0) {
                                        day = 0;
                                    }
                                    int month = Integer.parseInt(s1Arr[0]);

                                    startDate.setMonth(month);
                                    startDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    //解析失败就使用系统时间
                                    e.printStackTrace();
                                    // The fallback takes Calendar.MONTH, which is zero-based, and
                                    // the day of month, which is one-based.
                                    Calendar instance = Calendar.getInstance();
                                    int month = instance.get(Calendar.MONTH);
                                    int day = instance.get(Calendar.DATE);
                                    startDate.setMonth(month);
                                    startDate.setDay(day);
                                }
                            }
                        }
                    }
                    if (date.length > 1) {
                        String e1 = date[1];
                        if (!TextUtils.isEmpty(e1)) {
                            if (null == endDate) {
                                endDate = new WheelDateVo();
                            }
                            // The end part is read the same way: "4-1" gives month 4 and day 1.
                            String[] e1Arr = e1.split("-");
                            if (e1Arr.length >= 2) {
                                try {
                                    int day = Integer.parseInt(e1Arr[1]);
                                    if (day < 0) {
                                        day = 0;
                                    }
                                    int month = Integer.parseInt(e1Arr[0]);

                                    endDate.setMonth(month);
                                    endDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    //解析失败就使用系统时间
                                    e.printStackTrace();
                                    Calendar instance = Calendar.getInstance();
                                    int month = instance.get(Calendar.MONTH);
                                    int day = instance.get(Calendar.DATE);
                                    endDate.setMonth(month);
                                    endDate.setDay(day);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the saved choice to the first option and checks its cell. Both fields are nulled
     * first, so with an empty options list the cache stays empty and contentView keeps its old
     * text. startDate and endDate are not reset, so a custom dialog opened afterwards still starts
     * from the last custom dates.
     */
    @Override
    public void clearSelection() {
        conditionItemCacheVo.setOption(null);
        conditionItemCacheVo.setOptionKey(null);
        List<String> options = conditionItemVo.getOptions();
        if (null != options && !options.isEmpty()) {
            String val = options.get(0);
            conditionItemCacheVo.setOption(val);
            conditionItemCacheVo.setOptionKey(val);
            contentView.setText(val);
        }
        conditionGridView.setItemChecked(0, true);
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * 显示日期选择对话框
     *
     * @param optionKey 日期选择对话框的键
     */
    private void showDatePickerDialog(@NonNull final String optionKey) {
        // The dialog opens on the start step. With getRange() == 1 the right button moves from the
        // start date to the end date and then saves "y-m-d~y-m-d"; otherwise it saves one "y-m-d".
        // A date after today is refused with a toast and the dialog stays open.
        inDatePicking = true;
        Context context = getContext();
        pickerDialog = new Dialog(context, R.style.pop_window_dialog);
        View timeView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View timerPicker = timeView.findViewById(R.id.timer_picker);

        final WheelDatePicker picker = new WheelDatePicker(timerPicker, false);
        picker.textSize = AndroidUtils.getScreenHeight(context);

        final int year;
        final int month;
        final int day;

        // Today's values serve as the default date and as the upper limit in every check below;
        // Calendar.MONTH is zero-based like the month wheel, while Calendar.DATE is one-based.
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DATE);
        // Without a saved start the wheels open on today; otherwise on the saved start, whose
        // zero-based day gets one added so setDate gets the same one-based day as in the today
        // case.
        if (null == startDate) {
            startDate = new WheelDateVo();
            startDate.setYear(currentYear);
            startDate.setMonth(currentMonth);
            startDate.setDay(currentDay);
            year = currentYear;
            month = currentMonth;
            day = currentDay;
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay() + 1;
        }

        // Year wheel positions are turned back into years below by adding picker.getMinYear().
        picker.setStartYear(calendar.get(Calendar.YEAR));
        picker.setDate(year, month, day);

        // Closing by back key or outside touch moves the grid check back to the saved option.
        pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreCheckedOption();
            }
        });

        final TextView titleTextView = (TextView) timeView.findViewById(R.id.title_tv);
        final TextView rightTextView = (TextView) timeView.findViewById(R.id.right_tv);
        final TextView leftTextView = (TextView) timeView.findViewById(R.id.left_tv);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the end step of a range (inDatePicking false) this button acts as "previous":
                // it restores the start-step labels, puts the wheels back on startDate and returns
                // to the start step. On the start step it cancels the dialog.
                if (!inDatePicking && conditionItemVo.getRange() == 1) {
                    //返回开始时间的选择
                    leftTextView.setText(R.string.cancel);
                    titleTextView.setText(R.string.begin_date_select_hint);
                    rightTextView.setText(R.string.next);
                    // The wheel position is the year minus the picker's minimum year, clamped at 0
                    // for years before it.
                    int yearPos = startDate.getYear() - picker.getMinYear();
                    if (yearPos < 0) {
                        yearPos = 0;
                    }
                    picker.getYearWheel().setCurrentItem(yearPos);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setSelectedItem(startDate.getDay(), true);
                    inDatePicking = true;
                } else if (inDatePicking) {
                    //当前选择的是开始时间，点击取消，结束对话框
                    restoreCheckedOption();
                    pickerDialog.dismiss();
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start step: the wheel positions are written into startDate as zero-based month
                // and day before any check is made.
                if (inDatePicking) { // 选择的开始时间
                    // The year is the minimum year plus the year wheel position.
                    int curYear = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int curMonth = picker.getMonthWheel().getCurrentItem();
                    int curDay = picker.getDayWheel().getCurrentItem();

                    startDate.setYear(curYear);
                    startDate.setMonth(curMonth);
                    startDate.setDay(curDay);

                    // Range mode: the start date must not be after today. The day wheel is
                    // zero-based and Calendar.DATE one-based, so curDay <= currentDay - 1 admits
                    // today: on the 15th, position 14 (the 15th) passes and position 15 (the 16th)
                    // is refused.
                    if (conditionItemVo.getRange() == 1) {
                        //点击下一步, 切换到结束日期选择
                        if (curYear < currentYear || (curYear == currentYear) &&
                                (curMonth < currentMonth || curMonth == currentMonth && curDay <= currentDay - 1)) {
                            leftTextView.setText(R.string.previous);
                            titleTextView.setText(R.string.end_date_select_hint);
                            rightTextView.setText(R.string.done);

                            // Reopens the end step on a previously chosen end date; the wheels
                            // move only when that year lies after the minimum year, otherwise they
                            // stay on the start date just chosen.
                            if (null != endDate) {
                                int yearPos = endDate.getYear() - picker.getMinYear();
                                if (yearPos < 0) {
                                    yearPos = 0;
                                }
                                if (yearPos > 0) {
                                    picker.getYearWheel().setCurrentItem(yearPos);
                                    picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                                    picker.getDayWheel().setSelectedItem(endDate.getDay(), true);
                                }
                            }
                        } else {
                            // Returning here skips the reset of inDatePicking at the end, so the
                            // dialog stays on the start step.
                            ToastUtils.showToast(context, "开始时间不能大于今天!");
                            return;
                        }
                    } else {
                        //只允许选择一个时间的情况," - 1 "因为当前是大于，所以，今天也支持选择
                        if (curYear < currentYear || (curYear == currentYear) &&
                                (curMonth < currentMonth || curMonth == currentMonth && curDay <= currentDay - 1)) {
                            // Single mode saves the wheel positions as a one-based string: year
                            // 2020, month position 2 and day position 4 give "2020-3-5".
                            String str = curYear + "-" + (curMonth + 1) + "-" + (curDay + 1);
                            conditionItemCacheVo.setOption(str);
                            conditionItemCacheVo.setOptionKey(optionKey);
                            contentView.setText(str);
                            pickerDialog.dismiss();
                        } else {
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }
                    }
                } else { //选择的结束时间
                    // End step: the chosen date must be neither before startDate nor after today;
                    // each failed check returns early with a toast, keeping the dialog on the end
                    // step.
                    int curYear = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int curMonth = picker.getMonthWheel().getCurrentItem();
                    int curDay = picker.getDayWheel().getCurrentItem();
                    if (conditionItemVo.getRange() == 1) {
                        int startYear = startDate.getYear();
                        int startMonth = startDate.getMonth();
                        int startDay = startDate.getDay();
                        // Equal start and end dates pass, since the day comparison is >=.
                        if (curYear > startYear ||
                                curYear == startYear && (curMonth > startMonth ||
                                        curMonth == startMonth && curDay >= startDay)) {

                            if (curYear < currentYear || (curYear == currentYear) &&
                                    (curMonth < currentMonth || curMonth == currentMonth && curDay <= currentDay - 1)) {
                                //通过校验
                            } else {
                                ToastUtils.showToast(context, "结束时间不能大于今天!");
                                return;
                            }
                        } else {
                            ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                            return;
                        }

                        // endDate exists here because the dialog creates it for range mode before
                        // it is shown.
                        endDate.setYear(curYear);
                        endDate.setMonth(curMonth);
                        endDate.setDay(curDay);
                        // Builds the saved string with one-based month and day: start positions
                        // 2020/2/4 and end positions 2020/3/0 give "2020-3-5~2020-4-1", which
                        // parseSavedDates reads back.
                        StringBuilder sb = new StringBuilder();
                        sb.append(startDate.getYear()).append("-").
                                append(startDate.getMonth() + 1).append("-")
                                .append(startDate.getDay() + 1);
                        sb.append("~");
                        sb.append(curYear).append("-").append(curMonth + 1).append("-").append(curDay + 1);
                        conditionItemCacheVo.setOption(sb.toString());
                        conditionItemCacheVo.setOptionKey(optionKey);
                        contentView.setText(sb.toString());
                        pickerDialog.dismiss();
                    }
                }
                // Reached only after a step that passed its checks: in range mode it moves the
                // dialog from the start step to the end step; after a save the dialog is already
                // dismissed.
                inDatePicking = false;
            }
        });

        // Button labels for the first step; range mode also creates endDate so the end step can
        // write into it.
        leftTextView.setText(R.string.cancel);
        if (conditionItemVo.getRange() == 1) {
            leftTextView.setText(R.string.cancel);
            rightTextView.setText(R.string.next);
            titleTextView.setText(R.string.begin_date_select_hint);

            if (null == endDate) {
                endDate = new WheelDateVo();
            }
        } else {
            leftTextView.setText(R.string.cancel);
            rightTextView.setText(R.string.finish);
            titleTextView.setText(R.string.date_select_hint);
        }


        pickerDialog.setContentView(timeView);

        // The window spans the screen width and sits at the bottom of the screen.
        Window window = pickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AndroidUtils.getScreenWidth(context);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        pickerDialog.show();
    }

    /**
     * 显示自定义输入对话框
     */
    private void showCustomInputDialog(@NonNull final String optionKey) {
        // A one-element array holds the context so the anonymous callback can read it.
        final Context[] context = {getContext()};
        // autoDismiss(false) keeps the dialog open when a check fails, and cancelable(false)
        // leaves the two buttons as the only way to close it; both dismiss it explicitly.
        MaterialDialog dialog = new MaterialDialog.Builder(context[0])
                .customView(R.layout.client_sift_custom_input_layout, true)
                .title("自定义" + conditionItemVo.getName())
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .autoDismiss(false)
                .cancelable(false)
                .negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //当两个都不为空的时候，进行以下处理
                        if (conditionItemVo.getRange() == 1) {
                            // Range mode needs both fields filled after trimming; otherwise a
                            // toast is shown and the dialog stays open.
                            String inputLeftStr = leftInputEdit.getText().toString().trim();
                            String inputRightStr = rightInputEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(inputLeftStr) && !TextUtils.isEmpty(inputRightStr)) {
                                boolean needExchange = false;
                                //需要比较大小
                                if (getCustomOptionType() == 0) {
                                    // For integer type the two values are compared: equal values
                                    // are refused and a larger left value is swapped, so 50 and 10
                                    // are saved as "10~50". The eight-character limit set below
                                    // keeps any typed value within int range. Type 1 text is saved
                                    // in the order typed.
                                    int inputLeftInt = Integer.parseInt(inputLeftStr);
                                    int inputRightInt = Integer.parseInt(inputRightStr);
                                    //等于情况
                                    if (inputLeftInt == inputRightInt) {
                                        ToastUtils.showToast(context[0], "不能相等!");
                                        return;
                                    }
                                    //大于的情况
                                    if (inputLeftInt > inputRightInt) {
                                        needExchange = true;
                                    }
                                }
                                String keyStr;
                                if (needExchange) {
                                    keyStr = inputRightStr + "~" + inputLeftStr;
                                } else {
                                    keyStr = inputLeftStr + "~" + inputRightStr;
                                }
                                conditionItemCacheVo.setOption(keyStr);
                                conditionItemCacheVo.setOptionKey(optionKey);
                                //显示的文字
                                String showStr;
                                // The unit is added to the shown text only; the saved option stays
                                // without it, so "10~50" is stored while contentView shows "10~50"
                                // followed by the unit.
                                if (!TextUtils.isEmpty(conditionItemVo.getUnit())) {
                                    showStr = keyStr + conditionItemVo.getUnit();
                                } else {
                                    showStr = keyStr;
                                }
                                contentView.setText(showStr);
                                hideKeyboard(dialog.getView());
                                dialog.dismiss();
                            } else {
                                ToastUtils.showToast(context[0], R.string.filter_content_empty_hint);
                            }
                        } else {
                            // Single mode saves the trimmed text as typed, with the same unit
                            // handling for display.
                            String inputStr = singleInputEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(inputStr)) {
                                conditionItemCacheVo.setOption(inputStr);
                                conditionItemCacheVo.setOptionKey(optionKey);
                                String showStr;
                                if (!TextUtils.isEmpty(conditionItemVo.getUnit())) {
                                    showStr = inputStr + conditionItemVo.getUnit();
                                } else {
                                    showStr = inputStr;
                                }
                                contentView.setText(showStr);
                                hideKeyboard(dialog.getView());
                                dialog.dismiss();
                            } else {
                                ToastUtils.showToast(context[0], R.string.filter_content_empty_hint);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel hides the keyboard, moves the grid check back to the saved option
                        // and closes the dialog.
                        super.onNegative(dialog);
                        hideKeyboard(dialog.getView());
                        restoreCheckedOption();
                        dialog.dismiss();
                    }
                })
                .build();

        View v = dialog.getCustomView();
        // When option equals optionKey, the saved choice is an ordinary grid entry or nothing
        // custom, so the fields start empty; otherwise the saved custom value is put back into
        // them.
        String preShowOption = conditionItemCacheVo.getOption();
        if (!TextUtils.isEmpty(preShowOption) && preShowOption.equals(conditionItemCacheVo.getOptionKey())) {
            preShowOption = "";
        }
        if (null != v) {
            View rangeInputLl = v.findViewById(R.id.range_input_ll);
            singleInputEdit = (EditText) v.findViewById(R.id.input_edit_text);
            if (conditionItemVo.getRange() == 1) {
                rangeInputLl.setVisibility(View.VISIBLE);
                singleInputEdit.setVisibility(View.GONE);
                leftInputEdit = (EditText) v.findViewById(R.id.left_input_edit_text);
                rightInputEdit = (EditText) v.findViewById(R.id.right_input_edit_text);
                // Integer type allows eight characters and a number keyboard; other types allow
                // twenty characters with the keyboard the layout sets.
                InputFilter[] filters = new InputFilter[1];
                if (getCustomOptionType() == 0) {
                    //整型
                    filters[0] = new InputFilter.LengthFilter(8);
                    leftInputEdit.setFilters(filters);
                    rightInputEdit.setFilters(filters);
                    //设置键盘样式
                    leftInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    rightInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    //非整型
                    filters[0] = new InputFilter.LengthFilter(20);
                    leftInputEdit.setFilters(filters);
                    rightInputEdit.setFilters(filters);
                }

                // Asks for the keyboard 500 ms later, by which time dialog.show() at the end of
                // this method has run.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(leftInputEdit);
                    }
                }, 500);

                // A saved range "10~50" fills the left field with 10 and the right with 50; a
                // value without "~" leaves both empty.
                if (!TextUtils.isEmpty(preShowOption)) {
                    String[] split = preShowOption.split("~");
                    if (split.length > 1) {
                        leftInputEdit.setText(split[0]);
                        rightInputEdit.setText(split[1]);
                    }
                }
            } else {
                rangeInputLl.setVisibility(View.GONE);
                singleInputEdit.setVisibility(View.VISIBLE);

                // A saved single value is put back as is, before the filters are applied.
                if (!TextUtils.isEmpty(preShowOption)) {
                    singleInputEdit.setText(preShowOption);
                }
                InputFilter[] filters = new InputFilter[1];
                if (getCustomOptionType() == 0) {
                    filters[0] = new InputFilter.LengthFilter(8);
                    singleInputEdit.setFilters(filters);
                    singleInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    filters[0] = new InputFilter.LengthFilter(20);
                    singleInputEdit.setFilters(filters);
                }

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(singleInputEdit);
                    }
                }, 500);
            }
        }
        dialog.show();
    }

    /**
     * 恢复选中已保存的选项
     */
    private void restoreCheckedOption() {
        // Re-checks the grid cell of the saved optionKey after a dialog is cancelled, since the
        // click had already marked the custom cell; with nothing saved the grid is left as it is.
        if (!TextUtils.isEmpty(conditionItemCacheVo.getOption())) {
            List<String> options = conditionItemVo.getOptions();
            int count = options.size();
            for (int i = 0; i < count; i++) {
                String optionKey = conditionItemCacheVo.getOptionKey();
                String option = options.get(i);
                if (optionKey.equals(option)) {
                    conditionGridView.setItemChecked(i, true);
                    optionAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Picks a month and a day with two NumberPickers in the same one- or two-step flow as
     * showDatePickerDialog, storing the picker values as shown and making no date checks. Single
     * mode saves "m-d" and range mode "m-d~m-d"; for example start 3/5 and end 4/1 give "3-5~4-1",
     * which parseSavedDates reads back for type 3.
     */
    private void showMonthDayDialog(final String key) {
        Context context = getContext();

        inDatePicking = true;
        pickerDialog = new Dialog(context, R.style.pop_window_dialog);

        final View timeView = View.inflate(context, R.layout.month_day_and_title_layout, null);
        final NumberPicker monthPicker = (NumberPicker) timeView.findViewById(R.id.mouth_picker);
        // Months run 1 to 12 and days 1 to 31, so values here are one-based, unlike the wheel
        // positions of the full-date dialog.
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        final NumberPicker dayPicker = (NumberPicker) timeView.findViewById(R.id.day_picker);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);

        // Both pickers open on 1 each time; a saved startDate is put on them only when the
        // previous button returns to the start step.
        monthPicker.setValue(1);
        dayPicker.setValue(1);

        // Without a saved start, startDate begins as month 1, day 1 from the pickers.
        if (null == startDate) {
            startDate = new WheelDateVo();
            startDate.setMonth(monthPicker.getValue());
            startDate.setDay(dayPicker.getValue());
        }


        pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreCheckedOption();
            }
        });

        final TextView titleTextView = (TextView) timeView.findViewById(R.id.title_tv);
        final TextView rightTextView = (TextView) timeView.findViewById(R.id.right_tv);
        final TextView leftTextView = (TextView) timeView.findViewById(R.id.left_tv);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the end step of a range this returns to the start step with the pickers on
                // startDate; on the start step it cancels the dialog.
                if (!inDatePicking && conditionItemVo.getRange() == 1) {
                    //返回开始时间的选择
                    leftTextView.setText(R.string.cancel);
                    titleTextView.setText(R.string.begin_date_select_hint);
                    rightTextView.setText(R.string.next);
                    monthPicker.setValue(startDate.getMonth());
                    dayPicker.setValue(startDate.getDay());
                    inDatePicking = true;
                } else if (inDatePicking) {
                    //当前选择的是开始时间，点击取消，结束对话框
                    restoreCheckedOption();
                    pickerDialog.dismiss();
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inDatePicking) { // 选择的开始时间
                    // Start step: the picker values go into startDate; range mode then switches
                    // the labels and shows a previous end date if there is one.
                    int curMonth = monthPicker.getValue();
                    int curDay = dayPicker.getValue();

                    startDate.setMonth(curMonth);
                    startDate.setDay(curDay);

                    if (conditionItemVo.getRange() == 1) {
                        //点击下一步, 切换到结束日期选择
                        leftTextView.setText(R.string.previous);
                        titleTextView.setText(R.string.end_date_select_hint);
                        rightTextView.setText(R.string.done);

                        if (null != endDate) {
                            monthPicker.setValue(endDate.getMonth());
                            dayPicker.setValue(endDate.getDay());
                        }
                    } else {
                        //只允许选择一个时间的情况
                        StringBuilder sb = new StringBuilder();
                        // Single mode saves "m-d", for example month 3 and day 5 give "3-5".
                        sb.append(curMonth).append("-").append(curDay);
                        conditionItemCacheVo.setOption(sb.toString());
                        conditionItemCacheVo.setOptionKey(key);
                        contentView.setText(sb.toString());
                        pickerDialog.dismiss();
                    }
                } else { //选择的结束时间
                    int curMonth = monthPicker.getValue();
                    int curDay = dayPicker.getValue();
                    // The end step acts only in range mode; endDate was created before the dialog
                    // was shown.
                    if (conditionItemVo.getRange() == 1) {
                        endDate.setMonth(curMonth);
                        endDate.setDay(curDay);
                        StringBuilder sb = new StringBuilder();
                        sb.append(startDate.getMonth()).append("-")
                                .append(startDate.getDay());
                        sb.append("~");
                        sb.append(curMonth).append("-").append(curDay);
                        conditionItemCacheVo.setOption(sb.toString());
                        conditionItemCacheVo.setOptionKey(key);
                        contentView.setText(sb.toString());
                        pickerDialog.dismiss();
                    }
                }
                // Reached on every click, since this listener has no early return.
                inDatePicking = false;
            }
        });

        // Button labels for the first step; range mode also creates endDate for the end step.
        leftTextView.setText(R.string.cancel);
        if (conditionItemVo.getRange() == 1) {
            leftTextView.setText(R.string.cancel);
            rightTextView.setText(R.string.next);
            titleTextView.setText(R.string.begin_date_select_hint);

            if (null == endDate) {
                endDate = new WheelDateVo();
            }
        } else {
            leftTextView.setText(R.string.cancel);
            rightTextView.setText(R.string.finish);
            titleTextView.setText(R.string.date_select_hint);
        }

        pickerDialog.setContentView(timeView);

        // As in the full-date dialog, the window spans the screen width and sits at the bottom.
        Window window = pickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AndroidUtils.getScreenWidth(context);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        pickerDialog.show();
    }
}
