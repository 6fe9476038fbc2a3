/*
 * Shows a paged list of marketing discount records for the signed-in sales user's store, filtered
 * by a status choice and a time range, and opens a detail screen when a row is tapped. The status
 * and time headers inflate drop-down panels into selectTypeContainer. Each choice updates
 * discountType or startTimeMillis/endTimeMillis, resets pageIndex to 0 and calls loadDiscountList,
 * which requests 18 rows starting at pageIndex * 18. The response comes back through
 * onReceiveHttpResponseEvent and is turned into a Message for RecordHandler. RecordHandler
 * replaces or appends rows according to pageIndex, advances pageIndex, and uses the server's count
 * to decide whether auto-load stays enabled. initData has to run before any load, because it
 * creates the handler and computes today's bounds.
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
import com.brivinex.eke.activity.adapter.ActivityRecordAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.activityApplication.ActivityRecordDetailActivity;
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

public class ActivityRecordFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener, ActivityRecordAdapter.OnItemClickListener {

    /**
     * The only message code RecordHandler acts on. Both the success and the failure paths send it,
     * so the refresh layout's state is updated after every list request.
     */
    private static final int WHAT_LOAD_DATA = 1;
    private LinearLayout statusSelectLayout;
    private LinearLayout timeSelectLayout;
    private TextView statusTv;
    private TextView timeTv;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private FrameLayout selectTypeContainer;
    /**
     * True while the custom date dialog is on its first step (start date) and false on its second
     * step (end date). Only the dialog's buttons change it, and every opening of the dialog resets
     * it to true.
     */
    private boolean isSelectingBeginDate;
    /**
     * These persist between openings of the custom date dialog, so the wheels reopen at the last
     * choice. After a selection, month holds the zero-based month wheel index and day holds the
     * zero-based day wheel index; the code adds 1 to each when it builds a date string.
     */
    private WheelDateVo startDate, endDate;
    private Dialog timeDialog;
    private List<MarketingDiscountVo> discountList;
    private ActivityRecordAdapter adapter;
    /**
     * The list view displays this wrapper rather than the adapter itself, and RecordHandler sends
     * its change notifications through it.
     */
    private l<ActivityRecordAdapter> wrapperAdapter;
    private MaterialDialog loadingDialog;
    private StoreSales storeSales;
    private RecordHandler handler;
    /**
     * -1 is all time, 0 today, 1 yesterday, 2 last seven days, 3 last thirty days, 4 custom.
     * showTimePopup highlights the matching row, and any value outside 0 to 4 highlights the
     * all-time row.
     */
    private int timeIndex = -1;
    /**
     * 0 to 5 select the six status rows in panel order. showStatusPopup highlights the last row
     * for any value other than 0 to 4.
     */
    private int statusIndex = 0;
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    /**
     * An empty string requests every status. Each status row stores its own code string here, and
     * loadDiscountList sends it to the server unchanged.
     */
    private String discountType = "";
    /**
     * Both bounds are computed only in initData, so every time preset is measured from the day the
     * fragment loaded its data.
     */
    private long todayStartMillis = 0l;
    private long todayEndMillis = 0l;
    /**
     * The active time filter. A start of 0 together with the end of today is the all-time range,
     * which is also the default.
     */
    private long startTimeMillis = 0l;
    private long endTimeMillis = 0l;
    /**
     * Number of pages already loaded, so the next request starts at pageIndex * 18. A refresh or a
     * filter change resets it to 0, and RecordHandler increments it after each page that returns
     * rows.
     */
    private int pageIndex = 0;

    public static ActivityRecordFragment newInstance() {
        return new ActivityRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // storeSales supplies the storeId for every request. loadDiscountList reads it, and it is
        // set only when a SalesBean is found here.
        SalesBean salesBean = CommonUtils.getSalesBean(activity);
        if (salesBean != null) {
            storeSales = salesBean.getStoreSales();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_record;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        this.statusSelectLayout = (LinearLayout) findView(R.id.order_status_select);
        this.timeSelectLayout = (LinearLayout) findView(R.id.order_time_select);
        this.statusTv = (TextView) findView(R.id.order_status_tv);
        this.timeTv = (TextView) findView(R.id.order_time_tv);
        this.refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
        this.selectTypeContainer = (FrameLayout) findView(R.id.select_type_frame_layout);
        // RecordHandler changes this list in place and then notifies wrapperAdapter, rather than
        // giving the adapter a new list. onItemClick also passes this same list to the detail
        // screen.
        discountList = new ArrayList<MarketingDiscountVo>();
        adapter = new ActivityRecordAdapter(activity, discountList);
        adapter.setClickListener(this);
        wrapperAdapter = new l<ActivityRecordAdapter>(adapter);
        refreshLayout.setAdapter(wrapperAdapter);
        // Both headers start in the closed style: default text colour and a down arrow.
        this.refreshLayout.setOnClickListener(this);
        this.statusSelectLayout.setOnClickListener(this);
        this.updateStatusArrow(true);
        this.timeSelectLayout.setOnClickListener(this);
        this.updateTimeArrow(true);
    }

    @Override
    protected void initData() {
        // The handler must exist before the first request below, because every response is posted
        // to it.
        handler = new RecordHandler(this);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Calendar.MONTH is zero-based, hence the + 1; for example, month 2 becomes "3" in the
            // string. The day keeps Calendar's one-based value.
            String currentDate = year + "-" + (month + 1) + "-" + day;
            todayStartMillis = DateUtils.parseToMillis(currentDate + " 00:00:00");
            // A start of 0 with the end of today is the all-time default, which matches timeIndex
            // -1.
            startTimeMillis = 0;
            todayEndMillis = DateUtils.parseToMillis(currentDate + " 23:59:59");
            endTimeMillis = todayEndMillis;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {//刷新回调
                // Resetting to page 0 makes RecordHandler replace the whole list instead of
                // appending the refreshed rows.
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });

        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
            @Override
            public void a() {//加载更多回调
                // pageIndex is left as RecordHandler set it, so this request fetches the next 18
                // rows with the same filters.
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        // The first load uses all statuses and the all-time range.
        discountType = "";
        loadDiscountList(discountType, startTimeMillis, endTimeMillis);
    }

    @Override
    public void onClick(View v) {
        // A header tap while either panel is open only closes that panel and resets both arrows.
        // Tapping the time header while the status panel is showing therefore closes it, and a
        // second tap is needed to open the time panel.
        switch (v.getId()) {
            case R.id.order_status_select:
                if (selectTypeContainer.getChildCount() > 0) {
                    selectTypeContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showStatusPopup();
                }
                break;
            case R.id.order_time_select:
                if (selectTypeContainer.getChildCount() > 0) {
                    selectTypeContainer.removeAllViews();
                    updateStatusArrow(true);
                    updateTimeArrow(true);
                } else {
                    showTimePopup();
                }
                break;
        }
    }

    /**
     * A closed header uses the default colour and a down arrow; an open one uses the dominant
     * colour and an up arrow. setBounds is required because setCompoundDrawables draws a drawable
     * only when its bounds are set.
     */
    private void updateStatusArrow(boolean isClose) {
        statusTv.setTextColor(getResources().getColor(R.color.black_g));
        int statusResId = R.drawable.ic_arrow_drop_down_black;
        if (!isClose) {
            statusTv.setTextColor(getResources().getColor(R.color.dominant_color));
            statusResId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable statusDrawable = getResources().getDrawable(statusResId);
        statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
        statusTv.setCompoundDrawables(null, null, statusDrawable, null);
    }

    /**
     * Same styling rule as updateStatusArrow, applied to the time header.
     */
    private void updateTimeArrow(boolean isClose) {
        timeTv.setTextColor(getResources().getColor(R.color.black_g));
        int timeResId = R.drawable.ic_arrow_drop_down_black;
        if (!isClose) {
            timeTv.setTextColor(getResources().getColor(R.color.dominant_color));
            timeResId = R.drawable.ic_arrow_drop_up_yellow;
        }
        Drawable timeDrawable = getResources().getDrawable(timeResId);
        timeDrawable.setBounds(0, 0, timeDrawable.getMinimumWidth(), timeDrawable.getMinimumHeight());
        timeTv.setCompoundDrawables(null, null, timeDrawable, null);
    }

    /**
     * Inflates the status panel into selectTypeContainer and highlights the current statusIndex.
     * Each row closes the panel, relabels the header, stores its index and discountType, resets
     * paging and reloads with the current time range.
     */
    private void showStatusPopup() {
        View statusSelectView = View.inflate(activity, R.layout.item_record_status_select_window, null);
        selectTypeContainer.addView(statusSelectView);
        final ImageView allRecordIv = (ImageView) statusSelectView.findViewById(R.id.all_record_iv);
        final TextView allRecordTv = (TextView) statusSelectView.findViewById(R.id.all_record_tv);
        final ImageView reviewRecordIv = (ImageView) statusSelectView.findViewById(R.id.review_record_iv);
        final TextView reviewRecordTv = (TextView) statusSelectView.findViewById(R.id.review_record_tv);
        final ImageView beingRecordIv = (ImageView) statusSelectView.findViewById(R.id.being_record_iv);
        final TextView beingRecordTv = (TextView) statusSelectView.findViewById(R.id.being_record_tv);
        final ImageView notStartRecordIv = (ImageView) statusSelectView.findViewById(R.id.not_start_record_iv);
        final TextView notStartRecordTv = (TextView) statusSelectView.findViewById(R.id.not_start_record_tv);
        final ImageView refuseRecordIv = (ImageView) statusSelectView.findViewById(R.id.refuse_record_iv);
        final TextView refuseRecordTv = (TextView) statusSelectView.findViewById(R.id.refuse_record_tv);
        final ImageView endRecordIv = (ImageView) statusSelectView.findViewById(R.id.end_record_iv);
        final TextView endRecordTv = (TextView) statusSelectView.findViewById(R.id.end_record_tv);

        // Every check mark and label is reset first, so only the row chosen below ends up
        // highlighted.
        allRecordIv.setVisibility(View.GONE);
        reviewRecordIv.setVisibility(View.GONE);
        beingRecordIv.setVisibility(View.GONE);
        notStartRecordIv.setVisibility(View.GONE);
        refuseRecordIv.setVisibility(View.GONE);
        endRecordIv.setVisibility(View.GONE);
        allRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        reviewRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        beingRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        notStartRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        refuseRecordTv.setTextColor(getResources().getColor(R.color.black_a));
        endRecordTv.setTextColor(getResources().getColor(R.color.black_a));

        // The chain maps statusIndex to a row; the final else catches 5 and any other value.
        if (statusIndex == 0) {
            allRecordIv.setVisibility(View.VISIBLE);
            allRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusIndex == 1) {
            reviewRecordIv.setVisibility(View.VISIBLE);
            reviewRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusIndex == 2) {
            beingRecordIv.setVisibility(View.VISIBLE);
            beingRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusIndex == 3) {
            notStartRecordIv.setVisibility(View.VISIBLE);
            notStartRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else if (statusIndex == 4) {
            refuseRecordIv.setVisibility(View.VISIBLE);
            refuseRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        } else {
            endRecordIv.setVisibility(View.VISIBLE);
            endRecordTv.setTextColor(getResources().getColor(R.color.dominant_color));
        }

        statusSelectView.findViewById(R.id.all_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.all_record));
                statusIndex = 0;
                updateStatusArrow(true);
                // All statuses is sent as an empty discountType. The other rows send their own
                // fixed code strings.
                discountType = "";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        statusSelectView.findViewById(R.id.review_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.review_record));
                statusIndex = 1;
                updateStatusArrow(true);
                discountType = "0";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        statusSelectView.findViewById(R.id.being_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.being_record));
                statusIndex = 2;
                updateStatusArrow(true);
                discountType = "5";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        statusSelectView.findViewById(R.id.not_start_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.not_start_record));
                statusIndex = 3;
                updateStatusArrow(true);
                discountType = "4";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        statusSelectView.findViewById(R.id.refuse_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.refuse_record));
                statusIndex = 4;
                updateStatusArrow(true);
                discountType = "2";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        statusSelectView.findViewById(R.id.end_record_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                statusTv.setText(getString(R.string.end_record));
                statusIndex = 5;
                updateStatusArrow(true);
                discountType = "6";
                pageIndex = 0;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        // Tapping the dimmed area closes the panel without changing any filter or reloading.
        statusSelectView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeContainer.removeAllViews();
                updateStatusArrow(true);
                updateTimeArrow(true);
            }
        });
        // The header switches to the open style only after the panel has been added.
        updateStatusArrow(false);
    }

    /**
     * Inflates the time panel and highlights the row that matches timeIndex. Every preset row sets
     * both time bounds from the today values, resets paging and reloads with the current
     * discountType. The custom row hands off to the date dialog.
     */
    private void showTimePopup() {
        View timeSelectView = View.inflate(activity, R.layout.order_time_select_window, null);
        selectTypeContainer.addView(timeSelectView);
        final ImageView allTimeIv = (ImageView) timeSelectView.findViewById(R.id.all_time_iv);
        final TextView allTimeTv = (TextView) timeSelectView.findViewById(R.id.all_time_tv);
        final ImageView todayIv = (ImageView) timeSelectView.findViewById(R.id.today_iv);
        final TextView todayTv = (TextView) timeSelectView.findViewById(R.id.today_tv);
        final ImageView yesterdayIv = (ImageView) timeSelectView.findViewById(R.id.yesterday_iv);
        final TextView yesterdayTv = (TextView) timeSelectView.findViewById(R.id.yesterday_tv);
        final ImageView sevenDayIv = (ImageView) timeSelectView.findViewById(R.id.sevenDay_iv);
        final TextView sevenDayTv = (TextView) timeSelectView.findViewById(R.id.sevenDay_tv);
        final ImageView monthIv = (ImageView) timeSelectView.findViewById(R.id.month_iv);
        final TextView monthTv = (TextView) timeSelectView.findViewById(R.id.month_tv);
        final ImageView customTimeIv = (ImageView) timeSelectView.findViewById(R.id.customTime_iv);
        final TextView customTimeTv = (TextView) timeSelectView.findViewById(R.id.customTime_tv);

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
        // timeIndex -1 reaches the final else, which highlights the all-time row.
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

        timeSelectView.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.all_time));
                timeIndex = -1;
                pageIndex = 0;
                updateTimeArrow(true);
                // All time is sent as a start of 0 and an end at the end of today.
                startTimeMillis = 0;
                endTimeMillis = todayEndMillis;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        timeSelectView.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.today));
                timeIndex = 0;
                pageIndex = 0;
                updateTimeArrow(true);
                startTimeMillis = todayStartMillis;
                endTimeMillis = todayEndMillis;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        timeSelectView.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.yesterday));
                timeIndex = 1;
                pageIndex = 0;
                updateTimeArrow(true);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int. Both bounds shift back by
                // exactly one day, giving yesterday's 00:00:00 to 23:59:59.
                startTimeMillis = todayStartMillis - 24 * 60 * 60 * 1000;
                endTimeMillis = todayEndMillis - 24 * 60 * 60 * 1000;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        timeSelectView.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.nearly_seven_day));
                timeIndex = 2;
                pageIndex = 0;
                updateTimeArrow(true);
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000, which still fits in an int. The range
                // runs from seven days before today's start up to the end of today.
                startTimeMillis = todayStartMillis - 7 * 24 * 60 * 60 * 1000;
                endTimeMillis = todayEndMillis;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        timeSelectView.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.nearly_thirty_day));
                timeIndex = 3;
                pageIndex = 0;
                updateTimeArrow(true);
                // The 30L makes the product a long. 30 days is 2,592,000,000 ms, which exceeds the
                // int maximum of 2,147,483,647 and would overflow in int arithmetic.
                startTimeMillis = todayStartMillis - 30L * 24 * 60 * 60 * 1000;
                endTimeMillis = todayEndMillis;
                loadDiscountList(discountType, startTimeMillis, endTimeMillis);
            }
        });
        timeSelectView.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTypeContainer.removeAllViews();
                timeTv.setText(getString(R.string.customize));
                timeIndex = 4;
                pageIndex = 0;
                updateTimeArrow(true);
                // No load happens here. The date dialog calls loadDiscountList only after both
                // dates pass its checks.
                showCustomDatePicker();
            }
        });
        timeSelectView.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTypeContainer.removeAllViews();
                updateStatusArrow(true);
                updateTimeArrow(true);
            }
        });
        updateTimeArrow(false);
    }

    /**
     * Builds a two-step bottom dialog: pick a start date, then an end date. The right button moves
     * forward and the left button moves back or closes. Both dates are checked against today, the
     * end date is checked against the start date, and the span is limited before the filter is
     * applied.
     */
    private void showCustomDatePicker() {
        // The dialog always opens on the start-date step.
        isSelectingBeginDate = true;
        final Context context = this.getContext();
        timeDialog = new Dialog(activity, R.style.pop_window_dialog);
        View timePickerView = View.inflate(activity, R.layout.year_month_day_and_title_layout, null);
        View timerPicker = timePickerView.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(timerPicker, false);
        picker.textSize = AndroidUtils.getScreenHeight(activity);
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int year;
        int month;
        int day;
        // On the first opening, the start wheels are seeded with today. Later openings restore the
        // stored start date, adding 1 to turn the stored day wheel index back into a day number
        // for setDate.
        if (startDate == null) {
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
            day = startDate.getDay() + 1;
        }
        picker.setStartYear(calendar.get(Calendar.YEAR));
        picker.setDate(year, month, day);
        final TextView titleTextView = (TextView) timePickerView.findViewById(R.id.title_tv);
        final TextView rightTextView = (TextView) timePickerView.findViewById(R.id.right_tv);
        final TextView leftTextView = (TextView) timePickerView.findViewById(R.id.left_tv);
        // On the end step, the left button returns to the start step and restores the wheels from
        // startDate. On the start step, it closes the dialog.
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelectingBeginDate) {
                    leftTextView.setText(R.string.cancel);
                    titleTextView.setText(R.string.begin_date_select_hint);
                    rightTextView.setText(R.string.next);
                    // A year wheel position is the year minus picker.getMinYear(), and a negative
                    // result is clamped to the first position.
                    int yearPosition = startDate.getYear() - picker.getMinYear();
                    yearPosition = yearPosition < 0 ? 0 : yearPosition;
                    picker.getYearWheel().setCurrentItem(yearPosition);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    isSelectingBeginDate = true;
                } else if (isSelectingBeginDate) {
                    timeDialog.dismiss();
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectingBeginDate) {
                    // Selected values are read from the wheel positions. The year is the minimum
                    // year plus the position, while month and day stay as zero-based indices.
                    int selectYear = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int selectMonth = picker.getMonthWheel().getCurrentItem();
                    int selectDay = picker.getDayWheel().getCurrentItem();
                    startDate.setYear(selectYear);
                    startDate.setMonth(selectMonth);
                    startDate.setDay(selectDay);
                    // selectDay is a zero-based index, so selectDay <= currentDay - 1 accepts
                    // today. For example, on the 15th, index 14 (the 15th) passes and index 15
                    // (the 16th) is rejected.
                    if (selectYear < currentYear || (selectYear == currentYear &&
                            (selectMonth < currentMonth || (selectMonth == currentMonth && selectDay <= currentDay - 1)))) {
                        leftTextView.setText(R.string.previous);
                        titleTextView.setText(R.string.end_date_select_hint);
                        rightTextView.setText(R.string.done);
                        // The stored end date is shown again only when its year position is above
                        // 0.
                        if (endDate != null) {
                            int endYearPosition = endDate.getYear() - picker.getMinYear();
                            endYearPosition = endYearPosition < 0 ? 0 : endYearPosition;
                            if (endYearPosition > 0) {
                                picker.getYearWheel().setCurrentItem(endYearPosition);
                                picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                                picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                            }
                        }
                    } else {
                        // The early return skips the flag change at the bottom, so the dialog
                        // stays on the start step.
                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                        return;
                    }
                } else {
                    // End step: the end date must not be before the start date (the same day is
                    // allowed) and must not be after today, using the same index rule as the start
                    // step.
                    int selectYear = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int selectMonth = picker.getMonthWheel().getCurrentItem();
                    int selectDay = picker.getDayWheel().getCurrentItem();
                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();
                    if (selectYear < startYear ||
                            (selectYear == startYear && (selectMonth < startMonth || (selectMonth == startMonth && selectDay < startDay)))) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    }
                    if (selectYear < currentYear || (selectYear == currentYear &&
                            (selectMonth < currentMonth || (selectMonth == currentMonth && selectDay <= currentDay - 1)))) {
                    } else {
                        ToastUtils.showToast(context, "结束时间不能大于今天!");
                        return;
                    }
                    // endDate is overwritten only after every check has passed, so a rejected
                    // choice leaves the previous end date in place.
                    endDate.setYear(selectYear);
                    endDate.setMonth(selectMonth);
                    endDate.setDay(selectDay);
                    // Adding 1 to the zero-based month and day indices gives calendar values; for
                    // example, month index 2 and day index 4 give "-3-5".
                    String endDateStr = selectYear + "-" + (selectMonth + 1) + "-" + (selectDay + 1);
                    // The unpadded "yyyy-M-d" pattern produces the same form as endDateStr, which
                    // lets equals detect an end date of today. In that case the range ends at the
                    // current time rather than 23:59:59.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
                    String currentData = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                    String currentTime = simpleTimeFormat.format(new Date(System.currentTimeMillis()));
                    long startTime = 0;
                    long endTime = 0;
                    try {
                        startTime = DateUtils.parseToMillis(startYear + "-" + (startMonth + 1) + "-" + (startDay + 1) + " 00:00:00");
                        if (endDateStr.equals(currentData)) {
                            endTime = DateUtils.parseToMillis(endDateStr + " " + currentTime);
                        } else {
                            endTime = DateUtils.parseToMillis(endDateStr + " 23:59:59");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Integer division truncates to whole days. A range from day 1 00:00:00 to day
                    // 63 23:59:59 gives 62 and is accepted, while ending on day 64 gives 63 and is
                    // rejected.
                    long betweenTime = endTime - startTime;
                    int betweenDay = (int) (betweenTime / (1000 * 60 * 60 * 24));
                    if (betweenDay > 62) {
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    }
                    // The filter fields change only after the span check passes. A rejected span
                    // keeps the previous range.
                    startTimeMillis = startTime;
                    endTimeMillis = endTime;
                    pageIndex = 0;
                    loadDiscountList(discountType, startTimeMillis, endTimeMillis);
                    timeDialog.dismiss();
                }
                // Reached after a successful start step, which moves the dialog to the end step,
                // and after a successful end step. Every rejection returns before this line.
                isSelectingBeginDate = false;
            }
        });
        rightTextView.setText(R.string.next);
        titleTextView.setText(R.string.begin_date_select_hint);
        // endDate is created here so the end step can call its setters even on the first opening.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }
        timeDialog.setContentView(timePickerView);
        // The dialog is shown as a full-width sheet anchored to the bottom of the screen, with an
        // enter/exit animation.
        Window window = timeDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams layoutParamsLeft = window.getAttributes();
        layoutParamsLeft.width = AndroidUtils.getScreenWidth(activity);
        layoutParamsLeft.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParamsLeft);
        timeDialog.show();
    }

    /**
     * Requests one page of 18 rows, with the offset as pageIndex * 18; for example, pageIndex 2
     * sends index 36. The type and time bounds come from the callers, while pageIndex, the token
     * and the store come from fields. A loading dialog is shown on every call and dismissed when
     * the response event arrives.
     */
    public void loadDiscountList(String type, long startTime, long endTime) {
        showLoading();
        int startPosition = pageIndex * 18;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", appLike.getToken());
        params.put("discountStartTime", String.valueOf(startTime));
        params.put("discountEndTime", String.valueOf(endTime));
        params.put("index", String.valueOf(startPosition));
        params.put("length",String.valueOf(18));
        // isRidingRelease is always sent as "0" from this screen.
        params.put("isRidingRelease", "0");
        params.put("storeId", String.valueOf(storeSales.getStoreId()));
        params.put("discountType", type);
        sendHttpRequest(params, OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST);
    }

    public void showLoading() {
        // Builds an indeterminate progress dialog with the loading text and keeps a reference to
        // it for dismissLoading.
        loadingDialog = new MaterialDialog.Builder(activity).content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Clearing the reference after dismissing makes repeated calls do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The loading dialog is dismissed for every response event, including those the base class
        // handles.
        dismissLoading();
        // The base class gets first claim on the event. This method returns true on every path.
        if (super.onReceiveHttpResponseEvent(message)) {
            return true;
        } else if (OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST.equals(message.actionEnum)) {
            if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                // message.obj is expected to hold the raw JSON response text.
                JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                Message msg = handler.obtainMessage(WHAT_LOAD_DATA);
                // If the list key is missing, obj is null, and RecordHandler treats that the same
                // as an empty page.
                if (jsonObject.containsKey("marketingDiscountVoList")) {
                    List<MarketingDiscountVo> result =
                            JSONObject.parseArray(jsonObject.getString("marketingDiscountVoList"), MarketingDiscountVo.class);
                    msg.obj = result;
                } else {
                    msg.obj = null;
                }
                // If count is missing, arg1 keeps the default 0 from obtainMessage. RecordHandler
                // then sees size >= 0 and turns auto-load off.
                if (jsonObject.containsKey("count")) {
                    msg.arg1 = jsonObject.getIntValue("count");

                }
                msg.sendToTarget();
            } else {
                CommonUtils.showHttpResponseToast(activity, message);
                // On failure a message with null obj is still sent, so RecordHandler updates the
                // refresh layout just as it would for an empty page.
                Message msg = handler.obtainMessage(WHAT_LOAD_DATA);
                handler.sendMessage(msg);
            }
        }
        return true;
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep the
     * fragment alive. handleMessage does nothing once the fragment has been collected or its
     * refreshLayout is null.
     */
    private static class RecordHandler extends Handler {
        protected WeakReference<ActivityRecordFragment> fragmentRef;

        public RecordHandler(ActivityRecordFragment fragment) {
            this.fragmentRef = new WeakReference<ActivityRecordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityRecordFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.refreshLayout != null) {

                boolean usableAutoLoad = false;
                List<MarketingDiscountVo> discountVList;
                switch (msg.what) {
                    case WHAT_LOAD_DATA:
                        discountVList = (List<MarketingDiscountVo>) msg.obj;
                        if (discountVList != null && discountVList.size() > 0) {
                            // Page 0 replaces the whole list and notifies the wrapper of a full
                            // change. Later pages are appended and only the new range is notified.
                            if (fragment.pageIndex == 0) {
                                fragment.discountList.clear();
                                fragment.discountList.addAll(discountVList);
                                fragment.wrapperAdapter.p();
                            } else {// 加载更多完成
                                fragment.discountList.addAll(discountVList);
                                // The insert position is the old size. For example, with 18 rows
                                // already shown and 18 arriving, the call is a(18, 18).
                                fragment.wrapperAdapter.a(fragment.discountList.size() - discountVList.size(), discountVList.size());
                            }
                            // pageIndex advances only when a page returns rows, so an empty reply
                            // does not skip an offset.
                            fragment.pageIndex = fragment.pageIndex + 1;
                            // Auto-load stays on while fewer rows are held than the server's
                            // count. For example, with a count of 40, two pages hold 36 rows and
                            // auto-load stays on; a third page of 4 rows brings the total to 40
                            // and turns it off.
                            if (fragment.discountList.size() >= msg.arg1) {
                                usableAutoLoad = false;
                            } else {
                                usableAutoLoad = true;
                            }
                        } else {
                            // An empty first page clears the old rows, for example after switching
                            // to a filter with no results. An empty later page keeps the current
                            // rows and only turns auto-load off.
                            if (fragment.pageIndex == 0) {
                                fragment.discountList.clear();
                                fragment.wrapperAdapter.p();
                                usableAutoLoad = false;
                            }else {
                                usableAutoLoad = false;
                            }
                        }
                        // The wrapper's h call gets true once the list holds at least 3 rows and
                        // false below that.
                        if (fragment.discountList.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        // The result is given to both setAutoLoadUsable and whichever completion
                        // call the layout's current state selects below.
                        fragment.refreshLayout.setAutoLoadUsable(usableAutoLoad);
                        if (fragment.refreshLayout.g()) {// 刷新完成
                            fragment.refreshLayout.b(usableAutoLoad);
                        } else if (fragment.refreshLayout.i()) {// 加载更多完成
                            fragment.refreshLayout.c(usableAutoLoad);
                        } else {// 无操作
                            fragment.refreshLayout.a(usableAutoLoad);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // NO_POSITION means the row is no longer bound to an adapter position, so the tap is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(activity, ActivityRecordDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the whole loaded list together with the tapped position. The
        // cast works because discountList is the ArrayList created in initViews.
        bundle.putSerializable("data", (Serializable) discountList);
        bundle.putSerializable("position", position);
        // This screen always sends type 0.
        bundle.putSerializable("type", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
