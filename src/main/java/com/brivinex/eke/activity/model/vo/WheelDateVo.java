/*
 * Holds a date as three separate ints, day, month and year. Nothing checks that they form a real
 * date, so 31 February is stored as given.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class WheelDateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int day;
    private int month;
    private int year;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
