/*
 * Shows a store's dispatch orders in a paged, pull-to-refresh list that can be filtered by order
 * status and by a time window, and lets the user accept an order or hand it to a sales person.
 * Every query goes through getOrderList, which sends the current status code, time bounds and page
 * offset over HTTP. The reply comes back in onReceiveHttpResponseEvent, which parses it and posts
 * it to OrderListHandler, and the handler then merges the page into orderList. The filter popups
 * and the custom date dialog only change the shared fields orderStatus, queryStartTime,
 * queryEndTime and pageIndex before asking for a new first page. Accepting or assigning an order,
 * or coming back from the detail screen with RESULT_OK, reloads the list from page zero.
 */
package com.brivinex.eke.activity.controller;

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
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.model.vo.order.AssignOrder;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;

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
 * @Function:订单派单Activity
 */
public class OrderAssignActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements AssignOrderAdapter.AssignOrderListener, OnClickListener{

    /**
     * The only message code the handler acts on. Its obj holds the parsed page of orders, or null,
     * and arg1 holds the total count reported by the server.
     */
    private static final int MSG_LOAD_ORDERS = 1;
    /**
     * Row index saved by onAssignSaleClick so that onActivityResult can find the same order once
     * the sales list screen returns.
     */
    private int selectedPosition;
    /**
     * Sales person returned by the sales list screen; its id is sent as salesId when the order is
     * assigned.
     */
    private Sales selectedSales;

    private RefreshNestedRecyclerViewLayout refreshLayout;

    private LinearLayout statusSelectLayout;
    private LinearLayout timeSelectLayout;
    private TextView statusText;
    private TextView timeText;
    private FrameLayout filterFrameLayout;

    private AssignOrderAdapter orderAdapter;
    /**
     * Wrapper around orderAdapter that is set on the refresh layout; the handler calls it after it
     * changes orderList.
     */
    private com.ycdyng.refreshnestedlayout.widget.a.l<AssignOrderAdapter> listAdapter;
    /**
     * The same list object is given to orderAdapter in initView, and the handler changes it in
     * place. It is cleared and refilled for page zero and appended to for later pages.
     */
    private List<AssignOrder> orderList;
    private OrderListHandler handler;

    /**
     * 顾问订单状态筛选项,0 :全部订单, 1 :待接订单, 2 :已接订单
     */
    private int statusFilterIndex = 0;
    /**
     * 顾问订单时间筛选项,-1 :全部时间, 0 :今天, 1 :昨天, 2 :最近7天, 3 :最近30天, 4 :自定义
     */
    private int timeFilterIndex = -1;

    /**
     * Status code sent as the "status" parameter. The status popup sets it to "" for all orders,
     * "2" for pending orders and "3" for accepted orders.
     */
    private String orderStatus = "";     //此处表示所有订单

    /**
     * Worked out once in initData and never changed afterwards, so every preset time filter is
     * measured from the day the screen was opened.
     */
    private long todayStartMillis = 0;   //今天开始时间
    private long todayEndMillis = 0;     //今天结束时间

    /**
     * Current query window. Refresh, auto-load, reload and both filters all reuse these values.
     * The all-time filter sets the start to 0 and the end to the end of today.
     */
    private long queryStartTime = 0;
    private long queryEndTime = 0;

    /**
     * Number of non-empty pages loaded since the last reset. getOrderList turns it into an offset
     * of pageIndex * 18, and every fresh query sets it back to 0 first.
     */
    private int pageIndex = 0;

    /**
     * Progress dialog for the current request; hideLoading dismisses it and clears it.
     */
    private MaterialDialog loadingDialog;

    /**
     * The handler holds the activity only through a weak reference, so a queued message does not
     * keep a finished activity alive. Messages that arrive once the activity is gone, or before
     * the refresh layout exists, are dropped.
     */
    private static class OrderListHandler extends Handler {
        protected WeakReference<OrderAssignActivity> activityRef;

        public OrderListHandler(OrderAssignActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OrderAssignActivity activity = activityRef.get();
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case MSG_LOAD_ORDERS:
                        // The object is null when the reply had no "orderList" key or when the
                        // request failed; either case falls into the empty branch below.
                        List<AssignOrder> orders = (List<AssignOrder>) msg.obj;
                        boolean hasMore = false;
                        if (orders != null && orders.size() > 0) {
                            // Page zero replaces the list. A later page is appended, and the range
                            // given to the wrapper starts at the old size: with 18 rows already
                            // shown and 18 new ones, the range starts at 18 and has a count of 18.
                            if (activity.pageIndex == 0) {
                                activity.orderList.clear();
                                activity.orderList.addAll(orders);
                                activity.listAdapter.p();
                            } else {
                                activity.orderList.addAll(orders);
                                activity.listAdapter.a(activity.orderList.size() - orders.size(),
                                        orders.size());
                            }
                            // The counter moves on only for a page that has rows, so an empty
                            // reply does not skip an offset.
                            activity.pageIndex++;
                            // Worked example: if the server reports a count of 40, more pages
                            // remain after 18 and after 36 rows, but not after 40. A missing
                            // "count" leaves arg1 at 0, so hasMore ends up false.
                            if (activity.orderList.size() < msg.arg1) {//数量小于总数量,显示还有更多
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        } else {
                            // An empty first page empties the list. An empty later page leaves the
                            // list unchanged with hasMore false, and this also happens when a
                            // request fails.
                            if (activity.pageIndex == 0) {
                                activity.orderList.clear();
                                activity.listAdapter.p();
                            }
                        }
                        // The flag given to the wrapper depends only on whether fewer than three
                        // orders are loaded.
                        if (activity.orderList.size() < 3) {
                            activity.listAdapter.h(false);
                        } else {
                            activity.listAdapter.h(true);
                        }
                        // Auto-load stays enabled only while more rows remain. The finishing call
                        // below is chosen from the layout's current state, and each choice
                        // receives hasMore.
                        activity.refreshLayout.setAutoLoadUsable(hasMore);
                        if (activity.refreshLayout.g()) {
                            activity.refreshLayout.b(hasMore);
                        } else if (activity.refreshLayout.i()) {
                            activity.refreshLayout.c(hasMore);
                        } else {
                            activity.refreshLayout.a(hasMore);
                        }
                        break;
                }
            }

        }
    }

    /**
     * Left empty; the listeners are wired in initView and initData instead.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_assign;
    }

    @Override
    protected void initView() {
        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        // Finds the views, builds the adapter chain over orderList, and sets the filter arrows to
        // their closed state.
        mTitleTextView.setText(getString(R.string.cyvemex_order_assign));

        statusSelectLayout = (LinearLayout) findViewById(R.id.order_status_select);
        timeSelectLayout = (LinearLayout) findViewById(R.id.order_time_select);
        statusText = (TextView) findViewById(R.id.order_status_tv);
        timeText = (TextView) findViewById(R.id.order_time_tv);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findViewById(R.id.refresh_nested_layout);
        filterFrameLayout = (FrameLayout) findViewById(R.id.select_type_frame_layout);

        // The list has to exist before the adapter, because the adapter is built on this same list
        // object.
        orderList = new ArrayList<>();
        orderAdapter = new AssignOrderAdapter(mContext, orderList);
        orderAdapter.setSelectedPosition(1);
        orderAdapter.setAssignOrderListener(this);

        listAdapter = new com.ycdyng.refreshnestedlayout.widget.a.l<>(orderAdapter);
        refreshLayout.setAdapter(listAdapter);

        // Taps on both selector bars go to onClick(View), which switches on the view id.
        refreshLayout.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);
        setStatusArrow(true);
        timeSelectLayout.setOnClickListener(this);
        setTimeArrow(true);
    }

    @Override
    protected void initData() {
        // The handler must exist before the first request, because the response handler posts
        // every list result to it.
        handler = new OrderListHandler(this);

        calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the month is shifted by one. Month and day are
        // written without zero padding to build the "year-month-day" string that DateUtils parses.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            String queryDate = currentYear + "-" + (currentMonth + 1) + "-" + currentDay;
            todayStartMillis = DateUtils.parseToMillis(queryDate + " 00:00:00");
            // The opening query covers all time: a start of 0 and an end at today's last second.
            // This matches the default timeFilterIndex of -1.
            queryStartTime = 0;
            todayEndMillis = DateUtils.parseToMillis(queryDate + " 23:59:59");
            queryEndTime = todayEndMillis;
        } catch (ParseException e) {
            // If parsing fails, both today bounds and queryEndTime stay at 0.
            e.printStackTrace();
        }

        // Pull-to-refresh starts again from page zero. Auto-load keeps pageIndex, so it asks for
        // the next slice of 18 rows.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                pageIndex = 0;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });

        orderStatus="";
        // The first load uses the all-orders status and the all-time window set above.
        getOrderList(orderStatus, queryStartTime, queryEndTime);
    }

    @Override
    public void onClick(View v) {
        // The status bar and the time bar share filterFrameLayout as their popup container.
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.order_status_select:
                // Any child in the frame means a popup is open. Tapping either bar then closes it
                // and resets both arrows instead of switching to the other popup.
                if (filterFrameLayout.getChildCount() > 0) {
                    filterFrameLayout.removeAllViews();
                    setStatusArrow(true);
                    setTimeArrow(true);
                } else {
                    showStatusPopup();
                }
                break;
            case R.id.order_time_select:
                if (filterFrameLayout.getChildCount() > 0) {
                    filterFrameLayout.removeAllViews();
                    setStatusArrow(true);
                    setTimeArrow(true);
                } else {
                    showTimePopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passing true gives the closed look, with grey text and a down arrow. Passing false gives the
     * open look, with accent-coloured text and an up arrow. The bounds must be set because
     * setCompoundDrawables does not size the drawable itself.
     */
    private void setStatusArrow(boolean down) {
        int arrowRes = R.drawable.ic_arrow_drop_down_black;
        statusText.setTextColor(getResources().getColor(R.color.black_g));
        if (!down) {
            statusText.setTextColor(getResources().getColor(R.color.dominant_color));
            arrowRes = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable drawable = getResources().getDrawable(arrowRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        statusText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Same as setStatusArrow, but for the time selector label.
     */
    private void setTimeArrow(boolean down) {
        int arrowRes = R.drawable.ic_arrow_drop_down_black;
        timeText.setTextColor(getResources().getColor(R.color.black_g));
        if (!down) {
            timeText.setTextColor(getResources().getColor(R.color.dominant_color));
            arrowRes = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable drawable = getResources().getDrawable(arrowRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        timeText.setCompoundDrawables(null, null, drawable, null);
    }

    private void showStatusPopup() {
        // Inflates the status options into the shared frame and marks the current choice. Each
        // option closes the popup, records its choice and asks for a new first page.
        final View statusView = View.inflate(mContext, R.layout.order_status_select_window, null);
        filterFrameLayout.addView(statusView);
        ImageView allTakingIv = (ImageView) statusView.findViewById(R.id.all_order_taking_iv);
        TextView allTakingTv = (TextView) statusView.findViewById(R.id.all_order_taking_tv);
        ImageView noTakingIv = (ImageView) statusView.findViewById(R.id.order_no_taking_iv);
        TextView noTakingTv = (TextView) statusView.findViewById(R.id.order_no_taking_tv);
        ImageView takingIv = (ImageView) statusView.findViewById(R.id.order_taking_iv);
        TextView takingTv = (TextView) statusView.findViewById(R.id.order_taking_tv);
        // Store managers see the pending and accepted options; other users see only the all-orders
        // option.
        if (CommonUtils.isStoreManager(this)) {
            statusView.findViewById(R.id.order_taking_rl).setVisibility(View.VISIBLE);
            statusView.findViewById(R.id.order_no_taking_rl).setVisibility(View.VISIBLE);
        } else {
            statusView.findViewById(R.id.order_taking_rl).setVisibility(View.GONE);
            statusView.findViewById(R.id.order_no_taking_rl).setVisibility(View.GONE);
        }
        // Any index other than 0 or 1 highlights the accepted option.
        if (statusFilterIndex == 0) {
            allTakingIv.setVisibility(View.VISIBLE);
            allTakingTv.setTextColor(getResources().getColor(R.color.dominant_color));
            noTakingIv.setVisibility(View.GONE);
            noTakingTv.setTextColor(getResources().getColor(R.color.black_a));
            takingIv.setVisibility(View.GONE);
            takingTv.setTextColor(getResources().getColor(R.color.black_a));
        } else if (statusFilterIndex == 1) {
            allTakingIv.setVisibility(View.GONE);
            allTakingTv.setTextColor(getResources().getColor(R.color.black_a));
            noTakingIv.setVisibility(View.VISIBLE);
            noTakingTv.setTextColor(getResources().getColor(R.color.dominant_color));
            takingIv.setVisibility(View.GONE);
            takingTv.setTextColor(getResources().getColor(R.color.black_a));
        } else {
            allTakingIv.setVisibility(View.GONE);
            allTakingTv.setTextColor(getResources().getColor(R.color.black_a));
            noTakingIv.setVisibility(View.GONE);
            noTakingTv.setTextColor(getResources().getColor(R.color.black_a));
            takingIv.setVisibility(View.VISIBLE);
            takingTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        //所有订单
        statusView.findViewById(R.id.all_order_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three option handlers differ only in the label, the index and the status
                // code ("", "2" or "3"). Each one keeps the current time window and resets the
                // page before querying.
                filterFrameLayout.removeAllViews();
                statusText.setText(getString(R.string.all_order_assign));
                statusFilterIndex = 0;
                setStatusArrow(true);
                orderStatus = "";
                pageIndex = 0;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //待接订单
        statusView.findViewById(R.id.order_no_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                statusText.setText(getString(R.string.no_taking_order_assign));
                statusFilterIndex = 1;
                setStatusArrow(true);
                orderStatus = "2";
                pageIndex = 0;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //已接订单
        statusView.findViewById(R.id.order_taking_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                statusText.setText(getString(R.string.taking_order_assign));
                statusFilterIndex = 2;
                setStatusArrow(true);
                orderStatus = "3";
                pageIndex = 0;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });

        //点击阴影部分,筛选框消失
        statusView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the shadow only closes the popup; the filters and the list stay as they
                // are.
                filterFrameLayout.removeAllViews();
                setStatusArrow(true);
                setTimeArrow(true);
            }
        });
        // Flips the status arrow to its open look once the popup has been added.
        setStatusArrow(false);
    }

    private void showTimePopup() {
        // Inflates the time options, clears every mark, then highlights the option matching
        // timeFilterIndex.
        View timeView = View.inflate(mContext, R.layout.order_time_select_window, null);
        filterFrameLayout.addView(timeView);
        ImageView allTimeIv = (ImageView) timeView.findViewById(R.id.all_time_iv);
        TextView allTimeTv = (TextView) timeView.findViewById(R.id.all_time_tv);
        ImageView todayIv = (ImageView) timeView.findViewById(R.id.today_iv);
        TextView todayTv = (TextView) timeView.findViewById(R.id.today_tv);
        ImageView yesterdayIv = (ImageView) timeView.findViewById(R.id.yesterday_iv);
        TextView yesterdayTv = (TextView) timeView.findViewById(R.id.yesterday_tv);
        ImageView sevenDayIv = (ImageView) timeView.findViewById(R.id.sevenDay_iv);
        TextView sevenDayTv = (TextView) timeView.findViewById(R.id.sevenDay_tv);
        ImageView monthIv = (ImageView) timeView.findViewById(R.id.month_iv);
        TextView monthTv = (TextView) timeView.findViewById(R.id.month_tv);
        ImageView customIv = (ImageView)timeView.findViewById(R.id.customTime_iv);
        TextView customTv = (TextView)timeView.findViewById(R.id.customTime_tv);
        todayIv.setVisibility(View.GONE);
        yesterdayIv.setVisibility(View.GONE);
        sevenDayIv.setVisibility(View.GONE);
        monthIv.setVisibility(View.GONE);
        customIv.setVisibility(View.GONE);
        todayTv.setTextColor(getResources().getColor(R.color.black_a));
        yesterdayTv.setTextColor(getResources().getColor(R.color.black_a));
        sevenDayTv.setTextColor(getResources().getColor(R.color.black_a));
        monthTv.setTextColor(getResources().getColor(R.color.black_a));
        customTv.setTextColor(getResources().getColor(R.color.black_a));
        // Indexes 0 to 4 each highlight their own option; -1, or any other value, highlights all
        // time.
        if (timeFilterIndex == 0) {
            todayIv.setVisibility(View.VISIBLE);
            todayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 1) {
            yesterdayIv.setVisibility(View.VISIBLE);
            yesterdayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 2) {
            sevenDayIv.setVisibility(View.VISIBLE);
            sevenDayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 3) {
            monthIv.setVisibility(View.VISIBLE);
            monthTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeFilterIndex == 4) {
            customIv.setVisibility(View.VISIBLE);
            customTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }else {
            allTimeIv.setVisibility(View.VISIBLE);
            allTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        //无限制时间段查询
        timeView.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.all_time));
                timeFilterIndex = -1;
                pageIndex = 0;
                setTimeArrow(true);
                // All time means a lower bound of 0 and an upper bound at the end of the day the
                // screen was opened.
                queryStartTime = 0;
                queryEndTime = todayEndMillis;
                getOrderList(orderStatus, queryStartTime, queryEndTime);

            }
        });
        //今天时间段查询
        timeView.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.today));
                timeFilterIndex = 0;
                setTimeArrow(true);
                pageIndex = 0;
                // Today uses the bounds worked out once in initData.
                queryStartTime = todayStartMillis;
                queryEndTime = todayEndMillis;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //昨天时间段查询
        timeView.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.yesterday));
                timeFilterIndex = 1;
                pageIndex = 0;
                setTimeArrow(true);
                // Both bounds move back by 86,400,000 ms, which is one day.
                queryStartTime = todayStartMillis - 24 * 60 * 60 * 1000;
                queryEndTime = todayEndMillis - 24 * 60 * 60 * 1000;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //最近7天时间段查询
        timeView.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.nearly_seven_day));
                timeFilterIndex = 2;
                pageIndex = 0;
                setTimeArrow(true);
                // The product 604,800,000 still fits in an int. The window runs from the start of
                // the day seven days back to the end of today, so it covers eight calendar days.
                queryStartTime = todayStartMillis - 7 * 24 * 60 * 60 * 1000;
                queryEndTime = todayEndMillis;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //最近30天时间段查询
        timeView.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.nearly_thirty_day));
                timeFilterIndex = 3;
                pageIndex = 0;
                setTimeArrow(true);
                // The long literal is needed here: 30 days is 2,592,000,000 ms, which is more than
                // the int maximum of 2,147,483,647.
                queryStartTime = todayStartMillis - 30L * 24 * 60 * 60 * 1000;
                queryEndTime = todayEndMillis;
                getOrderList(orderStatus, queryStartTime, queryEndTime);
            }
        });
        //自定义时间段查询
        timeView.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                timeText.setText(getString(R.string.customize));
                // No query is sent here. The date dialog's done button sets the window, resets the
                // page and sends the query.
                timeFilterIndex = 4;
                setTimeArrow(true);
                showCustomDatePicker();

            }
        });
        timeView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFrameLayout.removeAllViews();
                setStatusArrow(true);
                setTimeArrow(true);
            }
        });
        setTimeArrow(false);
    }

    /**
     * The DialogPlus click callback required by the interface does nothing.
     */
    @Override
    public void onClick(DialogPlus dialog, View view) {
    }

    /**
     * 订单列表
     *
     * @param status
     */
    public void getOrderList(String status, long startTime, long endTime) {
        // Each call opens a new loading dialog. The offset is pageIndex times the fixed page
        // length of 18, so page 2 asks for index 36 with a length of 18. The fuzzy keyword is
        // always sent empty.
        showLoading();
        int index = pageIndex * 18;
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        param.put("startTime", String.valueOf(startTime));      //开始时间
        param.put("endTime", String.valueOf(endTime));         //结束时间
        param.put("index", String.valueOf(index));                   //起始位置
        param.put("length", String.valueOf(18));               //每页条数
        param.put("status", status);
        param.put("fuzzyKeyword", "");
        // The reply is handled in onReceiveHttpResponseEvent under the same action.
        sendHttpRequest(param, OrderHttpAction.GET_DISPATCH_ORDER_BY_STORE);
    }

    /**
     * 店长接单
     * @param orderId
     */
    public void acceptOrder(String orderId) {
        // No loading dialog is shown for this request. On success the response handler reloads the
        // list from page zero.
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        param.put("orderId", orderId);
        sendHttpRequest(param, OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN);
    }

    /**
     * 店长分单
     * @param orderId
     */
    public void assignOrderToSales(String orderId, String salesId) {
        // On success the list is reloaded from page zero.
        Map<String, String> param = new HashMap<>();
        param.put("token", mApp.getToken());
        param.put("orderId", orderId);
        param.put("salesId",salesId);
        sendHttpRequest(param, OrderHttpAction.ASSIGN_ORDER_TO_SALES);
    }

    public void showLoading(){
        // Replaces the field with a new indeterminate progress dialog and shows it.
        loadingDialog = new MaterialDialog.Builder(mContext).
                content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void hideLoading(){
        // Clearing the field makes a second call do nothing.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The loading dialog is dismissed for every response that reaches here, whatever its
        // action.
        hideLoading();
        // The base class gets the event first, and the actions below are handled only when it
        // returns false.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (OrderHttpAction.GET_DISPATCH_ORDER_BY_STORE.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    // The message is obtained from the handler, so sendToTarget queues it there.
                    // arg1 stays 0 when the reply has no "count".
                    Message msg = handler.obtainMessage(MSG_LOAD_ORDERS);
                    if (json.containsKey("orderList")) {
                        msg.obj = JSONObject.parseArray(json.getString("orderList"), AssignOrder.class);
                    } else {
                        msg.obj = null;
                    }
                    if (json.containsKey("count")) {
                        msg.arg1 = json.getIntValue("count");
                    }

                    msg.sendToTarget();
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                    // On failure an empty load message is sent so the handler still completes the
                    // refresh or load indicator.
                    Message msg = handler.obtainMessage(MSG_LOAD_ORDERS);
                    handler.sendMessage(msg);
                }
            } else if (OrderHttpAction.ACCEPT_ORDER_IN_ASSIGN.equals(event.actionEnum)) {
                // A successful acceptance reloads the list from page zero with the current
                // filters.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    //店长接单成功，重新请求列表
                    reloadOrderList();
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            } else if (OrderHttpAction.ASSIGN_ORDER_TO_SALES.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    //店长分单成功，重新请求列表
                    reloadOrderList();
                } else {
                    CommonUtils.showHttpResponseToast(mContext, event);
                }
            }
        }
        // Returns true whatever the outcome.
        return true;
    }

    /**
     * Starts again from page zero with the current status and window, so the handler's page-zero
     * branch replaces the whole list.
     */
    private void reloadOrderList(){
        pageIndex = 0;
        getOrderList(orderStatus, queryStartTime, queryEndTime);
    }


    /**
     * True while the dialog is in its start-date step and false in its end-date step; the left and
     * right buttons switch between the two.
     */
    private boolean pickingStartDate;
    private Dialog dateDialog;
    /**
     * Kept across dialog openings, so a reopened dialog starts from the last chosen start. Month
     * and day hold the picker's zero-based wheel indexes.
     */
    private WheelDateVo startDate;  //选择日期开始时间
    private WheelDateVo endDate;    //选择日期结束时间
    /**
     * Set in initData and used there only to build today's date string.
     */
    private Calendar calendar;      //当前日历对象
    private int currentYear;           //当前日历-年
    private int currentMonth;          //当前日历-月
    private int currentDay;           //当前日历-日
    /**
     * The date dialog works in two steps. The right button checks and stores the start date and
     * moves to the end step; in the end step it checks the range, sets the query window, sends the
     * query and closes the dialog. The left button goes back from the end step, or closes the
     * dialog from the start step.
     */
    private void showCustomDatePicker(){
        pickingStartDate = true;
        // Today's date is captured once when the dialog opens, and both "not later than today"
        // checks compare against it.
        final Calendar c = Calendar.getInstance();
        final int nowYear = c.get(Calendar.YEAR);
        final int nowMonth = c.get(Calendar.MONTH);
        final int nowDay = c.get(Calendar.DAY_OF_MONTH);
        final Context context = com.mob.a_2.a();

        dateDialog = new Dialog(mContext, R.style.pop_window_dialog);
        //自定义日期选择布局
        View view = View.inflate(mContext, R.layout.year_month_day_and_title_layout, null);
        View timePickerView = view.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(timePickerView, false);
        picker.textSize = AndroidUtils.getScreenHeight(mContext);

        int year = 0, monthOfYear = 0, dayOfMonth = 0;
        // The first opening seeds startDate with today; later openings reuse the stored start.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(nowYear);
            startDate.setMonth(nowMonth);
            startDate.setDay(nowDay);
            year = nowYear;
            monthOfYear = nowMonth;
            dayOfMonth = nowDay;
        } else {
            year = startDate.getYear();
            monthOfYear = startDate.getMonth();
            dayOfMonth = startDate.getDay();
            //开始日期+1
            dayOfMonth++;
        }
        // The first year on the year wheel is the current year.
        picker.setStartYear(c.get(Calendar.YEAR));
        picker.setDate(year, monthOfYear, dayOfMonth);

        final TextView titleTextView = (TextView) view.findViewById(R.id.title_tv);
        final TextView rightTextView = (TextView) view.findViewById(R.id.right_tv);
        final TextView leftTextView = (TextView) view.findViewById(R.id.left_tv);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the end step the left button goes back: it restores the start-step labels and
                // moves the wheels to the stored start date. In the start step it closes the
                // dialog.
                if (!pickingStartDate) {
                    leftTextView.setText(R.string.cancel);
                    titleTextView.setText(R.string.begin_date_select_hint);
                    rightTextView.setText(R.string.next);

                    // The year wheel is indexed from the picker's first year, so the index is year
                    // minus that year, with a floor of 0.
                    int startYearDistance = startDate.getYear() - picker.getMinYear();
                    if (startYearDistance < 0) {
                        startYearDistance = 0;
                    }
                    picker.getYearWheel().setCurrentItem(startYearDistance);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    pickingStartDate = true;
                } else {
                    if (pickingStartDate) {
                        dateDialog.dismiss();
                    }
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the start step the year is rebuilt from the wheel's first year plus the
                // selected index.
                if (pickingStartDate) {
                    //开始日期结束日期，不能大于今天
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    // The month and day values are zero-based wheel indexes, so a day value of d
                    // stands for calendar day d + 1.
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();
                    // The values are stored before the check below, so a rejected date still
                    // replaces startDate.
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    boolean dateLarger = false;
                    // Compares year, then month, then day index with today. If today is the 15th,
                    // nowDay - 1 is 14: index 14 (the 15th) passes and index 15 (the 16th) is
                    // rejected. Any later month or year is rejected too.
                    if (year >= nowYear) {
                        if (year == nowYear) {
                            if (month >= nowMonth) {
                                if (month == nowMonth) {
                                    if (day > nowDay - 1) {
                                        dateLarger = true;
                                    }
                                } else {
                                    dateLarger = true;
                                }
                            }
                        } else {
                            dateLarger = true;
                        }
                    }
                    // Returning early skips the flag change at the end, so the dialog stays in the
                    // start step.
                    if (dateLarger) {
                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                        return;
                    }

                    // Switches the labels to the end step.
                    leftTextView.setText(R.string.previous);
                    titleTextView.setText(R.string.end_date_select_hint);
                    rightTextView.setText(R.string.done);
                    // The wheels are moved to the last end date only when its year comes after the
                    // wheel's first year. Otherwise they stay where the start was picked.
                    if (endDate != null) {
                        int yearDistance = endDate.getYear() - picker.getMinYear();
                        if (yearDistance < 0) {
                            yearDistance = 0;
                        }
                        if (yearDistance > 0) {
                            picker.getYearWheel().setCurrentItem(yearDistance);
                            picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    //开始日期结束日期，不能大于今天
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    // End step: reads the wheels the same way as the start step.
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();

                    int yearStart = startDate.getYear();
                    int monthStart = startDate.getMonth();
                    int dayStart = startDate.getDay();
                    boolean dateValid = true;
                    // The end date must not come before the start date. The check compares year,
                    // then month, then day, and an equal date passes.
                    if (year < yearStart) {
                        dateValid = false;
                    } else if (year == yearStart) {
                        if (month < monthStart) {
                            dateValid = false;
                        } else if (month == monthStart) {
                            if (day < dayStart) {
                                dateValid = false;
                            }
                        }
                    }
                    if (!dateValid) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    } else {
                        // The end date gets the same "not later than today" check as the start
                        // date.
                        boolean dateLarger = false;
                        if (year >= nowYear) {
                            if (year == nowYear) {
                                if (month >= nowMonth) {
                                    if (month == nowMonth) {
                                        if (day > nowDay - 1) {
                                            dateLarger = true;
                                        }
                                    } else {
                                        dateLarger = true;
                                    }
                                }
                            } else {
                                dateLarger = true;
                            }
                        }
                        if (dateLarger) {
                            ToastUtils.showToast(context, "结束时间不能大于今天!");
                            return;
                        }
                    }


                    // endDate is never null here, because the dialog creates it each time it
                    // opens.
                    endDate.setYear(year);
                    endDate.setMonth(month);
                    endDate.setDay(day);
                    // Turns the zero-based month and day indexes into calendar numbers for the
                    // string.
                    month = month + 1;
                    String endDateS = year + "-" + month + "-" + (day + 1);
                    SimpleDateFormat inputdf = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                    // The "yyyy-M-d" pattern is unpadded, like endDateS, so equal strings mean the
                    // chosen end date is today.
                    String nowDateS = inputdf.format(new Date(System.currentTimeMillis()));
                    String nowTime = timeFormat.format(new Date(System.currentTimeMillis()));
                    long startMillis = 0;
                    long endMillis = 0;
                    try {
                        // The window starts at midnight of the chosen start day.
                        startMillis = DateUtils.parseToMillis(yearStart + "-" + (monthStart + 1) + "-" + (dayStart + 1) + " 00:00:00");
                        // An end date of today is capped at the current time of day; any other end
                        // date runs to 23:59:59.
                        if (endDateS.equals(nowDateS)) {
                            endMillis = DateUtils.parseToMillis(endDateS + " " + nowTime);
                        } else {
                            endMillis = DateUtils.parseToMillis(endDateS + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        // If parsing fails, the bound that failed stays 0.
                        e.printStackTrace();
                    }
                    // The span is counted in whole days, rounded down. An end 63 days and some
                    // hours after the start gives 63, which is rejected; 62 days and some hours
                    // gives 62, which passes.
                    int dAyDifference =(int)((endMillis-startMillis)/(24*60*60*1000));
                    if(dAyDifference>62){
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    }
                    // Only a range that passes every check gets here. It becomes the shared
                    // window, and the first page is requested again.
                    queryStartTime = startMillis;
                    queryEndTime = endMillis;
                    pageIndex = 0;
                    getOrderList(orderStatus, queryStartTime, queryEndTime);
                    dateDialog.dismiss();
                }
                // This runs only when no check returned early. It moves a valid start into the end
                // step, and it resets the flag after done.
                pickingStartDate = false;
            }
        });
        //设置弹出窗口标题和按钮文字
        rightTextView.setText(R.string.next);
        titleTextView.setText(R.string.begin_date_select_hint);
        // Created before any done click, because the end step writes straight into it.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }
        dateDialog.setContentView(view);

        Window window = dateDialog.getWindow();
        // Shows the dialog full width at the bottom of the screen with the custom animation.
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AndroidUtils.getScreenWidth(mContext);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        dateDialog.show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores taps that no longer map to an adapter row.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(mContext, OrderAssignDetailActivity.class);
        Bundle data = new Bundle();
        // The detail screen receives the order as a Serializable extra. Request code 1060 is
        // matched in onActivityResult, where RESULT_OK reloads the list.
        data.putSerializable("data", orderList.get(position));
        intent.putExtras(data);
        startActivityForResult(intent, 1060);
    }

    @Override
    public void onAcceptOrderClick(int position) {
        // Sends the accept request for the tapped row's order id.
        AssignOrder assignOrder = orderList.get(position);
        acceptOrder(assignOrder.getId().toString());
    }

    @Override
    public void onAssignSaleClick(int position) {
        // Saves the row before opening the sales list, so the result can be matched to it; request
        // code 12248 is matched in onActivityResult.
        selectedPosition = position;
        Intent intent = new Intent(mContext, SalesListActivity.class);
        startActivityForResult(intent, 12248);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12248 brings back the chosen sales person, and 1060 comes back from the
        // order detail screen.
        if (requestCode == 12248) {
            if (resultCode == RESULT_OK) {
                // Assigns only when the result holds a "data" extra. The order is looked up by the
                // saved row index.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    selectedSales = (Sales) data.getExtras().getSerializable("data");
                    assignOrderToSales(orderList.get(selectedPosition).getId().toString(),
                            String.valueOf(selectedSales.getId()));
                }
            }
        } else if (requestCode == 1060) {
            // The detail screen returning RESULT_OK triggers a full reload from page zero.
            if (resultCode == RESULT_OK) {
                reloadOrderList();
            }
        }
    }

}
