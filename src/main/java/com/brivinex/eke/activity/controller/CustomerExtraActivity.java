/*
 * Lets the user view and edit a customer's extra properties, loading them from the server and
 * saving them back through sendHttpRequest, with the customer id taken from the "customer_id"
 * extra. The load response is parsed twice: propertyList holds the copies that the list shows and
 * the edit dialogs change, while extraPropertyList keeps the original values at the same indices.
 * Tapping a row stores its position in selectedIndex and opens a dialog chosen by property type.
 * Every dialog ends in updatePropertyValue, which compares the new value with the original,
 * records a per-row flag in changedFlags and turns the save title button on while any flag is set.
 * Saving posts the non-empty values as a JSON name-to-value map; the reply closes the screen on
 * success or reloads on failure, and going back with unsaved changes asks for confirmation first.
 */
package com.brivinex.eke.activity.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerExtraPropertyVo;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员扩展信息界面
 */
public class CustomerExtraActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    /**
     * Looked up in initData; initListener attaches the adapter and the row click handler to it, so
     * both initView and initData must have run first.
     */
    private ListView listView;

    //没有扩展信息时的提示
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;

    /**
     * Created in initView over propertyList and set as the list view's adapter; the load handler
     * refills that list and calls notifyDataSetChanged on this object.
     */
    private f<CustomerExtraPropertyVo> propertyAdapter;
    /**
     * Working copies shown in the list; updatePropertyValue writes edited values into them and
     * saveProperties reads them back.
     */
    private List<CustomerExtraPropertyVo> propertyList;

    /**
     * Sent as "customerId" with both the load and the save request.
     */
    private long customerId;

    /**
     * Rebuilt for each request and set to null once dismissed, so the response handler and onStop
     * can tell whether one is still showing.
     */
    private MaterialDialog loadingDialog;

    //记录原始扩展信息值
    private List<CustomerExtraPropertyVo> extraPropertyList;
    //记录改变的值
    private int[] changedFlags;
    //当前选中的扩展信息字段位置
    private int selectedIndex;
    //记录是否有更改的地方
    private boolean hasChanges;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_extra;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();

        if (intent == null || intent.getExtras() == null) {
            finish();
        } else {
            // Bundle.getLong yields 0 when the key is absent, so a missing id is sent as "0".
            customerId = intent.getExtras().getLong("customer_id");

            // Empty until the first successful non-empty load replaces it with a separate parse of
            // the same response.
            extraPropertyList = new ArrayList<>();

            propertyList = new ArrayList<>();

            propertyAdapter = new f<CustomerExtraPropertyVo>(mContext,
                    R.layout.item_customer_extra_property, propertyList) {
                @Override
                protected void a(int i, c viewHolder, CustomerExtraPropertyVo extraPropertyVo) {
                    if (extraPropertyVo != null) {
                        viewHolder.a(R.id.property_name_text_view, extraPropertyVo.getPropertyName());

                        // Types 1, 2 and 3 show the stored string as it is; type 4 stores epoch
                        // milliseconds as a decimal string, which Long.parseLong requires to be
                        // digits only, and shows it through DateUtils.formatDate. An empty type 4
                        // value, or any type outside 1 to 4, sets no value text.
                        switch (extraPropertyVo.getPropertyType()) {
                            case 1:
                                viewHolder.a(R.id.property_value_text_view, extraPropertyVo.getPropertyValueSet());
                                break;
                            case 2:
                                viewHolder.a(R.id.property_value_text_view, extraPropertyVo.getPropertyValueSet());
                                break;
                            case 3:
                                viewHolder.a(R.id.property_value_text_view, extraPropertyVo.getPropertyValueSet());
                                break;
                            case 4:
                                if (!TextUtils.isEmpty(extraPropertyVo.getPropertyValueSet()))
                                    viewHolder.a(R.id.property_value_text_view, DateUtils.formatDate(Long.parseLong(extraPropertyVo.getPropertyValueSet())));
                                break;
                        }
                    }
                }
            };
        }
    }

    @Override
    protected void initData() {
        // View lookups are kept here, apart from the data set up in initView.
        listView = (ListView) findViewById(R.id.list_view);

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_relative_layout);
        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
    }

    @Override
    protected void initListener() {

        titleTextView.setText(R.string.customer_extra_property);

        emptyTextView.setText("管理员未设置信息");

        // The save button starts greyed with no click listener of its own; updateSaveButton
        // attaches this activity as its listener once some value differs from the original.
        rightTextView.setText(R.string.save_txt);
        rightTextView.setTextColor(getResources().getColor(R.color.white_disable));

        listView.setAdapter(propertyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog callbacks do not receive the row, so updatePropertyValue reads this
                // field; it must be set before any dialog opens.
                selectedIndex = position;

                CustomerExtraPropertyVo partnerExtraVo = propertyList.get(position);

                // A salesEditable of 0 blocks editing with a toast; any other value allows it.
                if (partnerExtraVo.getSalesEditable() == 0) {
                    ToastUtils.showToast(mContext, "不可修改" + partnerExtraVo.getPropertyName());
                } else {
                    // Type codes map to editors: 1 free text, 2 single choice, 3 multiple choice,
                    // 4 date. Any other code opens nothing.
                    switch (partnerExtraVo.getPropertyType()) {
                        case 1:
                            showInputDialog(partnerExtraVo);
                            break;
                        case 2:
                            showSingleChoiceDialog(partnerExtraVo);
                            break;
                        case 3:
                            showMultiChoiceDialog(partnerExtraVo);
                            break;
                        case 4:
                            showDatePickerDialog(partnerExtraVo);
                            break;
                    }
                }
            }
        });

        loadingDialog = new MaterialDialog.Builder(this)
                .content(R.string.app_loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();

        // The loading dialog shows at once, but the request is posted 500 ms later on the title
        // view; the GET reply dismisses the dialog.
        loadingDialog.show();
        titleTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProperties();
            }
        }, 500);
    }

    /**
     * 文本输入框
     */
    private void showInputDialog(CustomerExtraPropertyVo partnerExtraVo) {
        // The input is prefilled with the current value. The trimmed result goes to
        // updatePropertyValue, so input made only of spaces becomes "" and counts as empty.
        new MaterialDialog.Builder(this)
                .title(partnerExtraVo.getPropertyName())
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, partnerExtraVo.getPropertyValueSet(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String componentId = input.toString().trim();

                        updatePropertyValue(componentId);
                    }
                })
                .show();
    }

    /**
     * 单选
     */
    private void showSingleChoiceDialog(CustomerExtraPropertyVo partnerExtraVo) {
        String[] items = null;
        int selectIndex = -1;

        // Option labels come from getV of each option, and the current value is matched against
        // them by text, so selectIndex stays -1 when no label equals it.
        items = new String[partnerExtraVo.getPropertyValue().size()];

        for (int i = 0; i < partnerExtraVo.getPropertyValue().size(); i++) {
            items[i] = partnerExtraVo.getPropertyValue().get(i).getV();

            if (partnerExtraVo.getPropertyValueSet() != null && partnerExtraVo.getPropertyValueSet().equals(items[i])) {
                selectIndex = i;
            }
        }

        new MaterialDialog.Builder(this)
                .title(partnerExtraVo.getPropertyName())
                .items(items)
                .itemsCallbackSingleChoice(selectIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        String componentId;

                        // Reads the tapped row as a LinearLayout whose first child is the
                        // RadioButton. When that radio is already checked, the selection is
                        // cleared and null is stored, so tapping the current option empties the
                        // property.
                        LinearLayout linearLayout = (LinearLayout) view;
                        RadioButton rb = (RadioButton) linearLayout.getChildAt(0);

                        if (rb.isChecked()) {
                            materialDialog.setSelectedIndex(-1);
                            componentId = null;
                        } else
                            componentId = charSequence.toString().trim();

                        updatePropertyValue(componentId);

                        return false;
                    }
                })
                .autoDismiss(true)
                .show();
    }

    /**
     * 多选
     */
    private void showMultiChoiceDialog(CustomerExtraPropertyVo partnerExtraVo) {
        String[] items = null;
        Integer[] selectIndices = null;

        items = new String[partnerExtraVo.getPropertyValue().size()];

        for (int i = 0; i < partnerExtraVo.getPropertyValue().size(); i++)
            items[i] = partnerExtraVo.getPropertyValue().get(i).getV();

        // Stored multi-choice values are labels joined by "/". For example, with options A, B and
        // C and the value "A/C", the split gives ["A", "C"] and the indices become [0, 2]. Without
        // a stored value selectIndices stays null.
        if (partnerExtraVo.getPropertyValueSet() != null) {
            String[] ids = partnerExtraVo.getPropertyValueSet().split("/");
            ArrayList<Integer> arrayList = new ArrayList<>();

            for (int i = 0; i < items.length; i++) {
                for (String id : ids) {
                    if (id.equals(items[i])) {
                        arrayList.add(i);
                    }
                }
            }

            // itemsCallbackMultiChoice takes an Integer array, so the collected indices are copied
            // into one.
            selectIndices = new Integer[arrayList.size()];

            for (int j = 0; j < arrayList.size(); j++) {
                selectIndices[j] = arrayList.get(j);
            }
        }

        new MaterialDialog.Builder(this)
                .title(partnerExtraVo.getPropertyName())
                .items(items)
                .itemsCallbackMultiChoice(selectIndices, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] items) {
                        // Joins the chosen labels with "/" and no trailing separator: B and C give
                        // "B/C", and choosing nothing gives "", which updatePropertyValue treats
                        // as empty.
                        StringBuilder stringBuilder = new StringBuilder();

                        for (int i = 0; i < items.length; i++) {
                            if (i == items.length - 1)
                                stringBuilder.append(items[i].toString().trim());
                            else
                                stringBuilder.append(items[i].toString().trim()).append("/");
                        }

                        updatePropertyValue(stringBuilder.toString());

                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * 日期选择框
     */
    private void showDatePickerDialog(CustomerExtraPropertyVo partnerExtraVo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Today's year, month and day are read before the calendar is moved to the stored date, so
        // these finals always hold today for the range checks below.
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // A null or empty value leaves the picker on today.
        if (!TextUtils.isEmpty(partnerExtraVo.getPropertyValueSet()))
            calendar.setTimeInMillis(Long.parseLong(partnerExtraVo.getPropertyValueSet()));

        View view = inflater.inflate(R.layout.dialog_date_picker, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        // The picker opens on the stored date, or on today when there is none. The listener keeps
        // the chosen date between the year 1921 and today.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                // Both checks run in order. For a future date, the first resets the picker to 1900
                // (month index 1); the second then sees 1900 < 1921 and resets it to today. So a
                // future date, or any year before 1921, ends up as today.
                if (isAfterToday(datePicker))
                    datePicker.init(1900, 1, 1, this);
                if (isBeforeMinYear(datePicker))
                    datePicker.init(currentYear, currentMonth, currentDay, this);
            }

            //是否在今天之后
            private boolean isAfterToday(DatePicker datePicker) {
                return datePicker.getYear() > currentYear || (datePicker.getYear() == currentYear && datePicker.getMonth() > currentMonth)
                        || (datePicker.getYear() == currentYear && datePicker.getMonth() == currentMonth && datePicker.getDayOfMonth() > currentDay);

            }

            //是否在1921年之前
            private boolean isBeforeMinYear(DatePicker datePicker) {
                return datePicker.getYear() < 1921;
            }
        });

        new AlertDialog.Builder(this).setView(view).setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Calendar selectedCalendar = Calendar.getInstance();

                // Sets midnight of the chosen day in the device's default time zone. The
                // millisecond field from Calendar.getInstance is left as it was.
                selectedCalendar.set(year, month, day, 0, 0, 0);

                // Integer division drops the leftover milliseconds: 1,234,567 becomes 1,234 * 1000
                // = 1,234,000, so the stored value is a whole-second midnight timestamp as a
                // string.
                String value = String.valueOf(selectedCalendar.getTimeInMillis() / 1000 * 1000);

                updatePropertyValue(value);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).create().show();
    }

    private void updatePropertyValue(String value) {
        // Works on the row in selectedIndex. extraPropertyList and changedFlags must already come
        // from a non-empty load, with the same indices as propertyList.
        CustomerExtraPropertyVo partnerExtraVo = propertyList.get(selectedIndex);

        partnerExtraVo.setPropertyValueSet(value);

        propertyAdapter.notifyDataSetChanged();

        CustomerExtraPropertyVo originExtraVo = extraPropertyList.get(selectedIndex);

        // TextUtils.isEmpty treats null and "" alike. Clearing a field that was empty at load
        // gives flag 0, clearing one that had a value gives 1, and a non-empty value gives 1 only
        // when it differs from the original. For example, original "Red", then "Blue" sets 1, and
        // "Red" again sets 0.
        if (TextUtils.isEmpty(value)) {
            if (TextUtils.isEmpty(originExtraVo.getPropertyValueSet()))
                changedFlags[selectedIndex] = 0;
            else
                changedFlags[selectedIndex] = 1;
        } else if (value.equals(originExtraVo.getPropertyValueSet())) {
            changedFlags[selectedIndex] = 0;
        } else {
            changedFlags[selectedIndex] = 1;
        }

        updateSaveButton();
    }

    private void updateSaveButton() {
        // Recomputed from every flag on each edit, so reverting the last changed field turns the
        // button off again.
        hasChanges = false;
        for (int flag : changedFlags) {
            if (flag == 1) {
                hasChanges = true;
                break;
            }
        }

        if (hasChanges) {
            rightTextView.setTextColor(getResources().getColor(R.color.white));
            rightTextView.setOnClickListener(this);
        } else {
            rightTextView.setTextColor(getResources().getColor(R.color.white_disable));
            rightTextView.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The save title button reaches this handler only after updateSaveButton has attached it.
        switch (view.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.right_text_view:
                saveProperties();
                break;
        }
    }

    private void saveProperties() {
        // A new dialog is built because the load reply set the old one to null.
        loadingDialog = new MaterialDialog.Builder(this)
                .content(R.string.app_loading)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();

        loadingDialog.show();

        Map<String, String> partnerDataMap = new HashMap<>();

        // Only non-empty values are sent, trimmed and keyed by property name, so a cleared field
        // is left out of the map. When two rows share a name, the later row's value wins.
        for (int i = 0; i < propertyList.size(); i++) {
            CustomerExtraPropertyVo extraPropertyVo = propertyList.get(i);

            if (!TextUtils.isEmpty(extraPropertyVo.getPropertyValueSet()))
                partnerDataMap.put(extraPropertyVo.getPropertyName(), extraPropertyVo.getPropertyValueSet().trim());
        }

        Map<String, String> params = new HashMap<>();

        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));
        // Sent as one JSON object string, for example {"Color":"Red"}.
        params.put("customerData", JSONObject.toJSONString(partnerDataMap));

        sendHttpRequest(params, CustomerHttpAction.UPDATE_CUSTOMER_EXTRA_PROPERTY);
    }

    private void loadProperties() {
        Map<String, String> params = new HashMap<>();

        params.put("token", mApp.getToken());
        params.put("customerId", String.valueOf(customerId));

        sendHttpRequest(params, CustomerHttpAction.GET_CUSTOMER_EXTRA_PROPERTY);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base class gets the message first; this handler acts only when the base class
        // returns false.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (CustomerHttpAction.GET_CUSTOMER_EXTRA_PROPERTY.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String response = (String) message.obj;

                    // The rows arrive as a JSON array of CustomerExtraPropertyVo; an empty array
                    // shows the empty hint and hides the save button.
                    List<CustomerExtraPropertyVo> vos = JSONObject.parseArray(response, CustomerExtraPropertyVo.class);

                    if (vos.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        rightTextView.setVisibility(View.GONE);
                    } else {
                        rightTextView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        // Sized to the new rows and all zero, so every reload discards earlier
                        // change flags.
                        changedFlags = new int[vos.size()];

                        propertyList.clear();
                        propertyList.addAll(vos);
                        propertyAdapter.notifyDataSetChanged();
                        // A second parse of the same text gives separate objects, so edits to
                        // propertyList leave these originals unchanged for comparison.
                        extraPropertyList = JSONObject.parseArray(response, CustomerExtraPropertyVo.class);
                    }
                } else {
                    CommonUtils.showHttpErrorToast(mContext, message, "获取会员扩展信息失败");
                }
            } else if (CustomerHttpAction.UPDATE_CUSTOMER_EXTRA_PROPERTY.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (message.eventType != EventStatusEnum.SUCCESS.ordinal()) {
                    CommonUtils.showHttpResponseToastWithMessage(mContext, message, "扩展资料更新失败");

                    // On failure the properties are fetched again, which rebuilds both lists and
                    // the flags from the server's values.
                    loadProperties();
                } else {
                    finish();
                }
            }
        }

        // Always reports the event as consumed, whichever branch ran.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The dialog does not outlive the visible activity; the next request builds a new one.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While any value differs from its original, leaving needs confirmation, and only the
        // positive button finishes the screen.
        if (hasChanges) {
            new MaterialDialog.Builder(mContext)
                    .content(R.string.is_quit_edit)
                    .positiveColorRes(R.color.dominant_color)
                    .positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            finish();
                        }
                    })
                    .build()
                    .show();
        } else {
            finish();
        }
    }
}
