/*
 * Creates or edits a shift template: a name plus start and end times stored as four-character
 * "HHmm" strings. initIntentData picks create mode 1, or edit mode 2 with the template taken from
 * the intent. initData then splits an existing template's times into the string and int fields.
 * Tapping a time row sets isGoToWork and opens showTimePicker, whose OK button writes either the
 * start fields or the end fields. On confirm, onClick checks that the end time is strictly later
 * than the start time and sends an add or update request; a successful reply closes the screen.
 */
package com.brivinex.eke.activity.controller.manage;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ChineseLengthFilter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SalesManageHttpAction;
import com.brivinex.eke.activity.model.vo.ClassTemplateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班次模板Activity
 */
public class ManageTemplateActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * 1 means create mode; any other value takes the edit path in initData, which reads template.
     */
    private int dataType;

    /**
     * The template being edited, read from the "template_type" extra only when data_type is 2.
     */
    private ClassTemplateVo template;

    private EditText nameEdit;

    /**
     * The two time rows are the tap targets that open the picker; the text views beside them show
     * the chosen time as "HH:mm".
     */
    private RelativeLayout goToWorkLayout;

    private RelativeLayout offWorkLayout;

    private TextView goToWorkText;

    private TextView offWorkText;

    private TextView confirmButton;

    /**
     * Two-digit hour and minute strings used for display, for the order check and in the request.
     * They stay null until a time is chosen, which onClick treats as "not selected".
     */
    private String startHour;

    private String startMinute;

    /**
     * Integer forms of the same time, used only to preset the picker wheels; they stay 0 until
     * set, so in create mode the picker opens at 00:00.
     */
    private int startHourValue = 0;

    private int startMinuteValue = 0;

    private String endHour;

    private String endMinute;

    private int endHourValue = 0;

    private int endMinuteValue = 0;

    /**
     * Tells the shared picker which pair of fields to preset and write; onClick sets it before
     * calling showTimePicker.
     */
    private boolean isGoToWork = true;

    private Dialog pickerDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_template;
    }

    @Override
    protected void initIntentData() {
        // The screen closes when the data_type extra is absent.
        if (getIntent().hasExtra("data_type")) {
            dataType = getIntent().getIntExtra("data_type", 1);
            if (dataType == 2) {
                template = (ClassTemplateVo) getIntent().getSerializableExtra("template_type");
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        nameEdit = (EditText) findViewById(R.id.ed_template_name);
        goToWorkLayout = (RelativeLayout) findViewById(R.id.rl_go_to_work);
        offWorkLayout = (RelativeLayout) findViewById(R.id.rl_off_to_work);
        goToWorkText = (TextView) findViewById(R.id.tv_goto_work);
        offWorkText = (TextView) findViewById(R.id.tv_off_work);
        confirmButton = (TextView) findViewById(R.id.tv_add_template);
    }

    @Override
    protected void initData() {
        if (dataType == 1) {
            titleText.setText(getString(R.string.create_class));
        } else {
            titleText.setText(getString(R.string.edit_class));
            nameEdit.setText(template.getName());
            nameEdit.setSelection(template.getName().length());
            String startTime = template.getStartTime();
            String endTime = template.getEndTime();
            // Stored times are cut into "HHmm" pieces. For example, "0930" gives hour "09", minute
            // "30", label "09:30", and int values 9 and 30. An empty time leaves its fields unset
            // and its label empty.
            if (!TextUtils.isEmpty(startTime)) {
                String tempHour = startTime.substring(0, 2);
                String tempMinute = startTime.substring(2, 4);
                startTime = tempHour + ":" + tempMinute;
                startHour = tempHour;
                startMinute = tempMinute;
                // A leading zero is dropped before parsing, so "09" becomes 9 and "00" becomes 0.
                if (tempHour.startsWith("0")) {
                    startHourValue = Integer.parseInt(tempHour.substring(1, 2));
                } else {
                    startHourValue = Integer.parseInt(tempHour);
                }
                if (tempMinute.startsWith("0")) {
                    startMinuteValue = Integer.parseInt(tempMinute.substring(1, 2));
                } else {
                    startMinuteValue = Integer.valueOf(tempMinute);
                }
            }
            if (!TextUtils.isEmpty(endTime)) {
                String tempHour = endTime.substring(0, 2);
                String tempMinute = endTime.substring(2, 4);
                endHour = tempHour;
                endMinute = tempMinute;
                endTime = tempHour + ":" + tempMinute;
                if (tempHour.startsWith("0")) {
                    endHourValue = Integer.valueOf(tempHour.substring(1, 2));
                } else {
                    endHourValue = Integer.valueOf(tempHour);
                }
                if (tempMinute.startsWith("0")) {
                    endMinuteValue = Integer.valueOf(tempMinute.substring(1, 2));
                } else {
                    endMinuteValue = Integer.valueOf(tempMinute);
                }
            }
            goToWorkText.setText(startTime);
            offWorkText.setText(endTime);
            // Edit mode enables the confirm button and relabels it, since the loaded template
            // already has both times.
            confirmButton.setEnabled(true);
            confirmButton.setText(R.string.confirm);
        }
        // The template name is capped by the length filter with a limit of 8.
        nameEdit.setFilters(new InputFilter[]{new ChineseLengthFilter(8)});
        confirmButton.setOnClickListener(this);
        goToWorkLayout.setOnClickListener(this);
        offWorkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                hidenSoftInput();
                finish();
                break;
            case R.id.tv_add_template:
                // 获取并判断填入的信息
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "请输入班次名称");
                    break;
                }
                if (TextUtils.isEmpty(startHour)) {
                    ToastUtils.showToast(this, "请选择上班时间");
                    break;
                }
                if (TextUtils.isEmpty(endHour)) {
                    ToastUtils.showToast(this, "请选择下班时间");
                    break;
                }
                // Hours are compared first and minutes only on a tie, and the end must be strictly
                // later. For example, 09:30 to 09:30 is rejected, while 09:30 to 18:00 passes. A
                // span across midnight, such as 22:00 to 06:00, is rejected.
                if (Integer.parseInt(endHour) < Integer.parseInt(startHour)) {
                    ToastUtils.showToast(this, "下班时间要大于上班时间哦");
                    break;
                }
                if (Integer.parseInt(endHour) == Integer.parseInt(startHour)) {
                    if (Integer.parseInt(endMinute) <= Integer.parseInt(startMinute)) {
                        ToastUtils.showToast(this, "下班时间要大于上班时间哦");
                        break;
                    }
                }
                if (dataType == 1) {
                    // Times are sent as joined two-digit strings, such as "09" + "30" giving
                    // "0930", the same format initData parses.
                    addTemplate(name, startHour + startMinute, endHour + endMinute);
                } else {
                    // The id of the template passed in through the intent identifies the record to
                    // update.
                    updateTemplate(name, startHour + startMinute, endHour + endMinute, template.getId());
                }
                break;
            case R.id.rl_go_to_work:
                // 选择上班时间
                isGoToWork = true;
                // 弹出自定义选择时间控件
                showTimePicker();
                break;
            case R.id.rl_off_to_work:
                // 选择下班时间
                isGoToWork = false;
                showTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 添加班次模板
     */
    public void addTemplate(String name, String startTime, String endTime) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("name", name);
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        sendHttpRequest(map, SalesManageHttpAction.ADD_SALES_WORK_PATTERN);
    }

    /**
     * 更新班次模板
     */
    public void updateTemplate(String name, String startTime, String endTime, long templateId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", mApp.getToken());
        map.put("name", name);
        map.put("id", String.valueOf(templateId));
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        sendHttpRequest(map, SalesManageHttpAction.UPDATE_SALES_WORK_PATTERN);
    }

    // 显示时间选择
    private void showTimePicker() {
        pickerDialog = new Dialog(ManageTemplateActivity.this, R.style.pop_window_dialog);
        View v = View.inflate(ManageTemplateActivity.this, R.layout.hour_minute_title_layout, null);
        final View pickerView = v.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(pickerView, true);
        picker.textSize = AndroidUtils.getScreenHeight(ManageTemplateActivity.this);
        // The wheels are preset from the side being edited, so reopening the picker shows the last
        // chosen or loaded time for that side.
        if (isGoToWork) {
            picker.setTime(startHourValue, startMinuteValue);
        } else {
            picker.setTime(endHourValue, endMinuteValue);
        }
        final TextView okBtn = (TextView) v.findViewById(R.id.right_tv);
        TextView cancelBtn = (TextView) v.findViewById(R.id.left_tv);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGoToWork) {
                    // The wheel's current item index is used directly as the hour or minute. It is
                    // padded for the string fields and stored unpadded for the next preset.
                    startHour = addZero(picker.getHourWheel().getCurrentItem());
                    startMinute = addZero(picker.getMinuteWheel().getCurrentItem());
                    startHourValue = picker.getHourWheel().getCurrentItem();
                    startMinuteValue = picker.getMinuteWheel().getCurrentItem();
                    goToWorkText.setText(startHour + ":" + startMinute);
                } else {
                    endHour = addZero(picker.getHourWheel().getCurrentItem());
                    endMinute = addZero(picker.getMinuteWheel().getCurrentItem());
                    endHourValue = picker.getHourWheel().getCurrentItem();
                    endMinuteValue = picker.getMinuteWheel().getCurrentItem();
                    offWorkText.setText(endHour + ":" + endMinute);
                }
                pickerDialog.dismiss();
            }
        });
        okBtn.setText(R.string.confirm);
        pickerDialog.setContentView(v);
        // Anchors the dialog to the bottom of the screen at full screen width, with the window
        // animation style applied.
        Window dialogWindow = pickerDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(ManageTemplateActivity.this);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        pickerDialog.show();
    }

    /**
     * Pads 0 to 9 to two digits, so 7 gives "07" and 12 gives "12"; negative values are returned
     * unpadded.
     */
    public String addZero(int value) {
        if (value >= 0 && value <= 9) {
            return "0" + String.valueOf(value);
        } else {
            return String.valueOf(value);
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class gets the first chance at the event; add and update replies it does not
        // consume are handled here, and the method reports every event as handled.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (SalesManageHttpAction.ADD_SALES_WORK_PATTERN.equals(event.actionEnum)) {
                // 添加班次模板
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(this, "添加班次模板成功");
                    finish();
                } else {
                    // On failure the screen stays open and the server's message is shown, so the
                    // user can correct the form and retry.
                    CommonUtils.showHttpResponseToast(this, event);
                }
            } else if (SalesManageHttpAction.UPDATE_SALES_WORK_PATTERN.equals(event.actionEnum)) {
                // 修改班次模板
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(this, "修改班次模板成功");
                    finish();
                } else {
                    CommonUtils.showHttpResponseToast(this, event);
                }
            }
        }
        return true;
    }
}
