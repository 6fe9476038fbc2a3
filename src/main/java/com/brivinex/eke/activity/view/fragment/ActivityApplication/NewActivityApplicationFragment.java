/*
 * Builds and submits a marketing discount application made of one primary vehicle entry bound to
 * the top fields, any number of extra vehicle rows, a date range and remarks. initData puts the
 * primary ApplicationDiscountVehicleType first in vehicleTypes, and every added row view gets its
 * own entry appended to the same list, so the list and the rows in vehiclePlanLayout must stay in
 * step. Vehicle choices come back through onActivityResult, and the date range comes from a
 * two-step picker dialog that writes the start and end times into marketingDiscount.
 * submitApplication validates every entry and posts the list together with marketingDiscount as
 * one JSON string. The HTTP response handler closes the loading dialog and, on success, resets the
 * whole form.
 */
package com.brivinex.eke.activity.view.fragment.ActivityApplication;

import android.graphics.Color;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ApplicationDiscountVehicleType;
import com.brivinex.eke.activity.model.vo.ApplicationMarketingDiscount;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.ditailEditorView.ActivityVehicleInfoEditorView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.ScreenUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新增计划
 */
public class NewActivityApplicationFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener, ActivityVehicleInfoEditorView.ActivityVehicleInfoCallback {

    /**
     * Holds the primary entry at index 0, followed by one entry per extra row in vehiclePlanLayout
     * in the same order; it is sent whole as discountVehicleTypeList.
     */
    private List<ApplicationDiscountVehicleType> vehicleTypes = new ArrayList<>();

    private LinearLayout vehicleSelectLayout, vehiclePlanLayout, activityTimeLayout;
    private TextView vehicleSelectText, addVehiclePlanText, activityTimeText, submitApplicationText;
    private EditText subsidyMoneyEdit, sellVehicleNumberEdit, activityRemarksEdit;
    private RadioButton sixPeriodsRadio, twelvePeriodsRadio, twentyFourPeriodsRadio;

    /**
     * The entry edited by the top-of-form vehicle, subsidy, quantity and period controls; the text
     * watchers and period buttons always write to whichever object this field holds at that
     * moment.
     */
    private ApplicationDiscountVehicleType vehicleType;
    /**
     * Collects the activity-level values: the picker writes the start and end times, and
     * submitApplication writes the remarks, store id and flags.
     */
    private ApplicationMarketingDiscount marketingDiscount;
    private Store store;
    private MaterialDialog deleteDialog;
    private LayoutInflater inflater;
    /**
     * Row whose delete or vehicle selection is in progress; onDelete and onSelect set it, and the
     * delete callback and the 12250 result read it later.
     */
    private ActivityVehicleInfoEditorView editingView;
    /**
     * Non-null only between showLoading and hideLoading.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_activity_application;
    }

    public static NewActivityApplicationFragment newInstance() {
        return new NewActivityApplicationFragment();
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        vehicleSelectLayout = findView(R.id.activity_vehicle_select_ll);
        vehicleSelectText = findView(R.id.activity_vehicle_select_tv);
        subsidyMoneyEdit = findView(R.id.subsidy_money_et);
        sellVehicleNumberEdit = findView(R.id.sell_vehicle_number_et);

        sixPeriodsRadio = findView(R.id.six_periods_tv);
        twelvePeriodsRadio = findView(R.id.twelve_periods_tv);
        twentyFourPeriodsRadio = findView(R.id.twenty_four_periods_tv);

        addVehiclePlanText = findView(R.id.add_vehicle_plan_tv);
        vehiclePlanLayout = findView(R.id.activity_vehicle_plan_ll);
        activityTimeLayout = findView(R.id.activity_time_ll);
        activityTimeText = findView(R.id.activity_time_tv);
        activityRemarksEdit = findView(R.id.activity_remarks_et);
        submitApplicationText = findView(R.id.submit_application_tv);

        // Kept so that row views can be inflated later, when rows are added.
        this.inflater = inflater;
    }

    @Override
    protected void initData() {
        // store stays null when no SalesBean is available, and submitApplication then sends no
        // store id.
        SalesBean salesBean = CommonUtils.getSalesBean(activity);
        if (null != salesBean) {
            store = salesBean.getStore();
        }
        vehicleType = new ApplicationDiscountVehicleType();
        marketingDiscount = new ApplicationMarketingDiscount();

        // The primary entry is always first, which is what the size() - 2 index in the row-adding
        // code relies on.
        vehicleTypes = new ArrayList<>();
        vehicleTypes.add(vehicleType);

        vehicleSelectLayout.setOnClickListener(this);
        vehicleSelectText.setOnClickListener(this);
        sixPeriodsRadio.setOnClickListener(this);
        twelvePeriodsRadio.setOnClickListener(this);
        twentyFourPeriodsRadio.setOnClickListener(this);
        addVehiclePlanText.setOnClickListener(this);
        activityTimeLayout.setOnClickListener(this);
        activityTimeText.setOnClickListener(this);
        submitApplicationText.setOnClickListener(this);

        // The checked radio and the stored period start out agreeing on twelve; later clicks keep
        // them in step through onClick.
        twelvePeriodsRadio.setChecked(true);
        vehicleType.setPeriods("12");

        // Copies the full field text, passed through CommonUtils.toValidText, into the current
        // vehicleType after every change.
        subsidyMoneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is written too, so clearing a field also clears the value in the
                // model.
                if (null != s) {
                    vehicleType.setSubsidy(CommonUtils.toValidText(subsidyMoneyEdit.getText().toString()));
                }
            }
        });

        // Same pattern for the sale quantity field.
        sellVehicleNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    vehicleType.setSaleQuantity(CommonUtils.toValidText(sellVehicleNumberEdit.getText().toString()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Clicks on a layout and on its inner text view go to the same branch, so the whole area
        // responds.
        switch (v.getId()) {
            case R.id.activity_vehicle_select_ll:
            case R.id.activity_vehicle_select_tv:
                intent = new Intent(activity, GoodsActivity.class);
                intent.putExtra("name", "VehicleTypeFragment");
                intent.putExtra("data_type", 2);
                intent.putExtra("type", 9);
                // The result comes back to onActivityResult under 12242, which fills the primary
                // entry rather than a row.
                startActivityForResult(intent, 12242);
                break;
            case R.id.six_periods_tv:
                // Period buttons only change the primary entry; rows carry their own data through
                // their editor views.
                vehicleType.setPeriods("6");
                break;
            case R.id.twelve_periods_tv:
                vehicleType.setPeriods("12");
                break;
            case R.id.twenty_four_periods_tv:
                vehicleType.setPeriods("24");
                break;
            case R.id.activity_time_tv:
            case R.id.activity_time_ll:
                showTimePicker();
                break;
            case R.id.add_vehicle_plan_tv:
                // The model goes onto the end of vehicleTypes first, then the view is inserted at
                // size() - 2. With the primary entry and two rows already present, the list grows
                // to 4 and the view goes in at index 2, right after the existing rows, so view
                // order and list order stay aligned.
                ApplicationDiscountVehicleType discountVehicleType = new ApplicationDiscountVehicleType();
                vehicleTypes.add(discountVehicleType);
                // Inflated with attachToRoot false so that the explicit addView below decides its
                // position.
                ActivityVehicleInfoEditorView v1 = (ActivityVehicleInfoEditorView) inflater.inflate(R.layout.item_new_activity_application, vehiclePlanLayout, false);
                v1.setCallback(this);

                v1.setApplicationDiscountVehicleType(discountVehicleType);

                vehiclePlanLayout.addView(v1, vehicleTypes.size() - 2);
                break;
            case R.id.submit_application_tv:
                submitApplication();
                break;
        }
    }

    private void submitApplication() {
        // These activity fields are written before any validation, so they are set on
        // marketingDiscount even when the submit is refused below.
        marketingDiscount.setDiscountMateriel(CommonUtils.toValidText(activityRemarksEdit.getText().toString()));

        // The store id is only set when initData found a SalesBean.
        if (null != store) {
            marketingDiscount.setStoreId(String.valueOf(store.getId()));
        }

        // All three flags are always sent as "0" from this form.
        marketingDiscount.setIsDiscountAmount("0");

        marketingDiscount.setIsRidingRelease("0");

        marketingDiscount.setDiscountType("0");

        // The activity time label is only filled together with marketingDiscount's start and end
        // times, so an empty label means no valid range has been applied yet.
        if (!activityTimeText.getText().toString().equals("")) {
            // Every entry, the primary one and the rows alike, needs a stock id, stock name,
            // subsidy and sale quantity; the first incomplete one stops the submit with a toast
            // and nothing is sent.
            for (ApplicationDiscountVehicleType discountType : vehicleTypes) {
                if (TextUtils.isEmpty(discountType.getStockId()) || TextUtils.isEmpty(discountType.getSubsidy()) || TextUtils.isEmpty(discountType.getStockName()) || TextUtils.isEmpty(discountType.getSaleQuantity())) {

                    ToastUtils.show(activity, "车辆信息未填写完全");
                    return;
                }
            }
            // The loading dialog is closed again by onReceiveHttpResponseEvent.
            showLoading();
            Map<String, String> requestData = new HashMap<>();
            requestData.put("token", loginUser.getToken());
            // Both objects go through fastjson into one string field, marketingDiscountVoStr, sent
            // next to the token.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("marketingDiscount", marketingDiscount);
            jsonObject.put("discountVehicleTypeList", vehicleTypes);
            requestData.put("marketingDiscountVoStr", jsonObject.toJSONString());

            postHttp(requestData, OrderHttpAction.POST_MARKETING_DISCOUNT);
        } else {
            ToastUtils.show(activity, "请选择活动时间");
        }
    }

    /**
     * Builds a fresh indeterminate progress dialog on each call and keeps it in loadingDialog.
     */
    public void showLoading() {
        loadingDialog = new MaterialDialog.Builder(activity)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
    }

    /**
     * Dismisses and clears the dialog, so a second call, or a call with no dialog open, does
     * nothing.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12242 fills the primary entry: the label shows the product nick, and the entry stores
        // the nick and the stock id.
        if (requestCode == 12242) {
            // Only an OK result carrying a "data" extra is applied; a cancelled pick leaves the
            // previous vehicle in place.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                ProductSkuListPack pack = (ProductSkuListPack) data.getExtras().getSerializable("data");
                String nick = pack.getStock().getProductNick();
                vehicleSelectText.setText(nick);

                vehicleType.setStockName(CommonUtils.toValidText(pack.getStock().getProductNick()));
                vehicleType.setStockId(CommonUtils.toValidText(pack.getStock().getId().toString()));
            }
        } else if (requestCode == 12250) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                ProductSkuListPack pack = (ProductSkuListPack) data.getExtras().getSerializable("data");
                editingView.setPackInfo(pack);

            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class sees the event first; a true result means it was dealt with there.
        boolean handled = super.onReceiveHttpResponseEvent(event);
        // Runs for every event this handler receives, whatever its action, so any response closes
        // the spinner.
        hideLoading();
        if (!handled) {
            // Only the discount post is handled here; a failure goes to CommonUtils.showHttpError
            // and leaves the form as it was.
            if (OrderHttpAction.POST_MARKETING_DISCOUNT.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.show(activity, "发布成功");
                    // After a successful submit the form is rebuilt from scratch. The fields are
                    // cleared after the new vehicleType is created, so the watchers write the empty
                    // text into it.
                    vehicleType = new ApplicationDiscountVehicleType();
                    marketingDiscount = new ApplicationMarketingDiscount();
                    vehicleTypes = new ArrayList<>();
                    vehicleSelectText.setText("");
                    subsidyMoneyEdit.setText("");
                    sellVehicleNumberEdit.setText("");

                    // The new primary entry becomes the only list element again, matching the
                    // emptied row layout below.
                    vehicleTypes.add(vehicleType);

                    // After a reset the six-period option is both checked and stored, so the radio
                    // and the model agree.
                    sixPeriodsRadio.setChecked(true);
                    vehicleType.setPeriods("6");

                    activityTimeText.setText("");

                    activityRemarksEdit.setText("");

                    // Removing every row keeps the layout in step with the one-element list.
                    vehiclePlanLayout.removeAllViews();
                } else {
                    CommonUtils.showHttpError(activity, event);
                }
            }
        }
        // Always reports the event as consumed.
        return true;
    }

    /**
     * Kept across openings of the picker so earlier choices can be restored; values taken from the
     * wheels store month and day as zero-based wheel indexes, with a full year.
     */
    private WheelDateVo startTime;
    private WheelDateVo endTime;

    private Dialog timeDialog;
    /**
     * True while the picker is on its start-date step and false on the end-date step; it decides
     * what the two dialog buttons do.
     */
    private boolean selectingStart;

    private void showTimePicker() {
        // Each opening begins on the start-date step.
        selectingStart = true;
        Context context = getContext();

        timeDialog = new Dialog(activity, R.style.pop_window_dialog);

        View contentView = View.inflate(activity, R.layout.dialog_time_select, null);

        View pickerView = contentView.findViewById(R.id.timer_picker);

        final TextView tvStartTimeTitle = (TextView) contentView.findViewById(R.id.begin_time_tv);
        final TextView tvStartTime = (TextView) contentView.findViewById(R.id.begin_time_info_tv);

        final TextView tvEndTimeTitle = (TextView) contentView.findViewById(R.id.end_time_tv);
        final TextView tvEndTime = (TextView) contentView.findViewById(R.id.end_time_info_tv);

        final TextView tvCancel = (TextView) contentView.findViewById(R.id.cancel_btn_tv);
        final TextView tvEnter = (TextView) contentView.findViewById(R.id.enter_btn_tv);

        final WheelDatePicker datePicker = new WheelDatePicker(pickerView, false);
        datePicker.screenHeight = ScreenUtils.getScreenHeight(activity);

        Calendar today = Calendar.getInstance();
        final int currentYear = today.get(Calendar.YEAR);
        final int currentMonth = today.get(Calendar.MONTH) + 1;
        final int currentDay = today.get(Calendar.DATE);

        // On first use the start date is seeded from today, with a one-based month and the day of
        // the month.
        if (startTime == null) {
            startTime = new WheelDateVo();
            startTime.setYear(currentYear);
            startTime.setMonth(currentMonth);
            startTime.setDay(currentDay);
        }
        //设置初始化文字
        tvStartTime.setText(currentMonth + "月" + currentDay + "日 " + currentYear);
        // Both labels show today on every opening, even when earlier dates are stored.
        tvEndTime.setText(currentMonth + "月" + currentDay + "日 " + currentYear);

        // The last selectable year is the current year, and the wheels open on today;
        // setSelectedDate takes a zero-based month, hence currentMonth - 1.
        datePicker.setEndYear(today.get(Calendar.YEAR));
        datePicker.setSelectedDate(currentYear, currentMonth - 1, currentDay);


        // On the end step cancel acts as "previous" and returns to the start step; on the start
        // step it closes the dialog.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectingStart) {
                    tvStartTimeTitle.setTextColor(getResources().getColor(R.color.dominant_color));
                    tvStartTime.setTextColor(getResources().getColor(R.color.black_g));
                    tvEndTimeTitle.setTextColor(getResources().getColor(R.color.black_f));
                    tvEndTime.setTextColor(getResources().getColor(R.color.black_f));
                    tvCancel.setText(R.string.cancel);
                    tvEnter.setText(R.string.next);

                    // The year wheel is indexed from the picker's start year, so startYear + 2 is
                    // index 2; a year before the start year is clamped to index 0.
                    int index = startTime.getYear() - datePicker.getStartYear();

                    if (index < 0) {
                        index = 0;
                    }

                    datePicker.getYearWheel().setCurrentItem(index);
                    datePicker.getMonthWheel().setCurrentItem(startTime.getMonth());
                    datePicker.getDayWheel().setCurrentDay(startTime.getDay(), true);

                    selectingStart = true;
                } else if (selectingStart) {
                    timeDialog.dismiss();
                }
            }
        });

        // The first press moves from the start step to the end step; the second press validates
        // the range and applies it.
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectingStart) {

                    // The full year is the picker's start year plus the year wheel index, while
                    // month and day stay as wheel indexes.
                    int year = datePicker.getStartYear() + datePicker.getYearWheel().getCurrentItem();
                    int month = datePicker.getMonthWheel().getCurrentItem();
                    int day = datePicker.getDayWheel().getCurrentItem();

                    startTime.setYear(year);
                    startTime.setMonth(month);
                    startTime.setDay(day);

                    // The label converts the zero-based indexes, so month index 2 and day index 4
                    // show as 3月5日; both branches build the same text.
                    int realTime = month + 1;
                    if (day == 0) {
                        tvStartTime.setText(realTime + "月" + (day + 1) + "日 " + year);
                    } else {
                        tvStartTime.setText(realTime + "月" + (day + 1) + "日 " + year);
                    }

                    // The highlight moves from the start title to the end title, and the buttons
                    // become previous and done.
                    tvStartTimeTitle.setTextColor(getResources().getColor(R.color.black_f));
                    tvStartTime.setTextColor(getResources().getColor(R.color.black_g));
                    tvEndTimeTitle.setTextColor(getResources().getColor(R.color.dominant_color));
                    tvEndTime.setTextColor(getResources().getColor(R.color.black_g));
                    tvCancel.setText(R.string.previous);
                    tvEnter.setText(R.string.done);

                    //设置初始化结束时间
                    if (endTime != null) {
                        int index = endTime.getYear() - datePicker.getStartYear();
                        if (index < 0) {
                            index = 0;
                        }

                        // An earlier end date is restored only when its year index is above zero;
                        // an end year equal to the picker's first year leaves the wheels where
                        // they are.
                        if (index > 0) {
                            datePicker.getYearWheel().setCurrentItem(index);
                            datePicker.getMonthWheel().setCurrentItem(endTime.getMonth());
                            datePicker.getDayWheel().setCurrentDay(endTime.getDay(), true);
                        }
                    }
                } else {

                    int year = datePicker.getStartYear() + datePicker.getYearWheel().getCurrentItem();
                    int month = datePicker.getMonthWheel().getCurrentItem();
                    int day = datePicker.getDayWheel().getCurrentItem();

                    int startYear = startTime.getYear();
                    int startMoth = startTime.getMonth();
                    int startDay = startTime.getDay();

                    // Rejects an end before the start by comparing year, then month index, then
                    // day index; the early return skips the flag update below and leaves the
                    // dialog open on the end step.
                    if (year < startYear || year == startYear && (month < startMoth || (month == startMoth && day < startDay))) {
                        ToastUtils.show(context, "结束时间不能早于开始时间!");
                        return;
                    }
                    endTime.setYear(year);
                    endTime.setMonth(month);
                    endTime.setDay(day);

                    // One-based values for the label and the time strings.
                    int realStartDay = startTime.getDay() + 1;
                    int realEndDay = endTime.getDay() + 1;
                    int realStartTime = startTime.getMonth() + 1;
                    int realEndTime = endTime.getMonth() + 1;

                    if (day == 0) {
                        tvEndTime.setText(realEndTime + "月" + realEndDay + "日 " + year);
                    } else {
                        tvEndTime.setText(realEndTime + "月" + (day + 1) + "日 " + year);
                    }
                    // The dialog closes here, before the not-before-today check, so a rejected end
                    // date closes it without changing the activity time.
                    timeDialog.dismiss();

                    // All four branches below run the same check and write the same values; they
                    // differ only in taking the end day as realEndDay or as endTime.getDay() + 1,
                    // which are equal.
                    if (startTime.getDay() == 0 && endTime.getDay() == 0) {
                        // realEndDay <= currentDay - 1 rejects an end day earlier than today in
                        // the current month, while an end on today itself passes.
                        if (endTime.getYear() < currentYear || endTime.getYear() == currentYear && (realEndTime < currentMonth || (realEndTime == currentMonth && realEndDay <= (currentDay - 1)))) {
                            ToastUtils.show(context, "结束时间不能小于今天!");
                            return;
                        }
                        // Start indexes month 2 and day 4 with end indexes month 3 and day 0 give
                        // the label Y.3.5~Y.4.1. The stored times run from 00:00:00 on the start
                        // day to 23:59:59 on the end day, without zero padding.
                        activityTimeText.setText(startTime.getYear() + "." + realStartTime + "." + realStartDay + "~" + endTime.getYear() + "." + realEndTime + "." + realEndDay);


                        marketingDiscount.setDiscountStartTime(startTime.getYear() + "-" + realStartTime + "-" + realStartDay + " 00:00:00");
                        marketingDiscount.setDiscountEndTime(endTime.getYear() + "-" + realEndTime + "-" + realEndDay + " 23:59:59");
                    } else if (endTime.getDay() == 0) {
                        if (endTime.getYear() < currentYear || endTime.getYear() == currentYear && (realEndTime < currentMonth || (realEndTime == currentMonth && (realEndDay <= (currentDay - 1))))) {
                            ToastUtils.show(context, "结束时间不能小于今天!");
                            return;
                        }

                        activityTimeText.setText(startTime.getYear() + "." + realStartTime + "." + realStartDay + "~" + endTime.getYear() + "." + realEndTime + "." + realEndDay);

                        marketingDiscount.setDiscountStartTime(startTime.getYear() + "-" + realStartTime + "-" + realStartDay + " 00:00:00");
                        marketingDiscount.setDiscountEndTime(endTime.getYear() + "-" + realEndTime + "-" + realEndDay + " 23:59:59");
                    } else if (startTime.getDay() == 0) {
                        if (endTime.getYear() < currentYear || endTime.getYear() == currentYear && (realEndTime < currentMonth || (realEndTime == currentMonth && ((endTime.getDay() + 1) <= (currentDay - 1))))) {
                            ToastUtils.show(context, "结束时间不能小于今天!");
                            return;
                        }

                        activityTimeText.setText(startTime.getYear() + "." + realStartTime + "." + realStartDay + "~" + endTime.getYear() + "." + realEndTime + "." + realEndDay);

                        marketingDiscount.setDiscountStartTime(startTime.getYear() + "-" + realStartTime + "-" + realStartDay + " 00:00:00");
                        marketingDiscount.setDiscountEndTime(endTime.getYear() + "-" + realEndTime + "-" + realEndDay + " 23:59:59");
                    } else {
                        if (endTime.getYear() < currentYear || endTime.getYear() == currentYear && (realEndTime < currentMonth || (realEndTime == currentMonth && ((endTime.getDay() + 1) <= (currentDay - 1))))) {
                            ToastUtils.show(context, "结束时间不能小于今天!");
                            return;
                        }

                        activityTimeText.setText(startTime.getYear() + "." + realStartTime + "." + realStartDay + "~" + endTime.getYear() + "." + realEndTime + "." + realEndDay);

                        marketingDiscount.setDiscountStartTime(startTime.getYear() + "-" + realStartTime + "-" + realStartDay + " 00:00:00");
                        marketingDiscount.setDiscountEndTime(endTime.getYear() + "-" + realEndTime + "-" + realEndDay + " 23:59:59");
                    }
                }

                // Reached after the start step and after an end step that passes the
                // end-before-start check, leaving the buttons set for the end step.
                selectingStart = false;
            }
        });
        // The enter button starts as "next" because the dialog opens on the start step.
        tvEnter.setText(R.string.next);

        // Created before the dialog is shown, so the end step always has an object to write into.
        if (endTime == null) {
            endTime = new WheelDateVo();
        }

        timeDialog.setContentView(contentView);
        Window dialogWindow = timeDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Full screen width with bottom gravity makes the dialog a sheet across the bottom of the
        // screen.
        lp.width = ScreenUtils.getScreenWidth(activity);
        lp.gravity = Gravity.BOTTOM;

        dialogWindow.setAttributes(lp);
        timeDialog.show();
    }

    @Override
    public void onDelete(ActivityVehicleInfoEditorView editorView) {
        // The row is stored before the dialog opens, and the callback reads this field when it
        // runs.
        this.editingView = editorView;
        // The confirm dialog is built once and reused; its callback reads editingView rather than
        // a captured row, so each later delete removes the row that asked most recently.
        if (null == deleteDialog) {
            deleteDialog = new MaterialDialog.Builder(activity).backgroundColor(Color.WHITE).content("是否要删除该活动车型").positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Removal is posted to the layout's queue; the view and the entry it edits are
                    // removed from the layout and from vehicleTypes together, so both stay aligned
                    // and the primary entry stays at index 0.
                    vehiclePlanLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            vehiclePlanLayout.removeView(editingView);
                            vehiclePlanLayout.invalidate();
                            vehiclePlanLayout.forceLayout();


                            vehicleTypes.remove(editingView.getApplicationDiscountVehicleType());
                        }
                    });
                }
            }).build();
        }
        deleteDialog.show();
    }

    @Override
    public void onSelect(ActivityVehicleInfoEditorView editorView) {
        // Remembered so the 12250 result reaches this row; the pick uses the same screen and
        // extras as the primary vehicle choice.
        this.editingView = editorView;
        Intent intent = new Intent(activity, GoodsActivity.class);
        intent.putExtra("name", "VehicleTypeFragment");
        intent.putExtra("data_type", 2);
        intent.putExtra("type", 9);
        startActivityForResult(intent, 12250);

    }

    @Override
    public void onAdd(ActivityVehicleInfoEditorView editorView) {
        // Appends a new empty row at the end, the same way the add button in onClick does; the
        // position of the row that asked is not used.
        ApplicationDiscountVehicleType discountVehicleType = new ApplicationDiscountVehicleType();
        vehicleTypes.add(discountVehicleType);
        ActivityVehicleInfoEditorView v1 = (ActivityVehicleInfoEditorView) inflater.inflate(R.layout.item_new_activity_application, vehiclePlanLayout, false);
        v1.setCallback(this);

        v1.setApplicationDiscountVehicleType(discountVehicleType);

        vehiclePlanLayout.addView(v1, vehicleTypes.size() - 2);
    }
}
