/*
 * Shows one user's sales or customer performance for a date range, as a header, a line graph and a
 * grid of figures. It can use either the user's own orders or the store's orders. Every trigger
 * calls requestPerformance with the shared fields performanceType, orderSource, startTime and
 * endTime: the initial load, the refresh button, a tab switch, a source choice in the title popup,
 * or a date change in the header. requestPerformance opens a loading dialog and sends the HTTP
 * action. onReceiveHttpResponseEvent closes the dialog and parses the reply into performanceVo. It
 * then pushes that data to the header, to the menu grid (sales only) and, through a background
 * thread that posts back to the graph view, to the graph. initData uses views that initViews
 * finds, so initViews has to run first.
 */
package com.brivinex.eke.activity.controller.userInformation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.PerformanceMenuAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.userInformation.PerformanceChartVo;
import com.brivinex.eke.activity.model.vo.userInformation.SalesPerformanceVo;
import com.brivinex.eke.activity.view.widget.headerView.PerformanceHeaderView;
import com.brivinex.eke.activity.view.widget.iconView.JcoolGraph;
import com.brivinex.eke.activity.view.widget.iconView.model.GraphPoint;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人绩效
 */

public class MyPerformanceActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    /**
     * Container that initData fills with the PerformanceHeaderView it creates; it must be found in
     * initViews before initData runs, or addView fails on null.
     */
    private FrameLayout headerLayout;
    // 销售绩效Layout
    private LinearLayout sellPerformanceLayout;
    // 销售绩效
    private TextView performanceTextView;
    // 销售绩效Line
    private TextView performanceLine;
    // 顾客绩效Layout
    private LinearLayout customerPerformanceLayout;
    // 顾客绩效
    private TextView customerTextView;
    // 顾客绩效Line
    private TextView customerLine;

    // 顶部Header
    private PerformanceHeaderView headerView;

    // 绩效图
    private JcoolGraph salesGraph;

    // 显示item menu的GridView
    private GridView menuGridView;
    // item menu的数据
    private List<String> menuItems = new ArrayList<>(10);
    // item menu的Adapter
    private PerformanceMenuAdapter menuAdapter;

    // 显示当前的绩效类型（0销售绩效，1顾客绩效）
    private int performanceType = 0;
    // 订单的来源（1自己的，2门店的）
    private int orderSource = 1;

    // 服务端返回的绩效数据
    private SalesPerformanceVo performanceVo;
    // 绩效数据起始的时间
    private long startTime = 0;
    // 绩效数据结束时间
    private long endTime = 0;

    // progress dialog
    private MaterialDialog loadingDialog;

    /**
     * Dismisses and clears the dialog when the screen stops, so a later hideLoading sees null and
     * does nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_performance;
    }

    /**
     * performanceType changes only when the extras hold a "data" key; otherwise it stays 0
     * (sales). initData and requestPerformance treat any non-zero value as customer performance.
     */
    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                performanceType = intent.getExtras().getInt("data");
            }
        }
    }

    @Override
    protected void initViews() {
        headerLayout = (FrameLayout) findViewById(R.id.header_fl);
        titleTextView.setText(getString(R.string.my_performance_title));
        // The right title button is the refresh action; onClick re-sends the current request for
        // it.
        rightTextView.setText("刷新");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);

        sellPerformanceLayout = (LinearLayout) findViewById(R.id.sell_performance_ll);
        performanceTextView = (TextView) findViewById(R.id.performance_tv);
        performanceLine = (TextView) findViewById(R.id.performance_line);
        customerPerformanceLayout = (LinearLayout) findViewById(R.id.customer_performance_ll);
        customerTextView = (TextView) findViewById(R.id.customer_tv);
        customerLine = (TextView) findViewById(R.id.customer_line);

        sellPerformanceLayout.setOnClickListener(this);
        customerPerformanceLayout.setOnClickListener(this);

        salesGraph = (JcoolGraph) findViewById(R.id.sug_recode_line);
        menuGridView = (GridView) findViewById(R.id.performance_menu_gv);
    }

    @Override
    protected void initData() {
        titleTextView.setOnClickListener(this);
        headerView = new PerformanceHeaderView(mContext);
        headerView.setListener(headerListener);
        headerView.setIsMyPerformance(true);
        headerLayout.addView(headerView);

        // These two branches repeat the tab-selection work in onClick for the sales and customer
        // tabs, so the startup state and the tapped state must be kept alike.
        if (performanceType == 0) {
            performanceTextView.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
            performanceLine.setVisibility(View.VISIBLE);
            customerTextView.setTextColor(mContext.getResources().getColor(R.color.black_g));
            customerLine.setVisibility(View.GONE);
            headerView.showSalesView();
            menuGridView.setVisibility(View.VISIBLE);
        } else {
            customerTextView.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
            customerLine.setVisibility(View.VISIBLE);
            performanceTextView.setTextColor(mContext.getResources().getColor(R.color.black_g));
            performanceLine.setVisibility(View.GONE);
            headerView.showMemberView();
            menuGridView.setVisibility(View.GONE);
        }


        // Graph的初始数据
        List<GraphPoint> graphPointList = new ArrayList<>();
        // nextInt(max) with max 1 can only return 0, so the graph starts with two zero-valued
        // points in the normal colour until a response replaces them through changeGraphData.
        for (int i = 0; i < 2; i++) {
            SecureRandom r = new SecureRandom();
            int max = 1;
            GraphPoint point = new GraphPoint(r.nextInt(max), Color.parseColor("#FFB43B"));
            graphPointList.add(point);
        }
        // The point radius is set to the line width, truncated to an int.
        salesGraph.setLinePointRadio((int) salesGraph.getLineWidth());
        salesGraph.setNormalColor(Color.parseColor("#FFB43B"));
        // 在初始化完成后，绘制Graph
        salesGraph.initGraphData(graphPointList);

        // 点击时重绘Graph
        FrameLayout frame = (FrameLayout) salesGraph.getParent();
        // The cast needs the graph's parent to be a FrameLayout; a tap on that frame just redraws
        // the graph without changing its data.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salesGraph.postInvalidate();
            }
        });
        // Graph的样式
        salesGraph.setGraphStyle(0);
        // Graph界面的选择模式
        salesGraph.setSelectedMode(1);

        menuAdapter = new PerformanceMenuAdapter(this, menuItems);
        menuGridView.setAdapter(menuAdapter);

        // Default range from DateUtils; refresh, tab switches and source switches all reuse these
        // fields until the header reports a new range through onDateRangeChanged.
        startTime = DateUtils.getDefaultStartTime();
        endTime = DateUtils.getDefaultEndTime();
        requestPerformance(orderSource, performanceType,
                startTime, endTime);

        // Only store managers get an enabled title with an arrow; a disabled title never delivers
        // clicks, so other users cannot open the own/store popup even though initData gave the
        // title a listener.
        if (CommonUtils.isStoreManager(mContext)) {
            findViewById(R.id.title_text_view).setEnabled(true);
            setTitleArrow(true);
        } else {
            findViewById(R.id.title_text_view).setEnabled(false);
        }
    }

    /**
     * true draws the drop-down arrow shown while the popup is closed, false the up arrow shown
     * while it is open.
     */
    private void setTitleArrow(boolean isUpAction) {
        int resId;
        if (isUpAction) {
            // 当前是向上小箭头
            resId = R.drawable.ic_arrow_drop_down_white;
        } else {
            resId = R.drawable.ic_arrow_drop_up_white;
        }

        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables does not size the drawable itself, so without these bounds the
        // arrow would not show at its own size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, drawable, null);
    }

    /**********
     * listener
     **********/

    // 点击事件监听
    @Override
    public void onClick(View v) {
        // The back button, the title, the refresh button and both tabs all route through this
        // single listener by view id.
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.title_text_view:
                showOrderTypePopup();
                break;
            case R.id.right_text_view:
                requestPerformance(orderSource, performanceType,
                        startTime, endTime);
                break;
            case R.id.sell_performance_ll:
                // The hidden underline marks the unselected tab, so tapping the tab already shown
                // does nothing and sends no duplicate request.
                if (performanceLine.getVisibility() == View.GONE) {
                    performanceTextView.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                    performanceLine.setVisibility(View.VISIBLE);
                    customerTextView.setTextColor(mContext.getResources().getColor(R.color.black_g));
                    customerLine.setVisibility(View.GONE);
                    headerView.showSalesView();
                    menuGridView.setVisibility(View.VISIBLE);
                    performanceType = 0;
                    requestPerformance(orderSource, performanceType,
                            startTime, endTime);
                }
                break;
            case R.id.customer_performance_ll:
                // Mirror of the sales branch: the grid is hidden here, because updateMenuItems
                // only runs for sales data.
                if (customerLine.getVisibility() == View.GONE) {
                    customerTextView.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                    customerLine.setVisibility(View.VISIBLE);
                    performanceTextView.setTextColor(mContext.getResources().getColor(R.color.black_g));
                    performanceLine.setVisibility(View.GONE);
                    headerView.showMemberView();
                    menuGridView.setVisibility(View.GONE);
                    performanceType = 1;
                    requestPerformance(orderSource, performanceType,
                            startTime, endTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on each title click that lists own and store orders and marks the current
     * orderSource. Picking a row sets the source, retitles the screen, re-requests the data and
     * shows or hides the header's rank entry. Closing the popup restores the down arrow.
     */
    private void showOrderTypePopup() {
        View contentView = View.inflate(mContext, R.layout.performance_my_or_store_window, null);
        PopupWindow popupWindow = new PopupWindow();

        final ImageView myOrdersIv = (ImageView) contentView.findViewById(R.id.my_orders_iv);
        TextView myOrderTv = (TextView) contentView.findViewById(R.id.my_orders_tv);
        final ImageView extOrderIv = (ImageView) contentView.findViewById(R.id.ext_order_iv);
        TextView extOrderTv = (TextView) contentView.findViewById(R.id.ext_order_tv);

        // Any orderSource other than 1 is shown as the store option being selected.
        if (orderSource == 1) {
            myOrdersIv.setVisibility(View.VISIBLE);
            myOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
            extOrderIv.setVisibility(View.GONE);
            extOrderTv.setTextColor(getResources().getColor(R.color.black_a));
        } else {
            myOrdersIv.setVisibility(View.GONE);
            myOrderTv.setTextColor(getResources().getColor(R.color.black_a));
            extOrderIv.setVisibility(View.VISIBLE);
            extOrderTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        contentView.findViewById(R.id.my_orders_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                titleTextView.setText(getString(R.string.my_performance_title));
                orderSource = 1;
                requestPerformance(orderSource, performanceType,
                        startTime, endTime);
                headerView.showRankEntry();
            }
        });
        contentView.findViewById(R.id.ext_order_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                titleTextView.setText(getString(R.string.shore_performance_title));
                orderSource = 2;
                requestPerformance(orderSource, performanceType,
                        startTime, endTime);
                headerView.hideRankEntry();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTitleArrow(true);
            }
        });
        // The arrow flips up before showing; the dismiss listener above flips it back however the
        // popup closes, including outside touches.
        setTitleArrow(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);


        popupWindow.setContentView(contentView);

        // On API 24 only, the popup is placed by hand just below the title. For example, with the
        // title's top at y=75 in the window and a height of 48, the popup's top goes to y=123.
        // Other versions anchor it with showAsDropDown.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            titleTextView.getLocationInWindow(location);
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + titleTextView.getHeight());
        } else {
            popupWindow.showAsDropDown(titleTextView);
        }

    }

    /**
     * Turns performanceVo's list into graph points off the UI thread. Sales mode (type 0) plots
     * each entry's payment; any other type plots its count, with the date as the label. Both
     * fields are read when the thread runs, so callers must set performanceVo first.
     */
    public void updateData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GraphPoint> graphPointList = new ArrayList<>();
                if (performanceType == 0) {
                    for (PerformanceChartVo vo : performanceVo.getList()) {
                        GraphPoint point = new GraphPoint(vo.getPayment(), vo.getDate());
                        graphPointList.add(point);
                    }
                } else {
                    for (PerformanceChartVo vo : performanceVo.getList()) {
                        GraphPoint point = new GraphPoint(vo.getCount(), vo.getDate());
                        graphPointList.add(point);
                    }
                }

                // The graph is a view, so the new points are handed back to its UI thread through
                // post before changeGraphData draws them.
                salesGraph.post(new Runnable() {
                    @Override
                    public void run() {
                        salesGraph.changeGraphData(graphPointList);
                    }
                });

            }
        }).start();

    }

    /**
     * 请求绩效数据
     *
     * @param orderType       订单来源
     * @param performanceType 绩效类型
     * @param startTime       绩效开始时间
     * @param endTime         绩效结束时间
     */
    private void requestPerformance(int orderType, int performanceType, long startTime, long endTime) {
        // Each request opens a fresh dialog and stores it in loadingDialog; the response handler
        // closes it.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        // type carries the order source (1 own, 2 store), and both times are sent as the decimal
        // text of the long values.
        params.put("type", String.valueOf(orderType));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        // performanceType 0 picks the sales action and any other value the customer action; the
        // response handler accepts both.
        if (performanceType == 0) {
            sendHttpRequest(params, OrderHttpAction.GET_SALES_PERFORMANCE);
        } else {
            sendHttpRequest(params, OrderHttpAction.GET_CUSTOMER_PERFORMANCE);
        }
    }


    /**********
     * callback
     **********/

    // 顶部Header的回调
    private PerformanceHeaderView.PerformanceListener headerListener = new PerformanceHeaderView
            .PerformanceListener() {
        // Opens the rank list with the current type, date range and the header's selected month as
        // serializable extras under fixed keys.
        @Override
        public void onRankEntryClick() {
            Intent i = new Intent(mContext, PerformanceRankListActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("data", performanceType);
            b.putSerializable("start_time", startTime);
            b.putSerializable("end_time", endTime);
            b.putSerializable("month", headerView.getSelectMonth());
            i.putExtras(b);
            startActivity(i);
        }

        @Override
        public void onDateRangeChanged(long s, long e) {
            startTime = s;
            endTime = e;
            requestPerformance(orderSource, performanceType,
                    startTime, endTime);
        }

    };

    public void showLoading() {
        // Indeterminate progress dialog with the loading text.
        loadingDialog = new MaterialDialog.Builder(mContext).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /********
     * event
     ********/
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The dialog is closed before anything else, so it goes away for every response this
        // subscriber gets, including ones the base class handles.
        hideLoading();
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        } else if (message.actionEnum.equals(OrderHttpAction.GET_SALES_PERFORMANCE) ||
                message.actionEnum.equals(OrderHttpAction.GET_CUSTOMER_PERFORMANCE)) {
            // Success is detected by comparing eventType with the ordinal of
            // EventStatusEnum.SUCCESS.
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // The body text is parsed to a JSONObject, then re-serialized and bound to
                // SalesPerformanceVo; an unparsable-to-null body leaves performanceVo and the UI
                // unchanged.
                JSONObject responseObj = JSONObject.parseObject((String) message.obj);
                if (responseObj != null) {
                    performanceVo = JSONObject.parseObject(responseObj.toString(), SalesPerformanceVo.class);
                    headerView.updateSalesPerformance(performanceVo, performanceType);
                    // The menu grid is only refreshed for sales data; in customer mode it is
                    // hidden and keeps its old items.
                    if (performanceType == 0) {
                        updateMenuItems(performanceVo);
                    }
                    // An empty list skips the graph update, so the graph keeps its previous points
                    // for an empty period.
                    if (performanceVo.getList().size() > 0) {
                        updateData();
                    }
                }
            } else {
                // On failure only a toast is shown; performanceVo and all views keep the last
                // successful data.
                CommonUtils.showHttpResponseToast(mContext, message);
            }
            return true;
        }
        // Every path returns true, whether or not the action was one of the two performance
        // requests.
        return true;
    }

    // 更新item menu的显示
    private void updateMenuItems(SalesPerformanceVo performanceVo) {
        // menuItems is the list given to the adapter at construction, so it is cleared and
        // refilled in place. The grid cells follow this fixed order of six values: member payment,
        // non-member payment, payment rate, shopping count, price per count and related rate.
        menuItems.clear();
        menuItems.add(CommonUtils.formatDecimal(performanceVo.getMemberPayment()));
        menuItems.add(CommonUtils.formatDecimal(performanceVo.getNonmember()));
        menuItems.add(performanceVo.getPaymentRate());
        menuItems.add(String.valueOf(performanceVo.getShoppingCount()));
        // 客单价
        menuItems.add(CommonUtils.formatDecimal(performanceVo.getPricePerCount()));
        // 关联率
        menuItems.add(performanceVo.getRelatedRate());
        menuAdapter.notifyDataSetChanged();
    }

}
