/*
 * Shows one quota's setting rows for a single chosen day, lets the user step between days inside
 * the quota's begin/end range, and submits typed finish values. initData turns every time into
 * local midnight and picks the starting day. initView sends the settings request, and the HTTP
 * response handler stores quotaSettings and salesItems and calls renderQuotaList to rebuild the
 * rows. The title-bar button either submits at once or toggles an edit mode when a reported item
 * belongs to a manual setting; submitReport reads the rows and requestSubmitReport sends them as
 * JSON. Each request carries selectedTime in its bundle so responses for an older day can be
 * dropped.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TargetHttpAction;
import com.brivinex.eke.activity.model.vo.QuotaSalesSetBean;
import com.brivinex.eke.activity.model.vo.QuotaSettingBean;
import com.brivinex.eke.activity.view.widget.ResizeRelativeLayout;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SalesReportDataFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {
    private ResizeRelativeLayout rootLayout;
    private TextView currentDateView;
    private ImageView dayBeforeView;
    private ImageView dayNextView;
    private LinearLayout dataLayout;

    private long quotaId;
    /**
     * Day being shown, as local-midnight millis. updateDateArrows compares it with == against
     * today, beginTime and endTime, so every value assigned here must be normalized the same way.
     */
    private long selectedTime;
    private long today;
    private long beginTime;
    private long endTime;
    /**
     * Both lists are replaced on each successful settings response; a sales item points to its
     * setting through quotaSettingId.
     */
    private List<QuotaSettingBean> quotaSettings;
    private List<QuotaSalesSetBean> salesItems;

    /**
     * Set only in initData and never both; they freeze the screen to the first or last day of the
     * range.
     */
    private boolean isBeforeBeginTime;
    private boolean isAfterEndTime;
    /**
     * Recomputed on each render; it decides whether the title button toggles editing or submits
     * directly.
     */
    private boolean hasManualQuota;

    /**
     * Used both for display and, in startOfDay, to cut a time down to midnight.
     */
    private SimpleDateFormat dateFormat;
    /**
     * 0 means rows are read-only, 1 means manual rows are being edited; each render resets it to
     * 0.
     */
    private int editMode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sales_report_data;
    }

    @Override
    protected void initData() {
        // Must be created before the startOfDay calls below, which format and re-parse through
        // this pattern.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        today = startOfDay(System.currentTimeMillis());
        Bundle bundle = getArguments();
        // Absent argument keys read as 0, which would put the range at the epoch day.
        quotaId = bundle.getLong("quotaId");
        beginTime = bundle.getLong("beginTime");
        beginTime = startOfDay(beginTime);
        endTime = bundle.getLong("endTime");
        endTime = startOfDay(endTime);
        // Example: range from the 10th to the 20th. If today is the 5th, the 10th is shown with
        // isBeforeBeginTime set; if today is the 25th, the 20th is shown with isAfterEndTime set;
        // otherwise today is shown.
        if (today < beginTime) {
            selectedTime = beginTime;
            isBeforeBeginTime = true;
        } else if (today > endTime) {
            selectedTime = endTime;
            isAfterEndTime = true;
        } else {
            selectedTime = today;
        }
    }

    @Override
    protected void findViews() {
        rootLayout = (ResizeRelativeLayout) findView(R.id.root_layout);
        currentDateView = (TextView) findView(R.id.current_date_text_view);
        dayBeforeView = (ImageView) findView(R.id.day_before_image_view);
        dayNextView = (ImageView) findView(R.id.day_next_image_view);
        dataLayout = (LinearLayout) findView(R.id.data_layout);
    }

    @Override
    protected void initView() {
        titleTextView.setText("提报数据");

        currentDateView.setText(formatDate(selectedTime));
        currentDateView.setOnClickListener(this);
        dayBeforeView.setOnClickListener(this);
        dayNextView.setOnClickListener(this);

        // Arrow state is set before any data arrives; the rows come later from the response to
        // this request.
        updateDateArrows();
        requestQuotaSetting();
    }

    /**
     * Builds an id-to-setting map, then returns true at the first sales item whose setting has a
     * non-zero manual flag. Items whose setting id is not in the list are ignored, and an empty
     * salesItems gives false even when manual settings exist. Example: settings 1 (manual) and 2
     * (not); items for setting 2 only give false, an item for setting 1 gives true.
     */
    private boolean containsManualQuota(List<QuotaSettingBean> quotaSettings, List<QuotaSalesSetBean> salesItems) {
        if (salesItems.size() != 0) {
            LongSparseArray<QuotaSettingBean> quoteSettingMap = new LongSparseArray<>();
            for (int i = 0; i < quotaSettings.size(); i++) {
                QuotaSettingBean quotaSettingBean = quotaSettings.get(i);
                quoteSettingMap.put(quotaSettingBean.getId(), quotaSettingBean);
            }
            for (int i = 0; i < salesItems.size(); i++) {
                QuotaSalesSetBean quotaSalesSetBean = salesItems.get(i);
                QuotaSettingBean quotaSettingBean = quoteSettingMap.get(quotaSalesSetBean.getQuotaSettingId());
                if (quotaSettingBean != null && quotaSettingBean.getManual() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void renderQuotaList() {
        // The rows are rebuilt in their read view, so the edit state starts over.
        editMode = 0;

        hasManualQuota = containsManualQuota(quotaSettings, salesItems);
        if (hasManualQuota) {
            editButton.setText("编辑");
        } else {
            editButton.setText("提交");
        }
        editButton.setOnClickListener(this);
        editButton.setVisibility(View.VISIBLE);

        // Before the range, both arrows and the date picker are switched off; after the range,
        // only the title button is hidden.
        if (isBeforeBeginTime) {
            ToastUtils.showToast(context, "\"日期未到，无法提交\"");
            dayNextView.setClickable(false);
            dayNextView.setImageResource(R.drawable.ic_navbar_arrow_right_disable);
            dayBeforeView.setClickable(false);
            dayBeforeView.setImageResource(R.drawable.ic_navbar_arrow_left_disable);
            currentDateView.setOnClickListener(null);
        } else if (isAfterEndTime) {
            editButton.setVisibility(View.GONE);
        }

        // Drops the previous day's rows before inflating new ones.
        dataLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (QuotaSettingBean quotaSettingBean : quotaSettings) {
            View itemView = layoutInflater.inflate(R.layout.item_report_data, dataLayout, false);
            // The setting id, cast to int, becomes the row's view id so the value loop below can
            // find the row; the tag keeps the setting for switchEditMode and submitReport.
            itemView.setId((int) quotaSettingBean.getId());
            itemView.setTag(quotaSettingBean);
            dataLayout.addView(itemView);
            ((TextView) itemView.findViewById(R.id.quota_name_text_view)).setText(quotaSettingBean.getSettingName());
            ((TextView) itemView.findViewById(R.id.quota_flag_text_view)).setText(quotaSettingBean.getUnit());
            TextView quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
            // Scale 0 allows whole numbers only, any other scale adds the decimal flag; both cap
            // the text at 11 characters.
            if (quotaSettingBean.getScale() == 0) {
                quotaValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                quotaValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                quotaValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                quotaValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            }
            TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
            // The entry field is shown only when nothing manual has been reported yet and the
            // range is not over; otherwise the inflated visibility stays.
            if (!hasManualQuota && !isAfterEndTime) {
                quotaValueText.setVisibility(View.GONE);
                quotaValueEditText.setVisibility(View.VISIBLE);
            }
            // Non-manual settings always show a fixed text, starting at "0", and a tap only shows
            // a not-editable toast; before the range this step is skipped.
            if (!isBeforeBeginTime && quotaSettingBean.getManual() == 0) {
                quotaValueText.setText("0");
                quotaValueText.setVisibility(View.VISIBLE);
                quotaValueText.setTag(quotaSettingBean);
                quotaValueText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuotaSettingBean quotaSettingBean = (QuotaSettingBean) v.getTag();
                        ToastUtils.showToast(context, quotaSettingBean.getSettingName() + "不可编辑");
                    }
                });
                quotaValueEditText.setVisibility(View.GONE);
            }
        }
        // Writes each reported value into both the text and the entry field, so switchEditMode
        // sees equal strings until the user types.
        for (QuotaSalesSetBean quotaSalesSetBean : salesItems) {
            View itemView = dataLayout.findViewById((int) quotaSalesSetBean.getQuotaSettingId());
            QuotaSettingBean quotaSettingBean = (QuotaSettingBean) itemView.getTag();
            TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
            TextView quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
            String quotaValue;
            // Scale 0 truncates, so 12.7 becomes "12"; otherwise the value gets exactly scale
            // fraction digits without grouping, so scale 2 turns 1234.5 into "1234.50", with the
            // default locale's decimal separator.
            if (quotaSettingBean.getScale() == 0) {
                quotaValue = String.valueOf((int) quotaSalesSetBean.getFinish());
            } else {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setGroupingUsed(false);
                numberFormat.setMinimumFractionDigits(quotaSettingBean.getScale());
                numberFormat.setMaximumFractionDigits(quotaSettingBean.getScale());
                quotaValue = String.valueOf(numberFormat.format(quotaSalesSetBean.getFinish()));
            }
            quotaValueText.setText(quotaValue);
            quotaValueEditText.setText(quotaValue);
        }
        // Auto-focus only happens when the day is inside the range and the rows open straight for
        // entry.
        if (!hasManualQuota && !isAfterEndTime && !isBeforeBeginTime) {
            // The delay lets the new rows attach before the first field takes focus and the
            // keyboard opens. It does nothing when no row exists.
            dataLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View itemView = dataLayout.getChildAt(0);
                    if (itemView == null) {
                        return;
                    }
                    EditText quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
                    showSoftInput(quotaValueEditText);
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view://返回
                hideSoftInput();
                goBack();
                break;
            case R.id.right_text_view://编辑
                // With manual data already reported, the button toggles edit mode, and leaving it
                // may submit; otherwise it submits at once.
                if (hasManualQuota) {
                    if (editMode == 1) {
                        switchEditMode(false);
                    } else {
                        switchEditMode(true);
                    }
                } else {
                    hideSoftInput();
                    submitReport();
                }
                break;
            case R.id.current_date_text_view://点击日期
                showDatePicker();
                break;
            case R.id.day_before_image_view://前一天
                hideSoftInput();
                // Steps back exactly one day of millis; updateDateArrows then disables the arrow
                // at the range edge.
                selectedTime -= 86400000L;
                currentDateView.setText(formatDate(selectedTime));
                updateDateArrows();
                // A new request; any late response for the old day fails the time check in the
                // response handler.
                requestQuotaSetting();
                break;
            case R.id.day_next_image_view://后一天
                hideSoftInput();
                selectedTime += 86400000L;
                currentDateView.setText(formatDate(selectedTime));
                updateDateArrows();
                requestQuotaSetting();
                break;
        }
    }

    /**
     * Entering edit mode shows the entry fields of manual rows and focuses the first row. Leaving
     * it compares each manual row's entry text with its shown text: any difference submits, and if
     * nothing differs the read view and label come back.
     */
    private void switchEditMode(boolean edit) {
        int itemViewCount = dataLayout.getChildCount();
        if (edit) {
            for (int i = 0; i < itemViewCount; i++) {
                View itemView = dataLayout.getChildAt(i);
                QuotaSettingBean quotaSettingBean = (QuotaSettingBean) itemView.getTag();
                if (quotaSettingBean.getManual() != 0) {
                    EditText quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
                    quotaValueEditText.setVisibility(View.VISIBLE);
                    TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
                    quotaValueText.setVisibility(View.GONE);
                }
            }
            editButton.setText("保存");
            View firstView = dataLayout.getChildAt(0);
            EditText firstQuotaValueEditText = (EditText) firstView.findViewById(R.id.quota_value_edit_text);
            showSoftInput(firstQuotaValueEditText);
        } else {
            hideSoftInput();
            boolean hasChanged = false;
            for (int i = 0; i < itemViewCount; i++) {
                View itemView = dataLayout.getChildAt(i);
                QuotaSettingBean quotaSettingBean = (QuotaSettingBean) itemView.getTag();
                if (quotaSettingBean.getManual() != 0) {
                    EditText quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
                    TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
                    String newValue = quotaValueEditText.getText().toString().trim();
                    String oldValue = quotaValueText.getText().toString().trim();
                    // Example: shown "12" and typed "12" count as unchanged; typed "13" makes the
                    // report go out.
                    if (!newValue.equals(oldValue)) {
                        hasChanged = true;
                        break;
                    }
                }
            }
            if (hasChanged) {
                submitReport();
                // Returning here skips the editMode reset, so the screen stays in edit mode while
                // the submit is running and after it fails.
                return;
            } else {
                for (int i = 0; i < itemViewCount; i++) {
                    View itemView = dataLayout.getChildAt(i);
                    QuotaSettingBean quotaSettingBean = (QuotaSettingBean) itemView.getTag();
                    if (quotaSettingBean.getManual() != 0) {
                        EditText quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
                        quotaValueEditText.setVisibility(View.GONE);
                        TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
                        quotaValueText.setVisibility(View.VISIBLE);
                    }
                }
            }
            editButton.setText("编辑");
        }
        editMode = edit ? 1 : 0;
    }

    /**
     * Next is off on today or on endTime, previous is off on beginTime. Example: range 10th to
     * 20th and today the 15th; on the 15th only next is off, on the 10th only previous is off.
     */
    private void updateDateArrows() {
        if (selectedTime == today || (selectedTime == endTime)) {
            dayNextView.setClickable(false);
            dayNextView.setImageResource(R.drawable.ic_navbar_arrow_right_disable);
        } else {
            dayNextView.setClickable(true);
            dayNextView.setImageResource(R.drawable.ic_navbar_arrow_right);
        }
        if (selectedTime == beginTime) {
            dayBeforeView.setClickable(false);
            dayBeforeView.setImageResource(R.drawable.ic_navbar_arrow_left_disable);
        } else {
            dayBeforeView.setClickable(true);
            dayBeforeView.setImageResource(R.drawable.ic_navbar_arrow_left);
        }
    }

    /**
     * Collects only manual rows. A blank entry falls back to the shown, already reported value,
     * and text that does not parse is skipped. One value above 99,999,999.99 stops the whole
     * submit with a toast. Example: row A typed "5" and row B blank showing "3" give two entries,
     * 5.0 and 3.0.
     */
    private void submitReport() {
        List<Map<String, Object>> settingFinishList = new ArrayList<>();
        int itemViewCount = dataLayout.getChildCount();
        for (int i = 0; i < itemViewCount; i++) {
            View itemView = dataLayout.getChildAt(i);
            QuotaSettingBean quotaSettingBean = (QuotaSettingBean) itemView.getTag();
            if (quotaSettingBean.getManual() != 0) {
                EditText quotaValueEditText = (EditText) itemView.findViewById(R.id.quota_value_edit_text);
                String quotaValue = quotaValueEditText.getText().toString().trim();
                if (TextUtils.isEmpty(quotaValue)) {
                    TextView quotaValueText = (TextView) itemView.findViewById(R.id.quota_value_text_view);
                    quotaValue = quotaValueText.getText().toString().trim();
                }
                if (!TextUtils.isEmpty(quotaValue)) {
                    // Text such as "." that the decimal input type may allow is not a number, and
                    // such a row is omitted like a blank one.
                    double finish;
                    try {
                        finish = Double.valueOf(quotaValue);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (finish > 9.999999999E07) {
                        ToastUtils.showToast(context, quotaSettingBean.getSettingName() + "需小于100000000");
                        return;
                    }
                    Map<String, Object> settingFinishMap = new HashMap<>();
                    settingFinishMap.put("settingCode", quotaSettingBean.getSettingCode());
                    settingFinishMap.put("finish", finish);
                    settingFinishList.add(settingFinishMap);
                }
            }
        }
        if (settingFinishList.size() > 0) {
            // Sends a JSON array of objects with settingCode and finish keys.
            String jsonSettingFinish = JSON.toJSONString(settingFinishList);
            requestSubmitReport(jsonSettingFinish);
        } else {
            ToastUtils.showToast(context, "请填写要提报的数据");
        }
    }

    /**
     * The progress dialog cannot be cancelled; the bundle echoes selectedTime back so the response
     * can be matched to the day it was asked for.
     */
    private void requestQuotaSetting() {
        showProgressDialogCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("finishTime", String.valueOf(selectedTime));
        params.put("quotaId", String.valueOf(quotaId));
        Bundle bundle = new Bundle();
        bundle.putLong("data", selectedTime);
        sendHttpRequest(params, TargetHttpAction.GET_REPORT_QUOTA_SETTING, bundle);
    }

    /**
     * Same parameters as the settings request, plus the JSON list built by submitReport.
     */
    private void requestSubmitReport(String settingFinish) {
        showProgressDialogCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getToken());
        params.put("finishTime", String.valueOf(selectedTime));
        params.put("quotaId", String.valueOf(quotaId));
        params.put("settingFinish", settingFinish);
        Bundle bundle = new Bundle();
        bundle.putLong("data", selectedTime);
        sendHttpRequest(params, TargetHttpAction.REPORT_QUOTA, bundle);
    }

    /**
     * The base class handles the event first; this code runs only when it returns false, and the
     * method always reports the event as handled.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TargetHttpAction.GET_REPORT_QUOTA_SETTING.equals(event.actionEnum)) {
                long queryTime = event.getData().getLong("data");
                // ignore responses for a date that is no longer selected
                if (queryTime == selectedTime) {
                    // The dialog is dismissed only for the current day, so a newer request keeps
                    // its dialog until its own response.
                    dismissProgressDialog();
                    if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                        // The response body is expected to hold quotaSettingList and salesItemList
                        // as JSON arrays.
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        quotaSettings = JSONArray.parseArray(jsonObject.getString("quotaSettingList"), QuotaSettingBean.class);
                        salesItems = JSONArray.parseArray(jsonObject.getString("salesItemList"), QuotaSalesSetBean.class);
                        renderQuotaList();
                    } else {
                        CommonUtils.showHttpResponseToast(context, event);
                    }
                }
            } else if (TargetHttpAction.REPORT_QUOTA.equals(event.actionEnum)) {
                // On success the toast depends on whether the title button is visible. A
                // preference flag is stored and the screen closes without dismissing the dialog
                // here; report responses are not matched against selectedTime.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (editButton.getVisibility() == View.VISIBLE) {
                        ToastUtils.showToast(context, "保存成功！");
                    } else {
                        ToastUtils.showToast(context, "提交成功！");
                    }
                    PreferenceUtils.putBoolean(context, "sales_report_data_flag", true);
                    goBack();
                } else {
                    dismissProgressDialog();
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }

    /**
     * The picker starts on selectedTime and is bounded from beginTime to the earlier of today and
     * endTime. Picking outside the bounds snaps the picker back to the nearer bound and shows the
     * allowed range; confirming turns the picked date into local midnight and reloads.
     */
    private void showDatePicker() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Calendar calendar = Calendar.getInstance();
        // Example: if endTime is before today, the latest pickable day is endTime; otherwise it is
        // today.
        if (today < endTime) {
            calendar.setTimeInMillis(today);
        } else {
            calendar.setTimeInMillis(endTime);
        }
        final int maxYear = calendar.get(Calendar.YEAR);
        final int maxMonth = calendar.get(Calendar.MONTH);
        final int maxDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(beginTime);
        final int minYear = calendar.get(Calendar.YEAR);
        final int minMonth = calendar.get(Calendar.MONTH);
        final int minDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(selectedTime);
        View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datepicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isAfterMax(view)) {
                    view.init(maxYear, maxMonth, maxDay, this);
                    long endTime = SalesReportDataFragment.this.endTime;
                    // Same upper bound as maxYear/maxMonth/maxDay, turned into text for the toast.
                    long tempTime = SalesReportDataFragment.this.today < SalesReportDataFragment.this.endTime ? SalesReportDataFragment.this.today : endTime;
                    String toastString = "当前可选的日期为" + formatDate(SalesReportDataFragment.this.beginTime) + "至" + formatDate(tempTime);
                    ToastUtils.showToast(context, toastString);
                } else if (isBeforeMin(view)) {
                    view.init(minYear, minMonth, minDay, this);
                    long endTime = SalesReportDataFragment.this.endTime;
                    long tempTime = SalesReportDataFragment.this.today < SalesReportDataFragment.this.endTime ? SalesReportDataFragment.this.today : endTime;
                    String toastString = "当前可选的日期为" + formatDate(SalesReportDataFragment.this.beginTime) + "至" + formatDate(tempTime);
                    ToastUtils.showToast(context, toastString);
                }
            }

            // Compares year, then month, then day. Both Calendar and DatePicker count months from
            // zero, so the values match.
            private boolean isAfterMax(DatePicker datePicker) {
                return (datePicker.getYear() > maxYear)
                        || (datePicker.getYear() == maxYear && datePicker.getMonth() > maxMonth)
                        || (datePicker.getYear() == maxYear && datePicker.getMonth() == maxMonth && datePicker.getDayOfMonth() > maxDay);
            }

            private boolean isBeforeMin(DatePicker datePicker) {
                return (datePicker.getYear() < minYear)
                        || (datePicker.getYear() == minYear && datePicker.getMonth() < minMonth)
                        || (datePicker.getYear() == minYear && datePicker.getMonth() == minMonth && datePicker.getDayOfMonth() < minDay);
            }
        });
        new AlertDialog.Builder(context).setView(dialogView).setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(year, month, dayOfMonth, 0, 0, 0);
                // Calendar.set leaves the milliseconds of the current moment; dividing and
                // multiplying by 1000 clears them so the value equals midnight and the == checks
                // with today, beginTime and endTime can hold.
                selectedTime = calendar1.getTimeInMillis() / 1000 * 1000;
                currentDateView.setText(formatDate(selectedTime));
                updateDateArrows();
                requestQuotaSetting();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Formats with the "yyyy.MM.dd" pattern in the default time zone.
     */
    public String formatDate(long time) {
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Formatting to a day string and parsing it back gives that day's local 00:00:00.000, so any
     * time within a day maps to one value. If the parse fails, 0 is returned.
     */
    private long startOfDay(long time) {
        long timeInMillis = 0L;
        Date date = new Date(time);
        String dateString = dateFormat.format(date);
        try {
            Date startDay = dateFormat.parse(dateString);
            timeInMillis = startDay.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }
}
