/*
 * Shows a paged list of marketing discount records for the current store and lets the user filter
 * the list, open a record's details or change whether the record takes part. Two dropdown panels
 * are inflated on demand into one shared FrameLayout and set activityFilter and the
 * queryStartTime/queryEndTime range, and a two-step wheel dialog sets a custom range. Each filter
 * change, pull-to-refresh and participation update resets pageIndex to 0 and calls
 * requestDiscountList, while auto-load keeps pageIndex so the next page of 18 is fetched.
 * Responses arrive through the EventBus method onReceiveHttpResponseEvent, which parses them with
 * fastjson and passes a Message to ReleaseHandler. ReleaseHandler replaces or appends rows in
 * discountList, advances pageIndex and tells the refresh layout whether more rows remain.
 */
package com.brivinex.eke.activity.view.fragment.ActivityApplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ActivityReleaseAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.activityApplication.ActivityReleaseDetailActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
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
 * Acts as its own click listener for the two dropdown headers and as the adapter's item listener,
 * so taps on a row or on its action come back to onActivityItemClicked and
 * onActivityActionClicked.
 */
public class ActivityReleaseFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener, ActivityReleaseAdapter.OnActivityItemClickListener {

    private final static int ORDER_MODE_ONE = 1;
    private final static int ORDER_MODE_TWO = 2;

    /**
     * Assigned in initViews; ReleaseHandler checks it for null before it touches any list state.
     */
    private RefreshNestedRecyclerViewLayout refreshLayout;

    /**
     * Taken from the stored sales bean in onCreate; requestDiscountList reads its store id for
     * every list request.
     */
    private StoreSales storeSales;

    //日历
    private Calendar calendar;
    /**
     * Today's date fields are captured once in initData. Calendar.MONTH is zero-based, so
     * todayMonth is one less than the calendar month.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;

    /**
     * Holds at most one dropdown panel at a time; onClick uses its child count to decide whether a
     * header tap opens a panel or closes the open one.
     */
    private FrameLayout selectFrameLayout;
    /**
     * Tells the custom range dialog which step it is on: true while the start date is picked,
     * false while the end date is picked.
     */
    private boolean pickingStartDate;
    private LinearLayout statusSelectLayout;
    private LinearLayout timeSelectLayout;
    private TextView statusTv;
    private TextView timeTv;
    /**
     * Recreated on every showCustomTimeDialog call; the dialog's left and right buttons dismiss
     * it.
     */
    private Dialog timeDialog;
    private int timeIndex = -1;         //时间下拉菜单选中的item
    private int statusIndex = 0;            //状态选中索引
    private int pageIndex = 0;
    /**
     * Bounds of today, set once in initData and used as anchors for the preset ranges.
     */
    private long todayStartTime = 0;
    private long todayEndTime = 0;
    /**
     * The range sent with each list request. Start 0 with end todayEndTime is both the initial
     * range and the 'all time' choice; presets and the custom dialog overwrite both values.
     */
    private long queryStartTime = 0;
    private long queryEndTime = 0;
    /**
     * Last start and end chosen in the custom dialog, stored as year, zero-based month index and
     * zero-based day index. They outlive each dialog, so reopening the dialog restores the
     * previous picks.
     */
    private WheelDateVo beginDate;
    private WheelDateVo endDate;


    /**
     * Replaced by each showLoading call and cleared by dismissLoading.
     */
    private MaterialDialog loadingDialog;
    /**
     * Backing list shared with the adapter and passed whole to the detail screen; ReleaseHandler
     * is the only code that changes its contents.
     */
    private List<MarketingDiscountVo> discountList;
    private ActivityReleaseAdapter adapter;
    /**
     * Built around adapter in initViews and set on the refresh layout; ReleaseHandler calls it
     * after each change to discountList instead of calling adapter directly.
     */
    private l<ActivityReleaseAdapter> wrapperAdapter;
    /**
     * Value sent as isActivityStore: empty for all records, and "1" or "0" for the two status
     * choices.
     */
    private String activityFilter;
    /**
     * Created in initData; it receives list responses as messages and applies them to the view.
     */
    private ReleaseHandler handler;

    /**
     * Takes no arguments; state is loaded in onCreate and initData.
     */
    public static ActivityReleaseFragment newInstance() {
        return new ActivityReleaseFragment();
    }

    /**
     * Leaves storeSales null when no sales bean is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            storeSales = salesBean.getStoreSales();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_record;
    }

    /**
     * Binds the header views, builds discountList with its adapter chain and registers this
     * fragment as the click listener; initData later uses the refreshLayout set here.
     */
    @Override
    protected void initViews(LayoutInflater inflater) {
        statusSelectLayout = (LinearLayout) findView(R.id.order_status_select);
        timeSelectLayout = (LinearLayout) findView(R.id.order_time_select);
        statusTv = (TextView) findView(R.id.order_status_tv);
        timeTv = (TextView) findView(R.id.order_time_tv);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        selectFrameLayout = (FrameLayout) findView(R.id.select_type_frame_layout);
        // The same list instance goes to the adapter, so the clear and addAll calls in
        // ReleaseHandler change what the adapter shows without replacing the list.
        discountList = new ArrayList<>();
        adapter = new ActivityReleaseAdapter(context, discountList);
        adapter.setOnActivityItemClickListener(this);
        wrapperAdapter = new l<>(adapter);
        refreshLayout.setAdapter(wrapperAdapter);

        refreshLayout.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);
        // Both headers start closed, with grey text and a down arrow.
        setStatusArrow(true);
        timeSelectLayout.setOnClickListener(this);
        setTimeArrow(true);


    }

    /**
     * Computes today's bounds, registers the refresh and auto-load listeners and sends the first
     * request for page 0 with no status filter and the 'all time' range.
     */
    @Override
    protected void initData() {
        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread running initData, and handleMessage runs there.
        handler = new ReleaseHandler(this);
        calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        //计算当天日期的开始和结束时间
        String todayDate;
        try {
            // Calendar months are zero-based, hence the +1. The string is unpadded, so a
            // single-digit month or day appears as one digit.
            todayDate = todayYear + "-" + (todayMonth + 1) + "-" + todayDay;
            String todayStart = todayDate + " 00:00:00";
            todayStartTime = DateUtils.parseDateTime(todayStart);  //当天开始时间
            // A start of 0 with todayEndTime is the initial 'all time' range; the 'all time' entry
            // in showTimePopup restores the same pair.
            queryStartTime = 0;
            String todayEnd = todayDate + " 23:59:59";
            todayEndTime = DateUtils.parseDateTime(todayEnd);   //当天结束时间
            queryEndTime = todayEndTime;
        } catch (ParseException e) {
            // On a parse failure, the fields not yet assigned keep their default of 0 and loading
            // continues.
            e.printStackTrace();
        }
        // Pull-to-refresh restarts from page 0 with the current filter and range, so
        // ReleaseHandler replaces the list instead of appending.
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void a() {
                pageIndex = 0;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });

        // Auto-load keeps pageIndex, which ReleaseHandler advanced after the last non-empty page,
        // so this call fetches the next 18 rows.
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void a() {
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        // The initial request uses an empty filter and page 0.
        activityFilter = "";
        pageIndex = 0;
        requestDiscountList(activityFilter, queryStartTime, queryEndTime);
    }

    /**
     * Paints the status header open, with accent text and an up arrow, when isDown is false, and
     * closed, with grey text and a down arrow, otherwise. setBounds is needed because
     * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with whatever bounds the
     * drawable already has.
     */
    private void setStatusArrow(boolean isDown) {
        statusTv.setTextColor(getResources().getColor(R.color.black_g));
        int resourceId = R.drawable.ic_arrow_drop_down_black;
        if (!isDown) {
            statusTv.setTextColor(getResources().getColor(R.color.dominant_color));
            resourceId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable drawable = getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        statusTv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Applies the same open and closed styling as setStatusArrow to the time header.
     */
    private void setTimeArrow(boolean isDown) {
        timeTv.setTextColor(getResources().getColor(R.color.black_g));
        int resourceId = R.drawable.ic_arrow_drop_down_black;
        if (!isDown) {
            timeTv.setTextColor(getResources().getColor(R.color.dominant_color));
            resourceId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable drawable = getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        timeTv.setCompoundDrawables(null, null, drawable, null);
    }


    /**
     * A tap on either header closes any open panel instead of switching to the other panel, so
     * opening the other list takes a second tap. Closing resets both arrows because either panel
     * may have been open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_status_select:
                //状态
                if (selectFrameLayout.getChildCount() > 0) {
                    selectFrameLayout.removeAllViews();
                    setStatusArrow(true);
                    setTimeArrow(true);
                } else {
                    showStatusPopup();
                }
                break;
            case R.id.order_time_select:
                //时间选择
                if (selectFrameLayout.getChildCount() > 0) {
                    selectFrameLayout.removeAllViews();
                    setStatusArrow(true);
                    setTimeArrow(true);
                } else {
                    showTimePopup();
                }

                break;
        }
    }

    /**
     * Inflates the status panel into selectFrameLayout, marks the entry at statusIndex with its
     * check icon and accent colour, and wires each entry to set the filter and reload from page 0.
     */
    private void showStatusPopup() {
        View popView;
        popView = View.inflate(context, R.layout.item_activity_release_status_select_window, null);
        selectFrameLayout.addView(popView);
        ImageView allRecordIv = (ImageView) popView.findViewById(R.id.all_record_iv);
        TextView allRecordTv = (TextView) popView.findViewById(R.id.all_record_tv);
        ImageView alreadyJoinIv = (ImageView) popView.findViewById(R.id.already_join_iv);
        TextView alreadyJoinTv = (TextView) popView.findViewById(R.id.already_join_tv);
        ImageView refuseReleaseIv = (ImageView) popView.findViewById(R.id.refuse_release_iv);
        TextView refuseReleaseTv = (TextView) popView.findViewById(R.id.refuse_release_tv);
        allRecordIv.setVisibility(View.GONE);
        alreadyJoinIv.setVisibility(View.GONE);
        refuseReleaseIv.setVisibility(View.GONE);
        allRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        alreadyJoinTv.setTextColor(getResources().getColor(R.color.black_a));
        refuseReleaseTv.setTextColor(getResources().getColor(R.color.black_a));
        // Any statusIndex other than 0 or 1 highlights the third entry.
        if (statusIndex == 0) {
            allRecordIv.setVisibility(View.VISIBLE);
            allRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusIndex == 1) {
            alreadyJoinIv.setVisibility(View.VISIBLE);
            alreadyJoinTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            refuseReleaseIv.setVisibility(View.VISIBLE);
            refuseReleaseTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        // Each status entry closes the panel first and then updates the label, index and filter.
        // pageIndex is reset so the response replaces the list, and the current date range is
        // kept.
        popView.findViewById(R.id.all_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                statusTv.setText(getString(R.string.all_record));
                statusIndex = 0;
                setStatusArrow(true);
                activityFilter = "";
                pageIndex = 0;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.already_join_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                statusTv.setText(getString(R.string.already_join));
                statusIndex = 1;
                setStatusArrow(true);
                // statusIndex 1 maps to filter "1" and statusIndex 2 below maps to "0"; the index
                // drives the highlight and the filter drives the request.
                activityFilter = "1";
                pageIndex = 0;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.refuse_release_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                statusTv.setText(getString(R.string.refuse_record));
                statusIndex = 2;
                setStatusArrow(true);
                activityFilter = "0";
                pageIndex = 0;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        // The shaded area outside the entries closes the panel without changing any filter.
        popView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                setStatusArrow(true);
                setTimeArrow(true);
            }
        });
        setStatusArrow(false);
    }

    /**
     * Builds the date-range panel the same way as showStatusPopup. timeIndex -1 is 'all time'; 0
     * to 3 are today, yesterday, the last seven days and the last thirty days; 4 is the custom
     * range. Presets 0 to 3 compute the range from todayStartTime and todayEndTime and reload at
     * once.
     */
    private void showTimePopup() {
        View popView;
        popView = View.inflate(context, R.layout.order_time_select_window, null);
        selectFrameLayout.addView(popView);
        ImageView allTimeIv = (ImageView) popView.findViewById(R.id.all_time_iv);
        TextView allTimeTv = (TextView) popView.findViewById(R.id.all_time_tv);
        ImageView todayIv = (ImageView) popView.findViewById(R.id.today_iv);
        TextView todayTv = (TextView) popView.findViewById(R.id.today_tv);
        ImageView yesterdayIv = (ImageView) popView.findViewById(R.id.yesterday_iv);
        TextView yesterdayTv = (TextView) popView.findViewById(R.id.yesterday_tv);
        ImageView sevenDayIv = (ImageView) popView.findViewById(R.id.sevenDay_iv);
        TextView sevenDayTv = (TextView) popView.findViewById(R.id.sevenDay_tv);
        ImageView monthIv = (ImageView) popView.findViewById(R.id.month_iv);
        TextView monthTv = (TextView) popView.findViewById(R.id.month_tv);
        ImageView customTimeIv = (ImageView) popView.findViewById(R.id.customTime_iv);
        TextView customTimeTv = (TextView) popView.findViewById(R.id.customTime_tv);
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
        if (timeIndex == 0) {
            todayIv.setVisibility(View.VISIBLE);
            todayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeIndex == 1) {
            yesterdayIv.setVisibility(View.VISIBLE);
            yesterdayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeIndex == 2) {
            sevenDayIv.setVisibility(View.VISIBLE);
            sevenDayTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeIndex == 3) {
            monthIv.setVisibility(View.VISIBLE);
            monthTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (timeIndex == 4) {
            customTimeIv.setVisibility(View.VISIBLE);
            customTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            allTimeIv.setVisibility(View.VISIBLE);
            allTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }
        // 'All time' sends start 0 with today's end, the same pair that initData starts with.
        popView.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.all_time));
                timeIndex = -1;
                pageIndex = 0;
                setTimeArrow(true);
                queryStartTime = 0;
                queryEndTime = todayEndTime;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.today));
                timeIndex = 0;
                setTimeArrow(true);
                pageIndex = 0;
                queryStartTime = todayStartTime;
                queryEndTime = todayEndTime;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.yesterday));
                timeIndex = 1;
                pageIndex = 0;
                setTimeArrow(true);
                // One day is 1000L*60*60*24 = 86,400,000 ms. Subtracting it from both bounds
                // shifts today's range back one day.
                queryStartTime = todayStartTime - 1000L * 60 * 60 * 24;
                queryEndTime = todayEndTime - 1000L * 60 * 60 * 24;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.nearly_seven_day));
                timeIndex = 2;
                pageIndex = 0;
                setTimeArrow(true);
                // The start moves back 7 × 86,400,000 = 604,800,000 ms while the end stays at
                // today's end. The range therefore covers today plus the seven days before it,
                // eight calendar days in all.
                queryStartTime = todayStartTime - 1000L * 60 * 60 * 24 * 7;
                queryEndTime = todayEndTime;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        popView.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.nearly_thirty_day));
                timeIndex = 3;
                pageIndex = 0;
                setTimeArrow(true);
                // Thirty days is 2,592,000,000 ms, which is more than Integer.MAX_VALUE
                // (2,147,483,647). The leading 1000L keeps the multiplication in long so it does
                // not wrap. As with seven days, today is included on top of the thirty.
                queryStartTime = todayStartTime - 1000L * 60 * 60 * 24 * 30;
                queryEndTime = todayEndTime;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            }
        });
        // The custom entry only sets the label and index and opens the dialog. No request is sent
        // here, and queryStartTime and queryEndTime stay unchanged until the dialog's end step
        // passes its checks.
        popView.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                timeTv.setText(getString(R.string.customize));
                timeIndex = 4;
                setTimeArrow(true);
                showCustomTimeDialog();
            }
        });
        popView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFrameLayout.removeAllViews();
                setStatusArrow(true);
                setTimeArrow(true);
            }
        });
        setTimeArrow(false);
    }

    /**
     * Opens a bottom dialog whose date wheel is used twice: first for the start date, then for the
     * end date. pickingStartDate tracks the step. The right button validates and advances, and the
     * left button steps back or closes. Only a valid end date updates the query range and reloads
     * page 0.
     */
    private void showCustomTimeDialog() {
        pickingStartDate = true;
        final Context ctx = getContext();
        timeDialog = new Dialog(context, R.style.pop_window_dialog);
        View dialogContentView = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View datePicker = dialogContentView.findViewById(R.id.timer_picker);

        final WheelDatePicker picker = new WheelDatePicker(datePicker, false);
        picker.textSize = AndroidUtils.getScreenHeight(context);

        // This local calendar shadows the field and is captured by the right-button listener, so
        // 'today' in the checks below means the moment the dialog opened, not the moment of the
        // click.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int yearIndex;
        int monthIndex;
        int dayIndex;

        // The first opening seeds beginDate with today; later openings position the wheels at the
        // previously chosen start.
        if (beginDate == null) {
            beginDate = new WheelDateVo();
            beginDate.setYear(year);
            beginDate.setMonth(month);
            beginDate.setDay(day);

            yearIndex = year;
            monthIndex = month;
            dayIndex = day;
        } else {
            yearIndex = beginDate.getYear();
            monthIndex = beginDate.getMonth();
            dayIndex = beginDate.getDay() + 1;
        }
        picker.setStartYear(calendar.get(Calendar.YEAR));
        picker.setDate(yearIndex, monthIndex, dayIndex);


        final TextView titleTv = (TextView) dialogContentView.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) dialogContentView.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) dialogContentView.findViewById(R.id.left_tv);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the end step, the left button goes back: the labels return to the start
                // step and the wheels move to beginDate. A year before getMinYear is clamped to
                // wheel item 0.
                if (!pickingStartDate) {//前进到设置开始时间界面
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    //设置开始时间
                    int yearIndex = beginDate.getYear() - picker.getMinYear();
                    if (yearIndex < 0) {
                        yearIndex = 0;
                    }
                    picker.getYearWheel().setCurrentItem(yearIndex);
                    picker.getMonthWheel().setCurrentItem(beginDate.getMonth());
                    picker.getDayWheel().setCurrentItem(beginDate.getDay(), true);
                    pickingStartDate = true;
                } else if (pickingStartDate) {
                    timeDialog.dismiss();
                }
            }
        });
        // Confirms the current step. At the start step it writes the wheel values into beginDate
        // before checking them, and it moves to the end step only if that date is not after today.
        // At the end step it checks the end date against beginDate, today and a 62-day limit. A
        // failed check shows a toast and returns before pickingStartDate changes, so the dialog
        // stays on the same step.
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year2, month2, day2;
                long startTime = 0;
                long endTime = 0;
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                if (pickingStartDate) {//前进到设置结束时间界面
                    // The wheel values are indices. The year is getMinYear plus the year item, the
                    // month is zero-based like Calendar.MONTH, and the day is zero-based, so day
                    // item 0 is the 1st.
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();
                    beginDate.setYear(year);
                    beginDate.setMonth(month);
                    beginDate.setDay(day);
                    // Because the day item is zero-based, day <= currentDay - 1 accepts today
                    // itself. For example, on the 15th, item 14 (the 15th) passes and item 15 (the
                    // 16th) is rejected.
                    if (year < currentYear
                            || (year == currentYear && month < currentMonth)
                            || (year == currentYear && month == currentMonth && day <= currentDay - 1)) {
                        leftTv.setText(R.string.previous);
                        titleTv.setText(R.string.end_date_select_hint);
                        rightTv.setText(R.string.done);
                        // If an end date was picked before, the wheels move to it, but only when
                        // its year is after getMinYear (yearIndex > 0); otherwise the wheels keep
                        // showing the start date.
                        if (endDate != null) {
                            int yearIndex = endDate.getYear() - picker.getMinYear();
                            if (yearIndex < 0) {
                                yearIndex = 0;
                            }
                            if (yearIndex > 0) {
                                picker.getYearWheel().setCurrentItem(yearIndex);
                                picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                                picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                            }
                        }
                    } else {
                        ToastUtils.showToast(ctx, "开始时间不能大于今天!");
                        return;
                    }
                } else {//设置结束时间
                    // End-step values are read the same way; year2, month2 and day2 hold the start
                    // date for the checks.
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();
                    year2 = beginDate.getYear();
                    month2 = beginDate.getMonth();
                    day2 = beginDate.getDay();

                    // Equal start and end dates pass, which gives a one-day range.
                    if (year < year2
                            || (year == year2 && month < month2)
                            || (year == year2 && month == month2 && day < day2)) {
                        ToastUtils.showToast(ctx, "结束时间不能早于开始时间!");
                        return;
                    }

                    // Uses the same today check as the start step, so the end date may be today
                    // but not later.
                    if (year > currentYear
                            || (year == currentYear && month > currentMonth)
                            || (year == currentYear && month == currentMonth && day > currentDay - 1)) {
                        ToastUtils.showToast(ctx, "结束时间不能大于今天!");
                        return;
                    }

                    // endDate is never null here because it is created before the dialog is shown.
                    endDate.setYear(year);
                    endDate.setMonth(month);
                    endDate.setDay(day);

                    String todayDate;
                    // todayDate holds the chosen end date, built unpadded with a 1-based month and
                    // day. This matches the "yyyy-M-d" pattern below, so the equals check
                    // recognises an end date of today. For instance, month index 2 and day index 4
                    // become "-3-5", as the pattern would format them.
                    int monthIndex = month + 1;
                    int dayIndex = day + 1;
                    todayDate = year + "-" + monthIndex + "-" + dayIndex;
                    int deltaDay = 0;

                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
                    String today = sdf1.format(new Date(System.currentTimeMillis()));
                    String time = sdf2.format(new Date(System.currentTimeMillis()));
                    try {
                        // wheel month and day indices start at 0
                        String startTimeStr = year2 + "-" + (month2 + 1) + "-" + (day2 + 1) + " 00:00:00";
                        startTime = DateUtils.parseDateTime(startTimeStr);
                        // An end date of today ends at the current clock time; any earlier end
                        // date ends at 23:59:59.
                        if (todayDate.equals(today)) {
                            String endTimeStr = todayDate + " " + time;
                            endTime = DateUtils.parseDateTime(endTimeStr);
                        } else {
                            String endTimeStr = todayDate + " 23:59:59";
                            endTime = DateUtils.parseDateTime(endTimeStr);
                        }
                    } catch (ParseException e) {
                        // If parsing fails, startTime or endTime keeps its initial 0, and the
                        // checks below use that value.
                        e.printStackTrace();
                    }
                    // Integer division drops the partial day. A start at 00:00:00 and an end 62
                    // days later at 23:59:59 differ by 62 days plus 86,399 s, which gives 62 and
                    // passes. One more day gives 63 and is rejected, so at most 63 calendar days
                    // can be chosen.
                    deltaDay = (int) ((endTime - startTime) / (24 * 60 * 60 * 1000));
                    if (deltaDay > 62) {
                        ToastUtils.showToast(ctx, "请缩短时间跨度在2个月以内");
                        return;
                    }


                    // This is the only path by which the dialog changes the query range; a later
                    // preset choice overwrites it.
                    queryStartTime = startTime;
                    queryEndTime = endTime;
                    pageIndex = 0;
                    requestDiscountList(activityFilter, queryStartTime, queryEndTime);

                    timeDialog.dismiss();
                }
                // Reached after a successful start step, which moves the dialog to the end step,
                // and after the end step finishes.
                pickingStartDate = false;
            }
        });
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // Created once and reused across openings, so the end step can restore the previous end
        // date.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }

        timeDialog.setContentView(dialogContentView);
        Window window = timeDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);
        // The dialog spans the screen width and sits at the bottom.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        timeDialog.show();
    }

    /**
     * Sends one page request with offset pageIndex*18 and length 18; for example, pageIndex 2
     * gives index 36. pageIndex is only read here and only ReleaseHandler advances it, so callers
     * that want the first page set it to 0 first. The result comes back through
     * onReceiveHttpResponseEvent.
     */
    public void requestDiscountList(String activityFilter, long startTime, long endTime) {
        showLoading();
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", guideAppLike.getToken());//验证
        params.put("isRidingRelease", "1");
        params.put("storeId", String.valueOf(storeSales.getStoreId()));
        params.put("discountStartTime", String.valueOf(startTime));
        params.put("discountEndTime", String.valueOf(endTime));
        params.put("isActivityStore", activityFilter);
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        sendHttpRequest(params, OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST);
    }

    /**
     * Sends the participation change for one discount; on success, onReceiveHttpResponseEvent
     * reloads the list from page 0.
     */
    private void requestUpdateRelease(String discountId, String isParticipateActivities) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("token", guideAppLike.getToken());//验证
        params.put("discountId", discountId);
        params.put("isParticipateActivities", isParticipateActivities);
        sendHttpRequest(params, OrderHttpAction.ACTIVITY_UPDATE_MARKETING_RELEASE);
    }

    /**
     * 正在加载进度条
     **/
    public void showLoading() {
        // Each call builds and shows a new indeterminate progress dialog.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Receives HTTP response events on the posting thread. The loading dialog is dismissed first
     * for every response, and events that the base class handles stop here. List results are
     * parsed with fastjson and passed to ReleaseHandler as what=1, with obj set to the row list or
     * null and arg1 set to the total count. Update results trigger a reload. The method returns
     * true for every event that reaches its end.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        dismissLoading();
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        }
        if (OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // message.obj is the raw JSON body as a String.
                JSONObject msgObj = JSONObject.parseObject((String) message.obj);
                Message msg = handler.obtainMessage(1);
                if (msgObj.containsKey("marketingDiscountVoList")) {
                    List<MarketingDiscountVo> array = JSONObject.parseArray(msgObj.getString("marketingDiscountVoList"), MarketingDiscountVo.class);
                    msg.obj = array;
                } else {
                    msg.obj = null;
                }
                // If the response has no count, arg1 stays 0, so ReleaseHandler treats the list as
                // complete and turns auto-load off.
                if (msgObj.containsKey("count")) {
                    msg.arg1 = msgObj.getIntValue("count");
                }
                msg.sendToTarget();
            } else {
                CommonUtils.showHttpResponseToast(context, message);
                // A failed list request still sends an empty what=1 message, so ReleaseHandler
                // still runs and updates the refresh layout with usable false. On page 0, the null
                // obj also clears the list.
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }
        } else if (OrderHttpAction.ACTIVITY_UPDATE_MARKETING_RELEASE.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // After a participation update, pageIndex is reset to 0 and the list reloads from
                // the first page with the current status filter and date range.
                pageIndex = 0;
                requestDiscountList(activityFilter, queryStartTime, queryEndTime);
            } else {
                CommonUtils.showHttpResponseToast(context, message);
            }
        }

        return true;
    }

    /**
     * Opens the detail screen with the whole current list and the tapped index. NO_POSITION,
     * reported for a row that is no longer bound, is ignored.
     */
    @Override
    public void onActivityItemClicked(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(context, ActivityReleaseDetailActivity.class);
        Bundle bundle = new Bundle();
        // discountList is an ArrayList, so the cast to Serializable holds for the list itself; the
        // position is boxed to an Integer.
        bundle.putSerializable("data", (Serializable) discountList);
        bundle.putSerializable("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * action is passed unchanged as the isParticipateActivities value for the row's discount id.
     */
    @Override
    public void onActivityActionClicked(int position, String action) {
        requestUpdateRelease(String.valueOf(discountList.get(position).getMarketingDiscount().getDiscountId()), action);
    }


    /**
     * Applies list responses on the Handler's Looper thread. It holds the fragment through a
     * WeakReference so queued messages do not keep the fragment alive, and it drops a message if
     * the fragment is gone or its views were never set up.
     */
    private static class ReleaseHandler extends Handler {
        protected WeakReference<ActivityReleaseFragment> fragmentRef;

        public ReleaseHandler(ActivityReleaseFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityReleaseFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {
                switch (msg.what) {
                    case 1:
                        // obj is null when the response had no list or the request failed.
                        List<MarketingDiscountVo> dataList = (List<MarketingDiscountVo>) msg.obj;
                        int total = msg.arg1;
                        boolean usable = false;
                        if (dataList != null && dataList.size() > 0) {
                            // pageIndex 0 means the request was for a first page, so the list is
                            // replaced; otherwise the page is appended.
                            if (fragment.pageIndex == 0) {
                                fragment.discountList.clear();
                                fragment.discountList.addAll(dataList);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.discountList.addAll(dataList);
                                // The start position is the old size, the first appended row. For
                                // example, 18 old rows plus 18 new ones notify a range from 18 of
                                // length 18.
                                fragment.wrapperAdapter.a(fragment.discountList.size() - dataList.size(), dataList.size());
                            }
                            // pageIndex advances only after a non-empty page.
                            fragment.pageIndex++;
                            // More pages remain while fewer rows than total are loaded. For
                            // example, with total 40, pages of 18 and 18 give 36 rows and keep
                            // auto-load on; the next 4 rows make 40 and turn it off.
                            if (fragment.discountList.size() >= total) {
                                usable = false;
                            } else {
                                usable = true;
                            }
                        } else {
                            // An empty page after the first leaves the loaded rows in place and
                            // only turns auto-load off.
                            if (fragment.pageIndex == 0) {
                                fragment.discountList.clear();
                                fragment.wrapperAdapter.p();
                            }
                            usable = false;
                        }
                        if (fragment.discountList.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        // This is the only place in the class that sets the auto-load flag.
                        fragment.refreshLayout.setAutoLoadUsable(usable);
                        if (fragment.refreshLayout.g()) {
                            fragment.refreshLayout.b(usable);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(usable);
                        } else {
                            fragment.refreshLayout.a(usable);
                        }
                        break;
                }
            }
        }
    }


}
