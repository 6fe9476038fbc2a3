/*
 * Builds a white filter bar in code, with a title that takes the spare width and a date label on
 * the right. setType(1) makes a tap toggle a drop-down list, which showPopup creates on first use
 * and then reuses; each row reports a date type to the FilterListener, and the last row instead
 * chains two date dialogs that report a millisecond range. The context field, not the view's own,
 * is used for the list and the dialogs.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 收支明细的日期筛选条: 显示当前筛选的时间段, 点击弹出 昨天/今天/近7天/近30天/自定义 的选择.
 * type 0 只显示(点击由外部处理), type 1 点击后弹出选择.
 */
public class FilterView extends LinearLayout {

    public interface FilterListener {
        /**
         * @param dateType 1 昨天, 2 今天, 3 近7天, 4 近30天
         */
        void onDateTypeSelected(int dateType);

        void onCustomDateSelected(long startDate, long endDate);
    }

    /**
     * Row order sets the codes as index plus one, so the four fixed periods map to 1 to 4 and the
     * last entry, 5, opens the custom range instead.
     */
    private static final String[] DATE_TYPES = {"昨天", "今天", "近7天", "近30天", "自定义"};

    private Context context;
    private TextView titleText;
    private TextView dateText;
    private int type;
    private FilterListener filterListener;
    private PopupWindow popupWindow;

    public FilterView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(dp(16), 0, dp(16), 0);
        setMinimumHeight(dp(48));
        titleText = new TextView(getContext());
        titleText.setText("收支明细");
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dateText = new TextView(getContext());
        dateText.setText("今天 ▼");
        dateText.setTextColor(0xFF666666);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The list is built with whichever context is set at the first showPopup, so a later change
     * only affects the date dialogs opened afterwards.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the list when it does not exist yet or is hidden, otherwise dismisses
                    // it, so taps alternate.
                    showPopup(popupWindow == null || !popupWindow.isShowing());
                }
            });
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Callers pass only the label; the drop-down arrow is appended here.
     */
    public void setFilterDateText(String text) {
        dateText.setText(text + " ▼");
    }

    /**
     * 显示或关闭时间段选择
     */
    public void showPopup(boolean show) {
        // Hiding does nothing when the list was never built or is already hidden.
        if (!show) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return;
        }
        if (popupWindow == null) {
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < DATE_TYPES.length; i++) {
                TextView item = new TextView(context);
                item.setText(DATE_TYPES[i]);
                item.setTextColor(0xFF333333);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(dp(16), 0, dp(16), 0);
                // Each row captures its own code, 1 for the first row up to 5 for the last.
                final int dateType = i + 1;
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is closed before either the callback or the custom date dialogs
                        // run.
                        popupWindow.dismiss();
                        if (dateType == DATE_TYPES.length) {
                            selectCustomDate();
                        } else if (filterListener != null) {
                            filterListener.onDateTypeSelected(dateType);
                        }
                    }
                });
                content.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
            }
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);
        }
        // Showing is skipped while the list is already up, and while the bar is detached and has
        // no window token to anchor the drop-down below it.
        if (!popupWindow.isShowing() && getWindowToken() != null) {
            popupWindow.showAsDropDown(this);
        }
    }

    /**
     * 自定义时间段: 先选开始日期, 再选结束日期
     */
    private void selectCustomDate() {
        // Both dialogs open on today's date, captured once here. Cancelling either one means its
        // onDateSet never runs, so the listener is not called; DatePicker months are zero-based
        // like Calendar's, so they pass straight through.
        final Calendar now = Calendar.getInstance();
        DatePickerDialog startDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final Calendar start = Calendar.getInstance();
                // Calendar.set leaves milliseconds untouched, hence the separate clear; the start
                // is midnight of the chosen day in the default time zone.
                start.set(year, month, dayOfMonth, 0, 0, 0);
                start.set(Calendar.MILLISECOND, 0);
                DatePickerDialog endDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar end = Calendar.getInstance();
                        // The end is the last millisecond of its day, so picking the 3rd and then
                        // the 5th covers three whole days inclusively.
                        end.set(year, month, dayOfMonth, 23, 59, 59);
                        end.set(Calendar.MILLISECOND, 999);
                        if (filterListener != null) {
                            filterListener.onCustomDateSelected(start.getTimeInMillis(), end.getTimeInMillis());
                        }
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                endDialog.setTitle("结束日期");
                endDialog.show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        startDialog.setTitle("开始日期");
        startDialog.show();
    }
}
