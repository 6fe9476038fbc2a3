/*
 * Shows a paged list of a store's dispatch orders, filtered by assignment status and by a time
 * range, and lets the user accept an order or assign it to a salesperson. Both filter dropdowns
 * are inflated into one shared container, and each choice updates the status, startTime and
 * endTime fields, resets pageIndex and calls requestOrders. Responses arrive through
 * onReceiveHttpResponseEvent, which turns a list result into a message for OrderHandler. The
 * handler merges that page into orders, advances pageIndex and tells the refresh layout whether
 * more pages exist. Accepting or assigning an order, and coming back from the detail screen,
 * reloads the list from the first page. Assigning takes two steps: onAssignSaleClick records the
 * row and opens the salesperson list, and onActivityResult sends the assignment when a salesperson
 * comes back.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.AssignOrderAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.OrderAssignDetailActivity;
import com.brivinex.eke.activity.controller.SalesListActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.model.vo.order.AssignOrder;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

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
 * Implements the adapter's row callbacks (open, accept, assign) and the tab click listener. All
 * request state lives in instance fields that the click handlers, the date picker dialog and
 * OrderHandler read and write.
 */
public class OrderAssignFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener, AssignOrderAdapter.AssignOrderListener {

    /**
     * What codes for OrderHandler: MSG_LOAD_ORDERS carries a parsed page in obj and the server's
     * total in arg1, while MSG_LOAD_FAILED carries nothing.
     */
    private static final int MSG_LOAD_ORDERS = 1;
    private static final int MSG_LOAD_FAILED = 2;

    private LinearLayout orderStatusSelect;
    private LinearLayout orderTimeSelect;

    private TextView orderStatusText;
    private TextView orderTimeText;

    private RefreshNestedRecyclerViewLayout refreshLayout;

    /**
     * Single host for both dropdown windows; a child count above zero is how onClick knows that a
     * window is open.
     */
    private FrameLayout selectTypeContainer;

    //标记当前选择的订单状态 0:全部订单 1:未指派 2:已指派
    private int orderStatusIndex = 0;
    //标记当前选则的时间 -1:全部时间 0:今天 1:昨天 2:近7天 3:近30天 4:自定义
    private int timeFilterIndex = -1;
    //选择状态用的状态
    private String status = "";
    //当天开始时间戳:00:00:00
    private long todayStart = 0;
    //当天结束时间戳:23:59:59
    private long todayEnd = 0;
    //start时间戳（每次加载都需要的）
    private long startTime = 0;
    //end时间戳(每次加载都需要的)
    private long endTime = 0;

    /**
     * Zero-based page counter. requestOrders sends pageIndex * 18 as the offset, and only
     * OrderHandler advances it, after a non-empty page.
     */
    private int pageIndex = 0;
    private Dialog dateDialog;
    /**
     * Backing list shared with AssignOrderAdapter. It is changed in place so the adapter keeps
     * seeing the same object, and row positions from the adapter index straight into it.
     */
    private List<AssignOrder> orders;
    private AssignOrderAdapter adapter;
    private l<AssignOrderAdapter> wrapperAdapter;
    private Sales selectedSales;
    /**
     * Row index saved by onAssignSaleClick and read in onActivityResult when the salesperson list
     * returns.
     */
    private int assignPosition;
    private Calendar calendar;//系统calendar
    /**
     * Today's date at the time initData runs; MONTH is zero-based while DAY_OF_MONTH is one-based.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Set by showLoading and cleared by dismissLoading, which every HTTP response calls first.
     */
    private MaterialDialog loadingDialog;
    //自定义选择时间，用于标记是否首次用户选择时间是开始或结束时间
    private boolean isSelectingStartDate;
    //自定义选择时间用于记录开始和结束时间
    private WheelDateVo startDate, endDate;
    /**
     * Created in initData; list responses are handed to it so that changes to orders run on the
     * looper of the thread that created it.
     */
    private OrderHandler handler;

    public static OrderAssignFragment newInstance() {
        return new OrderAssignFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_assign;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        orderStatusSelect = (LinearLayout) findView(R.id.order_status_select);
        orderTimeSelect = (LinearLayout) findView(R.id.order_time_select);

        orderStatusText = (TextView) findView(R.id.order_status_tv);
        orderTimeText = (TextView) findView(R.id.order_time_tv);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        selectTypeContainer = (FrameLayout) findView(R.id.select_type_frame_layout);

        // The list must exist before the adapter is built, because the adapter is given this very
        // object.
        orders = new ArrayList<>();
        adapter = new AssignOrderAdapter(context, orders);
        adapter.setSelectedPosition(1);
        adapter.setListener(this);
        wrapperAdapter = new l<>(adapter);

        refreshLayout.setAdapter(wrapperAdapter);
        refreshLayout.setOnClickListener(this);
        orderStatusSelect.setOnClickListener(this);
        // Both tab labels start in the closed look, with gray text and a down arrow.
        updateStatusArrow(true);
        orderTimeSelect.setOnClickListener(this);
        updateTimeArrow(true);
        // Pull to refresh restarts at page 0 with the current filters, so OrderHandler replaces
        // the list instead of appending to it.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                requestOrders(status, startTime, endTime);
            }
        });
        // Auto-load keeps pageIndex, which OrderHandler already advanced after the previous page,
        // so this call fetches the next 18 orders.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                requestOrders(status, startTime, endTime);
            }
        });
    }

    @Override
    protected void initData() {
        // The handler must exist before the first requestOrders call, since its response is routed
        // through it.
        handler = new OrderHandler(this);
        calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Calendar.MONTH is zero-based, hence the + 1. The string carries no zero padding, so
            // month index 2 and day 5 give year-3-5.
            String todayDate = todayYear + "-" + (todayMonth + 1) + "-" + todayDay;
            //将系统时间的当前年、月、日加上 00:00:00 ， 23:59:59 转成时间戳
            todayStart = DateUtils.parseDateTime(todayDate + " 00:00:00");
            // startTime 0 with endTime at today's end is the all-time range, the same pair the
            // all-time choice sets. If parsing fails, todayStart and todayEnd stay 0.
            startTime = 0;
            todayEnd = DateUtils.parseDateTime(todayDate + " 23:59:59");
            endTime = todayEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The first load uses no status filter and the all-time range.
        pageIndex = 0;
        status = "";
        requestOrders(status, startTime, endTime);
    }

    @Override
    public void onClick(View view) {
        // A tap on either tab while any dropdown is open only closes it and resets both arrows; a
        // second tap opens the requested window. This keeps at most one window in the container.
        switch (view.getId()) {

            case R.id.order_status_select:
                if (selectTypeContainer.getChildCount() > 0) {
                    selectTypeContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showStatusWindow();
                }
                break;
            case R.id.order_time_select:
                if (selectTypeContainer.getChildCount() > 0) {
                    selectTypeContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showTimeWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 改变筛选状态的文字和扩展按钮的状态
     * flag=true表示点击关闭或点击了筛选,flag=false点击打开选择状态
     */

    private void updateStatusArrow(boolean flag) {
        // The closed look is applied first and then overridden when flag is false.
        orderStatusText.setTextColor(getResources().getColor(R.color.black_g));
        int drawId = R.drawable.ic_arrow_drop_down_black;
        Drawable drawableRight;
        if (!flag) {
            orderStatusText.setTextColor(getResources().getColor(R.color.dominant_color));
            drawId = R.drawable.ic_arrow_drop_up_yellow;
        }
        drawableRight = getResources().getDrawable(drawId);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
        // size first; without this the arrow would have empty bounds and would not be drawn.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        orderStatusText.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * 改变筛选时间的文字和扩展按钮的状态
     * flag=true表示点击关闭或点击了筛选,flag=false点击打开选择时间
     */
    private void updateTimeArrow(boolean flag) {
        orderTimeText.setTextColor(getResources().getColor(R.color.black_g));
        int drawId = R.drawable.ic_arrow_drop_down_black;
        Drawable drawableRight;
        if (!flag) {
            orderTimeText.setTextColor(getResources().getColor(R.color.dominant_color));
            drawId = R.drawable.ic_arrow_drop_up_yellow;
        }
        drawableRight = getResources().getDrawable(drawId);
        // Same bounds step as for the status label, needed for the same reason.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        orderTimeText.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * Inflates the status dropdown into the shared container, marks the current choice from
     * orderStatusIndex and wires each row. Each choice closes the window, sets the label and
     * status code, and reloads from page 0 while keeping the current time range.
     */
    private void showStatusWindow() {
        View selectTypeWindow = View.inflate(context, R.layout.order_status_select_window, null);
        selectTypeContainer.addView(selectTypeWindow);
        final ImageView allOrderIcon = (ImageView) selectTypeWindow.findViewById(R.id.all_order_taking_iv);
        final TextView allOrderText = (TextView) selectTypeWindow.findViewById(R.id.all_order_taking_tv);
        final ImageView noTakingIcon = (ImageView) selectTypeWindow.findViewById(R.id.order_no_taking_iv);
        final TextView noTakingText = (TextView) selectTypeWindow.findViewById(R.id.order_no_taking_tv);
        final ImageView takingIcon = (ImageView) selectTypeWindow.findViewById(R.id.order_taking_iv);
        final TextView takingText = (TextView) selectTypeWindow.findViewById(R.id.order_taking_tv);

        // Both status rows are set visible here, whatever the layout's default is.
        selectTypeWindow.findViewById(R.id.order_taking_rl).setVisibility(View.VISIBLE);
        selectTypeWindow.findViewById(R.id.order_no_taking_rl).setVisibility(View.VISIBLE);

        // orderStatusIndex 0, 1 and 2 map to the all, unassigned and assigned rows; any other
        // value also highlights the assigned row.
        if (orderStatusIndex == 0) {
            allOrderIcon.setVisibility(View.VISIBLE);
            allOrderText.setTextColor(getResources().getColor(R.color.dominant_color));
            noTakingIcon.setVisibility(View.GONE);
            noTakingText.setTextColor(getResources().getColor(R.color.black_a));
            takingIcon.setVisibility(View.GONE);
            takingText.setTextColor(getResources().getColor(R.color.black_a));
        } else if (orderStatusIndex == 1) {
            allOrderIcon.setVisibility(View.GONE);
            allOrderText.setTextColor(getResources().getColor(R.color.black_a));
            noTakingIcon.setVisibility(View.VISIBLE);
            noTakingText.setTextColor(getResources().getColor(R.color.dominant_color));
            takingIcon.setVisibility(View.GONE);
            takingText.setTextColor(getResources().getColor(R.color.black_a));
        } else {
            allOrderIcon.setVisibility(View.GONE);
            allOrderText.setTextColor(getResources().getColor(R.color.black_a));
            noTakingIcon.setVisibility(View.GONE);
            noTakingText.setTextColor(getResources().getColor(R.color.black_a));
            takingIcon.setVisibility(View.VISIBLE);
            takingText.setTextColor(getResources().getColor(R.color.dominant_color));
        }

        //点击全部订单
        selectTypeWindow.findViewById(R.id.all_order_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderStatusText.setText(getString(R.string.all_order_assign));
                orderStatusIndex = 0;
                updateStatusArrow(true);
                // An empty status asks for every status, as the parameter comment on requestOrders
                // states.
                status = "";
                pageIndex = 0;
                requestOrders(status, startTime, endTime);
            }
        });
        //点击未指派订单
        selectTypeWindow.findViewById(R.id.order_no_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderStatusText.setText(getString(R.string.no_taking_order_assign));
                orderStatusIndex = 1;
                updateStatusArrow(true);
                // Status code 2 is the unassigned state and 3, below, the assigned one;
                // orderStatusIndex 1 and 2 only drive the highlight.
                status = "2";
                pageIndex = 0;
                requestOrders(status, startTime, endTime);
            }
        });
        //点击已指派订单
        selectTypeWindow.findViewById(R.id.order_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderStatusText.setText(getString(R.string.taking_order_assign));
                orderStatusIndex = 2;
                updateStatusArrow(true);
                status = "3";
                pageIndex = 0;
                requestOrders(status, startTime, endTime);
            }
        });
        //点击阴影视图
        selectTypeWindow.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                updateStatusArrow(true);
                updateTimeArrow(true);
            }
        });


        // Runs after the window is added, so the status tab shows the open look while the dropdown
        // is visible.
        updateStatusArrow(false);
    }

    /**
     * Inflates the time dropdown into the shared container and wires one row for each range.
     * Preset ranges are derived from todayStart and todayEnd, which initData computes once, and
     * each preset reloads from page 0 while keeping the current status.
     */
    private void showTimeWindow() {
        View timeContainer = View.inflate(context, R.layout.order_time_select_window, null);
        selectTypeContainer.addView(timeContainer);
        final ImageView allTimeIcon = (ImageView) timeContainer.findViewById(R.id.all_time_iv);
        final TextView allTimeText = (TextView) timeContainer.findViewById(R.id.all_time_tv);
        final ImageView todayIcon = (ImageView) timeContainer.findViewById(R.id.today_iv);
        final TextView todayText = (TextView) timeContainer.findViewById(R.id.today_tv);
        final ImageView yesterdayIcon = (ImageView) timeContainer.findViewById(R.id.yesterday_iv);
        final TextView yesterdayText = (TextView) timeContainer.findViewById(R.id.yesterday_tv);
        final ImageView sevenDayIcon = (ImageView) timeContainer.findViewById(R.id.sevenDay_iv);
        final TextView sevenDayText = (TextView) timeContainer.findViewById(R.id.sevenDay_tv);
        final ImageView monthIcon = (ImageView) timeContainer.findViewById(R.id.month_iv);
        final TextView monthText = (TextView) timeContainer.findViewById(R.id.month_tv);
        final ImageView customTimeIcon = (ImageView) timeContainer.findViewById(R.id.customTime_iv);
        final TextView customTimeText = (TextView) timeContainer.findViewById(R.id.customTime_tv);

        // Every row except all-time is reset first, then the row matching timeFilterIndex is
        // highlighted; -1 and any unknown value fall through to all-time.
        todayIcon.setVisibility(View.GONE);
        yesterdayIcon.setVisibility(View.GONE);
        sevenDayIcon.setVisibility(View.GONE);
        monthIcon.setVisibility(View.GONE);
        customTimeIcon.setVisibility(View.GONE);

        todayText.setTextColor(getResources().getColor(R.color.black_a));
        yesterdayText.setTextColor(getResources().getColor(R.color.black_a));
        sevenDayText.setTextColor(getResources().getColor(R.color.black_a));
        monthText.setTextColor(getResources().getColor(R.color.black_a));
        customTimeText.setTextColor(getResources().getColor(R.color.black_a));

        if (timeFilterIndex == 0) {
            todayIcon.setVisibility(View.VISIBLE);
            todayText.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 1) {
            yesterdayIcon.setVisibility(View.VISIBLE);
            yesterdayText.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 2) {
            sevenDayIcon.setVisibility(View.VISIBLE);
            sevenDayText.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 3) {
            monthIcon.setVisibility(View.VISIBLE);
            monthText.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 4) {
            customTimeIcon.setVisibility(View.VISIBLE);
            customTimeText.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            allTimeIcon.setVisibility(View.VISIBLE);
            allTimeText.setTextColor(getResources().getColor(R.color.dominant_color));
        }


        //所有时间
        timeContainer.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.all_time));
                timeFilterIndex = -1;
                pageIndex = 0;
                updateTimeArrow(true);

                // startTime 0 means no lower bound, and the upper bound stays at the end of today.
                startTime = 0;
                endTime = todayEnd;
                requestOrders(status, startTime, endTime);
            }
        });

        //今天
        timeContainer.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.today));
                //选择重置为0
                timeFilterIndex = 0;
                updateTimeArrow(true);
                pageIndex = 0;

                startTime = todayStart;
                endTime = todayEnd;
                requestOrders(status, startTime, endTime);

            }
        });


        //昨天
        timeContainer.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.yesterday));
                timeFilterIndex = 1;
                pageIndex = 0;
                updateTimeArrow(true);
                //昨天的时间戳在今天的基础上减去一天（1000*60*60*24）
                startTime = todayStart - (1000 * 60 * 60 * 24);
                // Both bounds move back 86,400,000 ms, a product that still fits in an int.
                endTime = todayEnd - (1000 * 60 * 60 * 24);
                requestOrders(status, startTime, endTime);
            }
        });


        //近7天
        timeContainer.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.nearly_seven_day));
                timeFilterIndex = 2;
                pageIndex = 0;
                updateTimeArrow(true);
                //七天的时间戳在今天的基础上减去7天（1000*60*60*24*7）
                startTime = todayStart - (1000 * 60 * 60 * 24 * 7);
                // The end stays at today's end, so the range covers today plus the seven days
                // before it, eight calendar days in all.
                endTime = todayEnd;
                requestOrders(status, startTime, endTime);
            }
        });


        //月
        timeContainer.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.nearly_thirty_day));
                timeFilterIndex = 3;
                pageIndex = 0;
                updateTimeArrow(true);
                //一个月按30天计算的时间戳在今天的基础上减去30天（1000*60*60*24*30）
                startTime = todayStart - (1000L * 60 * 60 * 24 * 30);
                // The 1000L literal keeps the product in long arithmetic: 30 days is 2,592,000,000
                // ms, above the int maximum of 2,147,483,647. As with seven days, today is
                // included, so the range spans 31 calendar days.
                endTime = todayEnd;
                requestOrders(status, startTime, endTime);
            }
        });

        //自定义时间
        timeContainer.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the label and the index change here. startTime, endTime and pageIndex
                // change only when the picker confirms a valid range, so closing the picker keeps
                // the previous range.
                selectTypeContainer.removeAllViews();
                orderTimeText.setText(getString(R.string.customize));
                timeFilterIndex = 4;
                updateTimeArrow(true);
                showCustomDatePicker();
            }
        });

        //点击阴影视图
        timeContainer.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                updateStatusArrow(true);
                updateTimeArrow(true);
            }
        });

        // Marks the time tab as open while this dropdown is shown.
        updateTimeArrow(false);

    }


    /**
     * 请求派单历史
     * index：分页偏移量（pageIndex * 18）
     * length：请求数量
     * status：订单状态：2.未指派，3.已指派,为空则都取
     */
    public void requestOrders(String status, long startTime, long endTime) {

        // A loading dialog is shown for every list request, including auto-load, and
        // onReceiveHttpResponseEvent dismisses it.
        showLoading();

        // The offset counts items, not pages: pageIndex 2 gives index 36 with length 18.
        int index = pageIndex * 18;

        Map<String, String> params = new HashMap<>();
        params.put("token", guideApp.getToken());
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        // status is sent as given, so an empty string means no status filter; fuzzyKeyword is
        // always sent empty.
        params.put("status", status);
        params.put("fuzzyKeyword", "");
        // The reply arrives later through onReceiveHttpResponseEvent, matched by this action.
        sendHttpRequest(params, OrderHttpAction.GET_DISPATCH_ORDER_BY_STORE);
    }

    /**
     * 接单
     */
    public void acceptOrder(String orderId) {
        // No loading dialog is shown here; on success the response handler reloads the list from
        // page 0.
        Map<String, String> params = new HashMap<>();
        params.put("token", guideApp.getToken());
        params.put("orderId", orderId);
        sendHttpRequest(params, OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN);
    }

    /**
     * 指派订单给sales
     */
    public void assignOrderToSales(String orderId, String salesId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", guideApp.getToken());
        params.put("orderId", orderId);
        params.put("salesId", salesId);
        sendHttpRequest(params, OrderHttpAction.ASSIGN_ORDER_TO_SALES);
    }


    /**
     * show loading
     */
    public void showLoading() {
        // An indeterminate progress dialog that stays up until dismissLoading runs on a response.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    /**
     * dismiss loading
     */
    public void dismissLoading() {
        // Null-checked and cleared, so responses that had no dialog, such as accept and assign,
        // can call this with no effect.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Handles every HTTP response event for this fragment. The superclass sees the event first,
     * and only when it returns false are the list, accept and assign actions handled here. With
     * ThreadMode.POSTING this runs on the thread that posted the event, so list results go to
     * OrderHandler instead of touching the adapter directly. Always returns true.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        dismissLoading();

        // A false result means the superclass did not handle the event.
        if (super.onReceiveHttpResponseEvent(message) == false) {
            if (OrderHttpAction.GET_DISPATCH_ORDER_BY_STORE.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // For this action message.obj holds the reply's JSON text.
                    JSONObject result = JSONObject.parseObject((String) message.obj);
                    Message msg = handler.obtainMessage(MSG_LOAD_ORDERS);
                    // A missing orderList sends null, which the handler treats like an empty page.
                    if (result.containsKey("orderList")) {
                        msg.obj = JSONObject.parseArray(result.getString("orderList"), AssignOrder.class);
                    } else {
                        msg.obj = null;
                    }

                    // Without count, arg1 stays 0 from obtainMessage, so the handler sees no
                    // further page after any non-empty result.
                    if (result.containsKey("count")) {
                        msg.arg1 = result.getIntValue("count");
                    }

                    msg.sendToTarget();
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                    // This message has what MSG_LOAD_FAILED. The handler leaves the list as it was
                    // and only finishes the refresh state.
                    Message msg = handler.obtainMessage(MSG_LOAD_FAILED);
                    handler.sendMessage(msg);

                }
            } else if (OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // Accept and assign both refresh from page 0 so the changed order shows its
                    // new state.
                    reloadOrders();
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            } else if (OrderHttpAction.ASSIGN_ORDER_TO_SALES.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    reloadOrders();
                } else {
                    CommonUtils.showHttpResponseToast(context, message);
                }
            }
        }

        return true;
    }

    /**
     * 接单或者分配sales的时候重新加载此页面最新订单
     */
    private void reloadOrders() {
        // Resetting pageIndex makes OrderHandler replace the list rather than append to it.
        pageIndex = 0;
        requestOrders(status, startTime, endTime);
    }

    /**
     * 自定义选取日期
     */


    private void showCustomDatePicker() {

        // The dialog starts on the start-date step; isSelectingStartDate switches the meaning of
        // both buttons between the two steps.
        isSelectingStartDate = true;
        final Context currentContext = getContext();
        dateDialog = new Dialog(context, R.style.pop_window_dialog);
        View timePickerRootView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);

        View view = timePickerRootView.findViewById(R.id.timer_picker);

        final TextView titleTv = (TextView) timePickerRootView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) timePickerRootView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) timePickerRootView.findViewById(R.id.left_tv);
        final WheelDatePicker picker = new WheelDatePicker(view, false);
        picker.screenHeight = AndroidUtils.getScreenHeight(context);

        // A fresh Calendar gives today's date when the dialog opens. nowDay is one-based while the
        // day wheel's current item is a zero-based index, which is why the checks below compare
        // with nowDay - 1.
        Calendar calendar = Calendar.getInstance();
        final int nowYear = calendar.get(Calendar.YEAR);
        final int nowMonth = calendar.get(Calendar.MONTH);
        final int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        int year = nowYear;
        int month = nowMonth;
        int day = nowDay;

        // The first opening seeds startDate with today; later openings reuse the saved start date
        // to position the wheels.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(year);
            startDate.setMonth(month);
            startDate.setDay(day);
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay() + 1;
        }

        picker.setStartYear(calendar.get(Calendar.YEAR));
        picker.setDate(year, month, day);

        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int min;
                // On the start step the left button cancels; on the end step it goes back and
                // restores the wheels to the saved start date.
                if (isSelectingStartDate) {
                    dateDialog.dismiss();
                } else {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    int yearCurrent = startDate.getYear();
                    // The year wheel is indexed from the picker's minimum year, so the item is the
                    // year minus that minimum, clamped at 0.
                    min = yearCurrent - picker.getMinYear();
                    if (min < 0) {
                        min = 0;
                    }
                    picker.getYearWheel().setCurrentItem(min);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay(), true);

                    isSelectingStartDate = true;
                }
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start step: read the wheels into startDate, refuse a date after today, then
                // switch the labels to the end step.
                if (isSelectingStartDate) {
                    int min = picker.getMinYear();
                    int yearPos = picker.getYearWheel().getCurrentItem();
                    // Inverse of the year mapping: the minimum year plus the wheel position.
                    int year = min + yearPos;
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();

                    // startDate is written before the check below, so it holds the wheel values
                    // even when the check rejects them.
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);

                    // Rejects dates after today. With today the 15th, nowDay is 15: day index 14,
                    // the 15th, passes because 14 > 14 is false, while index 15, the 16th, is
                    // refused. An earlier year or month passes at the first two tests.
                    if (year >= nowYear && (year != nowYear || month >= nowMonth && (month != nowMonth || day > nowDay - 1))) {
                        ToastUtils.showToast(currentContext, "开始时间不能大于今天!");
                        // Returning here skips the flag change at the end, so the dialog stays on
                        // the start step.
                        return;
                    }

                    leftTv.setText(R.string.previous);
                    titleTv.setText(R.string.end_date_select_hint);
                    rightTv.setText(R.string.done);

                    // When an end date was confirmed before, the wheels move to it, but only when
                    // its year lies after the picker's minimum year.
                    if (endDate != null) {
                        int yearEnd = endDate.getYear();
                        min = yearEnd - picker.getMinYear();
                        if (min < 0) {
                            min = 0;
                        }

                        if (min > 0) {
                            picker.getYearWheel().setCurrentItem(min);
                            picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }

                    }

                } else {
                    // End step: the wheels are read the same way and checked against the saved
                    // start date and against today.
                    int min = picker.getMinYear();
                    int yearPos = picker.getYearWheel().getCurrentItem();
                    int year = min + yearPos;
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();

                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();

                    // Rejects an end before the start by comparing year, then month index, then
                    // day index; an equal date is allowed and gives a one-day range.
                    if (year < startYear || (year == startYear && (month < startMonth || (month == startMonth && day < startDay)))) {
                        ToastUtils.showToast(currentContext, "结束时间不能早于开始时间!");
                        return;
                    }


                    if (year >= nowYear && (year != nowYear || month >= nowMonth && (month != nowMonth || day > nowDay - 1))) {
                        ToastUtils.showToast(currentContext, "结束时间不能大于今天!");
                        return;
                    }


                    // endDate was created before the dialog was shown, so it is never null here.
                    endDate.setYear(year);
                    endDate.setMonth(month);
                    endDate.setDay(day);

                    // Month and day indices are zero-based, so both add 1; month index 2 and day
                    // index 4 give -3-5 in the string.
                    int monthR = month + 1;
                    int dayR = day + 1;

                    //选中的日期，以及当前系统的日期和时间
                    String daySelect = year + "-" + monthR + "-" + dayR;
                    // The pattern yyyy-M-d has no padding, the same form as daySelect, so the
                    // string comparison below can match today.
                    SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss");
                    String nowDay = simpleDateFormatDay.format(new Date(System.currentTimeMillis()));
                    String nowTime = simpleDateFormatTime.format(new Date(System.currentTimeMillis()));

                    long selectedStart = 0;
                    long selectedEnd = 0;
                    try {
                        selectedStart = DateUtils.parseDateTime(startYear + "-" + (startMonth + 1) + "-" + (startDay + 1) + " 00:00:00");
                        // An end on today stops at the current time; any other end day runs to
                        // 23:59:59.
                        if (daySelect.equals(nowDay)) {
                            selectedEnd = DateUtils.parseDateTime(daySelect + " " + nowTime);
                        } else {
                            selectedEnd = DateUtils.parseDateTime(daySelect + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Whole days by integer division. A start at 00:00:00 and an end 62 days later
                    // at 23:59:59 gives 62.99, so 62, which is accepted; one day more gives 63 and
                    // is refused.
                    int days = (int) ((selectedEnd - selectedStart) / (1000 * 60 * 60 * 24));
                    if (days > 62) {
                        ToastUtils.showToast(currentContext, "请缩短时间跨度在2个月以内");
                        return;
                    } else {
                        // Only a confirmed range replaces startTime and endTime, and the list
                        // restarts at page 0.
                        startTime = selectedStart;
                        endTime = selectedEnd;
                        pageIndex = 0;
                        requestOrders(status, startTime, endTime);
                        dateDialog.dismiss();
                    }

                }

                // Reached only when no check returned early. After the start step this moves to
                // the end step; after a confirmed end the dialog is already dismissed and the next
                // opening resets the flag.
                isSelectingStartDate = false;
            }
        });

        // Initial labels for the start step, matching isSelectingStartDate set above.
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);

        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        dateDialog.setContentView(timePickerRootView);
        // The dialog is set to the full screen width and pinned to the bottom of the window.
        Window window = dateDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dateDialog.show();
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment in memory.
     * Messages for a collected fragment, or for one without a refresh layout, are dropped.
     */
    private static class OrderHandler extends Handler {

        protected WeakReference<OrderAssignFragment> fragmentRef;

        public OrderHandler(OrderAssignFragment fragment) {
            fragmentRef = new WeakReference<OrderAssignFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OrderAssignFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_ORDERS:
                        // hasNextPage becomes true only when a non-empty page leaves fewer orders
                        // loaded than the server's count. With count 40, 18 and then 36 loaded
                        // leave more, and a third page of 4 reaches 40 and stops.
                        boolean hasNextPage = false;
                        List<AssignOrder> list = (List<AssignOrder>) msg.obj;
                        if (list != null && list.size() > 0) {
                            // Page 0 replaces the list, which covers refresh and any filter
                            // change; later pages append.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.orders.addAll(list);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.orders.addAll(list);
                                // The start position passed is the first new item's list index.
                                // For example, with 18 old and 18 new items, it passes 18 and 18.
                                fragment.wrapperAdapter.a(
                                        fragment.orders.size() - list.size(), list.size());
                            }
                            // Only a non-empty page advances the counter, so auto-load after an
                            // empty page asks for the same offset again.
                            fragment.pageIndex++;
                            if (fragment.orders.size() >= msg.arg1) {
                                hasNextPage = false;
                            } else {
                                hasNextPage = true;
                            }
                        } else if (fragment.pageIndex == 0) {
                            fragment.orders.clear();
                            fragment.wrapperAdapter.p();
                            hasNextPage = false;
                        } else {
                            hasNextPage = false;
                        }
                        // The flag passed is true only when three or more orders are loaded.
                        if (fragment.orders.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        fragment.refreshLayout.setAutoLoadUsable(hasNextPage);
                        // Which finishing call receives hasNextPage depends on the layout's two
                        // state checks, tested in this order.
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(hasNextPage);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(hasNextPage);
                        } else {
                            fragment.refreshLayout.a(hasNextPage);
                        }
                        break;
                    case MSG_LOAD_FAILED:
                        // On failure the list stays unchanged and true goes to the same finishing
                        // call chosen as above; nothing is called when neither check holds.
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(true);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Skips a click on a row whose adapter position is no longer valid.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(context, OrderAssignDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole order goes to the detail screen as a serializable extra under the key data.
        bundle.putSerializable("data", orders.get(position));
        intent.putExtras(bundle);
        // started from the activity: SaleMainTabActivity forwards 1060 and 12248 back to this page
        getActivity().startActivityForResult(intent, 1060);
    }

    @Override
    public void onAcceptOrderClick(int position) {
        // Sends the accept request for the tapped row's order; the list reloads when the response
        // succeeds.
        acceptOrder(orders.get(position).getId().toString());
    }

    @Override
    public void onAssignSaleClick(int position) {
        // The row index is kept because the chosen salesperson only comes back later through
        // onActivityResult.
        assignPosition = position;
        getActivity().startActivityForResult(new Intent(context, SalesListActivity.class),
                12248);
    }

    /**
     * 处理选择销售（分派订单）和订单详情页的返回结果
     * @param requestCode
     * @param intent
     */
    public void onActivityResult(int requestCode, Intent intent) {
        // Code 12248 carries the chosen salesperson under data; a result without it sends nothing.
        if (requestCode == 12248) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                selectedSales = (Sales) intent.getExtras().getSerializable("data");
                // assignPosition indexes orders as they are now, so it points at the tapped row
                // only while the list has not been reloaded in between.
                assignOrderToSales(orders.get(assignPosition).getId().toString(), String.valueOf(selectedSales.getId()));
            }
        } else if (requestCode == 1060) {
            // Any return from the detail screen reloads page 0, whatever the result.
            reloadOrders();
        }
    }

}
