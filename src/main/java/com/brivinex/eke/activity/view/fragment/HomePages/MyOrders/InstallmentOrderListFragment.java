/*
 * Shows a paged, pull-to-refresh list of installment orders for the current salesperson, filtered
 * by a status and a time range chosen from drop-down panels above the list. Each filter choice
 * sets the query fields (installmentStatus, startTime, endTime, keyword, pageIndex) and calls
 * requestOrders, which sends one HTTP request for an 18-row window. The reply arrives in
 * onReceiveHttpResponseEvent, is parsed into orders and passed as a message to OrderListHandler,
 * which replaces or extends the list shared with the adapter and updates the refresh and load-more
 * state. pageIndex links these steps: a new query resets it to 0, and the handler advances it
 * after each non-empty page. A two-step dialog picks custom start and end dates, and tapping an
 * order opens a detail screen with the whole list.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.InstallmentOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.InstallmentOrderDetailActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.model.vo.installmentOrder.InstallmentOrder;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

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
 * Acts as its own click listener for the two filter buttons and as the adapter's item click
 * listener, so onClick and onItemClick below receive those events.
 */
public class InstallmentOrderListFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener, InstallmentOrderAdapter.OnItemClickListener{
    //订单列表数据
    private List<InstallmentOrder> orderList;
    //订单列表数据的适配器
    private InstallmentOrderAdapter orderAdapter;
    //适配器的包装器
    private l<InstallmentOrderAdapter> loadMoreAdapter;
    //下拉刷新布局
    private RefreshNestedRecyclerViewLayout refreshLayout;
    //头部区域的父容器
    private View titleLayout;
    //订单日期选择弹窗
    private Dialog timeDialog;
    //是否正在选择开始日期
    private boolean customTimeSelecting;
    //订单选择的开始时间
    private WheelDateVo startDate;
    //订单选择的结束时间
    private WheelDateVo endDate;

    //日历实例
    private Calendar calendar;
    //当前系统的年份
    private int currentYear;
    //当前系统的月份
    private int currentMonth;
    //当前系统的日期
    private int currentDay;

    //加载进度对话框
    private MaterialDialog loadingDialog;
    //未使用订单列表数据
    private List<InstallmentOrder> unusedOrderList;
    //未使用订单列表的计数
    private int unusedCounter;
    protected EditText searchEditText;

    /**
     * Read once in onCreate from the sales bean that CommonUtils returns; it stays null when no
     * bean is found, and requestOrders then sends no storeId parameter.
     */
    private StoreSales storeSales;
    /**异步处理句柄*/
    private OrderListHandler handler;
    /**加载数据的消息*/
    private static final int MSG_LOAD_DATA = 1;
    /**加载数据失败的消息*/
    private static final int MSG_LOAD_ERROR = 2;

    // 顶部过滤条件
    private LinearLayout headSelectView;// 订单过滤条件所在的父容器
    /**
     * Holds at most one inflated filter panel, because panels are only added when it is empty; its
     * child count is the only record of whether a panel is open, and onClick checks it.
     */
    private FrameLayout selectTypeFrame;// 弹出式过滤界面的父容器
    private LinearLayout orderStatusSelect;// 业务状态过滤按钮
    private LinearLayout myOrderSelect;// 本人开单过滤按钮
    private LinearLayout orderTimeSelect;// 订单时间过滤按钮
    private TextView orderStatusText;// 业务状态过滤文本
    private TextView myOrderText;// 本人开单过滤文本
    private TextView orderTimeText;// 订单时间过滤文本

    /**
     * Read by showTimePopup only to mark the current choice; the query itself uses startTime and
     * endTime, which each time option sets along with this value.
     */
    private int timeType = -1;// 时间选择的类型:-1:全部时间;0:今天;1:昨天;2:最近7天;3:最近30天;4:自定义时间
    /**
     * Like timeType, this is used only to mark the checked row in the status panel; the value sent
     * to the server is installmentStatus, whose codes differ from these indexes.
     */
    private int statusType = 0;// 业务状态选择的类型:0:全部记录;1:有效订单;2:已放款;3:留存前;4:留存;5:拒绝;6:无效
    /**
     * Sent as the installmentStatus parameter on every request; the all-records option sets it to
     * the empty string.
     */
    private String installmentStatus = "";//业务状态

    /**
     * Set from today's date at 00:00:00 and 23:59:59 in initListeners, and again in
     * setUserVisibleHint only while startTime and endTime are both zero; every preset time range
     * is computed from these two values.
     */
    private long todayStart = 0;// 当前时间的零点
    private long todayEnd = 0;// 当前时间的23：59
    /**
     * A startTime of 0 puts no lower bound on the range; start-up and the all-time option both use
     * it.
     */
    private long startTime = 0;// 页面的开始时间
    private long endTime = 0;// 页面的结束时间
    /**
     * Page counter for requestOrders: zero asks for the first page and makes the handler replace
     * the list, while any other value makes it append; the handler increments it after each
     * non-empty page.
     */
    private int pageIndex = 0;// 页面的索引
    private int unusedIndex = 0;// 未使用订单的索引
    /**
     * Sent as fuzzyKeyword; each filter choice that sends a request resets it to empty.
     */
    private String keyword = "";// 订单搜索的关键字
    private int unusedFlag = 0;

    /**
     * Takes no arguments and sets no bundle, so all state starts from the field defaults.
     */
    public static InstallmentOrderListFragment newInstance(){
        InstallmentOrderListFragment fragment = new InstallmentOrderListFragment();

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_installment_order_list;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleLayout = findView(R.id.title_linear);searchEditText=(EditText)findView(R.id.search_edit_text);

        headSelectView = (LinearLayout) findView(R.id.head_select_view);
        orderStatusSelect = (LinearLayout) findView(R.id.order_status_select);
        myOrderSelect = (LinearLayout) findView(R.id.my_order_select);
        orderTimeSelect = (LinearLayout) findView(R.id.order_time_select);
        orderStatusText = (TextView) findView(R.id.order_status_tv);
        myOrderText = (TextView) findView(R.id.my_order_tv);
        orderTimeText = (TextView) findView(R.id.order_time_tv);
        selectTypeFrame = (FrameLayout) findView(R.id.select_type_frame_layout);

        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);

        // The adapter is given this same list object, and OrderListHandler later clears and
        // refills it in place, so the field must not be reassigned or the adapter would keep
        // showing the old list; onItemClick also relies on it being an ArrayList.
        orderList = new ArrayList<>();
        orderAdapter = new InstallmentOrderAdapter(context,orderList);
        orderAdapter.setDisplayMode(0);
        orderAdapter.setOnItemClickListener(this);
        // The adapter is wrapped in l, and the wrapper is what the refresh layout receives and
        // what the handler calls after it changes the list.
        loadMoreAdapter = new l<>(orderAdapter);
        refreshLayout.setAdapter(loadMoreAdapter);
        //设置顶部过滤条件的点击
        orderStatusSelect.setOnClickListener(this);
        // Both arrows start in the closed look, black and pointing down, until a panel is opened.
        updateStatusArrow(true);
        orderTimeSelect.setOnClickListener(this);
        updateTimeArrow(true);

    }

    @Override
    protected void initListeners() {
        // Created here, on the thread that runs the fragment callbacks, so messages sent to it
        // from the HTTP event are handled on that thread; it must exist before any response
        // arrives, because onReceiveHttpResponseEvent uses it without a null check.
        handler = new OrderListHandler(this);
        /*获取系统时间*/
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        try {
            // Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded, so the
            // string has the form year-M-d before the time is appended.
            String currDate = currentYear + "-" + (currentMonth + 1)
                    + "-" + currentDay;
            todayStart = DateUtils.parseDateTime(currDate + " 00:00:00");
            // The initial range has no lower bound and ends at the end of today, the same as the
            // all-time option.
            startTime = 0;
            todayEnd = DateUtils.parseDateTime(currDate + " 23:59:59");
            endTime = todayEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Pull-to-refresh resets pageIndex so the reply replaces the list; the current filters and
        // keyword are kept.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                requestOrders(installmentStatus, startTime, endTime, keyword);
            }
        });

        // Auto-load leaves pageIndex where the handler advanced it, so this asks for the next 18
        // rows and the reply is appended.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                requestOrders(installmentStatus, startTime, endTime, keyword);
            }
        });
        // A page made current before its view existed got its visible hint too early to load.
        if (getUserVisibleHint())
            requestOrders(installmentStatus, startTime, endTime, keyword);
    }

    @Override
    public void onClick(View v) {
        // Either filter button closes whichever panel is open, even the other button's, and resets
        // both arrows; a panel only opens when the frame is empty, so switching from one panel to
        // the other takes two taps.
        switch (v.getId()) {
            case R.id.order_status_select:
                if (selectTypeFrame.getChildCount() > 0) {
                    selectTypeFrame.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showStatusPopup();
                }
                break;
            case R.id.order_time_select:
                if (selectTypeFrame.getChildCount() > 0) {
                    selectTypeFrame.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showTimePopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新业务状态顶部过滤条件的图标
     *
     * @param isDown
     * @return void
     */
    private void updateStatusArrow(boolean isDown) {
        // Starts from the closed look and overrides it only when isDown is false, so each call
        // sets both the colour and the arrow.
        orderStatusText.setTextColor(getResources().getColor(R.color.black_g));
        int drawable = R.drawable.ic_arrow_drop_down_black;
        if (!isDown) {
            orderStatusText.setTextColor(getResources().getColor(R.color.dominant_color));
            drawable = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable tvDrawable = getResources().getDrawable(drawable);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // first or the arrow would not appear at its size.
        tvDrawable.setBounds(0, 0, tvDrawable.getMinimumWidth(),
                tvDrawable.getMinimumHeight());
        orderStatusText.setCompoundDrawables(null, null, tvDrawable, null);
    }

    /**
     * 更新提交时间顶部过滤条件的图标
     *
     * @param isDown
     * @return void
     */
    private void updateTimeArrow(boolean isDown) {
        orderTimeText.setTextColor(getResources().getColor(R.color.black_g));
        int drawable = R.drawable.ic_arrow_drop_down_black;
        if (!isDown) {
            orderTimeText.setTextColor(getResources().getColor(R.color.dominant_color));
            drawable = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable tvDrawable = getResources().getDrawable(drawable);
        tvDrawable.setBounds(0, 0, tvDrawable.getMinimumWidth(),
                tvDrawable.getMinimumHeight());
        orderTimeText.setCompoundDrawables(null, null, tvDrawable, null);
    }

    /**
     * 显示状态过滤弹窗
     *
     * @return void
     */
    private void showStatusPopup() {
        // Adding the panel to selectTypeFrame is what marks it open; every option and the shaded
        // area close it again with removeAllViews.
        View orderStatusView = View.inflate(context,R.layout.item_installment_status_select_window, null);
        selectTypeFrame.addView(orderStatusView);

        ImageView allRecordIv = (ImageView) orderStatusView
                .findViewById(R.id.all_record_iv);
        TextView allRecordTv = (TextView) orderStatusView
                .findViewById(R.id.all_record_tv);
        ImageView effectiveOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.effective_order_iv);
        TextView effectiveOrderTv = (TextView) orderStatusView
                .findViewById(R.id.effective_order_tv);
        ImageView alreadyLoanOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.already_loan_order_iv);
        TextView alreadyLoanOrderTv = (TextView) orderStatusView
                .findViewById(R.id.already_loan_order_tv);
        ImageView beforeRetentionOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.before_retention_order_iv);
        TextView beforeRetentionOrderTv = (TextView) orderStatusView
                .findViewById(R.id.before_retention_order_tv);
        ImageView retentionOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.retention_order_iv);
        TextView retentionOrderTv = (TextView) orderStatusView
                .findViewById(R.id.retention_order_tv);
        ImageView refuseOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.refuse_order_iv);
        TextView refuseOrderTv = (TextView) orderStatusView
                .findViewById(R.id.refuse_order_tv);
        ImageView invalidOrderIv = (ImageView) orderStatusView
                .findViewById(R.id.invalid_order_iv);
        TextView invalidOrderTv = (TextView) orderStatusView
                .findViewById(R.id.invalid_order_tv);
        // All seven rows are first shown as unselected and then the row for statusType is marked,
        // so exactly one tick is visible.
        allRecordIv.setVisibility(View.GONE);
        effectiveOrderIv.setVisibility(View.GONE);
        alreadyLoanOrderIv.setVisibility(View.GONE);
        beforeRetentionOrderIv.setVisibility(View.GONE);
        retentionOrderIv.setVisibility(View.GONE);
        refuseOrderIv.setVisibility(View.GONE);
        invalidOrderIv.setVisibility(View.GONE);
        allRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        effectiveOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        alreadyLoanOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        beforeRetentionOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        retentionOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        refuseOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        invalidOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        // 更新状态选择中的选中图标
        if (statusType == 0) {
            allRecordIv.setVisibility(View.VISIBLE);
            allRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusType == 1) {
            effectiveOrderIv.setVisibility(View.VISIBLE);
            effectiveOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusType == 2) {
            alreadyLoanOrderIv.setVisibility(View.VISIBLE);
            alreadyLoanOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusType == 3) {
            beforeRetentionOrderIv.setVisibility(View.VISIBLE);
            beforeRetentionOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusType == 4) {
            retentionOrderIv.setVisibility(View.VISIBLE);
            retentionOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusType == 5) {
            refuseOrderIv.setVisibility(View.VISIBLE);
            refuseOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            invalidOrderIv.setVisibility(View.VISIBLE);
            invalidOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }

        // Each option below follows the same order: close the panel, update the label, index and
        // arrow, set the server code, clear the keyword, reset pageIndex to 0 so the reply
        // replaces the list, then request with the current time range.
        orderStatusView.findViewById(R.id.all_record_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.all_record));
                        statusType = 0;
                        updateStatusArrow(true);
                        // The all-records option sends an empty status code.
                        installmentStatus = "";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.effective_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.effective_order));
                        statusType = 1;
                        updateStatusArrow(true);
                        // The codes sent do not follow the indexes: index 1 sends 2, 2 sends 6, 3
                        // sends 3, 4 sends 4, 5 sends 5 and 6 sends 1.
                        installmentStatus = "2";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.already_loan_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.already_loan_order));
                        statusType = 2;
                        updateStatusArrow(true);
                        installmentStatus = "6";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.before_retention_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.before_retention_order_iv));
                        statusType = 3;
                        updateStatusArrow(true);
                        installmentStatus = "3";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.retention_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.retention_order));
                        statusType = 4;
                        updateStatusArrow(true);
                        installmentStatus = "4";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.refuse_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.refuse_order));
                        statusType = 5;
                        updateStatusArrow(true);
                        installmentStatus = "5";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        orderStatusView.findViewById(R.id.invalid_order_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderStatusText
                                .setText(getString(R.string.invalid_order));
                        statusType = 6;
                        updateStatusArrow(true);
                        installmentStatus = "1";
                        keyword = "";
                        pageIndex = 0;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        // Tapping the shaded area closes the panel without changing any filter or sending a
        // request.
        orderStatusView.findViewById(R.id.shadow_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        updateStatusArrow(true);
                    }
                });
        // Called after the panel is added, so the button shows the open look while the panel is
        // visible.
        updateStatusArrow(false);
    }

    /**
     * 显示时间过滤弹窗
     *
     * @return void
     */
    private void showTimePopup() {
        // Inflated into the same frame as the status panel, so only one of the two can be open at
        // a time.
        View timeView = View.inflate(context,R.layout.order_time_select_window, null);
        selectTypeFrame.addView(timeView);

        ImageView allTimeIv = (ImageView) timeView.findViewById(R.id.all_time_iv);
        TextView allTimeTv = (TextView) timeView
                .findViewById(R.id.all_time_tv);
        ImageView todayIv = (ImageView) timeView.findViewById(R.id.today_iv);
        TextView todayTv = (TextView) timeView.findViewById(R.id.today_tv);
        ImageView yesterdayIv = (ImageView) timeView
                .findViewById(R.id.yesterday_iv);
        TextView yesterdayTv = (TextView) timeView
                .findViewById(R.id.yesterday_tv);
        ImageView sevenDayIv = (ImageView) timeView
                .findViewById(R.id.sevenDay_iv);
        TextView sevenDayTv = (TextView) timeView
                .findViewById(R.id.sevenDay_tv);
        ImageView monthIv = (ImageView) timeView.findViewById(R.id.month_iv);
        TextView monthTv = (TextView) timeView.findViewById(R.id.month_tv);
        ImageView customTimeIv = (ImageView) timeView
                .findViewById(R.id.customTime_iv);
        TextView customTimeTv = (TextView) timeView
                .findViewById(R.id.customTime_tv);
        todayIv.setVisibility(View.GONE);
        yesterdayIv.setVisibility(View.GONE);
        sevenDayIv.setVisibility(View.GONE);
        monthIv.setVisibility(View.GONE);
        customTimeIv.setVisibility(View.GONE);
        todayTv.setTextColor(getResources().getColor(R.color.black_a));
        yesterdayTv.setTextColor(getResources().getColor(R.color.black_a));
        sevenDayTv.setTextColor(getResources().getColor(R.color.black_a));
        monthTv.setTextColor(getResources().getColor(R.color.black_a));
        customTimeTv.setTextColor(getResources().getColor(R.color.black_a));
        // 更新时间选择中的选中图标
        if (timeType == 0) {
            todayIv.setVisibility(View.VISIBLE);
            todayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeType == 1) {
            yesterdayIv.setVisibility(View.VISIBLE);
            yesterdayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeType == 2) {
            sevenDayIv.setVisibility(View.VISIBLE);
            sevenDayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeType == 3) {
            monthIv.setVisibility(View.VISIBLE);
            monthTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeType == 4) {
            customTimeIv.setVisibility(View.VISIBLE);
            customTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            allTimeIv.setVisibility(View.VISIBLE);
            allTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }

        // Each preset sets startTime and endTime from the today bounds, resets pageIndex and
        // clears the keyword before requesting with the current status.
        timeView.findViewById(R.id.all_time_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText.setText(getString(R.string.all_time));
                        timeType = -1;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        startTime = 0;
                        keyword="";
                        endTime = todayEnd;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        timeView.findViewById(R.id.today_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText.setText(getString(R.string.today));
                        timeType = 0;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        startTime = todayStart;
                        keyword="";
                        endTime = todayEnd;
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        timeView.findViewById(R.id.yesterday_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText.setText(getString(R.string.yesterday));
                        timeType = 1;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int, so
                        // both bounds move back exactly one day, to yesterday's 00:00:00 and
                        // 23:59:59.
                        startTime = todayStart - 24 * 60 * 60 * 1000;
                        endTime = todayEnd - 24 * 60 * 60 * 1000;
                        keyword="";
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        timeView.findViewById(R.id.sevenDay_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText.setText(getString(R.string.nearly_seven_day));
                        timeType = 2;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        // Seven days is 604,800,000 ms, still below the int maximum of
                        // 2,147,483,647; the range runs from midnight seven days ago to the end of
                        // today, so it spans eight calendar days including today.
                        startTime = todayStart - 7 * 24 * 60 * 60 * 1000;
                        endTime = todayEnd;
                        keyword="";
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        timeView.findViewById(R.id.month_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText.setText(getString(R.string.nearly_thirty_day));
                        timeType = 3;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        // The L makes this a long product: 30 days is 2,592,000,000 ms, more than
                        // the int maximum, so plain int arithmetic would overflow to a negative
                        // number before the subtraction.
                        startTime = todayStart - 30L * 24 * 60 * 60 * 1000;
                        endTime = todayEnd;
                        keyword="";
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                    }
                });
        // Unlike the presets, this sends no request and leaves the times unchanged; the date
        // dialog sets them and requests only after a valid end date is confirmed.
        timeView.findViewById(R.id.customTime_rl).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        orderTimeText
                                .setText(getString(R.string.customize));
                        timeType = 4;
                        pageIndex = 0;
                        updateTimeArrow(true);
                        showCustomDatePicker();
                    }
                });
        // As in the status panel, the shaded area only closes the panel.
        timeView.findViewById(R.id.shadow_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTypeFrame.removeAllViews();
                        updateTimeArrow(true);
                    }
                });
        updateTimeArrow(false);
    }

    /**
     * 显示自定义时间选择界面
     *
     * @return void
     */
    private void showCustomDatePicker() {
        // customTimeSelecting true means the dialog is on the start-date step, and false means the
        // end-date step; both buttons below branch on it.
        customTimeSelecting = true;
        final Context mContext = this.getContext();
        timeDialog = new Dialog(context,
                R.style.pop_window_dialog);
        final View timeView = View.inflate(context,
                R.layout.year_month_day_and_title_layout, null);
        View timerPicker = timeView.findViewById(R.id.timer_picker);
        final WheelDatePicker timePicker = new WheelDatePicker(timerPicker,
                false);
        timePicker.textSize = AndroidUtils.getScreenHeight(context);
        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);

        // The wheels open on today the first time; later openings restore the start date chosen
        // before.
        int yearF = year;
        int monthF = month;
        int dayF = day;
        if (null == startDate) {
            startDate = new WheelDateVo();
            startDate.setYear(year);
            startDate.setMonth(month);
            startDate.setDay(day);
        } else {
            yearF = startDate.getYear();
            monthF = startDate.getMonth();
            // Stored days are zero-based wheel indexes, as the +1 when date strings are built
            // below shows, so one is added to match the one-based Calendar.DATE used on the first
            // opening; months are zero-based in both cases.
            dayF = startDate.getDay() + 1;
        }
        // The year wheel starts at the current year, and positions on it are computed below as a
        // year minus getMinYear().
        timePicker.setStartYear(calendar.get(Calendar.YEAR));
        timePicker.setDate(yearF, monthF, dayF);
        final TextView titleTextView = (TextView) timeView
                .findViewById(R.id.title_tv);
        final TextView rightTV = (TextView) timeView
                .findViewById(R.id.right_tv);
        final TextView leftTV = (TextView) timeView.findViewById(R.id.left_tv);
        leftTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the end-date step this button acts as previous, restoring the start step's
                // labels and wheels and returning to it; on the start step it cancels the dialog.
                if (!customTimeSelecting) {
                    leftTV.setText(R.string.cancel);
                    titleTextView.setText(R.string.begin_date_select_hint);
                    rightTV.setText(R.string.next);
                    // The year wheel index is the offset from the smallest year, clamped to 0 so
                    // that a stored year below it selects the first entry.
                    int start = startDate.getYear()
                            - timePicker.getMinYear();
                    if (start < 0) {
                        start = 0;
                    }
                    timePicker.getYearWheel().setCurrentItem(start);// 重置年
                    timePicker.getMonthWheel().setCurrentItem(
                            startDate.getMonth());// 重置月
                    timePicker.getDayWheel().setCurrentItem(
                            startDate.getDay(), true);
                    customTimeSelecting = true;
                } else {
                    if (customTimeSelecting) {// 取消
                        timeDialog.dismiss();
                    }
                }
            }

        });
        rightTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start step: the wheel values are stored in startDate first and then accepted
                // only if the date is not after today, so a rejected date still replaces the
                // stored one.
                if(customTimeSelecting) {
                    int year = timePicker.getMinYear()
                            + timePicker.getYearWheel().getCurrentItem();
                    int month = timePicker.getMonthWheel().getCurrentItem();
                    int day = timePicker.getDayWheel().getCurrentItem();
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    // Day indexes are zero-based and Calendar.DATE is one-based, so day <= DATE -
                    // 1 means the chosen day is on or before today; when today is day 10 of the
                    // month, index 9 (day 10) passes and index 10 (day 11) fails.
                    if (year < calendar.get(Calendar.YEAR)
                            || (year == calendar.get(Calendar.YEAR) && month < calendar
                            .get(Calendar.MONTH))
                            || (year == calendar.get(Calendar.YEAR)
                            && month == calendar.get(Calendar.MONTH) && day <= calendar
                            .get(Calendar.DATE) - 1)) {
                        leftTV.setText(R.string.previous);
                        titleTextView.setText(R.string.end_date_select_hint);
                        rightTV.setText(R.string.done);
                        // If an end date was chosen on an earlier pass, the wheels are moved back
                        // to it.
                        if (endDate != null) {
                            int start = endDate.getYear()
                                    - timePicker.getMinYear();
                            if (start < 0) {
                                start = 0;
                            }
                            if (start > 0) {
                                timePicker.getYearWheel().setCurrentItem(start);// 重置年
                                timePicker.getMonthWheel().setCurrentItem(
                                        endDate.getMonth());// 重置月
                                timePicker.getDayWheel().setCurrentItem(
                                        endDate.getDay(), true);
                            }
                        }
                    } else {
                        // Returning here skips the step change at the end of the listener, so the
                        // dialog stays on the start step.
                        ToastUtils.showToast(mContext, "开始时间不能大于今天!");
                        return;
                    }
                }else{
                    // End step: the wheels are read the same way and compared field by field with
                    // startDate; an end day equal to the start day is allowed.
                    int year = timePicker.getMinYear()
                            + timePicker.getYearWheel().getCurrentItem();
                    int month = timePicker.getMonthWheel().getCurrentItem();
                    int day = timePicker.getDayWheel().getCurrentItem();
                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();
                    if((year < startYear) || (year == startYear && month < startMonth) || (year == startYear && month == startMonth && day < startDay)){
                        ToastUtils.showToast(mContext, "结束时间不能早于开始时间!");
                        return;
                    }
                    // The same on-or-before-today test as the start step; endDate is not null here
                    // because it is created before the dialog is shown.
                    if (year < calendar.get(Calendar.YEAR)
                            || (year == calendar.get(Calendar.YEAR) && month < calendar
                            .get(Calendar.MONTH))
                            || (year == calendar.get(Calendar.YEAR)
                            && month == calendar.get(Calendar.MONTH) && day <= calendar
                            .get(Calendar.DATE) - 1)) {
                        endDate.setYear(year);
                        endDate.setMonth(month);
                        endDate.setDay(day);

                        // Built as year-(month+1)-(day+1) with no zero padding, the same shape the
                        // yyyy-M-d formatter produces, so the equals check below can tell whether
                        // the end date is today.
                        String ed = year
                                + "-"
                                + (month + 1) + "-"
                                + (day + 1);
                        SimpleDateFormat yearMonthDay = new SimpleDateFormat(
                                "yyyy-M-d");
                        SimpleDateFormat hourMinuteSecond = new SimpleDateFormat(
                                "HH:mm:ss");
                        String ymd = yearMonthDay.format(new Date(System
                                .currentTimeMillis()));
                        String hms = hourMinuteSecond.format(new Date(System
                                .currentTimeMillis()));
                        // These locals shadow the fields of the same name, which are written only
                        // further down through InstallmentOrderListFragment.this; if parsing fails
                        // they stay 0.
                        long startTime = 0, endTime = 0;
                        try {
                            startTime = DateUtils.parseDateTime(startYear
                                    + "-"
                                    + (startMonth + 1)
                                    + "-"
                                    + (startDay + 1)
                                    + " 00:00:00");
                            // 结束日期为今天时截止到当前时刻
                            if (ed.equals(ymd)) {
                                endTime = DateUtils.parseDateTime(ed + " "
                                        + hms);
                            } else {
                                endTime = DateUtils.parseDateTime(ed
                                        + " 23:59:59");
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        // Whole days between the bounds, rounded down: a start at 00:00:00 on day
                        // 1 and an end at 23:59:59 on day 63 give 62 and pass, while an end on day
                        // 64 gives 63 and is rejected, so up to 63 calendar days are allowed.
                        int d = (int) ((endTime - startTime) / (24 * 60 * 60 * 1000));
                        if (d > 31 * 2) {
                            ToastUtils.showToast(mContext, "请缩短时间跨度在2个月以内");
                            return;
                        }
                        // The qualified names are needed because the locals shadow the fields;
                        // without them the new range would not be kept for later refreshes and
                        // pages.
                        InstallmentOrderListFragment.this.startTime = startTime;
                        InstallmentOrderListFragment.this.endTime = endTime;
                        pageIndex = 0;
                        keyword="";
                        requestOrders(installmentStatus, startTime, endTime,keyword);
                        // The dialog closes only on success; every rejection above returns and
                        // leaves it open.
                        timeDialog.dismiss();
                    } else {
                        ToastUtils.showToast(mContext, "结束时间不能大于今天!");
                        return;
                    }
                }
                // Reached after an accepted start date, which moves the dialog to the end step;
                // after a successful end step the dialog is already dismissed and the flag stays
                // false.
                customTimeSelecting = false;
            }
        });

        // These initial labels belong to the start step, which matches customTimeSelecting being
        // set to true at the top.
        rightTV.setText(R.string.next);
        titleTextView.setText(R.string.begin_date_select_hint);
        // Created here, before the dialog is shown, so the end step can write into it without a
        // null check.
        if (null == endDate) {
            endDate = new WheelDateVo();
        }

        timeDialog.setContentView(timeView);
        // The window is given the full screen width, bottom gravity and the given animation.
        Window win = timeDialog.getWindow();
        win.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams ll = win.getAttributes();
        ll.width = AndroidUtils.getScreenWidth(context);
        ll.gravity = Gravity.BOTTOM;
        win.setAttributes(ll);
        timeDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView() check skips requests while the view does not exist yet; initListeners then
        // loads if the hint is already set.
        if(isVisibleToUser && getView() != null)
        {
            // Both values being zero means the today bounds were never set, for example because
            // parsing failed in initListeners, so they are computed again here in the same way.
            if(startTime == 0 && endTime ==0){
                calendar = Calendar.getInstance();
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
                currentDay = calendar.get(Calendar.DATE);
                try {
                    String currDate = currentYear + "-" + (currentMonth + 1)
                            + "-" + currentDay;
                    todayStart = DateUtils.parseDateTime(currDate + " 00:00:00");
                    startTime = 0;
                    todayEnd = DateUtils.parseDateTime(currDate + " 23:59:59");
                    endTime = todayEnd;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // pageIndex is not reset here or in reloadOrders, so each call asks for the page at
            // the current index; after earlier pages that is the next page, and the handler
            // appends it.
            requestOrders(installmentStatus, startTime, endTime, keyword);
        }
    }

    /**
     * 供外部调用刷新这个fragment的数据
     */
    public void reloadOrders(){
        requestOrders(installmentStatus, startTime, endTime, keyword);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if(salesBean != null){
            storeSales = salesBean.getStoreSales();
        }
    }
    /**
     * 请求订单列表
     * @param applicationStatus 业务状态
     * @param startTime 开始时间（毫秒数）
     * @param endTime 结束时间（毫秒数）
     * @param keyword 搜索关键字
     * @return void
     */
    public void requestOrders(String applicationStatus, long startTime,
                              long endTime, String keyword) {
        // The loading dialog shown here is dismissed when any HTTP response event arrives,
        // successful or not.
        showLoadingDialog();
        int isStoreFlag = PreferenceUtils.getInt(context, "selectStoreTupe");
        final int PAGE_SIZE = 18;
        // Offset of the first row: with 18 rows per page, pageIndex 0 gives 0, 1 gives 18 and 2
        // gives 36.
        final int index = pageIndex * PAGE_SIZE;
        // Every parameter is a string, so numbers are concatenated with an empty string.
        Map<String,String> paramQueue=new HashMap<>();
        paramQueue.put("token",guideApp.getToken());
        paramQueue.put("startTime",startTime+"");
        paramQueue.put("endTime",endTime+"");
        paramQueue.put("index",index+"");
        paramQueue.put("length",PAGE_SIZE+"");
        if (storeSales != null) paramQueue.put("storeId",storeSales.getStoreId()+"");
        paramQueue.put("installmentStatus",applicationStatus);
        // The keyword argument is always sent, including when it is the empty string.
        paramQueue.put("isStore",isStoreFlag+"");paramQueue.put("fuzzyKeyword",keyword);
        // The reply is not returned here; it arrives later as an event that
        // onReceiveHttpResponseEvent handles under the same action.
        sendHttpRequest(paramQueue, OrderHttpAction.GET_INSTALLMENT_ORDER_LIST_BY_SALES);

    }

    //显示加载数据进度条
    public void showLoadingDialog() {
        // Any previous dialog is closed first, so repeated requests never stack more than one on
        // screen.
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data).progress(true, 0)
                .progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    //隐藏加载数据进度条
    public void dismissLoadingDialog() {
        // Setting the field to null makes every call after the first do nothing until a new dialog
        // is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * POSTING delivers on the thread that posted the event, which is why list changes are passed
     * to the handler instead of being made here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Dismissed before the action check, so responses for other actions also close the loading
        // dialog.
        dismissLoadingDialog();
        // The base class sees the event first, and when it returns true nothing else runs.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }

        if (OrderHttpAction.GET_INSTALLMENT_ORDER_LIST_BY_SALES.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject obj = JSONObject.parseObject((String) message.obj);
                Message msg = handler.obtainMessage(MSG_LOAD_DATA);
                // A missing orderList key yields a null list, which the handler treats like an
                // empty page.
                if (obj.containsKey("orderList")) {
                    msg.obj = JSONObject.parseArray(obj.getString("orderList"), InstallmentOrder.class);
                } else {
                    msg.obj = null;
                }
                // obtainMessage leaves arg1 at 0 when count is missing, so the handler then treats
                // the loaded list as complete and turns further loading off.
                if (obj.containsKey("count"))
                    msg.arg1 = obj.getIntValue("count");
                msg.sendToTarget();
            } else {
                // On failure an empty load message is still sent so the refresh and load-more
                // states end; on the first page this also clears the list.
                CommonUtils.showHttpResponseToast(context, message);
                Message msg = handler.obtainMessage(MSG_LOAD_DATA);
                handler.sendMessage(msg);
            }
        }
        // Returns true for every event that reaches this point, including actions other than the
        // order list.
        return true;
    }

    /**
     * 订单列表异步加载的Handler
     */
    private static class OrderListHandler extends Handler {
        /**
         * Only a weak reference is held, so messages still in the queue do not keep a destroyed
         * fragment in memory; handleMessage drops a message once the fragment is gone or its
         * refresh layout is null.
         */
        protected WeakReference<InstallmentOrderListFragment> fragmentRef;
        public OrderListHandler(InstallmentOrderListFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InstallmentOrderListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.refreshLayout == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // msg.obj is null both on failure and when the reply has no orderList.
                    List<InstallmentOrder> list = (List<InstallmentOrder>) msg.obj;
                    boolean canLoadMore = false;
                    if (list != null && list.size() > 0) {
                        // The first page replaces the contents of the shared list; later pages are
                        // appended, and the wrapper's a is given the first new position and the
                        // count, so 18 rows held plus 18 new ones gives a(18, 18).
                        if (fragment.pageIndex == 0) {
                            fragment.orderList.clear();
                            fragment.orderList.addAll(list);
                            fragment.loadMoreAdapter.p();
                        }
                        else {
                            fragment.orderList.addAll(list);
                            fragment.loadMoreAdapter.a(fragment.orderList.size() - list.size(), list.size());
                        }
                        // Only a non-empty page advances pageIndex, so an empty reply leaves the
                        // next auto-load asking for the same offset; with count 40, sizes 18 and
                        // 36 keep loading enabled and 40 turns it off.
                        fragment.pageIndex++;
                        // 暂时假定不删除数据
                        if (fragment.orderList.size() >= msg.arg1)
                            canLoadMore = false;
                        else
                            canLoadMore = true;
                    } else if (list == null || list.size() == 0) {
                        // An empty first page clears the list; an empty later page keeps what is
                        // shown and only turns loading off.
                        if (fragment.pageIndex == 0) {
                            fragment.orderList.clear();
                            fragment.loadMoreAdapter.p();
                        }
                        canLoadMore = false;
                    }
                    if (fragment.orderList.size() >= 3)
                        fragment.loadMoreAdapter.h(true);
                    else
                        fragment.loadMoreAdapter.h(false);

                    // The same canLoadMore flag goes to setAutoLoadUsable and then to exactly one
                    // of b, c or a, chosen by the layout's g and i checks.
                    fragment.refreshLayout.setAutoLoadUsable(canLoadMore);
                    if (fragment.refreshLayout.g())
                        fragment.refreshLayout.b(canLoadMore);
                    else if (fragment.refreshLayout.i())
                        fragment.refreshLayout.c(canLoadMore);
                    else
                        fragment.refreshLayout.a(canLoadMore);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION is reported for a row that is no longer bound to the list, so such clicks
        // are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent i = new Intent(context, InstallmentOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        // The cast works because orderList is always the ArrayList created in initView, which is
        // Serializable; the whole list and the tapped index are passed rather than the single
        // order.
        bundle.putSerializable("data", (Serializable) orderList);
        // The int is autoboxed to an Integer, which is Serializable.
        bundle.putSerializable("position", position);
        i.putExtras(bundle);
        startActivity(i);
    }
}
