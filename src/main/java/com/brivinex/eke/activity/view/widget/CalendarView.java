/*
 * Draws one month as a six-by-seven grid of day numbers and marks each day with coloured circles
 * for the templates assigned to it. setYearMonth picks the month, setmData supplies one Time entry
 * of template ids per day, and setmTemplateList decides the circle colour by each template's
 * position in that list. In edit mode, a tap on today or a later day toggles the current template
 * id for that day, and a tap on an earlier day calls the PastTimeListener. onDraw fills dayGrid,
 * which the tap handler uses to map a touch point back to a day.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.brivinex.eke.activity.model.vo.Time;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends View {

    private static final int DAYS_PER_WEEK = 7;
    /**
     * Six rows cover the layouts the offset arithmetic produces. For example, an offset of 7 with
     * 31 days reaches row (7 + 30 - 1) / 7 = 5, the last row.
     */
    private static final int WEEK_ROWS = 6;

    /**
     * Written only during onDraw, so handleDayClick relies on at least one draw having happened
     * for the current month. Cells are cleared at the start of each draw, so cells the month
     * does not use hold 0.
     */
    private int[][] dayGrid = new int[WEEK_ROWS][DAYS_PER_WEEK];
    private Paint paint;
    private DisplayMetrics displayMetrics;
    private List<String> optionalDates = new ArrayList<>();
    private List<String> selectedDates = new ArrayList<>();
    /**
     * Holds one entry per day of the shown month, with index 0 for day 1. Whenever the list is
     * non-empty, onDraw and handleDayClick read it by day index, so it needs at least as many
     * entries as the month has days.
     */
    private List<Time> timeList = new ArrayList<>();
    /**
     * A template's position in this list, not its id, picks the circle colour. Positions 0, 1 and
     * 2 have colours, and later positions are never drawn.
     */
    private List<ClassTemplateVo> templateList = new ArrayList<>();
    private int year;
    /**
     * Zero-based like Calendar.MONTH; getDate and formatDateKey add one when formatting.
     */
    private int month;
    /**
     * Today's date, read once in init. Past-day greying and the past-tap check compare against
     * these three fields.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Also used as the background fill and as the colour of day text drawn over a circle.
     */
    private int defaultTextColor = Color.WHITE;
    private int disabledTextColor = Color.parseColor("#999999");
    private int textSize = 15;
    private int cellWidth;
    private int cellHeight;
    private int firstDayOffset;
    private int dayCount;
    private float circleRadius = 0.0f;
    private PastTimeListener pastTimeListener;
    private boolean editMode = false;
    /**
     * Where the last ACTION_DOWN landed, compared at ACTION_UP to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;
    private int gridIndex;
    /**
     * The template id that edit-mode taps add or remove. In edit mode it is also the only template
     * whose circle gets drawn.
     */
    private long currentTemplateId;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        // 建立日历实例，并根据当前时间设置年份和月份
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The view opens on the current month.
        applyYearMonth(currentYear, currentMonth);
        circleRadius = getResources().getDimension(R.dimen.select_day_circle_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cell size is recomputed from the current view size on every draw, and handleDayClick
        // reuses the last values.
        measureCells();

        paint.setColor(defaultTextColor); // 设置背景为白色
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint); // 绘制日历的空白背景

        // 设置字体大小和样式
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // 一些计算项准备和缓存
        dayCount = DateUtils.getDaysInMonth(year, month);
        firstDayOffset = DateUtils.getFirstDayOffset(year, month);

        // 循环绘制各日期
        for (int[] gridRow : dayGrid) {
            Arrays.fill(gridRow, 0);
        }
        for (int i = 0; i < dayCount; i++) {
            String dayText = String.valueOf(i + 1);
            // 得到当前日期应当绘制的在哪个栏目 求余
            int col = (firstDayOffset + i - 1) % DAYS_PER_WEEK;
            // 得到当前日期应当绘制在哪个行 求商
            int row = (firstDayOffset + i - 1) / DAYS_PER_WEEK;
            // The code treats firstDayOffset as 1-based. With an offset of 3, day 1 (i = 0) goes
            // to (3 + 0 - 1) % 7 = column 2 of row 0, and day 6 (i = 5) gives 7, which wraps to
            // column 0 of row 1.
            dayGrid[row][col] = i + 1; // 记录在dayGrid中
            // 绘制日期字符
            int textX = (int) (col * cellWidth + (cellWidth - paint.measureText(dayText)) / 2);
            int textY = (int) (row * cellHeight + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2);

            // With no per-day data, every day is drawn in #ED6C00 and no past day is greyed.
            if (timeList.size()==0){

                paint.setColor(Color.parseColor("#ED6C00"));
                canvas.drawText(dayText, textX, textY, paint);
            }else {
                // The i-th entry lists the template ids assigned to day i + 1, and a null or empty
                // list means none are assigned.
                List<Long> timeTemplate = timeList.get(i).getTime();
                //判断是否是编辑模式
                if (editMode) {
                    // In edit mode only the current template counts. A day holding it gets that
                    // template's circle with the text on top, and every other day, including one
                    // holding only other templates, is drawn by drawDayText.
                    if (timeTemplate == null || timeTemplate.size() == 0) {
                        // 设置文字颜色
                        drawDayText(i, paint, canvas, dayText, textX, textY);
                    } else {

                        // The glyph bounds and width centre the circle on the digits: horizontally
                        // at half the text width, and vertically half the glyph height above the
                        // baseline.
                        Rect bound = new Rect();

                        paint.getTextBounds(dayText, 0, dayText.length(), bound);
                        // 获取日期字符串的长度
                        float length = paint.measureText(dayText);
                        if (timeTemplate.contains(currentTemplateId)) {
                            // The circle colour depends on where currentTemplateId sits in
                            // templateList. If it sits past position 2, or is not in the list at
                            // all, no circle is drawn, but the text is still drawn in
                            // defaultTextColor.
                            for (int j = 0; j < templateList.size(); j++) {

                                if (templateList.get(j).getId() == currentTemplateId) {
                                    if (j == 0) {
                                        paint.setColor(getResources().getColor(R.color.dominant_color));
                                        canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                                    } else if (j == 1){
                                        paint.setColor(getResources().getColor(R.color.yellow));
                                        canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);

                                    }else if(j==2){
                                        paint.setColor(getResources().getColor(R.color.yellow_a));
                                        canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                                    }

                                }
                            }
                            paint.setColor(defaultTextColor);
                            canvas.drawText(dayText, textX, textY, paint);
                        } else {
                            //绘制日期
                            drawDayText(i, paint, canvas, dayText, textX, textY);
                        }
                    }
                } else {

                    if (timeTemplate == null || timeTemplate.size() == 0) {

                        drawDayText(i, paint, canvas, dayText, textX, textY);
                    } else {
                        Rect bound = new Rect();

                        paint.getTextBounds(dayText, 0, dayText.length(), bound);
                        // 获取日期字符串的长度
                        float length = paint.measureText(dayText);
                        // tag counts how many of the first three templates this day holds. Their
                        // circles share one spot, so a later circle covers an earlier one.
                        int tag = 0;
                        for (int j = 0; j < templateList.size(); j++) {
                            if (timeTemplate.contains(templateList.get(j).getId())) {
                                if (j == 0) {

                                    tag++;
                                    paint.setColor(getResources().getColor(R.color.dominant_color));
                                    canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                                } else if (j == 1){
                                    tag++;
                                    paint.setColor(getResources().getColor(R.color.yellow));
                                    canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                                }else if (j == 2){
                                    tag++;
                                    paint.setColor(getResources().getColor(R.color.yellow_a));
                                    canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                                }

                            }
                        }
                        // When a day holds two or more of those templates, a black_c circle covers
                        // the coloured ones.
                        if (tag > 1) {
                            paint.setColor(getResources().getColor(R.color.black_c));
                            canvas.drawCircle(textX + length / 2, textY - (bound.bottom - bound.top) / 2, circleRadius, paint);
                            paint.setColor(defaultTextColor);
                            canvas.drawText(dayText, textX, textY, paint);
                        }

                        // A day matching none of the first three templates is drawn as an unmarked
                        // day; otherwise the text goes on top of its circle in defaultTextColor.
                        if (tag==0){
                            drawDayText(i, paint, canvas, dayText, textX, textY);
                        }
                        else {
                            paint.setColor(defaultTextColor);
                            canvas.drawText(dayText, textX, textY, paint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 记录ACTION_DOWN发生时的位置
            case MotionEvent.ACTION_DOWN:
                //记录keyDown的值
                downX = ((int) event.getX());
                downY = ((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (editMode) {
                    // 得到x，y坐标
                    int mUpX = (int) event.getX();
                    int mUpY = (int) event.getY();
                    // 获取这个点击坐标对应的日期在月历中的索引值
                    if ((Math.abs(mUpX - downX) < 10) && (Math.abs(mUpY - downY) < 10)) {
                        // performClick lets accessibility services and any registered click
                        // listener see the tap before the day is handled.
                        performClick();
                        handleDayClick((mUpX + downX) / 2, (mUpY + downY) / 2);
                    }
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture, including ACTION_UP,
        // coming to this view. Outside edit mode, taps are consumed and ignored.
        return true;
    }

    /**
     * Compares year, then month, then day against today. Earlier days get disabledTextColor and
     * the rest get #ED6C00. The index i is zero-based, so with currentDay 15 in the current month,
     * i = 13 (day 14) is greyed and i = 14 (day 15) is not.
     */
    public void drawDayText(int i, Paint paint, Canvas canvas, String dayText, int textX, int textY) {
        // 过去日期显示的颜色
        if (year < currentYear) {
            paint.setColor(disabledTextColor);
            canvas.drawText(dayText, textX, textY, paint);
        } else if (year == currentYear) {
            if (month < currentMonth) {
                paint.setColor(disabledTextColor);
                canvas.drawText(dayText, textX, textY, paint);
            } else if (month == currentMonth) {
                if (i < (currentDay - 1)) {
                    paint.setColor(disabledTextColor);
                    canvas.drawText(dayText, textX, textY, paint);
                } else {
                    paint.setColor(Color.parseColor("#ED6C00"));
                    canvas.drawText(dayText, textX, textY, paint);
                }
            } else {
                paint.setColor(Color.parseColor("#ED6C00"));
                canvas.drawText(dayText, textX, textY, paint);
            }

        } else {
            paint.setColor(Color.parseColor("#ED6C00"));
            canvas.drawText(dayText, textX, textY, paint);
        }
    }

    // 点击事件的处理函数
    private void handleDayClick(int x, int y) {
        // A tap on the bottom or right edge is kept in the last row or column, because the view
        // size may not divide evenly into cells.
        int row = Math.min(y / cellHeight, WEEK_ROWS - 1);
        int col = Math.min(x / cellWidth, DAYS_PER_WEEK - 1);
        int day = dayGrid[row][col];
        // 空白格子没有对应的日期
        if (day == 0) {
            return;
        }

        // 判断日期是“今天之后”还是“昨天之前”
        boolean isBeforeToday = year < currentYear || (year == currentYear
                && (month < currentMonth || (month == currentMonth && day < currentDay)));
        if (isBeforeToday) {
            //出现提示
            if (pastTimeListener != null) {
                pastTimeListener.pastTime();
            }

        } else {
            // Toggles currentTemplateId in that day's list. A null or empty list is replaced by a
            // new list holding just that id, an id already present is removed, and otherwise the
            // id is added. Each change redraws the view.
            Time time = timeList.get(day - 1);
            List<Long> timeTemplate = time.getTime();
            if (timeTemplate == null || timeTemplate.size() == 0) {
                timeTemplate = new ArrayList<>();
                timeTemplate.add(currentTemplateId);
                time.setTime(timeTemplate);
                invalidate();
            } else {
                if (timeTemplate.contains(currentTemplateId)) {
                    // currentTemplateId is a long, which cannot widen to int, so it is boxed and
                    // remove(Object) runs. That removes the id itself, not the element at an
                    // index.
                    timeTemplate.remove(currentTemplateId);
                    invalidate();
                } else {
                    timeTemplate.add(currentTemplateId);
                    invalidate();
                }
            }
        }
    }

    /**
     * 测量小格的尺寸
     */
    private void measureCells() {
        // Integer division means a 700 by 600 view gives 100 by 100 cells, and any remainder is
        // left along the right and bottom edges.
        cellWidth = getWidth() / DAYS_PER_WEEK;
        cellHeight = getHeight() / WEEK_ROWS;
    }

    /**
     * 设置可点击的日期
     */
    public void setOptionalDate(List<String> optionalDates) {
        this.optionalDates = optionalDates;
        invalidate();
    }

    /**
     * 设置已选的日期
     */
    public void setSelectedDates(List<String> selectedDates) {
        this.selectedDates = selectedDates;
    }

    /**
     * 获得用户选择的所有日期
     */
    public List<String> getSelectedDates() {
        return this.selectedDates;
    }

    /**
     * 设置年份和月份
     */
    private void applyYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /**
     * 设置年月并刷新日历
     *
     * @param year  希望设定的年份
     * @param month 希望设定的月份
     */
    public void setYearMonth(int year, int month) {
        // month is zero-based; the view redraws at once.
        applyYearMonth(year, month);
        invalidate();
    }

    /**
     * 获得日历所对应的年月字符串
     *
     * @return 日历所对应的年月字符串，格式为“yyyy-MM”
     */
    public String getDate() {
        // Adds one to the zero-based month and pads it to two digits, so month 8 gives the year
        // followed by -09 and month 9 gives -10.
        if (month + 1 < 10) {
            return year + "-0" + (month + 1);
        } else {
            return year + "-" + (month + 1);
        }
    }

    /**
     * 格式化为“yyyyMMdd”
     */
    private String formatDateKey(int year, int month, int day) {
        // Pads like getDate, so month 0 and day 7 give the year followed by 0107.
        String formatMonth;
        if ((month + 1) < 10) {
            formatMonth = "0" + (month + 1);
        } else
            formatMonth = String.valueOf((month + 1));

        String formatDay;
        if (day < 10) {
            formatDay = "0" + day;
        } else
            formatDay = String.valueOf(day);

        return year + formatMonth + formatDay;
    }

    /**
     * 监听器
     */
    public interface PastTimeListener {
        /**
         * Called when an edit-mode tap lands on a day before today.
         */
        void pastTime();
    }

    /**
     * 设置点击过去日期时的监听
     */
    public void setOnClickDate(PastTimeListener pastTimeListener) {
        this.pastTimeListener = pastTimeListener;
    }

    /**
     * Needed after setmData, setmTemplateList, setEditStatus or setmCurrentTemplateId, because
     * none of them redraws on its own.
     */
    public void refresh() {
        invalidate();
    }

    /**
     * Returns the list the view holds. Edit-mode taps change its Time entries in place, so callers
     * can read the edited assignments from here.
     */
    public List<Time> getmData() {
        return timeList;
    }

    public void setmData(List<Time> mData) {
        this.timeList = mData;
    }

    public List<ClassTemplateVo> getmTemplateList() {
        return templateList;
    }

    public void setmTemplateList(List<ClassTemplateVo> mTemplateList) {
        this.templateList = mTemplateList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditStatus(boolean editMode) {
        this.editMode = editMode;
    }


    public long getmCurrentTemplateId() {
        return currentTemplateId;
    }

    public void setmCurrentTemplateId(long currentTemplateId) {
        this.currentTemplateId = currentTemplateId;
    }


}
