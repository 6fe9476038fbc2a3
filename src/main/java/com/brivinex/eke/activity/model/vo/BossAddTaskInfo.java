/*
 * Holds the form state for a task being added: title, content, actor, repeat rule, photo
 * requirement, a deadline and a set time, and store and sales id lists. It extends BaseObservable,
 * so the setters for title, content, actorName, taskRepeat, repeatTime and uploadPic call
 * notifyPropertyChanged with their BR id, which lets bound views refresh. Every other setter only
 * stores its value. getRepeatTimeStr builds its display text from taskRepeat and repeatTime on
 * each call, so that text is never cached in this object.
 */
package com.brivinex.eke.activity.model.vo;

import android.databinding.Bindable;
import android.text.TextUtils;

import com.cyvemex.activity.BR;

public class BossAddTaskInfo extends android.databinding.BaseObservable {
    private boolean taskRepeat;
    private boolean uploadPic;
    /**
     * The dl* parts and deadLine are separate fields, and nothing in this class derives one from
     * the others, so a caller that changes one form must update the other itself.
     */
    private int dlYear;
    private int dlMonth;
    private int dlDay;
    private int dlHour;
    private int dlMin;
    private long deadLine;
    private String actorName;
    private String content;
    /**
     * endHour, endMinute and endTime are likewise stored independently, with no cross-checks.
     */
    private int endHour;
    private int endMinute;//后台返回的规定时间中的分钟数（0-60）
    private long endTime;//后台返回的规定时间戳
    private String picUrl;
    private String repeatTime;
    private String salesIdStr;//销售id 例如1_2_3
    private String storeIdStr;//门店id 例如1_2_3
    private String title;

    @Bindable
    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
        notifyPropertyChanged(BR.actorName);
    }

    @Bindable
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        notifyPropertyChanged(BR.content);
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Bindable
    public boolean isTaskRepeat() {
        return taskRepeat;
    }

    /**
     @param taskRepeat true重复任务，false单次任务
     */
    public void setTaskRepeat(boolean taskRepeat) {
        // Notifies only BR.taskRepeat, and getRepeatTimeStr has no @Bindable id, so this call does
        // not tell a view showing that text to rebind.
        this.taskRepeat = taskRepeat;
        notifyPropertyChanged(BR.taskRepeat);
    }

    @Bindable
    public String getRepeatTime() {
        return repeatTime;
    }

    /**
     @param repeatTime 例如1_2_3_4_5 代表周一周二周三周四周五
     */
    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
        notifyPropertyChanged(BR.repeatTime);
    }

    public String getSalesIdStr() {
        return salesIdStr;
    }

    public void setSalesIdStr(String salesIdStr) {
        this.salesIdStr = salesIdStr;
    }

    public String getStoreIdStr() {
        return storeIdStr;
    }

    public void setStoreIdStr(String storeIdStr) {
        this.storeIdStr = storeIdStr;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    @Bindable
    public boolean isUploadPic() {
        return uploadPic;
    }

    /** 是否需要上传照片 */
    public void setUploadPic(boolean uploadPic) {
        this.uploadPic = uploadPic;
        notifyPropertyChanged(BR.uploadPic);
    }

    public int getDlYear() {
        return dlYear;
    }

    public void setDlYear(int dlYear) {
        this.dlYear = dlYear;
    }

    public int getDlMonth() {
        return dlMonth;
    }

    public void setDlMonth(int dlMonth) {
        this.dlMonth = dlMonth;
    }

    public int getDlDay() {
        return dlDay;
    }

    public void setDlDay(int dlDay) {
        this.dlDay = dlDay;
    }

    public int getDlHour() {
        return dlHour;
    }

    public void setDlHour(int dlHour) {
        this.dlHour = dlHour;
    }

    public int getDlMin() {
        return dlMin;
    }

    public void setDlMin(int dlMin) {
        this.dlMin = dlMin;
    }

    /**
     * With taskRepeat false this returns 不重复. Otherwise it splits repeatTime on underscores and
     * returns 每天 when there are exactly seven tokens, whatever their values. In every other case
     * it appends 每 plus the weekday for each numeric token, each followed by a space. Example: 1_3
     * gives 每周一 每周三 with a trailing space, while null or empty repeatTime gives an empty string.
     */
    public String getRepeatTimeStr() {
        StringBuilder sb = new StringBuilder();
        if (isTaskRepeat()) {
            String[] weekd = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            String[] split = TextUtils.isEmpty(repeatTime) ? new String[0] : repeatTime.split("_");
            if (split.length == 7) {
                sb.append("每天");
            } else {
                for (String aSplit : split) {
                    // Tokens that are empty or not all digits are skipped, not reported.
                    if (!aSplit.isEmpty() && TextUtils.isDigitsOnly(aSplit)) {
                        // Day numbers are 1-based, with 1 as 周一 and 7 as 周日. A token of 0 or above
                        // 7 falls outside weekd and throws ArrayIndexOutOfBoundsException, and a
                        // digit string too long for an int makes parseInt throw
                        // NumberFormatException.
                        int i = Integer.parseInt(aSplit) - 1;
                        sb.append("每").append(weekd[i]).append(" ");
                    }
                }
            }
        } else {
            sb.append("不重复");
        }
        return sb.toString();
    }

    public long getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(long deadLine) {
        this.deadLine = deadLine;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
