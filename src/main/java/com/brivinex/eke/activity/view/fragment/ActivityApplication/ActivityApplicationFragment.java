/*
 * Runs a form for publishing a marketing discount activity: a name, a date range, needed
 * materials, two yes/no choices, store details taken from the sales bean, and a list of vehicle
 * editor forms. Clicks go through onClick. Each vehicle editor view calls back onDelete or
 * onSelect, and selection goes to SelectVehicleActivity and returns through onActivityResult. The
 * date range comes from a bottom dialog, which writes the start and end times into
 * marketingDiscount. releaseActivity validates the form and sends a request, and the EventBus
 * response handler clears the form on success. vehicleTypes and the children of vehicleListLayout
 * are kept in the same order, one model per editor view.
 */
package com.brivinex.eke.activity.view.fragment.ActivityApplication;

import android.graphics.Color;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.brivinex.eke.activity.controller.SelectVehicleActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ApplicationDiscountVehicleType;
import com.brivinex.eke.activity.model.vo.ApplicationMarketingDiscount;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.brivinex.eke.activity.model.vo.VehicleSelectInfo;
import com.brivinex.eke.activity.model.vo.VehicleSelectList;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.VehicleInfoDetailEditorView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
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
 * Acts as the click listener for its own views and as the callback for every vehicle editor view
 * it inflates, so all user actions return to this fragment.
 */
public class ActivityApplicationFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener, VehicleInfoDetailEditorView.VehicleActionCallback {
    private EditText depositMoneyEt;

    private LinearLayout activityTimeLayout;
    private TextView activityTimeText;

    private EditText needMaterielEt;

    private RadioButton downPaymentYesRadio;
    private RadioButton downPaymentNoRadio;
    private RadioButton discountPriceYesRadio;
    private RadioButton discountPriceNoRadio;

    private LinearLayout vehicleListLayout;
    private LinearLayout addVehicleFormLayout;

    private LinearLayout selectStoreLayout;
    private TextView selectStoreText;

    private TextView releaseActivityText;

    /**
     * Store of the logged-in sales user; it stays null when no sales bean exists, and then no
     * store id is sent and the store label is left unfilled.
     */
    private Store store;
    /**
     * Request body that is filled in stages: the date picker sets start and end times, and
     * releaseActivity sets the rest just before sending.
     */
    private ApplicationMarketingDiscount marketingDiscount;
    /**
     * Holds one model per inflated vehicle form, in the order the forms appear; releaseActivity
     * serializes this list as discountVehicleTypeList.
     */
    private List<ApplicationDiscountVehicleType> vehicleTypes = new ArrayList<>();

    private MaterialDialog loadingDialog;
    private MaterialDialog deleteConfirmDialog;
    private LayoutInflater inflater;
    /**
     * Editor view that started the vehicle selection; onActivityResult writes the chosen names and
     * ids into it.
     */
    private VehicleInfoDetailEditorView selectingVehicleView;
    /**
     * Editor view waiting for delete confirmation; the shared dialog callback reads this field
     * when it runs, so it always acts on the view chosen most recently.
     */
    private VehicleInfoDetailEditorView deletingVehicleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the store once at creation; initData later shows its name in the store label.
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (salesBean != null) {
            store = salesBean.getStore();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_application;
    }

    public static ActivityApplicationFragment newInstance() {
        return new ActivityApplicationFragment();
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        depositMoneyEt = (EditText) findView(R.id.deposit_money_et);//活动名称

        activityTimeLayout = (LinearLayout) findView(R.id.activity_time_ll);//活动时间
        activityTimeLayout.setOnClickListener(this);
        activityTimeText = (TextView) findView(R.id.activity_time_tv);

        needMaterielEt = (EditText) findView(R.id.need_materiel_et);//所需物料

        downPaymentYesRadio = (RadioButton) findView(R.id.is_down_payments_mode_radio_button);
        downPaymentNoRadio = (RadioButton) findView(R.id.no_down_payments_mode_radio_button);
        discountPriceYesRadio = (RadioButton) findView(R.id.is_discount_price_mode_radio_button);
        discountPriceNoRadio = (RadioButton) findView(R.id.no_discount_price_mode_radio_button);

        // Both yes options start checked, and a successful publish checks them again.
        downPaymentYesRadio.setChecked(true);
        discountPriceYesRadio.setChecked(true);

        // Each yes/no pair is kept exclusive by hand in onClick, which checks the clicked button
        // and unchecks its partner.
        downPaymentYesRadio.setOnClickListener(this);
        downPaymentNoRadio.setOnClickListener(this);
        discountPriceYesRadio.setOnClickListener(this);
        discountPriceNoRadio.setOnClickListener(this);

        vehicleListLayout = (LinearLayout) findView(R.id.activity_vehicle_all_ll);
        addVehicleFormLayout = (LinearLayout) findView(R.id.add_vehicle_form_ll);
        addVehicleFormLayout.setOnClickListener(this);

        selectStoreLayout = (LinearLayout) findView(R.id.select_store_ll);
        selectStoreText = (TextView) findView(R.id.select_store_tv);

        releaseActivityText = (TextView) findView(R.id.release_activity_tv);
        releaseActivityText.setOnClickListener(this);

        // Kept for onClick, which inflates a new vehicle form each time the add row is tapped.
        this.inflater = inflater;
    }

    @Override
    protected void initData() {
        // Replaces the list and request object made at field initialization, so each view setup
        // starts with an empty form.
        vehicleTypes = new ArrayList<>();
        marketingDiscount = new ApplicationMarketingDiscount();
        if (store != null) {
            selectStoreText.setText(store.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_time_ll:
                showTimePickerDialog();
                break;
            case R.id.is_down_payments_mode_radio_button:
                downPaymentYesRadio.setChecked(true);
                downPaymentNoRadio.setChecked(false);
                break;
            case R.id.no_down_payments_mode_radio_button:
                downPaymentYesRadio.setChecked(false);
                downPaymentNoRadio.setChecked(true);
                break;
            case R.id.is_discount_price_mode_radio_button:
                discountPriceYesRadio.setChecked(true);
                discountPriceNoRadio.setChecked(false);
                break;
            case R.id.no_discount_price_mode_radio_button:
                discountPriceYesRadio.setChecked(false);
                discountPriceNoRadio.setChecked(true);
                break;
            case R.id.add_vehicle_form_ll:
                ApplicationDiscountVehicleType discountVehicleType = new ApplicationDiscountVehicleType();
                vehicleTypes.add(discountVehicleType);
                // Inflated with attachToRoot false so the view can be inserted at a chosen index
                // instead of appended.
                VehicleInfoDetailEditorView vehicleView = (VehicleInfoDetailEditorView) inflater.inflate(R.layout.item_activity_application_vehicle, vehicleListLayout, false);
                vehicleView.setCallback(this);
                vehicleView.setApplicationDiscountVehicleType(discountVehicleType);
                // Inserts at index size minus one so layout order matches list order, for example
                // the third form goes to child index 2, as long as the layout holds only vehicle
                // forms.
                vehicleListLayout.addView(vehicleView, vehicleTypes.size() - 1);
                break;
            case R.id.release_activity_tv:
                releaseActivity();
                break;
        }

    }

    /**
     * Checks, in this order, the name, the time, unsaved vehicle forms, and an empty vehicle list,
     * and stops at the first failure with a toast. The store and the four fixed "0" flags are
     * written before any check, so they stay in marketingDiscount even when publishing is refused.
     */
    private void releaseActivity() { //发布时执行
        marketingDiscount.setStoreName(selectStoreText.getText().toString());
        if (store != null) {
            marketingDiscount.setStoreId(String.valueOf(store.getId()));
        }
        marketingDiscount.setDiscountType("0");
        marketingDiscount.setDiscountRecordType("0");
        marketingDiscount.setIsMerchantReturnPoint("0");
        marketingDiscount.setIsRidingRelease("0");

        if (depositMoneyEt.getText().toString().equals("")){
            ToastUtils.showToast(mContext,"请填写活动名称");

        }else {
            marketingDiscount.setDiscountName(depositMoneyEt.getText().toString());
            // The label is only filled by a completed date dialog, so an empty label means no
            // valid range has been picked and no start or end time is set yet.
            if (activityTimeText.getText().toString().equals("")){
                ToastUtils.showToast(mContext,"请选择活动时间");
            }else {
                marketingDiscount.setDiscountMateriel(needMaterielEt.getText().toString());

                // The yes/no choices are sent as strings, "1" for yes and "0" for no.
                if (downPaymentYesRadio.isChecked()) {
                    marketingDiscount.setIsDownPayment("1");
                } else {
                    marketingDiscount.setIsDownPayment("0");
                }

                if (discountPriceYesRadio.isChecked()) {
                    marketingDiscount.setIsDescountAmountFixed("1");
                } else {
                    marketingDiscount.setIsDescountAmountFixed("0");
                }
                if (vehicleTypes.size() != 0) {
                    for (ApplicationDiscountVehicleType discountVehicleType : vehicleTypes) {
                        // Only forms whose open value is non-null and not "1" count as saved. A
                        // null open or an open of "1" stops the whole publish, and the request is
                        // not sent.
                        if (discountVehicleType.getOpen() != null && !discountVehicleType.getOpen().equals("1")) {
                            continue;
                        }
                        ToastUtils.showToast(mContext,"有未保存的车型表单，请保存后再提交");
                        return;
                    }
                    // The loading dialog is shown only once the request is certain to go out; the
                    // response handler dismisses it.
                    showLoadingDialog();
                    Map<String, String> param = new HashMap<>();
                    param.put("token", mApplication.getToken());

                    // Both parts are wrapped in one JSON object and sent as a single string
                    // parameter, marketingDiscountVoStr, next to the token; fastjson serializes
                    // the models through their getters.
                    JSONObject json = new JSONObject();
                    json.put("marketingDiscount", marketingDiscount);
                    json.put("discountVehicleTypeList", vehicleTypes);
                    param.put("marketingDiscountVoStr", json.toJSONString());
                    sendHttpRequest(param, OrderHttpAction.POST_MARKETING_DISCOUNT);
                }else {
                    ToastUtils.showToast(mContext,"无活动车型");
                }

            }
        }
    }

    /**
     * Builds a new indeterminate progress dialog on each call; the reference is kept so
     * dismissLoadingDialog can close it.
     */
    public void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The null check and reset make repeated dismiss calls harmless, so every HTTP event can
        // call it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Subscribe(
            priority = 0,
            sticky = false,
            threadMode = ThreadMode.POSTING
    )
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Dismisses first, so the spinner closes for any response, including ones the base class
        // handles.
        dismissLoadingDialog();
        // When the base class reports the event as handled, the handling here stops.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        // Only the discount publish action is acted on; other actions fall through and still
        // return true.
        if (OrderHttpAction.POST_MARKETING_DISCOUNT.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                ToastUtils.showToast(mContext,"发布成功");
                // On success every input returns to its start state, and the views and the model
                // list are cleared together so they stay aligned. startDate and endDate are kept
                // and still seed the next date dialog.
                depositMoneyEt.setText("");
                activityTimeText.setText("");
                needMaterielEt.setText("");
                downPaymentYesRadio.setChecked(true);
                discountPriceYesRadio.setChecked(true);
                vehicleListLayout.removeAllViews();
                vehicleTypes.clear();
                marketingDiscount = new ApplicationMarketingDiscount();
            }else {
                // On failure the form is kept as it was, so the user can fix it and publish again.
                CommonUtils.showHttpResponseToast(mContext, message);
            }
        }
        return true;
    }

    @Override
    public void onDelete(VehicleInfoDetailEditorView editorView) {
        showDeleteVehicleConfirm(editorView);
    }

    @Override
    public void onSelect(VehicleInfoDetailEditorView editorView) {
        selectVehicleModels(editorView);
    }

    public void showDeleteVehicleConfirm(VehicleInfoDetailEditorView view) {
        deletingVehicleView = view;
        // The dialog is built once and reused; its callback reads deletingVehicleView instead of
        // the parameter, so later showings remove the right view.
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new MaterialDialog.Builder(mContext)
                    .backgroundColor(Color.WHITE)
                    .content("是否要删除该活动车型")
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Removal is posted to the layout's message queue, so it runs after
                            // the dialog's button callback has returned.
                            vehicleListLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    vehicleListLayout.removeView(deletingVehicleView);
                                    vehicleListLayout.invalidate();
                                    vehicleListLayout.forceLayout();
                                    // Removes the matching model too, keeping vehicleTypes in step
                                    // with the remaining views; remove uses the model's equals.
                                    vehicleTypes.remove(deletingVehicleView.getApplicationDiscountVehicleType());
                                }
                            });
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    })
                    .build();
        }
        deleteConfirmDialog.show();
    }

    public void selectVehicleModels(VehicleInfoDetailEditorView view) {
        selectingVehicleView = view;
        // The selection label's current text is passed to the picker as the "data" extra, so it
        // can start from the earlier choice.
        TextView selectVehicleView = selectingVehicleView.findViewById(R.id.activity_vehicle_select_tv);
        Intent intent = new Intent(mContext, SelectVehicleActivity.class);
        if (selectVehicleView.getText().toString() != null && !selectVehicleView.getText().toString().equals(""))
            intent.putExtra("data", selectVehicleView.getText().toString());
        // The request code 12239 must match the check in onActivityResult.
        startActivityForResult(intent, 12239);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code, a cancelled result, or a missing "data" extra leaves the vehicle form
        // unchanged.
        if (requestCode == 12239 && resultCode == Activity.RESULT_OK) {
            StringBuilder nameBuilder = new StringBuilder(96);
            StringBuilder idsBuilder = new StringBuilder(96);
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                VehicleSelectList vehicleSelectList = (VehicleSelectList) data.getExtras().getSerializable("data");
                // Every entry is followed by its separator, so two picks named A with id 3 and B
                // with id 7 give the text "A、B、" and the tag "3_7_".
                List<VehicleSelectInfo> list = vehicleSelectList.getList();
                for (int i = 0; i < list.size(); i++) {
                    nameBuilder.append(list.get(i).getProductName()).append("、");
                    idsBuilder.append(list.get(i).getId()).append("_");
                }
                TextView selectVehicleView = selectingVehicleView.findViewById(R.id.activity_vehicle_select_tv);
                // The id list is stored as the view tag and the names as the visible text; the
                // editor view reads them from there.
                selectVehicleView.setTag(idsBuilder.toString());
                selectVehicleView.setText(nameBuilder.toString());
            }
        }
    }

    /**
     * Both hold wheel positions. The month is a zero-based month wheel index and the day a
     * zero-based day wheel index, so the code adds one to each whenever it shows or sends them.
     */
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    private boolean isPickingStartTime;
    private Dialog timeSelectDialog;

    /**
     * Shows a two-step date-range dialog. While isPickingStartTime is true, the wheels edit the
     * start date. The first confirm stores it and switches to the end step, where the flag is
     * false. The second confirm validates and stores the end date. The flag is set to true here,
     * so every opening begins at the start step.
     */
    private void showTimePickerDialog() {
        isPickingStartTime = true;
        final Context context = getContext();
        // A new dialog is built on each opening; the listeners below read and write the shared
        // fields startDate, endDate and isPickingStartTime.
        timeSelectDialog = new Dialog(mContext, R.style.pop_window_dialog);
        View timeSelectDialogView = View.inflate(mContext, R.layout.dialog_time_select, null);
        View timerPicker = timeSelectDialogView.findViewById(R.id.timer_picker);
        final TextView beginTimeTv = (TextView) timeSelectDialogView.findViewById(R.id.begin_time_tv);
        final TextView beginTimeInfoTv = (TextView) timeSelectDialogView.findViewById(R.id.begin_time_info_tv);
        final TextView endTimeTv = (TextView) timeSelectDialogView.findViewById(R.id.end_time_tv);
        final TextView endTimeInfoTv = (TextView) timeSelectDialogView.findViewById(R.id.end_time_info_tv);
        final TextView cancelBtnTv = (TextView) timeSelectDialogView.findViewById(R.id.cancel_btn_tv);
        final TextView enterBtnTv = (TextView) timeSelectDialogView.findViewById(R.id.enter_btn_tv);
        final WheelDatePicker wheelDatePicker = new WheelDatePicker(timerPicker, false);
        wheelDatePicker.textSize = AndroidUtils.getScreenHeight(mContext);
        Calendar currentCalendar = Calendar.getInstance();
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        // startDate is created only once per fragment and reused across openings. The wheels and
        // both info labels are still reset to today below.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(currentYear);
            startDate.setMonth(currentMonth);
            startDate.setDay(currentDay);
        }
        beginTimeInfoTv.setText(currentMonth + "月" + currentDay + "日 " + currentYear);
        endTimeInfoTv.setText(currentMonth + "月" + currentDay + "日 " + currentYear);
        wheelDatePicker.setStartYear(currentCalendar.get(Calendar.YEAR));
        // The wheel takes a zero-based month, so one is subtracted from Calendar's month after it
        // was raised to 1-based above.
        wheelDatePicker.setDate(currentYear, currentMonth - 1, currentDay);
        cancelBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the end step, cancel acts as "previous". It restores the start-step colours
                // and button labels, and moves the wheels back to the saved start date.
                if (!isPickingStartTime) {
                    beginTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
                    beginTimeInfoTv.setTextColor(getResources().getColor(R.color.black_g));
                    endTimeTv.setTextColor(getResources().getColor(R.color.black_f));
                    endTimeInfoTv.setTextColor(getResources().getColor(R.color.black_f));
                    cancelBtnTv.setText(R.string.cancel);
                    enterBtnTv.setText(R.string.next);
                    // Year wheel items count from getMinYear, so the item index is the year minus
                    // the minimum, held at 0 so it never goes negative.
                    int yearSetOffset = startDate.getYear() - wheelDatePicker.getMinYear();
                    yearSetOffset = yearSetOffset < 0 ? 0 : yearSetOffset;
                    wheelDatePicker.getYearWheel().setCurrentItem(yearSetOffset);
                    wheelDatePicker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    wheelDatePicker.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    isPickingStartTime = true;
                } else {
                    // In the start step, cancel closes the dialog and keeps whatever dates were
                    // confirmed before.
                    if (isPickingStartTime) {
                        //点击是退出
                        timeSelectDialog.dismiss();
                    }
                }
            }
        });
        enterBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPickingStartTime) {
                    // The picked year is the minimum year plus the year wheel's index; month and
                    // day are kept as raw indices.
                    int selectYear = wheelDatePicker.getMinYear() + wheelDatePicker.getYearWheel().getCurrentItem();
                    int selectMonth = wheelDatePicker.getMonthWheel().getCurrentItem();
                    int selectDay = wheelDatePicker.getDayWheel().getCurrentItem();
                    startDate.setYear(selectYear);
                    startDate.setMonth(selectMonth);
                    startDate.setDay(selectDay);
                    // Both branches show the day index plus one, for example index 4 shows as day
                    // 5.
                    if (selectDay == 0) {
                        beginTimeInfoTv.setText(selectMonth + 1 + "月" + (selectDay + 1) + "日 " + selectYear);
                    } else {
                        beginTimeInfoTv.setText(selectMonth + 1 + "月" + ++selectDay + "日 " + selectYear);
                    }
                    beginTimeTv.setTextColor(getResources().getColor(R.color.black_f));
                    beginTimeInfoTv.setTextColor(getResources().getColor(R.color.black_g));
                    endTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
                    endTimeInfoTv.setTextColor(getResources().getColor(R.color.black_g));
                    cancelBtnTv.setText(R.string.previous);
                    enterBtnTv.setText(R.string.done);
                    // endDate exists from the first opening, because it is created before the
                    // dialog is shown. The end wheels are only restored when the stored end year
                    // is above the wheel's minimum year, so an end date in the minimum year leaves
                    // the wheels where the start was picked.
                    if (endDate != null) {
                        int yearSetOffset = endDate.getYear() - wheelDatePicker.getMinYear();
                        yearSetOffset = yearSetOffset < 0 ? 0 : yearSetOffset;
                        if (yearSetOffset > 0) {
                            wheelDatePicker.getYearWheel().setCurrentItem(yearSetOffset);
                            wheelDatePicker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            wheelDatePicker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    int selectYear = wheelDatePicker.getMinYear() + wheelDatePicker.getYearWheel().getCurrentItem();
                    int selectMonth = wheelDatePicker.getMonthWheel().getCurrentItem();
                    int selectDay = wheelDatePicker.getDayWheel().getCurrentItem();

                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();
                    // Compares year, then month index, then day index. For example, start month
                    // index 2 day 9 and end month index 2 day 8 in the same year is refused, while
                    // equal dates pass.
                    if (selectYear < startYear
                            || selectYear == startYear &&
                            (
                                    selectMonth < startMonth
                                            || selectMonth == startMonth && selectDay < startDay)) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        // Returning here skips the flag reset below, but the flag is already
                        // false, so the dialog stays open on the end step for another try.
                        return;
                    }
                    // The end is stored before the "not before today" check, so a date refused
                    // later still stays in endDate and seeds the end wheels next time.
                    endDate.setYear(selectYear);
                    endDate.setMonth(selectMonth);
                    endDate.setDay(selectDay);

                    // These copies turn the zero-based indices into the 1-based month and day used
                    // in the label and the request strings.
                    startDay++;
                    int endDay = endDate.getDay();
                    endDay++;

                    int startMonth1 = startDate.getMonth();
                    startMonth = startMonth1 + 1;
                    int endMonth1 = endDate.getMonth();
                    int endMonth = endMonth1 + 1;
                    int endDay1 = selectDay;
                    endDay1++;
                    int endMonth2 = endMonth;
                    int endDay2 = endDay;
                    int endMonth3 = endMonth;
                    int startDay2 = startDay;
                    int endDay3 = endDay1;
                    int startMonth2 = startMonth;
                    // Both branches show the 1-based end day taken from the picked index.
                    if (selectDay == 0) {
                        endTimeInfoTv.setText(endMonth3 + "月" + endDay3 + "日 " + selectYear);
                    } else {
                        endTimeInfoTv.setText(endMonth3 + "月" + endDay1 + "日 " + selectYear);
                    }

                    // The dialog closes before the today check, so a refused end date closes it
                    // without updating the time label or the request.
                    timeSelectDialog.dismiss();
                    // The four branches produce the same values, because in each one the day shown
                    // is the stored index plus one. Each branch refuses an end date before today
                    // and otherwise writes the label and both request times.
                    if (startDate.getDay() == 0 && endDate.getDay() == 0) {
                        // The end passes when it is today or later. With today March 10, an end at
                        // month index 2 day index 9 gives month 3 day 10, and 10 <= 9 is false, so
                        // the range is accepted.
                        if (
                                endDate.getYear() < currentYear
                                        || endDate.getYear() == currentYear && (
                                        endMonth2 < currentMonth
                                                || endMonth2 == currentMonth && endDay2 <= currentDay - 1)) {
                            ToastUtils.showToast(context, "结束时间不能小于今天!");
                            return;
                        }
                        // The label uses the form year.month.day~year.month.day. Because this
                        // label is non-empty, releaseActivity's time check passes.
                        activityTimeText.setText(startDate.getYear() + "." + startMonth2 + "." + startDay2 + "~" + endDate.getYear() + "." + endMonth2 + "." + endDay2);
                        // The start is sent from the first second of its day and the end up to the
                        // last second of its day, so both days fall fully inside the activity.
                        marketingDiscount.setDiscountStartTime(String.valueOf(startDate.getYear() + "-" + startMonth2 + "-" + startDay2 + " " + "00:00:00"));
                        marketingDiscount.setDiscountEndTime(String.valueOf(endDate.getYear() + "-" + endMonth2 + "-" + endDay2 + " " + "23:59:59"));
                    } else if (endDate.getDay() == 0) {
                        if (
                                endDate.getYear() < currentYear
                                        || endDate.getYear() == currentYear && (
                                        endMonth2 < currentMonth
                                                || endMonth2 == currentMonth && endDay2 <= currentDay - 1)) {
                            ToastUtils.showToast(context, "结束时间不能小于今天!");
                            return;
                        }
                        activityTimeText.setText(startDate.getYear() + "." + startMonth2 + "." + startDay2 + "~" + endDate.getYear() + "." + endMonth2 + "." + endDay2);
                        marketingDiscount.setDiscountStartTime(String.valueOf(startDate.getYear() + "-" + startMonth2 + "-" + startDay2 + " " + "00:00:00"));
                        marketingDiscount.setDiscountEndTime(String.valueOf(endDate.getYear() + "-" + endMonth2 + "-" + endDay2 + " " + "23:59:59"));
                    } else if (startDate.getDay() == 0) {
                        if (
                                endDate.getYear() < currentYear
                                        || endDate.getYear() == currentYear && (
                                        endMonth2 < currentMonth
                                                || endMonth2 == currentMonth && +endDate.getDay() + 1 <= currentDay - 1)) {
                            ToastUtils.showToast(context, "结束时间不能小于今天!");
                            return;
                        }
                        activityTimeText.setText(startDate.getYear() + "." + startMonth2 + "." + startDay2 + "~" + endDate.getYear() + "." + endMonth2 + "." + (endDate.getDay() + 1));
                        marketingDiscount.setDiscountStartTime(String.valueOf(startDate.getYear() + "-" + startMonth2 + "-" + startDay2 + " " + "00:00:00"));
                        marketingDiscount.setDiscountEndTime(String.valueOf(endDate.getYear() + "-" + endMonth2 + "-" + (endDate.getDay() + 1) + " " + "23:59:59"));
                    } else {
                        if (
                                endDate.getYear() < currentYear
                                        || endDate.getYear() == currentYear && (
                                        endMonth2 < currentMonth
                                                || endMonth2 == currentMonth && +endDate.getDay() + 1 <= currentDay - 1)) {
                            ToastUtils.showToast(context, "结束时间不能小于今天!");
                            return;
                        }
                        // Same result as the other branches, with the day recomputed from the
                        // stored indices.
                        activityTimeText.setText(startDate.getYear() + "." + startMonth2 + "." + (startDate.getDay() + 1) + "~" + endDate.getYear() + "." + endMonth2 + "." + (endDate.getDay() + 1));
                        marketingDiscount.setDiscountStartTime(String.valueOf(startDate.getYear() + "-" + startMonth2 + "-" + (startDate.getDay() + 1) + " " + "00:00:00"));
                        marketingDiscount.setDiscountEndTime(String.valueOf(endDate.getYear() + "-" + endMonth2 + "-" + (endDate.getDay() + 1) + " " + "23:59:59"));
                    }


                }
                // After a start confirm this moves the dialog to the end step; after an end
                // confirm the dialog is already dismissed.
                isPickingStartTime = false;
            }
        });
        // Every opening starts at the start step, so the confirm button reads "next".
        enterBtnTv.setText(R.string.next);
        if (endDate == null) {
            // Created before any confirm can run, so the end-step handler can always write into
            // endDate.
            endDate = new WheelDateVo();
        }

        timeSelectDialog.setContentView(timeSelectDialogView);
        Window dialogWindow = timeSelectDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Full screen width and bottom gravity make the dialog a bottom sheet that slides in with
        // the window animation.
        layoutParams.width = AndroidUtils.getScreenWidth(mContext);
        layoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(layoutParams);
        timeSelectDialog.show();
    }
}
