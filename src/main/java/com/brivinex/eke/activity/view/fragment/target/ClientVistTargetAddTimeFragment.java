/*
 * Collects a date range for a visit target and then either passes a birthday month-day filter on
 * to the client filter screen (status 1) or sends a create-quota request (statuses 0 and 2). The
 * status read from the arguments sets the title, the button label, which picker the two time rows
 * open and what the next button does. For full dates, one bottom dialog walks through two steps,
 * begin then end. Those steps share selectingBegin and the beginDate/endDate objects, which
 * requestCreateQuota later turns into millisecond bounds. The HTTP result arrives as an EventBus
 * event. On success it broadcasts a refresh and finishes the activity.
 */
package com.brivinex.eke.activity.view.fragment.target;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建日常回访及生日回访目标的时间选择页面
 */
public class ClientVistTargetAddTimeFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    private LinearLayout beginTimeLayout;
    private LinearLayout endTimeLayout;
    private TextView beginTimeText;
    private TextView endTimeText;
    private TextView notifyHintText;
    private Button nextButton;

    /**
     * One dialog serves both steps of full-date selection; onStop dismisses it and clears the
     * reference.
     */
    private Dialog datePickerDialog;
    /**
     * Month and day are stored as zero-based wheel indexes, so beginTimeText shows month+1 and
     * day+1, while requestCreateQuota adds one only to the day because Calendar.MONTH is itself
     * zero-based.
     */
    private WheelDateVo beginDate;
    /**
     * Created empty the first time the full-date dialog opens, and filled only when a chosen end
     * date passes the check against beginDate.
     */
    private WheelDateVo endDate;
    /**
     * Set by the tapped row and then switched by the dialog's own buttons, so the same listeners
     * act on begin or end depending on the step shown.
     */
    private boolean selectingBegin;    //是否正在选择开始时间

    //回访类型，0 生日回访，2 日常回访，1 先按会员生日月日筛选会员，不同类型，页面表现不一样
    private int status;
    //筛选回访会员
    private String filterJson;
    //新增回访目标的title
    private String quotaTitle;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.begin_time_linear_layout:
                // Must be set before the picker is built, because both pickers read it to choose
                // their title, button text and the field that receives the result.
                selectingBegin = true;
                if (status == 1) {
                    showMonthDayPicker(); //按生日筛选会员时只选择月日
                } else {
                    showDatePicker();
                }
                break;
            case R.id.end_time_linear_layout:
                selectingBegin = false;
                if (status == 1) {
                    showMonthDayPicker();
                } else showDatePicker();
                break;
            case R.id.next_button:
                // Status 1 only needs month-day strings, so it checks the two text views rather
                // than beginDate/endDate and hands the range on as a filter instead of creating a
                // target here.
                if (status == 1) {
                    //按生日月日筛选会员
                    String beginTime = beginTimeText.getText().toString();
                    String endTime = endTimeText.getText().toString();
                    if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
                        ToastUtils.showToast(context, "请选择时间");
                        return;
                    }
                    //构造filter
                    JSONObject dateFilterObj = new JSONObject();
                    // Example: picks of 03-07 and 04-15 give the value 03-07~04-15 under this key.
                    dateFilterObj.put("生日(月日)", beginTime + "~" + endTime);

                    //进入筛选会员
                    Intent intent = new Intent(getActivity(), FilterClientListFragment.class);
                    intent.putExtra("filter", dateFilterObj.toString());
                    // The filter screen gets status 0, so after counting clients its next button
                    // returns to this screen in birthday-visit mode with the filter attached.
                    intent.putExtra("status", 0);
                    startFragmentForResult(intent, 0);
                } else {
                    // endDate exists as soon as the dialog opens, so the non-empty end text is
                    // what shows an end date was actually confirmed.
                    if (beginDate == null || endDate == null || TextUtils.isEmpty(endTimeText.getText())) {
                        ToastUtils.showToast(context, "请选择时间");
                        return;
                    }
                    // A title passed in the arguments is replaced by a fixed label for statuses 2
                    // and 0.
                    if (status == 2) {
                         quotaTitle = "日常回访";
                    } else if (status == 0) quotaTitle = "生日回访";
                    requestCreateQuota();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_client_vist_target_add_time;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("status")) {
                // status stays 0 when the key is absent; the cast unboxes an Integer extra.
                status = (int) args.get("status");
            }
            if (args.containsKey("filter")) {
                filterJson = args.getString("filter");
            }
            if (args.containsKey("title")) {
                quotaTitle = args.getString("title");
            }
        }
    }

    @Override
    protected void initView() {
        beginTimeLayout = (LinearLayout) findView(R.id.begin_time_linear_layout);
        beginTimeText = (TextView) findView(R.id.begin_time_text_view);
        endTimeLayout = (LinearLayout) findView(R.id.end_time_linear_layout);
        endTimeText = (TextView) findView(R.id.end_time_text_view);
        notifyHintText = (TextView) findView(R.id.notify_content_hint_text_view);
        nextButton = (Button) findView(R.id.next_button);
    }

    @Override
    protected void setupView() {
        // Only status 2 gets the daily-visit title; 0, 1 and any other value show the birthday
        // title.
        titleTextView.setText(status == 2 ? R.string.client_vist : R.string.birthday_vist);
        nextButton.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        beginTimeLayout.setOnClickListener(this);
        int resId;
        // Chooses the button label per mode; only status 1 also changes the hint text.
        switch (status) {
            case 0:
                //生日回访
                resId = R.string.done;
                break;
            case 1:
                //按生日筛选会员
                notifyHintText.setText("设置需要通知的会员生日时间段");
                resId = R.string.confirm_filter;
                break;
            case 2:
                //日常回访
                resId = R.string.setting_completed;
                break;
            default:
                resId = R.string.done;
                break;
        }
        nextButton.setText(resId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible fragment.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
    }

    private void showDatePicker() {
        // A new dialog and picker are built on every call, while the chosen dates persist in the
        // fields between calls.
        datePickerDialog = new Dialog(context, R.style.pop_window_dialog);
        View dialogRootView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View contentView = dialogRootView.findViewById(R.id.timer_picker);
        WheelDatePicker datePicker = new WheelDatePicker(contentView, false);
        datePicker.textSize = AndroidUtils.getScreenHeight(context);

        int year, month, day;
        Calendar now = Calendar.getInstance();
        //默认显示今天时间
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        // The first opening seeds beginDate with today, so the begin step and the later end
        // comparison have a value before the user confirms anything.
        if (beginDate == null) {
            beginDate = new WheelDateVo();
            beginDate.setYear(nowYear);
            beginDate.setMonth(nowMonth);
            beginDate.setDay(nowDay);
            year = nowYear;
            month = nowMonth;
            day = nowDay;
        } else {
            year = beginDate.getYear();
            month = beginDate.getMonth();
            day = beginDate.getDay() + 1;
        }

        //设置日期选择器的标题和按钮
        TextView titleText = (TextView) dialogRootView.findViewById(R.id.title_tv);
        TextView rightText = (TextView) dialogRootView.findViewById(R.id.right_tv);
        TextView leftText = (TextView) dialogRootView.findViewById(R.id.left_tv);
        leftText.setText(R.string.cancel);
        // The labels follow the step: the begin step shows next, the end step shows done.
        if (selectingBegin) {
            rightText.setText(R.string.next);
            titleText.setText(R.string.begin_date_select_hint);
        } else {
            rightText.setText(R.string.done);
            titleText.setText(R.string.end_date_select_hint);
        }

        if (endDate == null) {
            endDate = new WheelDateVo();
        }
        //取消退出
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the end step the left button acts as previous. It restores the wheels to the
                // stored begin date and returns to the begin step without closing the dialog.
                if (!selectingBegin) {
                    //此时该控件充当前一步  , 就是重新选择日期的时候，状态转化
                    leftText.setText(R.string.cancel);
                    titleText.setText(R.string.begin_date_select_hint);
                    rightText.setText(R.string.next);
                    int yearOffset = beginDate.getYear() - datePicker.getMinYear();
                    // Clamped so that a begin year below the picker's minimum selects the first
                    // year instead of a negative index.
                    if (yearOffset < 0) yearOffset = 0;
                    datePicker.getYearWheel().setCurrentItem(yearOffset);
                    //月从0开始，所以直接赋值
                    datePicker.getMonthWheel().setCurrentItem(beginDate.getMonth());
                    //日从0开始，所以直接赋值
                    datePicker.getDayWheel().setCurrentItem(beginDate.getDay(), true);
                    selectingBegin = true;
                } else if (selectingBegin) {
                    //否则 点击取消就退出
                    datePickerDialog.dismiss();
                }
            }
        });
        //设置截止时间或者下一步
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begin step: the year is the minimum year plus the wheel offset, and month and
                // day are zero-based indexes. They are stored and shown, and then the same dialog
                // is switched to the end step.
                if (selectingBegin) {
                    int selectYear = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int selectMonth = datePicker.getMonthWheel().getCurrentItem();
                    int selectDay = datePicker.getDayWheel().getCurrentItem();

                    beginDate.setYear(selectYear);
                    beginDate.setMonth(selectMonth);
                    beginDate.setDay(selectDay);
                    // Example: month index 2 and day index 6 display as month 3, day 7.
                    beginTimeText.setText(beginDate.getYear() + "-" + (beginDate.getMonth() + 1) + "-" + (beginDate.getDay() + 1));

                    leftText.setText(R.string.previous);
                    titleText.setText(R.string.end_date_select_hint);
                    rightText.setText(R.string.done);
                    //切换到选择结束时间，滚轮定位到已选的结束时间
                    if (endDate != null) {
                        int endYearOffset = endDate.getYear() - datePicker.getMinYear();
                        if (endYearOffset < 0) endYearOffset = 0;
                        if (endYearOffset > 0) {
                            datePicker.getYearWheel().setCurrentItem(endYearOffset);
                            //月从0开始，所以直接赋值
                            datePicker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            //日从0开始，所以直接赋值
                            datePicker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    //验证时间是否小于开始时间
                    int selectYear = datePicker.getMinYear() + datePicker.getYearWheel().getCurrentItem();
                    int selectMonth = datePicker.getMonthWheel().getCurrentItem();
                    int selectDay = datePicker.getDayWheel().getCurrentItem();
                    //拿到开始时间
                    int beginYear = beginDate.getYear();
                    int beginMonth = beginDate.getMonth();
                    int beginDay = beginDate.getDay();
                    // Compares year, then month, then day, and equal dates pass, so a one-day
                    // range is allowed. Example: in the same year, begin month 4 day 10 against
                    // end month 4 day 9 is rejected.
                    if (selectYear < beginYear || (selectYear == beginYear && (selectMonth < beginMonth || (selectMonth == beginMonth && selectDay < beginDay)))) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        // Returning here keeps the dialog open in the end step and skips the reset
                        // of selectingBegin below.
                        return;
                    }

                    endDate.setYear(selectYear);
                    endDate.setMonth(selectMonth);
                    endDate.setDay(selectDay);

                    endTimeText.setText(selectYear + "-" + (selectMonth + 1) + "-" + (selectDay + 1));
                    datePickerDialog.dismiss();
                }
                // After the begin step this moves the dialog into end mode; after a confirmed end
                // it leaves the flag false.
                selectingBegin = false;
            }
        });

        datePicker.setStartYear(now.get(Calendar.YEAR));
        datePicker.setDate(year, month, day);
        datePickerDialog.setContentView(dialogRootView);
        Window dlgWindow = datePickerDialog.getWindow();

        dlgWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // Full screen width and bottom gravity make the dialog a panel along the bottom of the
        // screen.
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        dlgWindow.setAttributes(lp);
        datePickerDialog.show();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Events the base class consumes stop here; every other event also returns true, matched
        // or not.
        if (super.onReceiveHttpResponseEvent(event)) return true;
        if (TargetHttpAction.CREATE_VISIT_STORE_QUOTA.equals(event.actionEnum)) {
            hideLoading();
            // On success it shows a toast, broadcasts the refresh action so target lists reload,
            // and finishes the hosting activity. On failure it shows the server message and keeps
            // the screen.
            if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                ToastUtils.showToast(context, "创建成功.");
                //通知目标列表刷新
                Intent intent = new Intent("com.fennonix.guide.refresh_store_vist_target");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                getActivity().finish();
            } else {
                CommonUtils.showHttpResponseToast(context, event);
            }
        }
        return true;
    }

    //按生日筛选会员时选择月日
    private void showMonthDayPicker() {
        String title = selectingBegin ? "选取开始时间" : "选择结束时间";
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(title)
                .customView(R.layout.dialog_mouth_day_picker, true)
                .cancelable(true)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Reads the pickers from the built dialog and pads each value to two
                        // digits, e.g. month 3 and day 7 become 03-07. The result goes to the
                        // begin or end text according to selectingBegin.
                        View customView = dialog.getCustomView();
                        final NumberPicker mouthPicker = (NumberPicker) customView.findViewById(R.id.mouth_picker);
                        final NumberPicker dayPicker = (NumberPicker) customView.findViewById(R.id.day_picker);
                        int mouth = mouthPicker.getValue();
                        int day = dayPicker.getValue();
                        String mouthStr = String.valueOf(mouth);
                        if (mouth < 10) mouthStr = "0" + mouthStr;
                        String dayStr = String.valueOf(day);
                        if (day < 10) dayStr = "0" + dayStr;
                        String time = mouthStr + "-" + dayStr;
                        if (selectingBegin) beginTimeText.setText(time);
                        else endTimeText.setText(time);
                        dialog.dismiss();
                    }
                })
                .build();  //会构造对话框

        View customView = dialog.getCustomView();

        final NumberPicker mouthPicker = (NumberPicker) customView.findViewById(R.id.mouth_picker);
        mouthPicker.setMaxValue(12);
        mouthPicker.setMinValue(1);

        final NumberPicker dayPicker = (NumberPicker) customView.findViewById(R.id.day_picker);
        // The day range is fixed at 1 to 31 whatever month is chosen, and both pickers open on 1.
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);

        mouthPicker.setValue(1);
        dayPicker.setValue(1);

        dialog.show();
    }

    //创建日常回访或生日回访目标
    private void requestCreateQuota() {
        // The loading indicator is hidden when the CREATE_VISIT_STORE_QUOTA response reaches
        // onReceiveHttpResponseEvent.
        showLoading();
        //构造开始和结束时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, beginDate.getYear());
        calendar.set(Calendar.MONTH, beginDate.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, beginDate.getDay() + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long beginTime = calendar.getTimeInMillis();

        calendar.set(Calendar.YEAR, endDate.getYear());
        calendar.set(Calendar.MONTH, endDate.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, endDate.getDay() + 1);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTime = calendar.getTimeInMillis();

        // Status 0 maps to birthday_visit; any other status reaching here maps to daily_visit.
        String targetCode = status == 0 ? "birthday_visit" : "daily_visit";

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", app.getToken());
        paramsMap.put("endTime", String.valueOf(endTime));
        paramsMap.put("beginTime", String.valueOf(beginTime));
        paramsMap.put("quotaCode", targetCode);
        // filterJson is whatever the filter argument held, and null when none was passed.
        paramsMap.put("filter", filterJson);
        //新增的标题
        paramsMap.put("quotaName", quotaTitle);
        sendHttpRequest(paramsMap, TargetHttpAction.CREATE_VISIT_STORE_QUOTA);
    }
}
