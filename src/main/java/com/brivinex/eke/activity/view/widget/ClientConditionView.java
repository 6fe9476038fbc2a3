/*
 * A filter-condition row for a client list that shows one condition's options as a preset grid or
 * a salesperson spinner and records the user's choice in a shared cache object. The cache must be
 * set first, then setClientSiftConditionItemVo builds the row and restores any cached choice
 * through showCacheOption. Grid clicks, spinner picks, the date dialog and the custom-input dialog
 * all write the cache's option (the value) and option key (the label or match key). The listener
 * is told about load-more, salesperson, isBind and allStore changes, and refreshData redraws after
 * the owner changes lists.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemCacheVo;
import com.brivinex.eke.activity.model.vo.ClientSiftConditionItemVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClientConditionView extends LinearLayout {
    private TextView titleTv;
    private TextView contentTv;
    private TextView emptyTv;
    private Spinner saleSpinner; //销售人员
    private SaleAdapter saleAdapter;
    private List<Sales> salesList;
    private GridView gridView;
    /**
     * Built again on each initConditionView over the condition item's own option list, so later
     * changes to that list appear after notifyDataSetChanged (see refreshData).
     */
    private com.a.a.d<String> optionAdapter;
    private ClientSiftConditionItemVo conditionItem;
    private TextView loadMoreTv;
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    /**
     * Also marks the step: true in the start-date or single-date step, false in the end-date step
     * of a range.
     */
    private boolean dateSelecting; //正在日期选择中
    private Dialog dialog;
    private EditText inputEt;
    private EditText leftInputEt;
    private EditText rightInputEt;
    private ConditionChangeListener listener;
    /**
     * Used only for multi-choice items; it stays null until initConditionView or showCacheOption
     * creates it.
     */
    private Set<String> selectedOptions;
    /**
     * Total tag count known to the owner; updateLoadMoreView compares it with the loaded option
     * count.
     */
    private int allTagsCount;

    /**
     * Holds option (the value sent on) and optionKey (the label shown or the grid entry it
     * matches); it must be set before setClientSiftConditionItemVo, since the single-choice path
     * reads it directly.
     */
    private ClientSiftConditionItemCacheVo cacheVo;

    /**
     * Fetched lazily and shared by showSoftInput and hideSoftInput.
     */
    public InputMethodManager inputMethodManager = null;

    public ClientConditionView(Context context) {
        super(context);
    }

    public ClientConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClientConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTv = (TextView) findViewById(R.id.condition_title);
        contentTv = (TextView) findViewById(R.id.condition_content_tv);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        saleSpinner = (Spinner) findViewById(R.id.sale_spinner);
        saleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped, so the first spinner entry never writes the cache or
                // calls the listener; refreshData's reselect loop likewise starts at 1.
                if (position > 0 && salesList.size() > position) {
                    Sales sales = salesList.get(position);

                    contentTv.setText(sales.getName());
                    if (sales != null) {
                        // A sales entry with id -1 is stored by name; every other entry is stored
                        // by its id as text. The name is kept as the key, for showCacheOption.
                        if (sales.getId() == -1) {
                            cacheVo.setOption(sales.getName());
                        } else {
                            cacheVo.setOption(String.valueOf(sales.getId()));
                        }
                        cacheVo.setOptionKey(sales.getName());
                    }
                    if (listener != null) {
                        listener.onSaleSelected(sales);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadMoreTv = (TextView) findViewById(R.id.load_more_tv);
        loadMoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset is the number of options already loaded; with 12 tags shown,
                // onLoadMore(12) asks for the next page.
                if (listener != null && conditionItem.getOptions() != null) {
                    listener.onLoadMore(conditionItem.getOptions().size());
                }
            }
        });
        gridView = (GridView) findViewById(R.id.condition_gv);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= conditionItem.getOptions().size()) {
                    return;
                }
                String option = conditionItem.getOptions().get(position);
                // The custom entry opens a date picker for type 2 or a text/number dialog for
                // types 0 and 1; for type -1 nothing opens but the cell is still marked selected.
                if ("自定义".equals(option)) {
                    int type = getCustomOptionType();

                    if (2 == type) {
                        showDatePicker(option);
                    } else if (type == 0 || 1 == type) {
                        showCustomInput(option);
                    }
                    view.setSelected(true);
                } else {
                    // Multi-choice toggles membership in selectedOptions, then rebuilds both the
                    // shown text and the cached value from the whole set.
                    if (conditionItem.getMulti() == 1) {
                        if (selectedOptions.contains(option)) {
                            selectedOptions.remove(option);
                            view.setSelected(false);
                        } else {
                            selectedOptions.add(option);
                            view.setSelected(true);
                        }
                        StringBuilder selectOptText = new StringBuilder();
                        StringBuilder selectOptKey = new StringBuilder();

                        // Order follows HashSet iteration, not click order; picking A and B gives
                        // text "A、B" and cached option "A_B", which showCacheOption splits back on
                        // "_".
                        for (String selectOption : selectedOptions) {
                            selectOptText.append(selectOption).append("、");
                            selectOptKey.append(selectOption).append("_");
                        }
                        // Drops the trailing separator; when the last item was deselected both
                        // builders are empty and the option is cached as an empty string.
                        if (selectOptText.length() > 0) {
                            selectOptText.deleteCharAt(selectOptText.length() - 1);
                            selectOptKey.deleteCharAt(selectOptKey.length() - 1);
                        }
                        contentTv.setText(selectOptText.toString());
                        cacheVo.setOption(selectOptKey.toString());

                        optionAdapter.notifyDataSetChanged();
                    } else {
                        view.setSelected(true);
                        contentTv.setText(option);

                        // For isBind, "全部" and "是" count as true and any other option as false;
                        // the listener fires only when the choice moves between these groups, so
                        // re-picking "全部" after "是" does nothing.
                        if ("isBind".equals(conditionItem.getField())) {
                            if ("全部".equals(option) || "是".equals(option)) {
                                if (!"全部".equals(cacheVo.getOption()) && !"是".equals(cacheVo.getOption())) {
                                    // The cache is updated only when a listener is attached, so
                                    // without one a bind choice changes the shown text but not the
                                    // cached value.
                                    if (listener != null) {
                                        cacheVo.setOption(option);
                                        cacheVo.setOptionKey(option);
                                        listener.onBindSelected(true);
                                    }
                                }
                            } else {
                                if (!"否".equals(cacheVo.getOption())) {
                                    if (listener != null) {
                                        cacheVo.setOption(option);
                                        cacheVo.setOptionKey(option);
                                        listener.onBindSelected(false);
                                    }
                                }
                            }
                        } else if ("allStore".equals(conditionItem.getField())) {
                            // Same pattern as isBind: "全店会员" means true, anything else false, and
                            // the cache and listener change only when the value moves away from
                            // the other state.
                            if ("全店会员".equals(option)) {
                                if (!"全店会员".equals(cacheVo.getOption())) {
                                    if (listener != null) {
                                        cacheVo.setOption(option);
                                        cacheVo.setOptionKey(option);
                                        listener.onAllStoreSelected(true);
                                    }
                                }
                            } else {
                                if (!"我的会员".equals(cacheVo.getOption())) {
                                    if (listener != null) {
                                        cacheVo.setOption(option);
                                        cacheVo.setOptionKey(option);
                                        listener.onAllStoreSelected(false);
                                    }
                                }
                            }
                        } else {
                            cacheVo.setOption(option); //单选
                            cacheVo.setOptionKey(option);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the grid adapter, sets the choice mode, seeds a default for single choice, swaps in
     * the spinner for salesId, then restores the cache; calling it again with a null item does
     * nothing.
     */
    protected void initConditionView() {
        if (conditionItem != null) {

            Context context = getContext();
            String title = conditionItem.getName() + ":";
            titleTv.setText(title);

            optionAdapter = new com.a.a.d<String>(context, R.layout.client_sift_condition_item_view, conditionItem.getOptions()) {
                @Override
                protected void a(int position, com.a.a.a_2 helper, String item) {

                    helper.a(R.id.name_tv, item);

                    if (conditionItem.getMulti() == 1) {
                        helper.g(R.id.select_iv, View.VISIBLE);
                        if (selectedOptions.contains(item)) {
                            gridView.setItemChecked(position, true);
                            helper.b(R.id.select_iv, R.drawable.green_checkbox_down);
                        } else {
                            gridView.setItemChecked(position, false);
                            helper.b(R.id.select_iv, R.drawable.green_checkbox_up);
                        }
                    } else {
                        helper.g(R.id.select_iv, View.GONE);
                    }
                }
            };
            gridView.setNumColumns(3);
            gridView.setAdapter(optionAdapter);
            if (conditionItem.getMulti() == 1) {
                // A fresh set each time; cached multi-choice picks are put back by showCacheOption
                // below.
                selectedOptions = new HashSet<String>();

                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
                updateLoadMoreView();
            } else {
                // Single choice defaults to the first cell, and its text is cached only if nothing
                // was cached yet, so a stored choice is not overwritten.
                gridView.setItemChecked(0, true);
                if (conditionItem.getOptions() != null && !conditionItem.getOptions().isEmpty()) {
                    String selectedText = conditionItem.getOptions().get(0);
                    contentTv.setText(selectedText);
                    if (TextUtils.isEmpty(cacheVo.getOption())) {
                        cacheVo.setOption(selectedText);
                        cacheVo.setOptionKey(selectedText);
                    }
                }
                optionAdapter.notifyDataSetChanged();

            }


            //根据选择项的类型，去显示不同的界面
            if ("salesId".equals(conditionItem.getField())) {
                gridView.setVisibility(View.GONE);
                saleSpinner.setVisibility(View.VISIBLE);

                // The list is created only for salesId items; setSalesList and refreshData fill
                // and use this same instance, which the adapter also holds.
                salesList = new ArrayList<Sales>();
                saleAdapter = new SaleAdapter(context, salesList);
                saleSpinner.setAdapter(saleAdapter);
            } else {
                gridView.setVisibility(View.VISIBLE);
                saleSpinner.setVisibility(View.GONE);
            }


            // Runs after the default above, so a cached choice replaces the first-cell default in
            // both the grid check and the shown text.
            if (cacheVo != null && !TextUtils.isEmpty(cacheVo.getOption())) {
                showCacheOption();
            }
            updateEmptyView();
        }
    }

    private void updateEmptyView() {
        // The empty hint is shown only for a tags condition with no options; every other field
        // hides it.
        if ("tags".equals(conditionItem.getField())) { //处理标签逻辑
            if (conditionItem.getOptions() == null || conditionItem.getOptions().isEmpty()) {
                emptyTv.setVisibility(View.VISIBLE);
            } else {
                emptyTv.setVisibility(View.GONE);
            }

        } else {
            emptyTv.setVisibility(View.GONE);
        }
    }

    private void updateLoadMoreView() {
        if ("tags".equals(conditionItem.getField())) { //处理标签逻辑
            if (conditionItem.getOptions() == null || conditionItem.getOptions().isEmpty()) {
                loadMoreTv.setVisibility(View.GONE);
            } else {
                // Load-more stays visible only while more tags exist than are loaded; with
                // allTagsCount 30 and 12 options it shows, with 30 of 30 it hides.
                if (allTagsCount <= conditionItem.getOptions().size()) {
                    loadMoreTv.setVisibility(View.GONE);
                } else {
                    loadMoreTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            loadMoreTv.setVisibility(View.GONE);
        }
    }

    public ClientSiftConditionItemVo getClientSiftConditionItemVo() {
        return conditionItem;
    }

    public void setClientSiftConditionItemVo(ClientSiftConditionItemVo conditionItem) {
        this.conditionItem = conditionItem;
        initConditionView();

    }

    /**
     * Used when a custom dialog is cancelled, to check again the cell whose text equals the cached
     * option; a cached custom value matches no cell, so then nothing is checked.
     */
    private void restoreCheckedOption() {
        if (!TextUtils.isEmpty(cacheVo.getOption())) {
            List<String> options = conditionItem.getOptions();
            int len = options.size();
            for (int i = 0; i < len; i++) {
                if (cacheVo.getOption().equals(options.get(i))) {
                    gridView.setItemChecked(i, true);
                    optionAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * The dialog runs in one step for a single date, or two steps (start, then end) when the
     * item's range is 1; dateSelecting tells the button handlers which step is active.
     */
    private void showDatePicker(@android.support.annotation.NonNull final String key) {

        dateSelecting = true;
        final Context context = getContext();
        //自定义
        dialog = new Dialog(context, R.style.pop_window_dialog);
        View view = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View contentView = view.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(contentView, false);
        picker.screenHeight = AndroidUtils.getScreenHeight(context);
        int year, month, day;
        // With no earlier start date the picker opens on today; the month comes from
        // Calendar.MONTH and is therefore zero-based, like the month wheel.
        if (startDate == null) {
            startDate = new WheelDateVo();
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay();
        }
        picker.initDatePicker(year, month, day);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                restoreCheckedOption();
            }
        });

        final TextView titleView = (TextView) view.findViewById(R.id.title_tv);
        final TextView rightView = (TextView) view.findViewById(R.id.right_tv);
        final TextView leftView = (TextView) view.findViewById(R.id.left_tv);

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the end-date step the left button goes back to the start step and moves the
                // day wheel to the saved start day (day 5 is wheel item 4); in the first step it
                // cancels.
                if (!dateSelecting) {
                    if (conditionItem.getRange() == 1) {
                        leftView.setText(R.string.cancel);
                        titleView.setText(R.string.begin_date_select_hint);
                        rightView.setText(R.string.next);
                        picker.getDayWheel().setCurrentItem(startDate.getDay() - 1, true);
                        dateSelecting = true;
                    }
                } else {
                    restoreCheckedOption();//没有选择
                    dialog.dismiss();
                }
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateSelecting) {
                    // Year comes from the picker's start year plus the wheel index, month stays
                    // zero-based, and the day wheel index is one less than the day.
                    int year = picker.getStartYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem() + 1;

                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    if (conditionItem.getRange() == 1) {
                        leftView.setText(R.string.previous);
                        titleView.setText(R.string.end_date_select_hint);
                        rightView.setText(R.string.next);
                        picker.getDayWheel().setCurrentItem(day, true);
                    } else {
                        StringBuilder options = new StringBuilder();
                        // Month is stored zero-based, so it is written plus one; wheel month 0 and
                        // day index 8 give "...-1-9".
                        options.append(year).append("-").append(month + 1).append("-").append(day);
                        //保存值
                        cacheVo.setOption(options.toString());
                        cacheVo.setOptionKey(key);
                        contentTv.setText(options.toString());
                        dialog.dismiss();
                    }
                } else {
                    int year = picker.getStartYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem() + 1;
                    // The end date must be strictly later than the start: an earlier year, an
                    // earlier month in the same year, or the same or an earlier day in the same
                    // month shows a toast.
                    if (conditionItem.getRange() == 1) { //是连续时间段
                        int beginYear = startDate.getYear();
                        int beginMonth = startDate.getMonth();
                        int beginDay = startDate.getDay();
                        if (year < beginYear) {
                            ToastUtils.show(context, "结束时间不能早于开始时间!");
                            return;
                        } else if (year == beginYear) {
                            if (month < beginMonth) {
                                ToastUtils.show(context, "结束时间不能早于开始时间!");
                                return;
                            } else if (month == beginMonth) {
                                if (day <= beginDay) {
                                    ToastUtils.show(context, "结束时间不能早于开始时间!");
                                    return;
                                }
                            }
                        }
                        endDate.setYear(year);
                        endDate.setMonth(month);
                        endDate.setDay(day);
                        StringBuilder options = new StringBuilder();
                        // The cached value has the form "start~end", each as year-month-day with a
                        // one-based month; the key is the custom label that opened the dialog.
                        options.append(startDate.getYear()).append("-").append(startDate.getMonth() + 1).append("-").append(startDate.getDay());
                        options.append("~");
                        options.append(year).append("-").append(month + 1).append("-").append(day);
                        //保存值
                        cacheVo.setOption(options.toString());
                        cacheVo.setOptionKey(key);
                        contentTv.setText(options.toString());
                        dialog.dismiss();
                    }
                }
                dateSelecting = false;
            }
        });

        // Range items get a Next button and an end-date holder created once; single dates finish
        // on the first confirm.
        leftView.setText(R.string.cancel);
        if (conditionItem.getRange() == 1) {
            leftView.setText(R.string.cancel);
            rightView.setText(R.string.next);
            titleView.setText(R.string.begin_date_select_hint);
            if (endDate == null) {
                endDate = new WheelDateVo();
            }
        } else { //不是时间段
            leftView.setText(R.string.cancel);
            rightView.setText(R.string.finish);
            titleView.setText(R.string.date_select_hint);
        }

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Full screen width and bottom gravity make the picker show as a bottom sheet.
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);    //设置宽度
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * A dialog for custom number or text input: one field, or a left/right pair joined by "~" when
     * the item's range is 1; the unit is added only to the shown text, never to the cached value.
     */
    private void showCustomInput(@android.support.annotation.NonNull final String key) {
        final Context context = getContext();

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.client_sift_custom_input_layout, true)
                .title("自定义" + conditionItem.getName())
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .autoDismiss(false)
                .cancelable(false)
                .negativeColorRes(R.color.dominant_color)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (conditionItem.getRange() == 1) {
                            String leftValue = leftInputEt.getText().toString().trim();
                            String rightValue = rightInputEt.getText().toString().trim();
                            // Both ends are required. The dialog stays open because of the
                            // autoDismiss(false)/cancelable(false) builder settings, so the user
                            // can correct the input.
                            if (TextUtils.isEmpty(leftValue) || TextUtils.isEmpty(rightValue)) {
                                ToastUtils.show(context, "请输入具体的筛选条件!");
                            } else {
                                // The raw "left~right" is cached with the custom label as key, so
                                // showCacheOption later checks the custom cell by that key.
                                String value = leftValue + "~" + rightValue;
                                cacheVo.setOption(value);
                                cacheVo.setOptionKey(key);
                                if (!TextUtils.isEmpty(conditionItem.getUnit())) {
                                    value += conditionItem.getUnit();
                                }
                                contentTv.setText(value);
                                hideSoftInput(dialog.getView());
                                dialog.dismiss();
                            }
                        } else {
                            String text = inputEt.getText().toString().trim();
                            if (!TextUtils.isEmpty(text)) {
                                cacheVo.setOption(text);
                                cacheVo.setOptionKey(key);
                                if (!TextUtils.isEmpty(conditionItem.getUnit())) {
                                    text += conditionItem.getUnit();
                                }
                                contentTv.setText(text);
                                hideSoftInput(dialog.getView());
                                dialog.dismiss();
                            } else {
                                ToastUtils.show(context, "请输入具体的筛选条件!");
                            }
                        }
                    }

                    // Cancelling puts the grid check back on the cached option, since the click
                    // that opened the dialog had marked the custom cell selected.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        hideSoftInput(dialog.getView());
                        restoreCheckedOption();
                        dialog.dismiss();
                    }
                })
                .build();
        View customView = dialog.getCustomView();
        //initData

        String textContent = cacheVo.getOption();
        // Option equal to key means a plain grid choice, not a custom value, so the fields start
        // empty; only a stored custom value is prefilled.
        if (!TextUtils.isEmpty(textContent) && textContent.equals(cacheVo.getOptionKey())) {
            textContent = "";
        }
        if (customView != null) {

            View rangeInputWrapper = customView.findViewById(R.id.range_input_ll);
            inputEt = (EditText) customView.findViewById(R.id.input_edit_text);

            if (conditionItem.getRange() == 1) {
                rangeInputWrapper.setVisibility(VISIBLE);
                inputEt.setVisibility(GONE);

                leftInputEt = (EditText) customView.findViewById(R.id.left_input_edit_text);
                rightInputEt = (EditText) customView.findViewById(R.id.right_input_edit_text);

                // Type 0 ("int") limits the fields to numbers; text input keeps the layout's input
                // type.
                if (getCustomOptionType() == 0) {
                    leftInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    rightInputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                //延迟显示软键盘
                customView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput(leftInputEt);
                    }
                }, 500);

                if (!TextUtils.isEmpty(textContent)) {
                    // Prefill needs both sides; a value with no "~" leaves both range fields
                    // empty.
                    String[] leftRight = textContent.split("~");
                    if (leftRight.length > 1) {
                        leftInputEt.setText(leftRight[0]);
                        rightInputEt.setText(leftRight[1]);
                    }
                }
            } else {
                rangeInputWrapper.setVisibility(GONE);
                inputEt.setVisibility(VISIBLE);

                if (!TextUtils.isEmpty(textContent)) {
                    inputEt.setText(textContent);
                }

                if (getCustomOptionType() == 0) {
                    inputEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                customView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput(inputEt);
                    }
                }, 500);
            }

        }
        dialog.show();
    }

    /**
     * Maps the item's input type to a code: "int" gives 0, "text" 1, "date" 2, and null or
     * anything else -1.
     */
    public int getCustomOptionType() {
        int type = -1;
        if (conditionItem.getInputType() != null) {
            if ("int".equals(conditionItem.getInputType())) {
                type = 0;
            } else if ("date".equals(conditionItem.getInputType())) {
                type = 2;
            } else if ("text".equals(conditionItem.getInputType())) {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Clears every choice; single-choice items fall back to the first option in cache and text,
     * while multi-choice items stay empty.
     */
    public void resetCondition() {
        if (selectedOptions != null) {
            selectedOptions.clear();
        }
        cacheVo.setOption(null);
        cacheVo.setOptionKey(null);
        contentTv.setText("");
        if (conditionItem.getMulti() != 1) {
            List<String> options = conditionItem.getOptions();
            if(options!=null&&!options.isEmpty()){
                String defaultOptionValue=options.get(0);
                cacheVo.setOption(defaultOptionValue);
                cacheVo.setOptionKey(defaultOptionValue);
                contentTv.setText(defaultOptionValue);
            }
            gridView.setItemChecked(0, true);
        }
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the view from the cache: multi-choice splits the option on "_" into the set, and
     * single-choice checks the cell whose text equals the option key.
     */
    public void showCacheOption() {
        if (conditionItem.getMulti() == 1) {
            if (selectedOptions == null) selectedOptions = new HashSet<String>();
            selectedOptions.clear();
            String[] array = cacheVo.getOption().split("_");
            if (array != null && array.length > 0) {
                Collections.addAll(selectedOptions, array);
            }
        } else {
            List<String> options = conditionItem.getOptions();
            if(options!=null) {
                int len = options.size();
                for (int i = 0; i < len; i++) {
                    // Matching by key lets a custom value find its cell: a cached "10~20" with key
                    // "自定义" checks the custom cell.
                    if (cacheVo.getOptionKey().equals(options.get(i))) {
                        gridView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }
        if(optionAdapter!=null)
        optionAdapter.notifyDataSetChanged();

        String textContent = cacheVo.getOption();
        if (conditionItem.getMulti() == 1) {
            // A cached "A_B" is shown as "A、B", the same form the grid click writes.
            textContent = cacheVo.getOption().replace("_", "、");
        } else if ("salesId".equals(conditionItem.getField())) {
            // A salesperson is stored by id; the name kept as the key is shown.
            textContent = cacheVo.getOptionKey();
        }
        contentTv.setText(textContent);

    }

    /**
     * Call after changing the option list, the sales list or allTagsCount, so the grid, spinner
     * and hint views show the new data. The spinner selects the cached salesperson again.
     */
    public void refreshData() {
        if(optionAdapter!=null)
            optionAdapter.notifyDataSetChanged();
        if(saleAdapter!=null) {
           saleAdapter.notifyDataSetChanged();
           // Builds each entry's stored form the same way the spinner listener does (name for id
           // -1, otherwise the id as text) and selects the first match with the cached option.
           for (int i = 1; i < salesList.size(); i++) {
               Sales s = salesList.get(i);
               if ((s.getId() == -1 ? s.getName() : String.valueOf(s.getId())).equals(cacheVo.getOption())) {
                   saleSpinner.setSelection(i);
                   break;
               }
           }
        }
        updateLoadMoreView();
        updateEmptyView();
    }

    /**
     * Fills the list shared with the spinner adapter in place; refreshData must follow for the
     * spinner to redraw and reselect the cached salesperson.
     */
    public void setSalesList(List<Sales> list) {
        salesList.clear();
        salesList.addAll(list);
    }

    /**
     * A spinner adapter over the live sales list, with one view holder per row so rows reuse their
     * name view.
     */
    private static class SaleAdapter extends BaseAdapter {

        private List<Sales> sales;
        private LayoutInflater inflater;

        public SaleAdapter(Context context, List<Sales> sales) {
            this.sales = sales;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return sales == null ? 0 : sales.size();
        }

        @Override
        public Object getItem(int i) {
            return sales.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers must use the position, as the spinner listener
            // does.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SaleViewHolder holder = null;
            // A recycled view without a holder tag is inflated again rather than cast.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.client_select_sale_spinner_item, parent, false);
                holder = new SaleViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (SaleViewHolder) view.getTag();
            }

            Sales s = sales.get(position);
            holder.nameTv.setText(s.getName());
            return view;
        }

        private static class SaleViewHolder {
            private TextView nameTv;

            public SaleViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.sale_name_tv);

            }
        }
    }

    public void setClientOnItemClickListener(ConditionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the row to its owner; none are called when no listener is set.
     */
    public interface ConditionChangeListener {

        void onLoadMore(int offset);

        void onSaleSelected(Sales sales);

        void onBindSelected(boolean isAll);

        void onAllStoreSelected(boolean isAllStore);

    }

    /**
     * Takes effect on the next updateLoadMoreView, which refreshData calls.
     */
    public void setAllTagsCount(int count) {
        allTagsCount = count;

    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void showSoftInput(final EditText editText) {
        final Context context = getContext();
        editText.requestFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        try {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the confirm
            // and cancel handlers do through hideSoftInput; an exception is only printed.
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void hideSoftInput(View view) {
        final Context context = getContext();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A null view (for example a dialog without a custom view) leaves the keyboard as it is.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setClientSiftConditionItemCacheVo(ClientSiftConditionItemCacheVo clientSiftConditionItemCacheVo) {
        this.cacheVo = clientSiftConditionItemCacheVo;
    }

    public ClientSiftConditionItemCacheVo getClientSiftConditionItemCacheVo() {
        return cacheVo;
    }
}
