/*
 * Shows a paged, filterable list of insurance orders and opens a detail screen when a row is
 * tapped. The filter state is kept in fields: order type, time range, sales person and keyword.
 * Every filter change resets pageIndex to 0 and calls loadOrders, which sends one HTTP request
 * built from that state. The reply reaches onReceiveHttpResponseEvent, is parsed into a list, and
 * is passed through MessageHandler to handleOrdersResult. That method replaces or appends to
 * orders and decides whether auto-load may fetch another page. The type and time menus share one
 * container, and custom ranges come from a two-step date picker dialog.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.HomePage.MyOrderActivity.InsuranceOrderDetailActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.InsuranceOrderVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.ScreenUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.c;
import com.ycdyng.refreshnestedlayout.widget.a.f;

import java.io.Serializable;
import java.lang.ref.WeakReference;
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

/**
 * 保险订单
 */

public class InsuranceOrderFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener{

    /**
     * Message code for a parsed order reply; handleMessage sends only this code on to
     * handleOrdersResult.
     */
    private static final int MSG_LOAD_ORDERS = 0;

    /**
     * Request code that onActivityResult matches to recognise the result of the sales person pick.
     */
    private static final int REQUEST_CODE_SALES = 12248;

    private LinearLayout statusSelectLayout;

    private LinearLayout timeSelectLayout;

    private TextView statusText;

    private TextView timeText;

    /**
     * Holds the open dropdown, either the type menu or the time menu. onClick treats any child
     * here as "a menu is open".
     */
    private FrameLayout filterContainer;

    private RefreshNestedListViewLayout refreshLayout;

    private ListView listView;

    /**
     * Row adapter bound to orders, so changing that list and notifying the adapter is how rows are
     * refreshed.
     */
    private f<InsuranceOrderVo> adapter;

    private MaterialDialog loadingDialog;

    /**
     * Shows the "count" value from each successful reply that carries one.
     */
    private TextView testDataNumText;

    private EditText searchEdit;

    private TextView searchButton;

    private MessageHandler handler;

    private LinearLayout salesSelectLayout;

    private TextView salesText;

    /**
     * Read in initData; loadOrders takes the supplier id from it, so it must be set before any
     * load is sent.
     */
    private SalesBean salesBean;

    /**
     * Id of the chosen sales person; 0 means no sales filter, and the salesId parameter is then
     * left out of the request.
     */
    private long salesId = 0;

    /**
     * Millisecond bounds of the current day, computed once in setupViews and used as the base for
     * every time preset.
     */
    private long todayStart = 0;
    private long todayEnd = 0;
    /**
     * Range sent to the server. startTime 0 with endTime at todayEnd is the "all time" range.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Selected time preset: -1 all time, 0 today, 1 yesterday, 2 last seven days, 3 last thirty
     * days, 4 custom. showTimeMenu highlights the matching row.
     */
    private int timeOption = -1;
    /**
     * 0 for all types and 1 for theft insurance; showStatusMenu uses it to mark the current row.
     */
    private int statusOption = 0;

    /**
     * Today's date taken in setupViews. The month is zero-based, as Calendar returns it.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;

    /**
     * Kept in step with the search box by searchWatcher and sent as fuzzyKeyword.
     */
    private String keyword = "";

    /**
     * Value sent as status: an empty string for all types, "1" for theft insurance.
     */
    private String statusValue = "";
    /**
     * Zero-based page number. loadOrders asks for rows starting at pageIndex * 18, and
     * handleOrdersResult moves it forward after each non-empty page.
     */
    private int pageIndex = 0;
    private Dialog dateDialog;
    /**
     * Backing list shared with the adapter; the row click handler also reads it by position.
     */
    private List<InsuranceOrderVo> orders;

    /**
     * True while the picker dialog is on its first step, choosing the start date.
     */
    private boolean isSelectingStart;
    /**
     * Dates kept across dialog openings so the picker can reopen on them. Month and day hold wheel
     * positions when they are set from the wheels.
     */
    private WheelDateVo startDate, endDate;


    public static InsuranceOrderFragment newInstance() {
        return new InsuranceOrderFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_insurance_order;
    }

    @Override
    protected void initData() {
        handler = new MessageHandler(this);
        salesBean = CommonUtils.getSalesBean(activity);

    }

    @Override
    protected void findViews() {
        statusSelectLayout = (LinearLayout) findView(R.id.order_status_select);
        timeSelectLayout = (LinearLayout) findView(R.id.order_time_select);
        timeText = (TextView) findView(R.id.order_time_tv);
        statusText = (TextView) findView(R.id.order_status_tv);
        filterContainer = (FrameLayout) findView(R.id.select_type_frame_layout);
        testDataNumText = (TextView) findView(R.id.test_data_num_tv);
        salesSelectLayout = (LinearLayout) findView(R.id.select_sales_ll);
        salesText = (TextView) findView(R.id.select_sales_tv);
        searchEdit = (EditText) findView(R.id.search_info_edit);
        searchButton = (TextView) findView(R.id.search_btn_tv);
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        // Rows and clicks use the ListView inside the refresh layout, not a separate list.
        listView = (ListView) refreshLayout.getRefreshableView();
    }

    @Override
    protected void setupViews() {
        orders = new ArrayList<>();
        // A sales account cannot choose a sales person, so the selector is hidden and salesId
        // stays 0.
        if (CommonUtils.isSalesAccount(activity)) {
            salesSelectLayout.setVisibility(View.GONE);
        }
        searchEdit.addTextChangedListener(searchWatcher);
        //获取年月日
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Month is moved from zero-based to the calendar month before being put into the date
            // text.
            String date = this.year + "-" + (this.month+1) + "-" + this.day;
            // If parsing fails, todayStart and todayEnd stay 0, and the today-based presets and
            // the initial range are built from 0.
            todayStart = DateUtils.parseToMillis(date +  " 00:00:00");
            // A start of 0 with the end at the last second of today gives the initial all-time
            // range.
            startTime = 0L;
            todayEnd = DateUtils.parseToMillis(date +  " 23:59:59");
            endTime = todayEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        statusSelectLayout.setOnClickListener(this);
        timeSelectLayout.setOnClickListener(this);
        salesSelectLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Both headers start in the collapsed look, matching an empty filterContainer.
        updateStatusArrow(true);
        updateTimeArrow(true);

        adapter = new f<InsuranceOrderVo>(activity, R.layout.item_customer_phone, orders) {
            @Override
            protected void a(int i, c viewHolder, InsuranceOrderVo orderVo) {
                viewHolder.a(R.id.customer_name_tv, String.format(getString(R.string.list_name), CommonUtils.formatName(orderVo.getName())));
                if (TextUtils.isEmpty(orderVo.getPhone())) {
                    // If the phone number is empty, the recycled view's phone text is cleared.
                    viewHolder.a(R.id.customer_phone_tv, "");
                    return;
                }
                // Masks characters 3 to 6 of the phone number; for example "12345678901" becomes
                // "123****8901".
                StringBuilder phoneHide = new StringBuilder(orderVo.getPhone());
                phoneHide.replace(3, 7, "****");
                viewHolder.a(R.id.customer_phone_tv, String.format(getString(R.string.list_phone), phoneHide.toString()));
            }
        };

        // Opens the detail screen with the tapped order attached as the serializable "data" extra,
        // looked up in orders by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                Intent intent = new Intent(activity, InsuranceOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) orders.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        refreshLayout.setAdapter(adapter);

        // Pull-to-refresh starts again from the first page, using the current filters.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });

        // Auto-load keeps pageIndex. handleOrdersResult has already moved it past the last page
        // received, so this call fetches the next page.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        // First load, using the initial all-time range, all types and an empty keyword.
        loadOrders(statusValue, startTime, endTime, keyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_status_select:
                // 订单状态筛选
                if (filterContainer.getChildCount() > 0) {
                    filterContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showStatusMenu();
                }
                break;
            case R.id.order_time_select:
                //日期筛选
                if (filterContainer.getChildCount() > 0) {
                    filterContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showTimeMenu();
                }
                break;
            case R.id.select_sales_ll:
                Intent intent = new Intent(activity, SalesListActivity.class);
                // The chosen sales person is shown in the label and sent as the sales filter.
                intent.putExtra("type", 1);
                startActivityForResult(intent,REQUEST_CODE_SALES);
                break;
            case R.id.search_btn_tv:
                // Reloads only for a non-blank box. The keyword sent is the untrimmed field kept
                // by searchWatcher.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    pageIndex = 0;
                    loadOrders(statusValue, startTime, endTime, keyword);
                }

                break;
        }
    }

    /**
     * Collapsed means black text with a down arrow; open means the dominant colour with an up
     * arrow. setBounds is needed because setCompoundDrawables draws with the drawable's own
     * bounds.
     */
    private void updateStatusArrow (boolean isCollapse) {
        int resId = R.drawable.ic_arrow_drop_down_black;
        statusText.setTextColor(getResources().getColor(R.color.black_g));
        if(!isCollapse) {
            statusText.setTextColor(getResources().getColor(R.color.dominant_color));
            resId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable arrow=getResources().getDrawable(resId);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        statusText.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Same collapsed and open styling as updateStatusArrow, applied to the time label.
     */
    private void updateTimeArrow (boolean isCollapse) {
        int resId = R.drawable.ic_arrow_drop_down_black;
        timeText.setTextColor(getResources().getColor(R.color.black_g));
        if(!isCollapse) {
            timeText.setTextColor(getResources().getColor(R.color.dominant_color));
            resId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable arrow=getResources().getDrawable(resId);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        timeText.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * Inflates the type menu into filterContainer, marks the row for statusOption and wires each
     * row to apply its filter.
     */
    private void showStatusMenu () {
        View view = View.inflate(activity, R.layout.item_insurance_status_select_window, null);
        filterContainer.addView(view);

        ImageView allRecordIv =(ImageView)view.findViewById(R.id.all_record_iv);
        TextView allRecordTv =(TextView) view.findViewById(R.id.all_record_tv);
        ImageView theftInsuranceIv =(ImageView)view.findViewById(R.id.theft_insurance_iv);
        TextView theftInsuranceTv =(TextView) view.findViewById(R.id.theft_insurance_tv);

        // Every mark and colour is reset first, then only the current option is highlighted.
        allRecordIv.setVisibility(View.GONE);
        theftInsuranceIv.setVisibility(View.GONE);
        allRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        theftInsuranceTv.setTextColor(getResources().getColor(R.color.black_a));
        if (statusOption == 0) {
            allRecordIv.setVisibility(View.VISIBLE);
            allRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusOption == 1) {
            theftInsuranceIv.setVisibility(View.VISIBLE);
            theftInsuranceTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }

        // Choosing a row closes the menu, stores both the option and its server value, and reloads
        // from page 0 with the other filters unchanged.
        view.findViewById(R.id.all_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                statusText.setText("全部类型");
                statusOption = 0;
                updateStatusArrow(true);
                statusValue = "";
                pageIndex = 0;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        view.findViewById(R.id.theft_insurance_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                statusText.setText("盗抢服务险");
                statusOption = 1;
                updateStatusArrow(true);
                statusValue = "1";
                pageIndex = 0;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        // Tapping the shade closes the menu without changing the filter.
        view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                updateStatusArrow(true);
            }
        });
        // The header shows the open look while the menu is displayed.
        updateStatusArrow(false);
    }

    private void showTimeMenu () {
        View view = View.inflate(activity, R.layout.order_time_select_window, null);
        filterContainer.addView(view);

        ImageView allTimeIv =(ImageView)view.findViewById(R.id.all_time_iv);
        TextView allTimeTv =(TextView) view.findViewById(R.id.all_time_tv);
        ImageView todayIv =(ImageView)view.findViewById(R.id.today_iv);
        TextView todayTv =(TextView) view.findViewById(R.id.today_tv);
        ImageView yesterdayIv =(ImageView)view.findViewById(R.id.yesterday_iv);
        TextView yesterdayTv =(TextView) view.findViewById(R.id.yesterday_tv);
        ImageView sevenDayIv =(ImageView)view.findViewById(R.id.sevenDay_iv);
        TextView sevendayTv =(TextView) view.findViewById(R.id.sevenDay_tv);
        ImageView monthIv =(ImageView)view.findViewById(R.id.month_iv);
        TextView monthTv =(TextView) view.findViewById(R.id.month_tv);
        ImageView customTimeIv =(ImageView)view.findViewById(R.id.customTime_iv);
        TextView customTimeTv =(TextView) view.findViewById(R.id.customTime_tv);

        todayIv.setVisibility(View.GONE);
        yesterdayIv.setVisibility(View.GONE);
        sevenDayIv.setVisibility(View.GONE);
        monthIv.setVisibility(View.GONE);
        customTimeIv.setVisibility(View.GONE);
        todayTv.setTextColor(getResources().getColor(R.color.black_a));
        yesterdayTv.setTextColor(getResources().getColor(R.color.black_a));
        sevendayTv.setTextColor(getResources().getColor(R.color.black_a));
        monthTv.setTextColor(getResources().getColor(R.color.black_a));
        customTimeTv.setTextColor(getResources().getColor(R.color.black_a));
        // A timeOption of -1, or any other unlisted value, highlights the all-time row.
        if (timeOption == 0) {
            todayIv.setVisibility(View.VISIBLE);
            todayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeOption == 1) {
            yesterdayIv.setVisibility(View.VISIBLE);
            yesterdayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeOption == 2) {
            sevenDayIv.setVisibility(View.VISIBLE);
            sevendayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeOption == 3) {
            monthIv.setVisibility(View.VISIBLE);
            monthTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeOption == 4) {
            customTimeIv.setVisibility(View.VISIBLE);
            customTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            allTimeIv.setVisibility(View.VISIBLE);
            allTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        view.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.all_time));
                timeOption = -1;
                pageIndex = 0;
                updateTimeArrow(true);
                startTime = 0;
                endTime = todayEnd;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        view.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.today));
                timeOption = 0;
                pageIndex = 0;
                updateTimeArrow(true);
                startTime = todayStart;
                endTime = todayEnd;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        view.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.yesterday));
                timeOption = 1;
                pageIndex = 0;
                updateTimeArrow(true);
                // Yesterday is today's bounds shifted back by 86400000 ms, which is 24 hours.
                startTime = todayStart - 86400000;
                endTime = todayEnd - 86400000;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        view.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.nearly_seven_day));
                timeOption = 2;
                pageIndex = 0;
                updateTimeArrow(true);
                // 604800000 ms is seven days, so the range runs from midnight seven days ago to
                // the last second of today.
                startTime = todayStart - 604800000;
                endTime = todayEnd;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        view.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.nearly_thirty_day));
                timeOption = 3;
                pageIndex = 0;
                updateTimeArrow(true);
                // 2592000000 ms is thirty days, so the range runs from midnight thirty days ago to
                // the end of today.
                startTime = todayStart - 2592000000l;
                endTime = todayEnd;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        });
        // The label and option change at once, but the range and the reload only change when the
        // dialog's done step passes its checks. Cancelling keeps the earlier range under the
        // custom label.
        view.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                timeText.setText(getString(R.string.customize));
                timeOption = 4;
                pageIndex = 0;
                updateTimeArrow(true);
                showCustomDatePicker();
            }
        });
        view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterContainer.removeAllViews();
                updateTimeArrow(true);
            }
        });
        updateTimeArrow(false);
    }

    /**
     * Shows a bottom dialog with date wheels that asks first for a start date and then for an end
     * date. Only a valid end step sets startTime and endTime and reloads.
     */
    private void showCustomDatePicker() {
        int year, month, day;
        // Every opening begins on the start step.
        isSelectingStart = true;
        Context context = getContext();
        dateDialog = new Dialog(activity, R.style.pop_window_dialog);
        View view = View.inflate(activity, R.layout.year_month_day_and_title_layout, null);
        View pickerLayout = view.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(pickerLayout, false);
        picker.screenHeight = ScreenUtils.getScreenHeight(activity);
        // 今天的年月日，用于限制选择范围
        Calendar today = Calendar.getInstance();
        final int currentYear = today.get(Calendar.YEAR);
        final int currentMonth = today.get(Calendar.MONTH);
        final int currentDay = today.get(Calendar.DAY_OF_MONTH);
        final TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) view.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) view.findViewById(R.id.left_tv);
        // On the end step this button acts as "previous": it puts the wheels back on the saved
        // start date and returns to the start step. On the start step it closes the dialog.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSelectingStart) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    // The year wheel index is the year minus the picker's first year, clamped at
                    // 0.
                    int yearOffset = startDate.getYear() - picker.getStartYear();
                    if (yearOffset < 0) {
                        yearOffset = 0;
                    }
                    picker.getYearWheel().setCurrentItem(yearOffset);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay() ,true);

                    isSelectingStart = true;
                } else if(isSelectingStart){
                    dateDialog.dismiss();
                }
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isSelectingStart) {
                    // The year comes from the wheel offset. Month and day are zero-based wheel
                    // indexes.
                    int selectYear = picker.getStartYear() + picker.getYearWheel().getCurrentItem();
                    int selectMonth = picker.getMonthWheel().getCurrentItem();
                    int selectDay = picker.getDayWheel().getCurrentItem();
                    // startDate is updated before the checks, so a rejected pick is still what
                    // "previous" later restores.
                    startDate.setYear(selectYear);
                    startDate.setMonth(selectMonth);
                    startDate.setDay(selectDay);
                    // Rejects a start after today: a later year, a later month in this year, or a
                    // day index above currentDay - 1. For example, if today is the 10th, index 10
                    // (the 11th) is rejected and index 9 (the 10th) is allowed.
                    if (selectYear >= currentYear) {
                        if (selectYear != currentYear) {
                            ToastUtils.show(context, "开始时间不能大于今天!");
                            return;
                        } else if (selectMonth >= currentMonth) {
                            if(selectMonth != currentMonth) {
                                ToastUtils.show(context,"开始时间不能大于今天!");
                                return;
                            } else if (selectDay > currentDay - 1) {
                                ToastUtils.show(context,"开始时间不能大于今天!");
                                return;
                            }
                        }
                    }
                    leftTv.setText(R.string.previous);
                    titleTv.setText(R.string.end_date_select_hint);
                    rightTv.setText(R.string.done);
                    // The wheels move to the saved end date only when its year offset from the
                    // picker's first year is above zero. Otherwise they stay where the start step
                    // left them.
                    if(endDate != null) {
                        int yearOffset = endDate.getYear() - picker.getStartYear();
                        if (yearOffset < 0) {
                            yearOffset = 0;
                        }
                        if (yearOffset > 0) {
                            picker.getYearWheel().setCurrentItem(yearOffset);
                            picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            picker.getDayWheel().setCurrentItem(endDate.getDay() ,true);
                        }
                    }
                } else {
                    int selectYear = picker.getStartYear() + picker.getYearWheel().getCurrentItem();
                    int selectMonth = picker.getMonthWheel().getCurrentItem();
                    int selectDay = picker.getDayWheel().getCurrentItem();
                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();
                    // The end must not come before the start; year is compared first, then month,
                    // then day index.
                    if(selectYear < startYear) {
                        ToastUtils.show(context,"结束时间不能早于开始时间!");
                        return;
                    } else if (selectYear == startYear) {
                        if(selectMonth >= startMonth) {
                            if (selectMonth == startMonth) {
                                if (selectDay  < startDay) {
                                    ToastUtils.show(context,"结束时间不能早于开始时间!");
                                    return;
                                }
                            }
                        } else {
                            ToastUtils.show(context,"结束时间不能早于开始时间!");
                            return;
                        }
                    }
                    // The same not-after-today rule as the start step, applied to the end date.
                    if (selectYear >= currentYear) {
                        if (selectYear != currentYear) {
                            ToastUtils.show(context, "结束时间不能大于今天!");
                            return;
                        } else if (selectMonth >= currentMonth) {
                            if(selectMonth != currentMonth) {
                                ToastUtils.show(context,"结束时间不能大于今天!");
                                return;
                            } else if (selectDay > currentDay - 1) {
                                ToastUtils.show(context,"结束时间不能大于今天!");
                                return;
                            }
                        }
                    }
                    endDate.setYear(selectYear);
                    endDate.setMonth(selectMonth);
                    endDate.setDay(selectDay);
                    // The day index plus one gives the day of the month. The unpadded "yyyy-M-d"
                    // pattern below matches this text, so equals can compare the two dates.
                    String endString = selectYear + "-" + (selectMonth + 1) + "-" + (selectDay +1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss");
                    String today = sdf.format(new Date(System.currentTimeMillis()));
                    String nowTime = sdfh.format(new Date(System.currentTimeMillis()));
                    long start = 0;
                    long end = 0;
                    try{
                        start = DateUtils.parseToMillis(startYear + "-" + (startMonth + 1) + "-" + (startDay + 1) + " 00:00:00");
                        // If the end date is today, the range ends at the current time; otherwise
                        // it ends at 23:59:59 of that day.
                        if(endString.equals(today)) {
                            end = DateUtils.parseToMillis(endString + " " + nowTime);
                        } else {
                            end = DateUtils.parseToMillis(endString + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        // A parse failure leaves the affected bound at 0.
                        e.printStackTrace();
                    }
                    // Counts whole days between start and end. A start on day D at 00:00 and an
                    // end on day D+62 at 23:59:59 give 62 and pass; an end on D+63 gives 63 and is
                    // rejected.
                    if (((int) ((end - start) / (24 * 3600 * 1000))) > 62) {
                        ToastUtils.show(context,"请缩短时间跨度在2个月以内");
                        return;
                    }
                    startTime = start;
                    endTime = end;
                    pageIndex = 0;
                    loadOrders(statusValue, startTime, endTime, keyword);
                    dateDialog.dismiss();
                }
                // Reached after a start step that passes, which moves the dialog to the end step.
                // Failed checks return before this line and keep the current step.
                isSelectingStart = false;
            }
        });
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // The first opening creates an empty endDate; startDate defaults to today.
        if(endDate == null) {
            endDate = new WheelDateVo();
        }
        if(startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(currentYear);
            startDate.setMonth(currentMonth);
            startDate.setDay(currentDay);
            year = currentYear;
            month = currentMonth;
            day = currentDay;
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay();
            // The stored day is a wheel index, so it is raised by one before setDate. The
            // first-time branch passes today's day of month unchanged.
            day ++;
        }
        // The picker's first year is the current year, so year wheel index 0 means this year.
        picker.setStartYear(today.get(Calendar.YEAR));
        picker.setDate(year,month,day);

        dateDialog.setContentView(view);
        // The dialog is shown full width at the bottom of the screen with the window animation.
        Window window = dateDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);  //添加动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(activity);
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);
        dateDialog.show();
    }

    /**
     * Sends one page request with the given filters plus salesId, when set, and the supplier id.
     * The reply is handled in onReceiveHttpResponseEvent.
     */
    public void loadOrders(String status, long startTime, long endTime, String keyword) {
        showLoading();
        // Page size is 18; for example, pageIndex 2 asks for rows from index 36.
        final int startIndex =  pageIndex * 18;
        final int length = 18;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", appLike.getToken());
        parameters.put("startTime", String.valueOf(startTime));
        parameters.put("endTime", String.valueOf(endTime));
        parameters.put("index", String.valueOf(startIndex));
        parameters.put("length", String.valueOf(length));
        parameters.put("status", status);
        parameters.put("fuzzyKeyword", keyword);
        if (salesId != 0) parameters.put("salesId", String.valueOf(salesId));
        parameters.put("supplierId", String.valueOf(salesBean.getStoreSales().getSupplierId()));
        sendHttpRequest(parameters, OrderHttpAction.GET_INSURANCE_ORDER);
    }


    /**
     * Reuses the existing dialog if there is one, otherwise builds an indeterminate progress
     * dialog.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(activity).content(R.string.loading_data).progress(true,0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Set to null so the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }
    /**
     * Applies one parsed page to orders and decides whether auto-load may ask for more.
     */
    private void handleOrdersResult(Message msg) {
        List<InsuranceOrderVo> ordersList = null;
        boolean canLoading = false;
        // A null obj means the reply had no insuranceOrderList key, so the list is cleared.
        if(msg.obj != null) {
            if (msg.obj instanceof List) {
                ordersList = (List<InsuranceOrderVo>) msg.obj;
            }
            // Page 0 replaces the list, and later pages append to it.
            if (pageIndex == 0) {
                orders.clear();
            }
            if (ordersList != null && ordersList.size() > 0) {
                orders.addAll(ordersList);
                adapter.notifyDataSetChanged();
                // pageIndex moves forward only when a page brought rows, so an empty reply does
                // not skip a page.
                pageIndex ++;
                // arg1 is 1 when the reply's "all" is true. When that key is absent, arg1 keeps
                // the message default of 0, so more pages are still allowed.
                canLoading = msg.arg1 == 0;
            } else {
                adapter.notifyDataSetChanged();
                adapter.f(true);
            }
            if(!canLoading) {
                // adapter.f(true) is called whenever no further page is expected.
                adapter.f(true);
            }
        } else {
            orders.clear();
            adapter.notifyDataSetChanged();
            adapter.f(true);
        }
        // Auto-load is enabled only when more rows may follow; the same flag is passed to the
        // refresh layout's other calls.
        refreshLayout.setAutoLoadUsable(canLoading);
        refreshLayout.b(canLoading);
        if (refreshLayout.i()) {
            refreshLayout.c(canLoading);
        }

    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if(!super.onReceiveHttpResponseEvent(message)) {
            dismissLoading();
            // 加载订单
            if(OrderHttpAction.GET_INSURANCE_ORDER.equals(message.actionEnum)) {
                if(message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject result = JSONObject.parseObject((String) message.obj);
                    // If the body does not parse to an object, no message is sent and the list
                    // stays as it was.
                    if(result != null) {
                        boolean all = true;
                        Message msg = handler.obtainMessage(MSG_LOAD_ORDERS);
                        if (result.containsKey("all")) {
                            all = result.getBoolean("all");
                            msg.arg1 = all ? 1 : 0;
                        }
                        if (result.containsKey("insuranceOrderList")) {
                            msg.obj = JSONObject.parseArray(result.getString("insuranceOrderList"),InsuranceOrderVo.class);
                        } else {
                            msg.obj = null;
                        }
                        if (result.containsKey("count")) {
                            // The count shown comes from the same reply, whether or not it carries
                            // a list.
                            testDataNumText.setText(String.format(getString(R.string.quota_test_data), result.getString("count")));
                        }
                        // handleOrdersResult runs when the handler's looper delivers this message.
                        msg.sendToTarget();
                    }
                }else {
                    // Failed replies are passed to the shared error handler and leave the list
                    // unchanged.
                    CommonUtils.handleResponseError(activity, message);
                }
            }
        }
        return true;
    }

    /**
     * Holds only a weak reference, so a queued message does not keep the fragment reachable. If
     * the fragment is gone, the message is dropped.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<InsuranceOrderFragment> fragment;

        public MessageHandler(InsuranceOrderFragment fragment) {
            this.fragment = new WeakReference<InsuranceOrderFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(fragment == null || fragment.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_ORDERS:
                    fragment.get().handleOrdersResult(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the sales list with a "data" extra changes the sales
        // filter.
        if (requestCode == REQUEST_CODE_SALES && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                Sales sales = (Sales) data.getExtras().getSerializable("data");
                salesText.setText(sales.getName());
                salesId = sales.getId();
                pageIndex = 0;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        // Bound to the looper of the thread that creates the fragment.
        private Handler handler = new Handler();
        private Runnable reloadTask = new Runnable() {
            @Override
            public void run() {
                pageIndex = 0;
                loadOrders(statusValue, startTime, endTime, keyword);
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field is updated on every edit, so the search button and a later reload send the
            // latest text.
            String keyword = searchEdit.getText().toString();
            InsuranceOrderFragment.this.keyword = keyword;
            // The search button is shown only while the box has text.
            if(keyword != null && keyword.length() > 0) {
                if(searchButton.getVisibility() == View.GONE) {
                    searchButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (searchButton.getVisibility() == View.VISIBLE) {
                    searchButton.setVisibility(View.GONE);
                }
            }
            // Any pending reload is cancelled on each edit, so only the last edit within one
            // second counts.
            if (reloadTask != null) {
                handler.removeCallbacks(reloadTask);
            }
            // A reload is scheduled only when the box becomes empty, bringing back the unfiltered
            // list one second later. Non-empty keywords wait for the search button.
            if (TextUtils.isEmpty(keyword)) {
                handler.postDelayed(reloadTask, 1000);
            }
        }
    };
}
