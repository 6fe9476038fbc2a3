/*
 * Builds a card-opening form from property definitions fetched from the server, then sends the
 * filled values back. initData requests the definitions, and the response handler passes the
 * parsed list to addPropertyViews, which adds one row per property to propertyLayout and tags each
 * row with its CardPropertyVo. Text-like types are typed into the row's EditText. Choice and date
 * types open a dialog from propertyClickListener, which writes the picked value into the tagged
 * object with setPropertyValueSet and onto the row's TextView. The submit button runs submitForm,
 * which checks the rows, gathers a name-to-value map and sends it as JSON through activateCard; on
 * success another screen opens and this one closes.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.vo.CardPropertyVo;
import com.brivinex.eke.activity.model.vo.PropertyValueBean;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开卡
 */

public class OpenCardFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    /**
     * Rows are added here by addPropertyViews. submitForm casts every child's tag to
     * CardPropertyVo, so each child must carry one.
     */
    private LinearLayout propertyLayout;

    /**
     * Its clickable state guards against repeated submission. It is off from the tap until
     * validation fails or the activation request fails.
     */
    private Button submitButton;

    /**
     * Read only by onBackPressed, where true means a confirmation dialog is shown before leaving.
     */
    private boolean hasEdits;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_open_card;
    }

    @Override
    protected void beforeInitView() {
        // ADJUST_PAN shifts the window so a focused input stays above the soft keyboard, instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void initView() {
        titleTextView.setText("开卡");
        propertyLayout = (LinearLayout) findView(R.id.property_layout);
        submitButton = (Button) findView(R.id.submit_button);
    }

    @Override
    protected void initData() {
        // Routes taps to this fragment's onClick, whose submit_button case disables the button and
        // calls submitForm.
        submitButton.setOnClickListener(this);

        // The dialog stays up until the GET_CUSTOMER_CARD_PROPERTY response arrives. It is
        // dismissed there whether the request succeeded or failed.
        showProgressDialog();
        requestCardProperties();
    }

    /**
     * Each row gets its CardPropertyVo as tag, which propertyClickListener and submitForm both
     * read back. The type code decides the input. Types 0, 1 and 5 show the EditText and hide the
     * arrow. Types 2, 3, 4, 6, 7 and 8 show the TextView and arrow and make the whole row
     * clickable. A row whose type matches none of these cases gets no setup and no click listener.
     */
    private void addPropertyViews(List<CardPropertyVo> properties) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (CardPropertyVo propertyVo : properties) {
            // attachToRoot is false, so the row takes propertyLayout's layout params but is added
            // explicitly on the next lines, after its tag is set.
            View propertyView = layoutInflater.inflate(R.layout.item_open_card_property, propertyLayout, false);
            propertyView.setTag(propertyVo);
            propertyLayout.addView(propertyView);
            TextView propertyNameTextView = (TextView) propertyView.findViewById(R.id.property_name_text_view);
            propertyNameTextView.setText(propertyVo.getPropertyName());

            EditText propertyEditText = (EditText) propertyView.findViewById(R.id.property_value_edit_text);
            TextView propertyTextView = (TextView) propertyView.findViewById(R.id.property_value_text_view);
            ImageView enterImageView = (ImageView) propertyView.findViewById(R.id.enter_image_view);
            switch (propertyVo.getPropertyType()) {
                case 0:  // 多行文字
                    // Type 0 becomes a multi-line, start-aligned input of at least three lines.
                    propertyEditText.setMinLines(3);
                    propertyEditText.setHeight(propertyEditText.getHeight()*3);
                    propertyEditText.setSingleLine(false);
                    propertyEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    propertyEditText.setHint("请输入");
                    propertyEditText.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.GONE);
                    break;
                case 1:  // 单行文字
                    propertyEditText.setHint("请输入");
                    propertyEditText.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.GONE);
                    // Single-line rows named 姓名 are capped at 10 characters. Rows named 手机号 are
                    // capped at 11 and limited to digits, which matches the 11-character check in
                    // submitForm.
                    if ("姓名".equals(propertyVo.getPropertyName())) {
                        propertyEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    } else if ("手机号".equals(propertyVo.getPropertyName())) {
                        propertyEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                        // The key listener accepts only the ten digit characters, and reporting
                        // TYPE_CLASS_NUMBER asks for a numeric keyboard.
                        propertyEditText.setKeyListener(new NumberKeyListener() {
                            @Override
                            protected char[] getAcceptedChars() {
                                return new char[] {
                                        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
                                };
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_NUMBER;
                            }
                        });
                    }
                    break;
                case 2:  // 单选
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    // The click listener sits on the row itself, so a tap anywhere on the row
                    // opens the dialog.
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
                case 3:  // 多选
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
                case 4: // 日期
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
                case 5: // 数字
                    propertyEditText.setMinLines(1);
                    // Type 5 asks for numeric input, but its value is still read and sent as the
                    // typed string.
                    propertyEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    propertyEditText.setHint("请输入");
                    propertyEditText.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.GONE);
                    break;
                case 6: // 单选
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
                case 7: // 日期
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
                case 8: // 月-日
                    propertyTextView.setHint("请选择");
                    propertyTextView.setVisibility(View.VISIBLE);
                    enterImageView.setVisibility(View.VISIBLE);
                    propertyView.setOnClickListener(propertyClickListener);
                    break;
            }
        }
    }

    /**
     * Options come from the property's propertyValue, a JSON array in which each entry's V text
     * becomes one list item. A null parse result is replaced by an empty list, which gives a
     * dialog with no items. defaultIdx is the index of the option equal to the stored value; with
     * duplicates the last match wins, and -1 preselects nothing. Example: options [A, B, C] with
     * stored B give defaultIdx 1.
     */
    private void showSingleChoiceDialog (final View itemView, final CardPropertyVo property) {
        List<PropertyValueBean> beans = JSON.parseArray(property.getPropertyValue(), PropertyValueBean.class);
        if (beans == null) beans = new ArrayList<PropertyValueBean>();
        String [] items = new String[beans.size()];
        int defaultIdx = -1;
        for (int i = 0; i < beans.size(); i++) {
            items[i] = beans.get(i).getV();
            if (property.getPropertyValueSet() != null &&
                    property.getPropertyValueSet().equals(items[i])) {
                defaultIdx = i;
            }
        }

        new MaterialDialog.Builder(context).title(property.getPropertyName())
                .items(items).itemsCallbackSingleChoice(defaultIdx, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView1, int which, CharSequence text) {
                String value = null;
                // If the tapped row's radio button is already checked, the selection is cleared
                // and value stays null, so tapping the current choice again empties the stored
                // value. Otherwise the trimmed option text is stored.
                if (((RadioButton)((LinearLayout) itemView1).getChildAt(0)).isChecked()) {
                    dialog.setSelectedIndex(-1);
                } else {
                    value = text.toString().trim();
                }
                TextView propertyTextView = (TextView) itemView.findViewById(R.id.property_value_text_view);

                property.setPropertyValueSet(value);
                // The tagged object and the row text are written together so they stay in step. A
                // null value clears the text, so the 请选择 hint shows again and submitForm treats
                // the field as unset.
                propertyTextView.setText(value);
                return false;
            }
        }).autoDismiss(true).show();
    }

    /**
     * Stored multi-choice values are option texts joined with '/'. To preselect, the stored string
     * is split on '/', and every option equal to one of the pieces contributes its index. Example:
     * options [A, B, C] with stored "A/C" give selectedIndices [0, 2]. With no stored value,
     * selectedIndices stays null and nothing is preselected.
     */
    private void showMultiChoiceDialog (final View itemView, final CardPropertyVo property) {
        List<PropertyValueBean> beans = JSON.parseArray(property.getPropertyValue(), PropertyValueBean.class);
        if (beans == null) beans = new ArrayList<PropertyValueBean>();
        String[] items = new String[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            items[i] = beans.get(i).getV();
        }
        Integer[] selectedIndices = null;
        if (property.getPropertyValueSet() != null) {
            // 存储的选择结果由 '/' 分割
            String [] defaultItems = property.getPropertyValueSet().split("/");
            List<Integer> defaultIndices = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                for (String defaultItem : defaultItems) {
                    if (defaultItem.equals(item)) {
                        defaultIndices.add(i);
                    }
                }
            }
            selectedIndices = new Integer[defaultIndices.size()];
            for (int i = 0; i < defaultIndices.size(); i++) {
                selectedIndices[i] = defaultIndices.get(i);
            }
        }

        new MaterialDialog.Builder(context).title(property.getPropertyName())
                .items(items).itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, Integer[] which,
                             CharSequence[] text) {
                // Rebuilds the stored string from the checked texts in order, with '/' between
                // them and none at the end. Checked A and C give "A/C". Nothing checked gives "",
                // which submitForm treats as empty.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < text.length; i++) {
                    // 选择的结果由 '/' 分割
                    if (i == text.length - 1) {
                        stringBuilder.append(text[i].toString().trim());
                    } else {
                        stringBuilder.append(text[i].toString().trim()).append("/");
                    }
                }

                TextView propertyTextView = (TextView) itemView.findViewById(R.id.property_value_text_view);

                property.setPropertyValueSet(stringBuilder.toString());
                propertyTextView.setText(stringBuilder.toString());

                return true;
            }
        }).positiveText(R.string.ok).show();
    }

    /**
     * The stored value is a decimal millisecond timestamp, as written by the finish button below;
     * Long.parseLong throws on anything else. The picker starts on the stored date, or on today
     * when nothing is stored. currentYear, currentMonth and currentDay keep today for the range
     * checks.
     */
    private void showDatePickerDialog (final View view, final CardPropertyVo property) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (property.getPropertyValueSet() != null) {
            calendar.setTimeInMillis(Long.parseLong(property.getPropertyValueSet()));
        }

        // Inflate the layout for the dialog
        View dialogView = inflater.inflate(R.layout.dialog_date_picker, null);
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.datepicker);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
                        // 判断日期
                        if (isAfterMaxDate(datePicker)) {
                            // A date after today re-inits the picker to year 1900. The next check
                            // sees that as before 1921 and resets to today. The net effect is that
                            // moving past today, or below 1921, lands on today.
                            datePicker.init(1900, 1, 1, this);
                        }
                        if (isBeforeMinDate(datePicker)) {
                            datePicker.init(currentYear, currentMonth, currentDay, this);
                        }
                    }

                    // Compares year, then month, then day against today, so a date even one day
                    // later counts as after.
                    private boolean isAfterMaxDate(DatePicker datePicker) {
                        return datePicker.getYear() > currentYear ||
                                (datePicker.getYear() == currentYear && datePicker.getMonth() > currentMonth) ||
                                (datePicker.getYear() == currentYear && datePicker.getMonth() == currentMonth &&
                                        datePicker.getDayOfMonth() > currentDay);
                    }

                    private boolean isBeforeMinDate(DatePicker datePicker) {
                        // Only the year is checked, so any date in 1921 or later passes.
                        return datePicker.getYear() < 1921;
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView)
                .setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Builds local midnight of the picked day. set() leaves the milliseconds
                        // from getInstance, so dividing and then multiplying by 1000 drops them.
                        // The result is a whole-second time stored as a millisecond string.
                        int yy = datePicker.getYear();
                        int mm = datePicker.getMonth();
                        int dd = datePicker.getDayOfMonth();
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(yy, mm, dd, 0, 0, 0);
                        long time = calendar.getTimeInMillis()/1000;
                        String timeStr = String.valueOf(time*1000);
                        property.setPropertyValueSet(timeStr);

                        TextView propertyTextView = (TextView) view.findViewById(R.id.property_value_text_view);
                        // DatePicker months are zero-based, so one is added for display, and month
                        // and day are padded to two digits: month index 2 and day 5 show as 03 and
                        // 05. The row shows this year-month-day text, while the property keeps the
                        // timestamp, which is what submitForm sends.
                        String month = String.valueOf(mm+1);
                        if (mm+1 < 10) {
                            month = "0" + month;
                        }
                        String day = String.valueOf(dd);
                        if (dd < 10) {
                            day = "0" + day;
                        }
                        propertyTextView.setText(yy+"-"+month+"-"+day);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves both the stored value and the row text unchanged.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Month-day values are stored and shown as zero-padded MM-dd text. The picker ranges are set
     * after build() and before show(): 1 to 12 for month and 1 to 31 for day. A stored value is
     * split on '-' and both parts are parsed as integers, so it must hold two numeric parts, as
     * onPositive writes. With no stored value, both pickers start at 1.
     */
    private void showMonthDayPickerDialog (final View view, final CardPropertyVo property) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(property.getPropertyName())
                .customView(R.layout.dialog_mouth_day_picker, true).cancelable(true)
                .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        View dialogView = dialog.getCustomView();
                        NumberPicker monthPicker =
                                (NumberPicker) dialogView.findViewById(R.id.mouth_picker);
                        NumberPicker dayPicker =
                                (NumberPicker) dialogView.findViewById(R.id.day_picker);

                        int monthValue = monthPicker.getValue();
                        int dayValue = dayPicker.getValue();
                        String month = String.valueOf(monthValue);
                        // Example: month 3 and day 7 become "03-07". The same text goes to the row
                        // and to the property.
                        if (monthValue < 10) month = "0"+month;
                        String day = String.valueOf(dayValue);
                        if (dayValue < 10) day = "0"+day;

                        String result = month + "-" + day;

                        TextView propertyTextView = (TextView) view.findViewById(R.id.property_value_text_view);
                        propertyTextView.setText(result);
                        property.setPropertyValueSet(result);
                        dialog.dismiss();
                    }
                }).build();
        View dialogView = dialog.getCustomView();
        NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.mouth_picker);
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);
        NumberPicker dayPicker = (NumberPicker) dialogView.findViewById(R.id.day_picker);
        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);

        String defaultValue = property.getPropertyValueSet();
        if (TextUtils.isEmpty(defaultValue)) {
            monthPicker.setValue(1);
            dayPicker.setValue(1);
        } else {
            String[] values = defaultValue.split("-");
            monthPicker.setValue(Integer.parseInt(values[0]));
            dayPicker.setValue(Integer.parseInt(values[1]));
        }

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image goes through onBackPressed, so it shares the hasEdits confirmation.
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.submit_button:
                // The button is disabled before validating. Every early return in submitForm, and
                // the failure branch of the activation response, turns it back on.
                submitButton.setClickable(false);
                submitForm();
                break;
        }
    }

    // 属性栏点击事件
    private View.OnClickListener propertyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's tag picks the dialog. Types 2 and 6 share the single-choice dialog, and 4
            // and 7 share the date picker, matching the clickable types set up in
            // addPropertyViews.
            CardPropertyVo property = (CardPropertyVo)view.getTag();
            switch (property.getPropertyType()) {
                case 2: // ( 单选 )
                    showSingleChoiceDialog(view, property);
                    break;
                case 3: // ( 多选 )
                    showMultiChoiceDialog(view, property);
                    break;
                case 4: // ( 日期 )
                    showDatePickerDialog(view, property);
                    break;
                case 6: // ( 单选 )
                    showSingleChoiceDialog(view, property);
                    break;
                case 7: // ( 日期 )
                    showDatePickerDialog(view, property);
                    break;
                case 8: // ( 月-日 )
                    showMonthDayPickerDialog(view, property);
                    break;
            }
        }
    };

    /**
     * Rows are checked in layout order, and the first problem stops submission with a toast. A row
     * named 手机号 must hold exactly 11 characters after trimming, whatever its required flag. Typed
     * types read the EditText, and dialog types read the stored value. An empty value fails only
     * when getRequired() is 1; otherwise it is left out of the map. Keys are property names, so
     * two properties with the same name keep the later value.
     */
    private void submitForm () {
        Map<String, String> data = new HashMap<>();

        int childCount = propertyLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = propertyLayout.getChildAt(i);
            TextView propertyTextView = (TextView) view.findViewById(R.id.property_value_text_view);
            EditText propertyEditText = (EditText) view.findViewById(R.id.property_value_edit_text);
            CardPropertyVo property = (CardPropertyVo) view.getTag();

            // 判断手机号格式是否正确
            if ("手机号".equals(property.getPropertyName())) {
                String phoneNumber = propertyEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ToastUtils.showToast(context, "请正确填写手机号！");
                    submitButton.setClickable(true);
                    return;
                }
            }

            switch (property.getPropertyType()) {
                case 0: // 多行文字
                case 1: // 单行文字
                case 5: // 数字
                    String propertyValue = propertyEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(propertyValue)) {
                        if (property.getRequired() == 1) {
                            ToastUtils.showToast(context, "请填写" + property.getPropertyName() + "！");
                            submitButton.setClickable(true);
                            return;
                        }
                    } else {
                        data.put(property.getPropertyName(), propertyValue);
                    }
                    break;
                case 2: // 单选
                case 3: // 多选
                case 4: // 日期
                case 6: // 单选
                case 7: // 日期
                case 8: // 月-日
                    String selectedValue = property.getPropertyValueSet();
                    if (TextUtils.isEmpty(selectedValue)) {
                        if (property.getRequired() == 1) {
                            ToastUtils.showToast(context, "请填写" + property.getPropertyName() + "！");
                            submitButton.setClickable(true);
                            return;
                        }
                    } else {
                        data.put(property.getPropertyName(), selectedValue);
                    }
                    break;
            }
        }

        // fastjson writes the map as one JSON object keyed by property name, sent as the
        // customerData parameter. Key order follows HashMap iteration, not row order.
        String customerData = JSONObject.toJSONString(data);
        activateCard(customerData);
    }

    /**
     * 请求自定义属性
     */
    private void requestCardProperties() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("customerId", "");
        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_CARD_PROPERTY);
    }

    private void activateCard(String customerData) {
        // This progress dialog is dismissed when the ACTIVATE_CUSTOMER_CARD response arrives,
        // whether it succeeded or failed.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("customerData", customerData);
        sendHttpRequest(params, CustomerHttpAction.ACTIVATE_CUSTOMER_CARD);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The base class sees the event first, and only when it returns false does this fragment
        // check the action. The handler returns true in every case. With ThreadMode.POSTING it
        // runs on the posting thread, so its view updates depend on responses being posted from
        // the main thread.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (CustomerHttpAction.GET_CUSTOMER_CARD_PROPERTY.equals(event.actionEnum)) {
                dismissProgressDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // On success, event.obj is a JSON string whose configCustomerProperties field
                    // holds the property array rendered by addPropertyViews.
                    JSONObject jsonObject = JSON.parseObject((String) event.obj);
                    List<CardPropertyVo> properties = JSONObject.parseArray(jsonObject.getString("configCustomerProperties"), CardPropertyVo.class);
                    addPropertyViews(properties);
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            } else if (CustomerHttpAction.ACTIVATE_CUSTOMER_CARD.equals(event.actionEnum)) {
                dismissProgressDialog();
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    ToastUtils.showToast(context, "开卡成功！");
                    // Opens SettingFragmentActivity with InviteCustomerQrCodeFragment's simple
                    // class name and the path template passed unchanged as data. It then finishes
                    // this screen, so going back does not return to the filled form.
                    Intent intent = new Intent(context, SettingFragmentActivity.class);
                    intent.putExtra("name", InviteCustomerQrCodeFragment.class.getSimpleName());
                    intent.putExtra("data", "sales/qrCodeOfSales.htm?sale=[saleId]&tempId=[accountId]&myId=[saleId]");
                    startActivity(intent);
                    finish();
                } else {
                    // Re-enables submission so the user can retry after the error toast.
                    submitButton.setClickable(true);
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // When hasEdits is true, the user must confirm before leaving, and cancelable(false) stops
        // the dialog from being dismissed without a choice. Otherwise the screen finishes at once.
        // Both branches return false.
        if (hasEdits) {
            new MaterialDialog.Builder(context).content(R.string.is_quit_edit)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                    .cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    OpenCardFragment.this.finish();
                }
            }).build().show();
        } else {
            finish();
        }
        return false;
    }
}
