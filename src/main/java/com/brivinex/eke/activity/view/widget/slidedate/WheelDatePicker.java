/*
 * Builds date, time, and single-list pickers on wheel widgets found by id inside a given view.
 * setDateTime finds the year, month, day, hour and minute wheels, gives them numeric ranges, sizes
 * the day wheel from the month and leap year, and adds listeners that resize the day wheel when
 * the year or month changes. The year wheel position is always the year minus minYear, and the
 * month is a zero-based index. The wheel getters return null until setDateTime, setTime or
 * setItems has looked the wheels up. textSize must be set before those calls, because each one
 * derives the wheel font from it.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

import android.view.View;

import com.cyvemex.activity.R;

import java.util.Arrays;
import java.util.List;

public class WheelDatePicker {
    //年  月  日  24时 mini
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    //item wheel
    private WheelView itemWheel;

    //公共部分
    public int textSize;
    public int screenHeight;
    /**
     * Year of wheel position 0; callers convert with year = minYear + position.
     */
    private int minYear = 1990;
    /**
     * Upper end of the year wheel; it takes effect only on the next setDateTime call.
     */
    private int maxYear = 2100;
    /**
     * Stored and returned only; setDateTime builds the year wheel from minYear, not from this
     * value.
     */
    private int startYear;
    private View view;
    private boolean showTime;

    public WheelDatePicker(View view) {
        this.view = view;
        showTime = false;
        setView(view);
    }

    public WheelDatePicker(View view, boolean showTime) {
        this.view = view;
        this.showTime = showTime;
        setView(view);
    }

    public View getView() {
        return view;
    }

    /**
     * Only stores the view; the wheels are looked up by id later, in setDateTime, setTime or
     * setItems.
     */
    public void setView(View view) {
        this.view = view;
    }

    public int getMinYear() {
        return minYear;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public int getStartYear() {
        return startYear;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public WheelView getHourWheel() {
        return hourWheel;
    }

    public WheelView getMinuteWheel() {
        return minuteWheel;
    }

    public WheelView getYearWheel() {
        return yearWheel;
    }

    public WheelView getMonthWheel() {
        return monthWheel;
    }

    public WheelView getDayWheel() {
        return dayWheel;
    }

    public WheelView getWheelView() {
        return itemWheel;
    }

    public void setEndYear(int endYear) {
        this.maxYear = endYear;
    }

    public void initDatePicker(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void setPicker(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void setSelectedDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    public WheelView getItemWheel() {
        return itemWheel;
    }

    public void setItemWheel(WheelView itemWheel) {
        this.itemWheel = itemWheel;
    }

    public void setDate(final int year, final int month, final int day) {
        // The hour and minute are set to 0; they are shown only when showTime is true.
        setDateTime(year, month, day, 0, 0);
    }

    /**
     * The month is a zero-based index. The day is one-based, and a day of 0 or less hides the day
     * wheel. The hour and minute are wheel positions starting at 0.
     */
    public void setDateTime(final int year, final int month, final int day, final int hour, final int minute) {
        // Month numbers are kept as strings because they are checked with String.valueOf(month +
        // 1), where month is the zero-based index.
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};//31
        String[] months_little = {"4", "6", "9", "11"};//30
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        //dates
        yearWheel = (WheelView) view.findViewById(R.id.year);

        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
        yearWheel.setAdapter(numericWheelAdapter1);// 设置"年"的显示数据
        yearWheel.setCyclic(true);// 可循环滚动
        yearWheel.setLabel(""); // 添加文字
        // Position is the year minus minYear. Example: with minYear 1990, the year 2024 is item
        // 34.
        yearWheel.setCurrentItem(year - minYear); // 初始化时显示的数据

        monthWheel = (WheelView) view.findViewById(R.id.month);

        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(numericWheelAdapter2);
        monthWheel.setCyclic(true);
        monthWheel.setLabel("");// 添加文字
        monthWheel.setCurrentItem(month);

        dayWheel = (WheelView) view.findViewById(R.id.day);
        // Hiding the day wheel is how the single year/month mode is made; it is only hidden here,
        // not made visible again.
        if (day <= 0) {
            dayWheel.setVisibility(View.GONE);
        } else {
            // 判断大小月及是否闰年,用来确定"日"的数据
            dayWheel.setCyclic(true);
            if (list_big.contains(String.valueOf(month + 1))) {
                NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31);
                dayWheel.setAdapter(numericWheelAdapter3);
            } else if (list_little.contains(String.valueOf(month + 1))) {
                NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 30);
                dayWheel.setAdapter(numericWheelAdapter3);
            } else {
                // 闰年
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                else
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
            dayWheel.setLabel(""); // 添加文字
            // The one-based day becomes a zero-based item; the 15th is item 14.
            dayWheel.setCurrentItem(day - 1);
        }

        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.min);
        if (showTime) {
            hourWheel.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.VISIBLE);

            hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            hourWheel.setCyclic(true);
            hourWheel.setLabel("");// 添加文字
            hourWheel.setCurrentItem(hour);

            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
            minuteWheel.setCyclic(true);
            minuteWheel.setLabel("");// 添加文字
            minuteWheel.setCurrentItem(minute);
        } else {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }

        // 年
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + minYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    // If the selected day no longer exists in the shorter month, the day wheel
                    // goes back to the 1st before the shorter adapter is set. Example: index 30
                    // (the 31st) moving to a 30-day month resets to index 0. The 31-day branch
                    // needs no reset.
                    if (dayWheel.getCurrentItem() == 30)
                        dayWheel.setCurrentItem(0);
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0)) {
                        if (dayWheel.getCurrentItem() == 30 || dayWheel.getCurrentItem() == 29)
                            dayWheel.setCurrentItem(0);
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        if (dayWheel.getCurrentItem() == 30 || dayWheel.getCurrentItem() == 29 || dayWheel.getCurrentItem() == 28)
                            dayWheel.setCurrentItem(0);
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // 月
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    if (dayWheel.getCurrentItem() == 30)
                        dayWheel.setCurrentItem(0);
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // The month listener gets the year from the year wheel's current position,
                    // while the year listener uses the new value it is given.
                    if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0) || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
                        if (dayWheel.getCurrentItem() == 30 || dayWheel.getCurrentItem() == 29)
                            dayWheel.setCurrentItem(0);
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        if (dayWheel.getCurrentItem() == 30 || dayWheel.getCurrentItem() == 29 || dayWheel.getCurrentItem() == 28)
                            dayWheel.setCurrentItem(0);
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        // The listeners are added after the wheels are set up, so the setCurrentItem calls above
        // run before these listeners are added.
        yearWheel.addChangingListener(wheelListener_year);
        monthWheel.addChangingListener(wheelListener_month);

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize;
        if (showTime) {
            // Integer division by 100 comes first. Example: a textSize of 1920 gives 19 * 4 = 76
            // without time, or 19 * 3 = 57 with time.
            textSize = this.textSize / 100 * 3;
        } else {
            textSize = this.textSize / 100 * 4;
        }
        dayWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        // The hour and minute wheels get the font too, even when hidden.
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
    }

    /**
     * @dis 设置时间数据
     */
    public void setTime(final int hour, final int minute) {
        // The hour and minute wheels are looked up again, so this works without an earlier
        // setDateTime call.
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.min);

        if (showTime) {
            hourWheel.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.VISIBLE);

            hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            hourWheel.setCyclic(true);
            hourWheel.setLabel("");// 添加文字
            hourWheel.setCurrentItem(hour);

            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
            minuteWheel.setCyclic(true);
            minuteWheel.setLabel("");// 添加文字
            minuteWheel.setCurrentItem(minute);
        } else {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
        }

        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize;
        if (showTime) {
            textSize = this.textSize / 100 * 3;
        } else {
            textSize = this.textSize / 100 * 4;
        }
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
    }

    /**
     * 设置显示的字符串数组
     *
     * @param arrays
     */
    public void setItems(String[] arrays) {
        setItems(arrays, 0);
    }

    /**
     * 设置显示的字符串数组
     *
     * @param arrays
     * @param pos    初始位置
     */
    public void setItems(String[] arrays, int pos) {
        itemWheel = (WheelView) view.findViewById(R.id.wv_item);
        // The item wheel is not cyclic, so it stops at the first and last entries; pos is the
        // starting index.
        itemWheel.setAdapter(new ArrayWheelAdapter<String>(arrays, arrays.length));
        itemWheel.setCyclic(false);
        itemWheel.setCurrentItem(pos);

        int textSize;
        if (showTime) {
            textSize = this.textSize / 100 * 3;
        } else {
            textSize = this.textSize / 100 * 4;
        }
        itemWheel.textSize = textSize;
    }

    public void setItems(List<String> arrays) {
        itemWheel = (WheelView) view.findViewById(R.id.wv_item);
        // Same as the array version but always starts at index 0.
        itemWheel.setAdapter(new ListWheelAdapter<String>(arrays, arrays.size()));
        itemWheel.setCyclic(false);
        itemWheel.setCurrentItem(0);

        int textSize;
        if (showTime) {
            textSize = this.textSize / 100 * 3;
        } else {
            textSize = this.textSize / 100 * 4;
        }
        itemWheel.textSize = textSize;
    }

    /**
     * @return the date where WheelView current is
     */
    public String getSelectedText() {
        StringBuilder sb = new StringBuilder();

        if (!showTime) {
            // Without time, the month and day are zero-padded, giving "yyyy-MM-dd" such as
            // 2024-03-07. The day is read from the day wheel even when that wheel is hidden.
            int month = monthWheel.getCurrentItem() + 1;
            int day = dayWheel.getCurrentItem() + 1;
            sb.append((yearWheel.getCurrentItem() + minYear)).append("-").
                    append((month >= 10 ? month : "0" + month)).append("-").
                    append((day >= 10 ? day : "0" + day));
        } else {
            // With time, no field is padded. Example: 2024-3-7 9:5.
            sb.append((yearWheel.getCurrentItem() + minYear)).append("-").
                    append((monthWheel.getCurrentItem() + 1)).append("-").
                    append((dayWheel.getCurrentItem() + 1)).append(" ").
                    append(hourWheel.getCurrentItem()).append(":").
                    append(minuteWheel.getCurrentItem());
        }

        return sb.toString();
    }
}
