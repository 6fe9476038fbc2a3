/*
 * Shows one filter condition as a three-column grid of option labels, where tapping a label makes
 * it the single selected value, kept in the inherited selectedOption as display text plus key. A
 * plain label is stored as both text and key. The 自定义 label instead opens a dialog chosen by
 * getCustomOptionType: a year-month-day wheel, a typed input, or a month-day picker. Each dialog
 * stores the composed text as the option and the 自定义 label as the key, and when the condition's
 * range is 1 it collects two values joined by "~". onFinishInflate must run before bindCondition,
 * which uses the grid found there; syncSelection and parseDateRange read the stored text back into
 * the grid's check and into the startDate/endDate fields that the pickers reopen at.
 */
package com.brivinex.eke.activity.view.widget.clientcondition;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.util.Calendar;
import java.util.List;

public class SingleClientConditionView extends ClientConditionView {

    /**
     * Found in onFinishInflate. bindCondition gives it an adapter, and syncSelection,
     * resetSelection and restoreCheckedOption move its checked position.
     */
    private GridView optionGrid;
    /**
     * Built by bindCondition over the condition's option list and null until then, so
     * refreshOptions and syncSelection test it before use.
     */
    private CommonAdapter<String> optionAdapter;
    /**
     * Holds the most recently built picker dialog so that the button listeners of
     * showDatePickerDialog and showMonthDayDialog can dismiss it.
     */
    private Dialog pickerDialog;
    /**
     * Start of a picked date or month-day, created on demand and kept across dialogs. The
     * year-month-day picker stores wheel positions, so the 5th of the third month is month 2, day
     * 4. The month-day picker stores the values as shown, so the same day is month 3, day 5.
     */
    private WheelDateVo startDate;
    /**
     * End of a range pick, in the same form as startDate. The pickers create it when the
     * condition's range is 1, and parseDateRange creates it when a stored value has a second half.
     */
    private WheelDateVo endDate;
    /**
     * True while a picker dialog is on its start step. Each right-button press that passes
     * validation clears it, and on a range that press moves the dialog to the end step.
     */
    private boolean selectingStart;

    /**
     * The three constructors only pass through to ClientConditionView. The grid and its click
     * handling are wired later, in onFinishInflate.
     */
    public SingleClientConditionView(Context context) {
        super(context);
    }

    public SingleClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleClientConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The grid exists only after inflation, so bindCondition and the selection methods depend
        // on this lookup having run first.
        optionGrid = (GridView) findViewById(R.id.condition_gv);
        optionGrid.setVisibility(VISIBLE);

        //设置监听事件
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Ignores a click position outside the condition's option list, so get(i) below
                // never indexes past the list.
                if (i >= 0 && i < condition.getOptions().size()) {

                    String value = condition.getOptions().get(i);
                    // The 自定义 label does not store anything on tap. Its dialog writes
                    // selectedOption on confirm, and its cancel paths call restoreCheckedOption to
                    // put the grid check back on the previous key.
                    if ("自定义".equals(value)) {

                        // Type 2 opens the year-month-day wheel, types 0 and 1 open the typed
                        // input (type 0 is numeric), and type 3 opens the month-day pickers. Any
                        // other type opens nothing, but the tapped cell is still marked selected.
                        int type = getCustomOptionType();
                        if (2 == type) {
                            showDatePickerDialog(value);
                        } else if (0 == type || 1 == type) {
                            showCustomInputDialog(value);
                        } else if (3 == type) {
                            showMonthDayDialog(value);
                        }
                        view.setSelected(true);

                    } else {
                        view.setSelected(true);
                        // The text view updates for every plain label, even in the branches below
                        // that skip storing it.
                        valueTextView.setText(value);

                        // The listener fires only when the tapped label differs from the stored
                        // option, so tapping the current choice again sends nothing. Every label
                        // other than 否 counts as bound.
                        if ("isBind".equals(condition.getField())) {
                            //是否绑定

                            if (!value.equals(selectedOption.getOption())) {

                                selectedOption.setOption(value);
                                selectedOption.setOptionKey(value);


                                boolean isBind = !"否".equals(value);
                                if (listener != null) {
                                    listener.onBindSelected(isBind);
                                }
                            }
                        } else if ("allStore".equals(condition.getField())) {

                            // The 全店会员 label records and reports only when the stored option is
                            // not already 全店会员 and a listener is attached. Without a listener, the
                            // text view changes but selectedOption does not.
                            if ("全店会员".equals(value)) {

                                if (!"全店会员".equals(selectedOption.getOption())) {

                                    if (listener != null) {

                                        selectedOption.setOption(value);
                                        selectedOption.setOptionKey(value);
                                        listener.onAllStoreSelected(true);
                                    }
                                }
                            } else {

                                // Every label other than 全店会员 is handled here and is compared
                                // against 我的会员. A label with other text therefore passes whenever
                                // the stored option is not 我的会员, and it reports
                                // onAllStoreSelected(false).
                                if (!"我的会员".equals(selectedOption.getOption())) {

                                    if (listener != null) {

                                        selectedOption.setOption(value);
                                        selectedOption.setOptionKey(value);
                                        listener.onAllStoreSelected(false);
                                    }
                                }
                            }
                        } else {

                            // Other fields store the label as both text and key, with no listener
                            // call.
                            selectedOption.setOption(value);
                            selectedOption.setOptionKey(value);
                        }
                    }
                }
            }
        });
    }


    /**
     * Sets the name label and the grid from condition, then chooses the starting selection. That
     * is the first option when nothing is stored yet, otherwise the stored option through
     * syncSelection. Nothing happens while condition is null.
     */
    @Override
    void bindCondition() {

        if (condition != null) {

            Context context = getContext();
            // A condition name X is shown as "X:".
            String conditionName = condition.getName() + ":";
            nameTextView.setText(conditionName);

            // Each cell shows its label text and always hides the select_iv icon, so the checked
            // state in the grid is the only selection marker.
            optionAdapter = new CommonAdapter<String>(context, R.layout.client_sift_condition_item_view, condition.getOptions()) {
                @Override
                protected void convert(int i, ViewHolder viewHolder, String item) {

                    viewHolder.setText(R.id.name_tv, item);

                    viewHolder.setVisibility(R.id.select_iv, GONE);
                }
            };

            optionGrid.setNumColumns(3);
            optionGrid.setAdapter(optionAdapter);
            // Position 0 is checked before the stored choice is known. syncSelection below moves
            // the check when the stored key matches another label.
            optionGrid.setItemChecked(0, true);

            if (condition.getOptions() != null && !condition.getOptions().isEmpty()) {

                String defaultOption = condition.getOptions().get(0);

                // The first label is shown even if a choice is already stored. syncSelection later
                // overwrites the text view with the stored option.
                valueTextView.setText(defaultOption);

                // Only an empty stored option is filled, so a selection set before binding is
                // kept.
                if (TextUtils.isEmpty(selectedOption.getOption())) {

                    selectedOption.setOption(defaultOption);
                    selectedOption.setOptionKey(defaultOption);
                }
            }

            optionAdapter.notifyDataSetChanged();

            // After the fill above, the stored option is non-empty whenever the list has items, so
            // syncSelection runs in that case.
            if (selectedOption != null && !TextUtils.isEmpty(selectedOption.getOption())) {

                syncSelection();
            }
        }
    }

    @Override
    public void refreshOptions() {
        if (optionAdapter != null) {
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the cell whose label equals the stored key, rebuilds startDate/endDate from the
     * stored text for that match, and shows the stored text. For a custom pick the key is 自定义
     * while the text is the composed value, so the 自定义 cell is checked while the text view shows
     * something like 3-5~4-1.
     */
    @Override
    public void syncSelection() {

        List<String> options = condition.getOptions();

        if (options != null) {

            int size = options.size();
            for (int i = 0; i < size; i++) {

                // The match is exact and case-sensitive, and the first matching position wins.
                if (selectedOption.getOptionKey().equals(options.get(i))) {

                    optionGrid.setItemChecked(i, true);

                    // Runs only when some label matched, so a stored key that is not in the list
                    // leaves startDate and endDate as they were.
                    parseDateRange();

                    break;
                }
            }
        }

        if (optionAdapter != null) {
            optionAdapter.notifyDataSetChanged();
        }

        // Shows the stored text rather than the label, so custom values appear in full. A unit, if
        // any, is not added here.
        String value = selectedOption.getOption();
        valueTextView.setText(value);
    }

    /**
     * Rebuilds startDate/endDate from the stored text when the key is 自定义, so a reopened picker
     * starts from the stored values. Type 2 expects y-M-d halves, which are turned into zero-based
     * wheel positions. Type 3 expects M-d halves, which are kept as written. Any other key or type
     * leaves both fields untouched.
     */
    private void parseDateRange() {

        //格式: yyyy-M-d~yyyy-M-d
        if ("自定义".equals(selectedOption.getOptionKey())) {

            int type = getCustomOptionType();

            if (2 == type) {

                String valueStr = selectedOption.getOption();
                if (!TextUtils.isEmpty(valueStr)) {

                    // One part means a single pick and two parts mean a range. Only the first two
                    // parts are read.
                    String[] values = valueStr.split("~");

                    if (values.length > 0) {

                        String v = values[0];
                        if (!TextUtils.isEmpty(v)) {

                            // The object is created only when its half is non-empty, so a single
                            // date leaves endDate as it was.
                            if (startDate == null) {
                                startDate = new WheelDateVo();
                            }

                            // With Y standing for any year, the half Y-3-5 becomes year Y, month
                            // 2, day 4, which are the wheel positions for the 5th of the third
                            // month.
                            String[] date = v.split("-");

                            if (date.length >= 2) {

                                try {
                                    int month = Integer.parseInt(date[1]) -1;
                                    // A written month of 0 would give -1. Raising it to 0 keeps
                                    // the value a usable wheel position. The day below is raised
                                    // the same way.
                                    if (month < 0) {
                                        month = 0;
                                    }
                                    int day = Integer.parseInt(date[2]) - 1;
                                    if (day < 0) {
                                        day= 0;
                                    }
                                    startDate.setYear(Integer.parseInt(date[0]));
                                    startDate.setMonth(month);
                                    startDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();

                                    // On a non-numeric part the stack trace is printed and the
                                    // start falls back to the current year, Calendar's zero-based
                                    // month and its day of month.
                                    Calendar calendar = Calendar.getInstance();
                                    int nowYear = calendar.get(Calendar.YEAR);
                                    int nowMonth = calendar.get(Calendar.MONTH);
                                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

                                    startDate.setYear(nowYear);
                                    startDate.setMonth(nowMonth);
                                    startDate.setDay(nowDay);
                                }
                            }
                        }
                    }

                    // The second half fills endDate with the same parsing and the same fallback.
                    if (values.length > 1) {

                        String v = values[1];
                        if (!TextUtils.isEmpty(v)) {

                            if (endDate == null) {
                                endDate = new WheelDateVo();
                            }

                            String[] date = v.split("-");

                            if (date.length >= 2) {

                                try {
                                    int month = Integer.parseInt(date[1]) - 1;
                                    if (month < 0) {
                                        month = 0;
                                    }
                                    int day = Integer.parseInt(date[2]) - 1;
                                    if (day < 0) {
                                        day = 0;
                                    }
                                    endDate.setYear(Integer.parseInt(date[0]));
                                    endDate.setMonth(month);
                                    endDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();

                                    Calendar calendar = Calendar.getInstance();
                                    int nowYear = calendar.get(Calendar.YEAR);
                                    int nowMonth = calendar.get(Calendar.MONTH);
                                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

                                    endDate.setYear(nowYear);
                                    endDate.setMonth(nowMonth);
                                    endDate.setDay(nowDay);
                                }
                            }
                        }
                    }

                }
            } else if (3 == type) {

                // Month-day text is the form written by showMonthDayDialog, such as 3-5 or
                // 3-5~4-1.
                String valueStr = selectedOption.getOption();
                if (!TextUtils.isEmpty(valueStr)) {

                    String[] values = valueStr.split("~");

                    if (values.length > 0) {

                        String v = values[0];
                        if (!TextUtils.isEmpty(v)) {

                            if (startDate == null) {
                                startDate = new WheelDateVo();
                            }

                            String[] date = v.split("-");

                            // For 3-5 this gives month 3 and day 5, matching the 1-based values of
                            // the month-day pickers.
                            if (date.length >= 1) {

                                try {
                                    // For month-day values the text is "M-d". Month and day go in
                                    // as written.
                                    // The guard allows a single part, so a value without "-"
                                    // reaches date[1] and throws ArrayIndexOutOfBoundsException,
                                    // which is not caught.
                                    int day = Integer.parseInt(date[1]);
                                    if (day < 0) {
                                        day = 0;
                                    }

                                    startDate.setMonth(Integer.parseInt(date[0]));
                                    startDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();

                                    // On a non-numeric part the month and day fall back to
                                    // Calendar's zero-based month and day of month. The year field
                                    // is not set in this branch.
                                    Calendar calendar = Calendar.getInstance();
                                    int nowMonth = calendar.get(Calendar.MONTH);
                                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

                                    startDate.setMonth(nowMonth);
                                    startDate.setDay(nowDay);
                                }
                            }
                        }
                    }

                    // The end half needs both parts here before endDate is filled.
                    if (values.length > 1) {

                        String v = values[1];
                        if (!TextUtils.isEmpty(v)) {

                            if (endDate == null) {
                                endDate = new WheelDateVo();
                            }

                            String[] date = v.split("-");

                            if (date.length >= 2) {

                                try {
                                    int day = Integer.parseInt(date[1]);
                                    if (day < 0) {
                                        day = 0;
                                    }

                                    endDate.setMonth(Integer.parseInt(date[0]));
                                    endDate.setDay(day);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();

                                    Calendar calendar = Calendar.getInstance();
                                    int nowMonth = calendar.get(Calendar.MONTH);
                                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

                                    endDate.setMonth(nowMonth);
                                    endDate.setDay(nowDay);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Clears the stored option and key, then makes the first label both text and key, shows it and
     * checks position 0. With a null or empty list the stored option stays null and the text view
     * keeps its old text. startDate and endDate are not cleared, so the next picker opens at the
     * last picked values.
     */
    @Override
    public void resetSelection() {

        selectedOption.setOption(null);
        selectedOption.setOptionKey(null);

        List<String> options = condition.getOptions();
        if (options != null && !options.isEmpty()) {

            String name = options.get(0);
            selectedOption.setOption(name);
            selectedOption.setOptionKey(name);

            valueTextView.setText(name);
        }

        optionGrid.setItemChecked(0, true);
        // Needs bindCondition to have built the adapter first.
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a bottom dialog with a year-month-day wheel. With range 1 it runs two steps, start
     * then end, switched by selectingStart; otherwise it has a single step. On confirm it stores
     * the composed y-M-d text, or two such texts joined by "~", with key as the key. A cancel
     * restores the grid check.
     */
    private void showDatePickerDialog(@NonNull final String key) {

        // Every open starts on the start step, whatever step the previous dialog ended on.
        selectingStart = true;

        final Context context = getContext();

        pickerDialog = new Dialog(context, R.style.pop_window_dialog);
        final View rootView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);

        final View pickerView = rootView.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(pickerView, false);
        picker.screenHeight = AndroidUtils.getScreenHeight(context);

        int year;
        int month;
        int day;
        Calendar c = Calendar.getInstance();
        // Today is captured once, when the dialog opens. Every not-after-today check in the
        // right-button handler compares against these values.
        final int nowYear = c.get(Calendar.YEAR);
        final int nowMonth = c.get(Calendar.MONTH);
        final int nowDay = c.get(Calendar.DAY_OF_MONTH);
        year = nowYear;
        month = nowMonth;
        day = nowDay;
        // On the first open, startDate becomes today with Calendar's zero-based month. Later opens
        // start from the stored start, and one is added to the stored day before it is passed to
        // setDate.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(year);
            startDate.setMonth(month);
            startDate.setDay(day);
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay() + 1;
        }

        // The earliest wheel year is set to the current year. The handlers turn a year-wheel
        // position into a year by adding getMinYear().
        int minYear = c.get(Calendar.YEAR);
        picker.setStartYear(minYear);

        picker.setDate(year, month, day);
        // A back press or outside tap cancels the dialog, and that path puts the grid check back
        // on the stored key.
        pickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreCheckedOption();
            }
        });

        final TextView titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) rootView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) rootView.findViewById(R.id.left_tv);


        // On the end step of a range, this returns to the start step, relabels the buttons and
        // moves the wheels to startDate. On the start step it restores the check and closes the
        // dialog.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!selectingStart && condition.getRange() == 1) {

                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);

                    // 跳转到开始时间
                    int yearPos = startDate.getYear() - picker.getMinYear();
                    // A start year before the first wheel year maps to position 0 rather than a
                    // negative position.
                    if (yearPos < 0) {
                        yearPos = 0;
                    }
                    picker.getYearWheel().setCurrentItem(yearPos);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay(), true);

                    selectingStart = true;
                } else {
                    if (selectingStart) {
                        restoreCheckedOption();
                        pickerDialog.dismiss();
                    }
                }
            }
        });

        // Confirms the current step. Each failed check shows a toast and returns before
        // selectingStart is cleared, so the dialog stays on the same step.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectingStart) { // 选择开始时间

                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();
                    // startDate is written before the checks below, so even a refused start is
                    // what the left button returns to.
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    //判断时间范围
                    if (condition.getRange() == 1) {

                        // day is a zero-based wheel position and nowDay a day of month, so nowDay
                        // - 1 is today's position. On the 10th, position 9 (the 10th) passes and
                        // position 10 (the 11th) is refused.
                        if (year > nowYear || (year == nowYear && month > nowMonth) || (year == nowYear && month == nowMonth && day > nowDay - 1)) {

                            // 开始时间大于今天
                            ToastUtils.showToast(context, "开始时间不能大于今天!");
                            return;
                        }

                        // Switches the labels to the end step. selectingStart is cleared at the
                        // bottom of this handler.
                        leftTv.setText(R.string.previous);
                        titleTv.setText(R.string.end_date_select_hint);
                        rightTv.setText(R.string.done);

                        // 跳转到结束时间
                        if (endDate != null) {
                            int yearPos = endDate.getYear() - picker.getMinYear();

                            if (yearPos < 0) {

                                yearPos = 0;
                            }

                            // The wheels jump only when the stored end year lies after the first
                            // wheel year. Otherwise they stay where the start was picked.
                            if (yearPos > 0) {

                                picker.getYearWheel().setCurrentItem(yearPos);
                                picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                                picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                            }
                        }
                    } else {

                        // Without a range, the single date must also not be after today.
                        if (year > nowYear || (year == nowYear && month > nowMonth) || (year == nowYear && month == nowMonth && day > nowDay - 1)) {

                            // 结束时间大于今天
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }

                        StringBuilder stringBuilder = new StringBuilder();

                        // The pre-increments turn wheel positions into calendar numbers with no
                        // zero padding. Month 2 and day 4 are written as Y-3-5, the y-M-d form
                        // that parseDateRange reads back.
                        stringBuilder.append(year)
                                .append("-")
                                .append(++month)
                                .append("-")
                                .append(++day);

                        selectedOption.setOption(stringBuilder.toString());
                        // The key stays the 自定义 label, so syncSelection checks that cell while the
                        // text holds the date.
                        selectedOption.setOptionKey(key);

                        valueTextView.setText(stringBuilder.toString());

                        pickerDialog.dismiss();
                    }

                } else {    //选择结束时间

                    // The end must pass two checks: it must not be earlier than the start, then it
                    // must not be after today. endDate is written only after both pass.
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();

                    if (condition.getRange() == 1) {


                        int start_begin_year = startDate.getYear();
                        int start_begin_month = startDate.getMonth();
                        int start_begin_day = startDate.getDay();


                        // Both sides are zero-based wheel values, so an end equal to the start
                        // passes and a one-day range is allowed.
                        if (year < start_begin_year || (year == start_begin_year && month < start_begin_month) ||
                                (year == start_begin_year && month == start_begin_month && day < start_begin_day)) {

                            // 开始时间大于结束时间
                            ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                            return;
                        }

                        if (year > nowYear || (year == nowYear && month > nowMonth) || (year == nowYear && month == nowMonth && day > nowDay - 1)) {

                            // 结束时间大于今天
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }

                        endDate.setYear(year);
                        endDate.setMonth(month);
                        endDate.setDay(day);

                        StringBuilder stringBuilder = new StringBuilder();

                        // The start is rebuilt from its stored positions plus one, and the end
                        // comes from the wheels, giving text like Y-3-5~Y-4-1.
                        stringBuilder.append(startDate.getYear())
                                .append("-")
                                .append(startDate.getMonth() + 1)
                                .append("-")
                                .append(startDate.getDay() + 1);
                        stringBuilder.append("~");
                        stringBuilder.append(year)
                                .append("-")
                                .append(++month)
                                .append("-")
                                .append(++day);

                        selectedOption.setOption(stringBuilder.toString());
                        selectedOption.setOptionKey(key);

                        valueTextView.setText(stringBuilder.toString());

                        pickerDialog.dismiss();
                    }
                }

                // Reached after every press that is not refused. On the start step of a range this
                // moves the dialog to the end step, and after a dismiss it stays false until the
                // next open.
                selectingStart = false;
            }
        });

        leftTv.setText(R.string.cancel);

        // A range starts on the start step with a next button. endDate is created here so that the
        // end step has an object to write and jump to.
        if (condition.getRange() == 1) {

            leftTv.setText(R.string.cancel);
            rightTv.setText(R.string.next);
            titleTv.setText(R.string.begin_date_select_hint);

            if (endDate == null) {
                endDate = new WheelDateVo();
            }
        } else {

            leftTv.setText(R.string.cancel);
            rightTv.setText(R.string.finish);
            titleTv.setText(R.string.date_select_hint);
        }

        // The dialog spans the screen width, sits at the bottom and uses the window animation
        // style.
        pickerDialog.setContentView(rootView);
        Window window = pickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams vpLp = window.getAttributes();
        vpLp.width = AndroidUtils.getScreenWidth(context);
        vpLp.gravity = Gravity.BOTTOM;
        window.setAttributes(vpLp);
        pickerDialog.show();
    }

    /**
     * Input fields of the latest custom input dialog, bound in showCustomInputDialog and read by
     * its positive callback. The single field is for one value; the left and right fields are for
     * a range.
     */
    private EditText singleInputEdit;
    private EditText leftInputEdit;
    private EditText rightInputEdit;

    /**
     * Opens a typed-input dialog. Because autoDismiss is false and the dialog is not cancelable,
     * only the two buttons close it, and only after their checks pass. Type 0 allows up to 8
     * digits on a number keyboard, and any other type allows 20 characters of any text. The unit
     * is appended only to the shown text.
     */
    private void showCustomInputDialog(@NonNull final String key) {

        final Context context = getContext();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .customView(R.layout.client_sift_custom_input_layout, true)
                .title("自定义" + condition.getName())
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .autoDismiss(false)
                .cancelable(false)
                .negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        if (condition.getRange() == 1) {

                            String leftCustom = leftInputEdit.getText().toString().trim();
                            String rightCustom = rightInputEdit.getText().toString().trim();

                            // Both range fields must be filled. An empty one shows a toast and
                            // leaves the dialog open.
                            if (!TextUtils.isEmpty(leftCustom) && !TextUtils.isEmpty(rightCustom)) {

                                //小的放前面
                                int leftacc = 0;
                                int rightacc = 0;

                                if (getCustomOptionType() == 0) {

                                    // Eight digits at most means 99999999, which fits in an int.
                                    leftacc = Integer.parseInt(leftCustom);
                                    rightacc = Integer.parseInt(rightCustom);

                                    // Equal bounds are refused. Otherwise the smaller value is
                                    // written first: left 5 and right 20 swap and give 5~20, and
                                    // left 20 and right 5 skip the swap and also give 5~20.
                                    if (leftacc == rightacc) {

                                        ToastUtils.showToast(context, "不能相等!");
                                        return;
                                    } else if (leftacc > rightacc) {

                                    } else {

                                        String temp = leftCustom;
                                        leftCustom = rightCustom;
                                        rightCustom = temp;
                                    }
                                } else {

                                    // Non-numeric bounds are always swapped here and swapped back
                                    // by the right~left order below, so they keep their typed
                                    // order, such as a~b.
                                    String temp = leftCustom;
                                    leftCustom = rightCustom;
                                    rightCustom = temp;
                                }

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(rightCustom).append("~").append(leftCustom);
                                String v = stringBuilder.toString();

                                selectedOption.setOption(v);
                                selectedOption.setOptionKey(key);

                                String value = v;
                                // The stored option has no unit. Only the shown text gets
                                // condition.getUnit() appended, for example 5~20 followed by the
                                // unit.
                                if (!TextUtils.isEmpty(condition.getUnit())) {

                                    value += condition.getUnit();
                                }

                                valueTextView.setText(value);

                                // Pairs with the delayed toggleSoftInput call made when the dialog
                                // opened, and runs before the dismiss.
                                toggleSoftInput(dialog.getView());
                                dialog.dismiss();
                            } else {

                                ToastUtils.showToast(context, R.string.filter_content_empty_hint);
                            }
                        } else {

                            String custom = singleInputEdit.getText().toString().trim();

                            if (!TextUtils.isEmpty(custom)) {

                                selectedOption.setOption(custom);
                                selectedOption.setOptionKey(key);

                                String value = custom;
                                if (!TextUtils.isEmpty(condition.getUnit())) {

                                    value += condition.getUnit();
                                }

                                valueTextView.setText(value);

                                toggleSoftInput(dialog.getView());
                                dialog.dismiss();
                            } else {

                                // An empty single field shows a toast, and the dialog stays open.
                                ToastUtils.showToast(context, R.string.filter_content_empty_hint);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        toggleSoftInput(dialog.getView());
                        // A cancel leaves selectedOption as it was and moves the grid check back
                        // to its key.
                        restoreCheckedOption();
                        dialog.dismiss();
                    }
                });

        MaterialDialog dialog = builder.build();
        View rootView = dialog.getCustomView();

        String oldValue = selectedOption.getOption();
        // When the stored text equals the key, it is a plain label rather than typed input, so the
        // fields start empty.
        if (!TextUtils.isEmpty(oldValue) && oldValue.equals(selectedOption.getOptionKey())) {
            oldValue = "";
        }

        if (rootView != null) {

            final View rangeLayout = rootView.findViewById(R.id.range_input_ll);
            singleInputEdit = (EditText) rootView.findViewById(R.id.input_edit_text);

            if (condition.getRange() == 1) {

                rangeLayout.setVisibility(VISIBLE);
                singleInputEdit.setVisibility(GONE);

                leftInputEdit = (EditText) rootView.findViewById(R.id.left_input_edit_text);
                rightInputEdit = (EditText) rootView.findViewById(R.id.right_input_edit_text);
                InputFilter[] fits = new InputFilter[1];
                // Type 0 limits each bound to 8 characters on a number keyboard, so the parseInt
                // in onPositive receives at most eight digits.
                if(getCustomOptionType() == 0) {
                    fits[0] = new InputFilter.LengthFilter(8);
                    leftInputEdit.setFilters(fits);
                    rightInputEdit.setFilters(fits);
                    leftInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    rightInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    fits[0] = new InputFilter.LengthFilter(20);
                    leftInputEdit.setFilters(fits);
                    rightInputEdit.setFilters(fits);
                }

                // 500 ms after the dialog is built, toggleSoftInput is called on the left field.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleSoftInput(leftInputEdit);
                    }
                }, 500);



                if (!TextUtils.isEmpty(oldValue)) {

                    // Prefilling needs a stored a~b value. A value with no "~" leaves both range
                    // fields empty.
                    String[] values = oldValue.split("~");
                    if (values.length > 1) {

                        leftInputEdit.setText(values[0]);
                        rightInputEdit.setText(values[1]);
                    }
                }
            } else {

                rangeLayout.setVisibility(GONE);
                singleInputEdit.setVisibility(VISIBLE);

                if (!TextUtils.isEmpty(oldValue)) {

                    // The whole stored text goes into the single field, including any "~" it
                    // contains.
                    singleInputEdit.setText(oldValue);
                }
                InputFilter[] fits = new InputFilter[1];
                if(getCustomOptionType() == 0) {
                    fits[0] = new InputFilter.LengthFilter(8);
                    singleInputEdit.setFilters(fits);
                    singleInputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    fits[0] = new InputFilter.LengthFilter(20);
                    singleInputEdit.setFilters(fits);
                }
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleSoftInput(singleInputEdit);
                    }
                }, 500);



            }
        }

        dialog.show();
    }

    /**
     * Re-checks the cell whose label equals the stored key, so cancelling a custom dialog leaves
     * the check on the previous choice rather than on the tapped 自定义 cell. Nothing happens when
     * the stored option is empty, and the stored option itself is not changed.
     */
    private void restoreCheckedOption() {

        if (!TextUtils.isEmpty(selectedOption.getOption())) {

            List<String> options = condition.getOptions();

            int size = options.size();
            for (int i = 0; i < size; i++) {

                if (selectedOption.getOptionKey().equals(options.get(i))) {

                    optionGrid.setItemChecked(i, true);
                    optionAdapter.notifyDataSetChanged();

                    break;
                }
            }

        }
    }

    /**
     * Month-day counterpart of showDatePickerDialog, with the same start and end steps driven by
     * selectingStart, using two NumberPickers limited to 1-12 and 1-31. Values are stored as
     * shown, and nothing is checked against today or against each other.
     */
    private void showMonthDayDialog(final String key) {

        final Context context = getContext();
        selectingStart = true;
        pickerDialog = new Dialog(context, R.style.pop_window_dialog);
        final View rootView = View.inflate(context, R.layout.month_day_and_title_layout, null);

        final NumberPicker monthPicker = (NumberPicker) rootView.findViewById(R.id.mouth_picker);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        final NumberPicker dayPicker = (NumberPicker) rootView.findViewById(R.id.day_picker);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);

        // Both pickers open at 1 and 1 on every call. A stored startDate is shown only after going
        // back from the end step.
        monthPicker.setValue(1);
        dayPicker.setValue(1);

        // On the first open, startDate takes the pickers' values, month 1 and day 1.
        if (startDate == null) {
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

        final TextView titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) rootView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) rootView.findViewById(R.id.left_tv);


        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the date dialog's left button. The stored start is already in the
                // pickers' 1-based form, so it is set directly.
                if (!selectingStart && condition.getRange() == 1) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    // 跳转到开始时间
                    monthPicker.setValue(startDate.getMonth());
                    dayPicker.setValue(startDate.getDay());
                    selectingStart = true;
                } else {
                    if (selectingStart) {
                        restoreCheckedOption();
                        pickerDialog.dismiss();
                    }
                }
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the start step this stores the values and either moves to the end step
                // (range) or writes the single value and closes.
                if (selectingStart) { // 选择开始时间
                    int month = monthPicker.getValue();
                    int day = dayPicker.getValue();
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    //判断时间范围
                    if (condition.getRange() == 1) {
                        leftTv.setText(R.string.previous);
                        titleTv.setText(R.string.end_date_select_hint);
                        rightTv.setText(R.string.done);
                        // 跳转到结束时间
                        if (endDate != null) {
                            monthPicker.setValue(endDate.getMonth());
                            dayPicker.setValue(endDate.getDay());
                        }
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();

                        // Month 3 and day 5 are written as 3-5, the M-d form that parseDateRange's
                        // type 3 branch reads back.
                        stringBuilder.append(month)
                                .append("-")
                                .append(day);
                        selectedOption.setOption(stringBuilder.toString());
                        selectedOption.setOptionKey(key);

                        valueTextView.setText(stringBuilder.toString());

                        pickerDialog.dismiss();
                    }

                } else {    //选择结束时间

                    int month = monthPicker.getValue();
                    int day = dayPicker.getValue();

                    // No ordering is checked, so a range such as 12-1~1-31 is stored as picked.
                    if (condition.getRange() == 1) {
                        endDate.setMonth(month);
                        endDate.setDay(day);

                        StringBuilder stringBuilder = new StringBuilder();

                        stringBuilder.append(startDate.getMonth())
                                .append("-")
                                .append(startDate.getDay());
                        stringBuilder.append("~");
                        stringBuilder.append(month)
                                .append("-")
                                .append(day);
                        selectedOption.setOption(stringBuilder.toString());
                        selectedOption.setOptionKey(key);

                        valueTextView.setText(stringBuilder.toString());

                        pickerDialog.dismiss();
                    }
                }

                // As in the date dialog, this is cleared after each right-button press, which
                // moves a range to its end step.
                selectingStart = false;
            }
        });

        leftTv.setText(R.string.cancel);

        // A range starts on the start step and gets an endDate object, so the end step has one to
        // write.
        if (condition.getRange() == 1) {
            leftTv.setText(R.string.cancel);
            rightTv.setText(R.string.next);
            titleTv.setText(R.string.begin_date_select_hint);
            if (endDate == null) {
                endDate = new WheelDateVo();
            }
        } else {
            leftTv.setText(R.string.cancel);
            rightTv.setText(R.string.finish);
            titleTv.setText(R.string.date_select_hint);
        }

        // Like the date dialog, this one is full width at the bottom of the screen and uses the
        // window animation style.
        pickerDialog.setContentView(rootView);
        Window window = pickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams vpLp = window.getAttributes();
        vpLp.width = AndroidUtils.getScreenWidth(context);
        vpLp.gravity = Gravity.BOTTOM;
        window.setAttributes(vpLp);
        pickerDialog.show();
    }
}
