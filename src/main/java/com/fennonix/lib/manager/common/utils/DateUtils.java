/*
 * Formats, parses and computes time ranges in the default time zone and locale. Formatting builds
 * a new SimpleDateFormat on each call, and boxed-Long variants return "" for null. Range helpers
 * take a Monday-first Calendar from getCalendar, clear it to midnight with toDayStart, then shift
 * by days, weeks or months. An end time is the next range's start minus one millisecond. The
 * "since" helpers measure whole days or calendar months back from now.
 */
package com.fennonix.lib.manager.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类：格式化、解析，以及今天/本周/本月等时间范围（毫秒）。
 * 一周从周一开始；范围的结束时间为该范围最后一毫秒（如 23:59:59.999）。
 */
public class DateUtils {

    /**
     * Fixed lengths; day math with DAY_MILLIS assumes 24-hour days and ignores daylight-saving
     * shifts.
     */
    public static final long SECOND_MILLIS = 1000L;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DOT_DATE = "yyyy.MM.dd";
    public static final String PATTERN_MONTH = "yyyy-MM";
    public static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_SHORT_TIME = "MM-dd HH:mm";
    public static final String PATTERN_CN_DATE = "yyyy年MM月dd日";

    /** formatDate(time, style) 的样式：0 年-月-日，1 年.月.日，2 年月日（中文） */
    private static final String[] DATE_STYLES = {PATTERN_DATE, PATTERN_DOT_DATE, PATTERN_CN_DATE};
    /** formatDateTime(time, style) 的样式：0 到分钟，1 到秒 */
    private static final String[] DATE_TIME_STYLES = {PATTERN_MINUTE, PATTERN_DATE_TIME};

    // ****************************************** 格式化 ********************************************//

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Private Long overload: formatDate(Long, …) and the other boxed callers land here, so null
     * becomes "", while the long overloads need a value.
     */
    private static String format(Long time, String pattern) {
        return time == null ? "" : format(time.longValue(), pattern);
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDate(Long time, String pattern) {
        return format(time, pattern);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(long time) {
        return format(time, PATTERN_DATE);
    }

    public static String formatDate(Long time) {
        return format(time, PATTERN_DATE);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : format(date.getTime(), PATTERN_DATE);
    }

    public static String formatDate(long time, int style) {
        return format(time, pick(DATE_STYLES, style));
    }

    public static String formatDate(Long time, int style) {
        return format(time, pick(DATE_STYLES, style));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    public static String formatDateTime(Long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    public static String formatDateTime(long time, int style) {
        return format(time, pick(DATE_TIME_STYLES, style));
    }

    public static String formatDateTime(Long time, int style) {
        return format(time, pick(DATE_TIME_STYLES, style));
    }

    /**
     * Any index outside 0..length-1 picks the first style: formatDate(t, 5) formats as yyyy-MM-dd.
     */
    private static String pick(String[] styles, int style) {
        return style >= 0 && style < styles.length ? styles[style] : styles[0];
    }

    /**
     * 列表时间。mode 为 "2" 时按聊天习惯显示：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd；
     * 其他 mode 按 formatDateTime(time, style) 显示
     */
    public static String formatTime(Long time, String mode, int style) {
        if (time == null) {
            return "";
        }
        // A null mode does not match "2" and takes the formatDateTime path.
        if ("2".equals(mode)) {
            return formatFriendlyTime(time);
        }
        return formatDateTime(time.longValue(), style);
    }

    public static String formatTime(long time, String mode, int style) {
        return formatTime(Long.valueOf(time), mode, style);
    }

    public static String formatTime(Long time, int style) {
        return formatDateTime(time, style);
    }

    public static String formatTime(Long time) {
        return formatDateTime(time, 0);
    }

    /**
     * Today and yesterday are measured as DAY_MILLIS windows from today's midnight. Failing both,
     * a time in the current calendar year shows month and day, and anything else shows the full
     * date; a future time in this year also gets the MM-dd HH:mm form.
     */
    private static String formatFriendlyTime(long time) {
        long todayStart = getTodayStart();
        if (time >= todayStart && time < todayStart + DAY_MILLIS) {
            return format(time, "HH:mm");
        }
        if (time >= todayStart - DAY_MILLIS && time < todayStart) {
            return "昨天 " + format(time, "HH:mm");
        }
        Calendar now = getCalendar();
        Calendar target = getCalendar();
        target.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            return format(time, PATTERN_SHORT_TIME);
        }
        return format(time, PATTERN_DATE);
    }

    /** 绑定/解绑时间 yyyy-MM-dd HH:mm:ss */
    public static String formatBindTime(long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    /** 核销时间 yyyy-MM-dd HH:mm:ss */
    public static String formatChargeOffTime(long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    /** 优惠券有效期 yyyy.MM.dd */
    public static String formatCouponDate(Long time) {
        return format(time, PATTERN_DOT_DATE);
    }

    public static String formatDay(long time) {
        return format(time, PATTERN_DATE);
    }

    public static String formatDotDate(long time) {
        return format(time, PATTERN_DOT_DATE);
    }

    /** 统计日期的键，与 formatStatDate 一致 */
    public static String formatDateKey(Date date) {
        return formatDate(date);
    }

    public static String formatStatDate(long time) {
        return format(time, PATTERN_DATE);
    }

    public static String formatMonth(long time) {
        return format(time, PATTERN_MONTH);
    }

    public static String formatPeriodTime(Long time) {
        return format(time, PATTERN_MINUTE);
    }

    public static String formatRecordTime(Long time) {
        return format(time, PATTERN_MINUTE);
    }

    public static String formatShortTime(long time) {
        return format(time, PATTERN_SHORT_TIME);
    }

    public static String formatTimestamp(long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    public static String formatTimestamp(Long time) {
        return format(time, PATTERN_DATE_TIME);
    }

    /**
     * 时长（毫秒）格式化为 HH:mm:ss，如 3661000 -> "01:01:01"
     */
    public static String formatDuration(long millis) {
        // Negative input shows "00:00:00". Hours do not wrap at 24: 90061000 ms is 90061 s, which
        // gives 25 h, 1 min and 1 s, so the result is "25:01:01".
        if (millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / SECOND_MILLIS;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /** 倒计时 HH:mm:ss */
    public static String formatCountdown(long millis) {
        return formatDuration(millis);
    }

    // ****************************************** 解析 ********************************************//

    /**
     * 解析 "yyyy-M-d HH:mm:ss"（月、日可不补零）为毫秒
     */
    public static long parseDateTime(String text) throws ParseException {
        // Throws ParseException when the text does not parse; the format is lenient, so
        // out-of-range fields roll over instead of failing.
        return new SimpleDateFormat(PATTERN_DATE_TIME, Locale.getDefault()).parse(text).getTime();
    }

    public static long parseToMillis(String text) throws ParseException {
        return parseDateTime(text);
    }

    public static long parseTimeMillis(String text) throws ParseException {
        return parseDateTime(text);
    }

    /**
     * 解析 "yyyy-M-d"（其后的内容忽略）为当天 0 点的毫秒
     */
    public static long parseMillis(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(text).getTime();
    }

    // ****************************************** 当前时间与范围 ********************************************//

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 一周从周一开始的 Calendar（当前时间）
     */
    public static Calendar getCalendar() {
        // Monday-first affects week fields such as WEEK_OF_YEAR but not DAY_OF_WEEK numbering,
        // which keeps Sunday as 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    /**
     * Only time-of-day fields are changed; the date stays as it was.
     */
    private static void toDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long getTodayStart() {
        Calendar calendar = getCalendar();
        toDayStart(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getTodayEnd() {
        return getTodayStart() + DAY_MILLIS - 1;
    }

    public static long getYesterdayStart() {
        return getTodayStart() - DAY_MILLIS;
    }

    /** 今天 0 点 */
    public static long getCurrentDay() {
        return getTodayStart();
    }

    /** 业绩查询的默认范围：今天 */
    public static long getDefaultStartTime() {
        return getTodayStart();
    }

    public static long getDefaultEndTime() {
        return getTodayEnd();
    }

    /**
     * 相对本周偏移 offset 周的那一周周一 0 点
     */
    public static long getWeekStartTime(int offset) {
        Calendar calendar = getCalendar();
        toDayStart(calendar);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Maps DAY_OF_WEEK (Sunday 1 … Saturday 7) to days since Monday: Monday 2 gives 0,
        // Saturday 7 gives 5, and Sunday 1 gives 6. Sunday therefore belongs to the week that
        // began six days earlier.
        int daysFromMonday = (dayOfWeek + 5) % 7;
        // offset -1 steps back another 7 days to last week's Monday; Calendar handles month and
        // year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday + offset * 7);
        return calendar.getTimeInMillis();
    }

    /**
     * 相对本周偏移 offset 周的那一周周日 23:59:59.999
     */
    public static long getWeekEndTime(int offset) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(getWeekStartTime(offset));
        // Adding 7 calendar days, not 7 × DAY_MILLIS, lands on the next Monday's midnight even
        // across a clock change.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getWeekStart() {
        return getWeekStartTime(0);
    }

    public static long getWeekEnd() {
        return getWeekEndTime(0);
    }

    /**
     * 相对本月偏移 offset 月的那个月 1 日 0 点
     */
    public static long getMonthStartTime(int offset) {
        Calendar calendar = getCalendar();
        toDayStart(calendar);
        // The day is set to 1 before adding months, so the month shift never clips a day such as
        // the 31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        return calendar.getTimeInMillis();
    }

    /**
     * 相对本月偏移 offset 月的那个月最后一天 23:59:59.999
     */
    public static long getMonthEndTime(int offset) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(getMonthStartTime(offset));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getMonthStartByOffset(int offset) {
        return getMonthStartTime(offset);
    }

    public static long getMonthEndByOffset(int offset) {
        return getMonthEndTime(offset);
    }

    public static long getMonthStart() {
        return getMonthStartTime(0);
    }

    public static long getMonthEnd() {
        return getMonthEndTime(0);
    }

    /**
     * 指定年、月（从 0 开始）、日、时、分的毫秒（秒为 0）
     */
    public static long getTimeInMillis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = getCalendar();
        // clear() also zeroes milliseconds and any leftover fields, so the result is exact to the
        // minute.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 某月的天数，month 从 0 开始（同 Calendar.MONTH）
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = getCalendar();
        calendar.clear();
        // Day 1 keeps the set from rolling into the next month; getActualMaximum then gives, for
        // example, 29 for February of a leap year.
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某月的天数，month 从 1 开始
     */
    public static int getDaysOfMonth(int year, int month) {
        return getDaysInMonth(year, month - 1);
    }

    /**
     * 某月 1 日是星期几（Calendar.DAY_OF_WEEK，周日为 1），month 从 0 开始
     */
    public static int getFirstDayOffset(int year, int month) {
        Calendar calendar = getCalendar();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // ****************************************** 时间差 ********************************************//

    /**
     * 距今的整天数（不足 24 小时为 0），time 为空返回 0
     */
    public static int daysSince(Long time) {
        if (time == null) {
            return 0;
        }
        // Integer division truncates toward zero: 47 hours ago gives 1, and a time less than a day
        // in the future gives 0.
        return (int) ((System.currentTimeMillis() - time) / DAY_MILLIS);
    }

    public static int getDaysBetweenNow(long time) {
        return daysSince(time);
    }

    public static int getDaysFromNow(Long time) {
        return daysSince(time);
    }

    /**
     * 距今的整月数（按日历月计，未满一月为 0），time 为空返回 0
     */
    public static int monthsSince(Long time) {
        if (time == null) {
            return 0;
        }
        Calendar from = getCalendar();
        from.setTimeInMillis(time);
        Calendar now = getCalendar();
        // Counts the calendar-month difference, then drops one month if this month's day is before
        // the start day. From the 31st of January to the 15th of March gives 2, then 15 < 31
        // leaves 1.
        int months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return months;
    }
}
