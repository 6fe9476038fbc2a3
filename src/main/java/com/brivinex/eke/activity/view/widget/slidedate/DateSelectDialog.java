/*
 * Shows a bottom-anchored dialog with year/month/day wheels and checks the dates the user picks on
 * them. It has two modes, chosen by the "Type" argument. In schedule mode the day wheel is hidden
 * and one year/month is accepted, up to the month after the current one. In every other mode it is
 * a two-step range picker: a start date, then an end date. Neither date may be after today, the
 * end may not be before the start, and the span may be at most 62 whole days. The flag
 * selectingStart and the left/right button listeners move between the steps, and they share
 * startDate and endDate with the wheels.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends DialogFragment {
    /**
     * Type value that switches to single year/month mode; any other value, including the default 0
     * when no argument is given, gives the start/end range flow.
     */
    public static final int DATE_SELECT_TYPE_SCHEDULE = 2;
    private AlertDialog dialog;
    /**
     * True while the range flow is on its start-date step, false on its end-date step; it has no
     * meaning in schedule mode.
     */
    private boolean selectingStart;
    /**
     * Picked values are kept with a zero-based month and a zero-based day wheel index, matching
     * the wheels' item positions.
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    private String endTime;
    private int type;

    /**
     * The bundle keys "endTime" and "Type" must match the keys onCreate reads back.
     */
    public static DateSelectDialog newInstance(String endTime, int type) {
        DateSelectDialog fragment = new DateSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("endTime", endTime);
        bundle.putInt("Type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key leaves the field at its Java default (null or 0).
        if (bundle != null && bundle.containsKey("endTime")) {
            endTime = bundle.getString("endTime");
        }
        if(bundle != null && bundle.containsKey("Type")) {
            type = bundle.getInt("Type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.pop_window_dialog);
        View view = View.inflate(getActivity(), R.layout.year_month_day_and_title_layout, null);
        // The wheels and button listeners are set up on the inflated view before the dialog is
        // built, so the listeners can use the dialog field, which is assigned on the next line.
        initPickers(view);
        dialog = builder.setView(view).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.window_animation);  //设置窗口弹出动画
        }
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The width is set to the full screen width and the window is anchored at the bottom, so
        // the picker sits as a bottom sheet.
        params.width = AndroidUtils.getScreenWidth(getActivity());
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
        return dialog;
    }

    private void initPickers(View view) {
        View timePickerView = view.findViewById(R.id.timer_picker);
        WheelDatePicker picker = new WheelDatePicker(timePickerView, false);
        // setDate derives the wheel font from this value (height / 100 * 4), so it must be set
        // before setDate is called.
        picker.textSize = AndroidUtils.getScreenHeight(getActivity());
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based (0 = January), which is the same as the month wheel's
        // item index.
        final int currentMonth = calendar.get(Calendar.MONTH); //1 --> 0,2 --> 1..12 -->11;
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int year;
        int month;
        int day;
        // startDate is only null the first time; if the dialog is rebuilt on the same fragment,
        // the earlier pick is kept and shown again.
        if (startDate == null) {
            //初始化
            startDate = new WheelDateVo();
            if (type == DATE_SELECT_TYPE_SCHEDULE) {
                // A day of 0 makes WheelDatePicker hide the day wheel, leaving year and month
                // only.
                day = 0;
            } else {
                day = currentDay;
            }
            year = currentYear;
            month = currentMonth;
            startDate.setYear(year);
            startDate.setMonth(month);
            startDate.setDay(day);
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            // setDate takes a one-based day, but the stored day is a zero-based wheel index, so 1
            // is added; a stored 14 shows the 15th.
            day = startDate.getDay() + 1; //day >= 0
        }

        picker.setStartYear(calendar.get(Calendar.YEAR));
        if (type == DATE_SELECT_TYPE_SCHEDULE) {
            picker.setStartYear(calendar.get(Calendar.YEAR) + 1);
        }
        picker.setDate(year, month, day);

        final TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) view.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) view.findViewById(R.id.left_tv);


        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In schedule mode the left button only closes the dialog.
                if(type == DATE_SELECT_TYPE_SCHEDULE){
                    dialog.dismiss();
                }else {
                    // On the end step, the left button goes back to the start step and puts the
                    // wheels back on the stored start date; on the start step it closes the
                    // dialog.
                    if (!selectingStart) {
                        leftTv.setText(R.string.cancel);
                        titleTv.setText(R.string.begin_date_select_hint);
                        rightTv.setText(R.string.next);

                        // The year wheel position is year minus the picker's minimum year, clamped
                        // to 0 so that a year below the minimum selects the first item.
                        int yearPos = startDate.getYear() - picker.getMinYear();
                        if (yearPos < 0) {
                            yearPos = 0;
                        }

                        picker.getYearWheel().setCurrentItem(yearPos);
                        picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                        picker.getDayWheel().setCurrentItem(startDate.getDay(), true);

                        selectingStart = true;
                    } else if (selectingStart) {
                        dialog.dismiss();
                    }
                }
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The wheel position is turned back into a year by adding the minimum year; the
                // month stays zero-based.
                if(type == DATE_SELECT_TYPE_SCHEDULE){
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    //最多可选到下个月
                    if(currentMonth == 11){
                        if(!(year == (currentYear +1) && month == 0) && year > currentYear){
                            ToastUtils.showToast(getActivity(), getString(R.string.data_limit_hint));
                            return;
                        }
                    } else{
                        // In other months, a later year is rejected, and so is a month more than
                        // one past the current one. Example: in May (index 4), index 5 (June)
                        // passes and index 6 is rejected.
                        if(year > currentYear) {
                            ToastUtils.showToast(getActivity(), getString(R.string.data_limit_hint));
                            return;
                        }else if(year == currentYear && month > currentMonth+1){
                            ToastUtils.showToast(getActivity(), getString(R.string.data_limit_hint));
                            return;
                        }
                    }
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    dialog.dismiss();
                }else {
                    // The start step stores the picked date, checks it, then switches the labels
                    // to the end step.
                    if (selectingStart) {

                        int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                        int month = picker.getMonthWheel().getCurrentItem();
                        int day = picker.getDayWheel().getCurrentItem();
                        // startDate is written before the check below, so a rejected pick still
                        // stays in startDate after the toast.
                        startDate.setYear(year);
                        startDate.setMonth(month);
                        startDate.setDay(day);

                        if(year >= currentYear){
                            if(year == currentYear){
                                if(month >= currentMonth ){
                                    if(month == currentMonth){
                                        // The day index is zero-based and currentDay is one-based,
                                        // so index > currentDay - 1 means a day after today.
                                        // Example: on the 15th, index 14 (the 15th) passes and
                                        // index 15 is rejected.
                                        if(day > (currentDay -1)){
                                            ToastUtils.showToast(getActivity(), "开始时间不能大于今天!");
                                            return;
                                        }
                                    }else {
                                        ToastUtils.showToast(getActivity(), "开始时间不能大于今天!");
                                        return;
                                    }
                                }

                            }else {
                                ToastUtils.showToast(getActivity(), "开始时间不能大于今天!");
                                return;
                            }
                        }

                        leftTv.setText(R.string.previous);
                        titleTv.setText(R.string.end_date_select_hint);
                        rightTv.setText(R.string.done);

                        // A stored end date is shown again only when its year position is above 0;
                        // a year at or below the minimum year leaves the wheels where they are.
                        if (endDate != null) {
                            int yearPos = endDate.getYear() - picker.getMinYear();

                            if (yearPos < 0) {
                                yearPos = 0;
                            }

                            if (yearPos > 0) {
                                picker.getYearWheel().setCurrentItem(yearPos);
                                picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                                picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                            }
                        }
                    } else {
                        int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                        int month = picker.getMonthWheel().getCurrentItem();
                        int day = picker.getDayWheel().getCurrentItem();

                        //检查结束日期是否大于或等于开始日期
                        int startYear = startDate.getYear();
                        int startMonth = startDate.getMonth();
                        int startDay = startDate.getDay();
                        // The end date is compared with the start field by field (year, then
                        // month, then day), and only a strictly earlier end is rejected, so a
                        // one-day range is accepted.
                        if (year < startYear) {
                            ToastUtils.showToast(getActivity(), "结束时间不能早于开始时间!");
                            return;
                        } else if (year == startYear) {
                            if (month < startMonth) {
                                ToastUtils.showToast(getActivity(), "结束时间不能早于开始时间!");
                                return;
                            } else if (month == startMonth) {
                                if (day < startDay) {
                                    ToastUtils.showToast(getActivity(), "结束时间不能早于开始时间!");
                                    return;
                                }
                            }
                        }

                        //结束日期须小于等于当前系统日期
                        if(year >= currentYear ){
                            if(year == currentYear){
                                if(month >= currentMonth ){
                                    if(month == currentMonth){
                                        if(day > (currentDay -1)){
                                            ToastUtils.showToast(getActivity(), "结束时间不能大于今天!");
                                            return;
                                        }
                                    }else {
                                        ToastUtils.showToast(getActivity(), "结束时间不能大于今天!");
                                        return;
                                    }
                                }

                            }else {
                                ToastUtils.showToast(getActivity(), "结束时间不能大于今天!");
                                return;
                            }
                        }

                        // endDate is written only after both checks pass.
                        endDate.setYear(year);
                        endDate.setMonth(month);
                        endDate.setDay(day);

                        //限定判断
                        month = month + 1;
                        String date = year + "-" + month + "-" + (day + 1);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d");
                        SimpleDateFormat formatterHHMM = new SimpleDateFormat("");
                        String currentDate = formatter.format(new Date(System.currentTimeMillis()));
                        String currentHHMM = formatterHHMM.format(new Date(System.currentTimeMillis()));
                        String startHHMM = "";
                        long startMS = 0;
                        long endMS = 0;
                        try {
                            startMS = DateUtils.parseMillis(startYear +"-"+ (startMonth + 1) +"-"+ (startDay + 1) + startHHMM);
                            if(date.equals(currentDate)){
                                endMS = DateUtils.parseMillis(date +" "+ currentHHMM);
                            }else {
                                endMS = DateUtils.parseMillis(date +"");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The millisecond difference is divided by one day and truncated. A span
                        // of 62.9 days gives 62 and passes; 63 days is rejected. A failed parse
                        // leaves the remaining values at 0, so the difference is then 0 or
                        // negative and the dialog closes.
                        int dayDif =(int) (( endMS - startMS ) / ( 24 * 60 * 60 * 1000));
                        if(dayDif > (60 + 2)){
                            ToastUtils.showToast(getActivity(),"请缩短时间跨度在2个月以内");
                            return;
                        } else {
                            dialog.dismiss();
                        }
                    }
                    // Reached after a start pick passes, which moves the flow to the end step, or
                    // after the end step closes the dialog; any early return leaves the flag as it
                    // was.
                    selectingStart = false;
                }
            }
        });

        // Sets the first labels: schedule mode shows a single step, and range mode starts on the
        // start-date step.
        if (type == DATE_SELECT_TYPE_SCHEDULE) {
            //修改标题等
            titleTv.setText(R.string.date_select_schedule_hint);
            leftTv.setText(R.string.back);
            rightTv.setText(R.string.done);
        } else {
            rightTv.setText(R.string.next);
            titleTv.setText(R.string.begin_date_select_hint);
            selectingStart = true;
        }

        // endDate is created here so that the end-step listener can write to it on the first pass.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

    }

}
