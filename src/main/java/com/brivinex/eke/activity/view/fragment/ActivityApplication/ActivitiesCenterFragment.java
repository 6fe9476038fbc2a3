/*
 * Shows a paged, filterable list of marketing discounts and lets the store sign up for them.
 * initData builds two list headers, a search header and a filter bar, plus a floating copy of the
 * filter bar; any filter change resets pageIndex and calls loadDiscounts, which sends an HTTP
 * request. The response event is parsed in onReceiveHttpResponseEvent and handed to ListHandler as
 * a message, and onListLoaded then merges the page into discountList and updates paging. Tapping a
 * row's status button sends a sign-up request, and its success is kept locally in
 * signedDiscountIds. A bottom dialog with two steps picks a custom begin and end date.
 */
package com.brivinex.eke.activity.view.fragment.ActivityApplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.DisplayUtils;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ActivityStock;
import com.brivinex.eke.activity.model.vo.DiscountVehicleType;
import com.brivinex.eke.activity.model.vo.MarketingDiscount;
import com.brivinex.eke.activity.model.vo.MarketingDiscountVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.ActivitiesCenterHeaderView;
import com.brivinex.eke.activity.view.widget.ActivitiesCenterTitleView;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.fennonix.lib.manager.common.utils.ScreenUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.adapter.ViewHolder;
import com.ycdyng.refreshnestedlayout.widget.adapter.BaseRecordAdapter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitiesCenterFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Message code for "a page of discounts, or an empty result, is ready"; onListLoaded reads obj
     * as the list and arg1 as the server's total count.
     */
    private static final int WHAT_LOAD_LIST = 1;
    /**
     * Id of the discount whose sign-up request was sent last; only this one value is kept, so it
     * is the one added when a success arrives.
     */
    private String pendingDiscountId;
    /**
     * Discount ids signed up from this screen; convert shows these rows as signed even while the
     * loaded data still lacks the flag.
     */
    private final Set<String> signedDiscountIds = new HashSet<>();
    /**
     * The same list instance is given to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged.
     */
    private List<MarketingDiscountVo> discountList;
    private BaseRecordAdapter<MarketingDiscountVo> adapter;
    private Calendar calendar;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Kept across openings of the date dialog so it reopens on the previous choice; month and day
     * are stored as the wheels' current items, which the date strings turn into calendar values
     * with +1.
     */
    private WheelDateVo beginDate;
    private WheelDateVo endDate;
    /**
     * True while the dialog is on its begin-date step and false on its end-date step; the left and
     * right buttons read it to decide what they do.
     */
    private boolean selectingBeginDate;
    private Dialog datePickerDialog;
    private MaterialDialog loadingDialog;
    private StoreSales storeSales;
    private ListHandler handler;
    private RefreshNestedListViewLayout refreshLayout;
    private ListView listView;
    private ActivitiesCenterHeaderView headerView;
    private int headerOffset;
    private int titleOffset;//判断离顶部的距离
    private ActivitiesCenterTitleView filterView;//最上层的假title
    private ActivitiesCenterTitleView headerTitleView;//第一个item的
    private int titleTop;
    private int headerTop;
    private View titleChild;
    private View headerChild;
    /**
     * filterVisible tracks whether the floating filter bar is shown; scrollThreshold is the first
     * visible item index past which it is always shown.
     */
    private boolean filterPending = false;
    private int scrollThreshold = 2;
    private boolean filterVisible = false;

    /**
     * Millisecond bounds of the current day at 00:00:00 and 23:59:59; if parsing fails they stay
     * 0.
     */
    private long todayStart = 0;
    private long todayEnd = 0;
    /**
     * Time range sent with every list request; a start of 0 means no lower bound.
     */
    private long queryStart = 0;
    private long queryEnd = 0;
    /**
     * Number of pages loaded so far; each page holds 18 items, so the next request starts at
     * pageIndex * 18.
     */
    private int pageIndex = 0;

    /**
     * An empty string means no filter for that field; all three are sent on every request.
     */
    private String activityStoreFilter = "";
    private String regionFilter = "";
    private String vehicleTypeFilter = "";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activities_center;
    }

    public static ActivitiesCenterFragment newInstance() {
        return new ActivitiesCenterFragment();
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        // The list comes from the refresh layout, and the floating filter bar sits in the layout
        // above it.
        refreshLayout = findView(R.id.ls_account_detail);
        listView = (ListView) refreshLayout.getRefreshableView();
        filterView = findView(R.id.real_filterView);
    }

    @Override
    protected void initData() {
        // Without a sales bean storeSales stays null, and loadDiscounts then only posts an empty
        // result.
        SalesBean salesBean = CommonUtils.getSalesBean(hostContext);
        if (salesBean != null) {
            storeSales = salesBean.getStoreSales();
        }
        // Created here so list results are applied on this thread's looper instead of the thread
        // that posts the HTTP event.
        handler = new ListHandler(ActivitiesCenterFragment.this);
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        String today = null;
        try {
            // Calendar.MONTH counts from 0, so +1 gives the calendar month; for example 2024,
            // month 0, day 5 becomes "2024-1-5".
            today = String.valueOf(currentYear) + "-" + String.valueOf(currentMonth + 1) + "-" + String.valueOf(currentDay);
            todayStart = DateUtils.parseDateTime(today + " 00:00:00");
            // The default "all" range has no lower bound and ends at the end of today.
            queryStart = 0;
            todayEnd = DateUtils.parseDateTime(today + " " + "23:59:59");
            queryEnd = todayEnd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //listviewheader偏移量
        headerOffset = DisplayUtils.dip2px(hostContext, 0);
        titleOffset = DisplayUtils.getStatusBarHeight(hostContext);
        headerView = new ActivitiesCenterHeaderView(hostContext);
        headerView.setListener(searchListener);
        // Both headers are added as non-selectable rows, so adapter rows begin at list position 2.
        listView.addHeaderView(headerView, null, false);
        headerTitleView = new ActivitiesCenterTitleView(hostContext);
        headerTitleView.setListener(headerListener);
        listView.addHeaderView(headerTitleView, null, false);
        // The floating bar and the header bar get different listeners, and each copies a selection
        // onto the other so both show the same state.
        filterView.setListener(filterListener);
        /*****listview滑动时，title效果切换开始*************/
        refreshLayout.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header views are looked up once, from child 1 (title bar) and child 0
                // (search header), and reused on later scroll events.
                if (titleChild == null) {
                    titleChild = listView.getChildAt(1);
                }
                if (headerChild == null) {
                    headerChild = listView.getChildAt(0);
                }
                if (titleChild != null) {
                    titleTop = DisplayUtils.px2dip(hostContext, titleChild.getTop());
                }
                if (headerChild != null) {
                    headerTop = DisplayUtils.px2dip(hostContext, headerChild.getTop());
                }
                // The floating bar shows once the header filter bar's top is within 5 dp of the
                // list top, or once more than three rows have scrolled past.
                if (titleTop < 5 || firstVisibleItem > scrollThreshold) {
                    filterVisible = true;
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    filterVisible = false;
                    filterView.setVisibility(View.GONE);
                }
                if (filterPending && filterVisible) {
                    filterPending = false;
                }
            }
        });
        /*****listview滑动时，title效果切换结束*************/
        discountList = new ArrayList<>();
        // Binds one discount per row: name, detail lines, first stock picture, vehicle types and
        // the sign-up button.
        adapter = new BaseRecordAdapter<MarketingDiscountVo>(hostContext, R.layout.item_activities_center_detail, discountList) {
            @Override
            protected void convert(int position, ViewHolder holder, MarketingDiscountVo discountVo) {
                // discountDetail gathers feature, sponsor, deadline and date lines; vehicleBd
                // gathers vehicle type names.
                StringBuilder discountDetail = new StringBuilder(3 * 32);
                StringBuilder vehicleBd = new StringBuilder(3 * 32);
                TextView name_tv = (TextView) holder.getConvertView().findViewById(R.id.activities_name_tv);
                ImageView activities_iv = (ImageView) holder.getConvertView().findViewById(R.id.activities_detail_iv);
                TextView detail_tv = (TextView) holder.getConvertView().findViewById(R.id.activities_detail_tv);
                TextView status_tv = (TextView) holder.getConvertView().findViewById(R.id.activities_status_tv);
                if (discountVo != null) {
                    MarketingDiscount md = discountVo.getMarketingDiscount();
                    if (md != null) {
                        name_tv.setText(String.format(hostContext.getString(R.string.activity_name), CommonUtils.nullToEmpty(md.getDiscountName())));
                        if (!TextUtils.isEmpty(md.getFeatures())) {
                            discountDetail.append(String.format(hostContext.getString(R.string.activity_feature), CommonUtils.nullToEmpty(md.getFeatures()))).append("\n");
                        }
                        discountDetail.append(String.format(hostContext.getString(R.string.activity_sponsor), "示例商家")).append("\n");
                        String sDate = DateUtils.formatDate(md.getDiscountStartTime());
                        String eDate = DateUtils.formatDate(md.getDiscountEndTime());
                        discountDetail.append(String.format(hostContext.getString(R.string.activity_deadline), eDate)).append("\n");
                        discountDetail.append(String.format(hostContext.getString(R.string.discount_date), sDate, eDate)).append("\n");
                        // A missing flag, or any value other than "1", leaves the sign-up button
                        // enabled, unless the item was signed up from this screen.
                        String discountKey = String.valueOf(md.getDiscountId());
                        if (TextUtils.isEmpty(md.getIsActivityStore()) && !signedDiscountIds.contains(discountKey)) {
                            status_tv.setText("报名");
                            status_tv.setBackgroundResource(R.drawable.bg_coupon_dominant);
                            status_tv.setEnabled(true);
                        } else if ("1".equals(md.getIsActivityStore()) || signedDiscountIds.contains(discountKey)) {
                            status_tv.setText("已报名");
                            status_tv.setBackgroundResource(R.drawable.bg_coupon_grey1);
                            status_tv.setEnabled(false);
                        } else {
                            status_tv.setText("报名");
                            status_tv.setBackgroundResource(R.drawable.bg_coupon_dominant);
                            status_tv.setEnabled(true);
                        }

                    }
                }
                // Rows are recycled, so any pending image load is cancelled and the image cleared
                // before a new one is loaded.
                imageLoader.cancelDisplayTask(activities_iv);
                activities_iv.setImageDrawable(null);
                if (discountVo != null) {
                    List<ActivityStock> stockList = discountVo.getStockList();
                    if (stockList != null && stockList.size() > 0) {
                        imageLoader.displayImage(stockList.get(0).getProductPicUrl(), activities_iv, ImageDisplayOptionEnum.ROUND_MICRO_KIND.getImageOption());
                    }
                }
                if (discountVo != null) {
                    List<DiscountVehicleType> dTypeList = discountVo.getDiscountVehicleTypeList();
                    if (dTypeList != null && dTypeList.size() > 0) {
                        int index = 0;
                        // Names are joined with commas, with none after the last list entry;
                        // entries with an empty name are skipped.
                        for (DiscountVehicleType vto : dTypeList) {
                            index++;
                            if (!TextUtils.isEmpty(vto.getTypesName())) {
                                if (index == dTypeList.size()) {
                                    vehicleBd.append(vto.getTypesName());
                                } else {
                                    vehicleBd.append(vto.getTypesName() + ",");
                                }
                            }
                        }
                    }
                }
                // The vehicle line is always appended, even when there are no types, in which case
                // it carries an empty string.
                detail_tv.setText(discountDetail.append(String.format(hostContext.getString(R.string.activity_vehicle), vehicleBd.toString())));
                holder.getView(R.id.activities_status_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled right away so a second tap cannot send another
                        // request before the response arrives.
                        status_tv.setEnabled(false);
                        if (discountVo != null && discountVo.getMarketingDiscount() != null) {
                            // Recorded before the request so that the success handler knows which
                            // id to add to signedDiscountIds.
                            pendingDiscountId = String.valueOf(discountVo.getMarketingDiscount().getDiscountId());
                            updateRelease(String.valueOf(discountVo.getMarketingDiscount().getDiscountId()), "1");
                        }
                    }
                });

            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(hostContext, WebViewUIActivity.class);
                intent.putExtra("name", "NormalWebViewFragment");
                //position包含两个头部视图
                intent.putExtra("data","https://mall.shop.example/mall5/appDetail.html#/appDetail?supplierId="+CommonUtils.getSalesBean(hostContext).getStoreSales().getSupplierId()+"&discountId="+discountList.get(position-2).getMarketingDiscount().getDiscountId());
                ActivitiesCenterFragment.this.startActivity(intent);
            }
        });
        // Pull-to-refresh is off; more pages come only from auto-load at the bottom of the list.
        adapter.setLoadMoreEnabled(true);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setRefreshUsable(false);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at the first page, which onListLoaded then replaces
                // rather than appends.
                pageIndex = 0;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
            }
        });
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.OnAutoLoadListener() {
            @Override
            public void onAutoLoad() {
                // Auto-load keeps pageIndex, so it fetches the next page after the ones already
                // shown.
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
            }
        });
        loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sends one page request with the given filters and the current pageIndex; the result comes
     * back through onReceiveHttpResponseEvent.
     */
    public void loadDiscounts(String isActivityStore, long start, long end, String province, String vicleType) {
        // Posts an empty WHAT_LOAD_LIST message so onListLoaded still runs, clearing the list on
        // page 0 and turning off auto-load.
        if (storeSales == null) {
            handler.obtainMessage(WHAT_LOAD_LIST).sendToTarget();
            return;
        }
        showLoadingDialog();
        // For example, pageIndex 2 gives index 36 with length 18, asking for items 36 to 53.
        int index = pageIndex * 18;
        Map<String, String> params = new HashMap<>();
        params.put("token", userSession.getToken());
        params.put("discountStartTime", String.valueOf(start));
        params.put("discountEndTime", String.valueOf(end));
        params.put("index", String.valueOf(index));
        params.put("length", String.valueOf(18));
        params.put("isRidingRelease", "1");
        // storeSales comes from the sales bean in initData; without it no request is sent above.
        params.put("storeId", String.valueOf(storeSales.getStoreId()));
        params.put("isActivityStore", isActivityStore);
        params.put("province", province);
        params.put("vicleType", vicleType);
        sendHttpRequest(params, OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST);
    }

    /**
     * Sends the sign-up request for one discount; its result is handled in the
     * ACTIVITY_UPDATE_MARKETING_RELEASE branch of onReceiveHttpResponseEvent.
     */
    private void updateRelease(String discountId, String isParticipateActivities) {
        showLoadingDialog();
        Map<String, String> param = new HashMap<>();
        param.put("token", userSession.getToken());
        param.put("discountId", discountId);
        param.put("isParticipateActivities", isParticipateActivities);//1表示报名
        sendHttpRequest(param, OrderHttpAction.ACTIVITY_UPDATE_MARKETING_RELEASE);
    }

    /**
     * Listener for the header filter bar: it copies each selection onto the floating bar, then
     * applies it.
     */
    private ActivitiesCenterTitleView.OnFilterListener headerListener = new ActivitiesCenterTitleView.OnFilterListener() {
        @Override
        public void onRegionSelected(int index) {
            filterView.setRegionPos(index);
            onRegionChanged(index);
        }

        @Override
        public void onTimeSelected(int index) {
            filterView.setTimePos(index);
            onTimeChanged(index);
        }

        @Override
        public void onSelectionSelected(int index) {
            filterView.setSelectionPos(index);
            onSelectionChanged(index);
        }
    };

    /**
     * Listener for the floating filter bar: it copies each selection onto the header bar, then
     * applies it.
     */
    private ActivitiesCenterTitleView.OnFilterListener filterListener = new ActivitiesCenterTitleView.OnFilterListener() {
        @Override
        public void onRegionSelected(int index) {
            headerTitleView.setRegionPos(index);
            onRegionChanged(index);
        }

        @Override
        public void onTimeSelected(int index) {
            headerTitleView.setTimePos(index);
            onTimeChanged(index);
        }

        @Override
        public void onSelectionSelected(int index) {
            headerTitleView.setSelectionPos(index);
            onSelectionChanged(index);
        }
    };


    /**
     * The search text is stored as the vehicle type filter and the first page is reloaded.
     */
    private ActivitiesCenterHeaderView.OnSearchListener searchListener = new ActivitiesCenterHeaderView.OnSearchListener() {
        @Override
        public void onSearch(String condition) {
            pageIndex = 0;
            vehicleTypeFilter = condition;
            loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
        }
    };

    /**
     * Index 0 clears the region filter; any other index sends that entry of the region string
     * array as the province.
     */
    private void onRegionChanged(int index) {
        String[] regionItems = this.getResources().getStringArray(R.array.activities_center_region);
        if (index == 0) {
            regionFilter = "";
            //全部
            pageIndex = 0;
            loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
        } else {
            regionFilter = regionItems[index];
            pageIndex = 0;
            loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
        }
    }

    /**
     * Indexes 0 to 4 set a preset range and reload from page 0; index 5 opens the date dialog, and
     * only its done step changes the range.
     */
    private void onTimeChanged(int index) {
        switch (index) {
            case 0:
                //全部
                pageIndex = 0;
                queryStart = 0;
                queryEnd = todayEnd;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 1:
                //今天
                pageIndex = 0;
                queryStart = todayStart;
                queryEnd = todayEnd;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 2:
                //昨天
                pageIndex = 0;
                // One day is 86,400,000 ms, so yesterday's range is today's bounds moved back by
                // that amount.
                queryStart = todayStart - 3600 * 24 * 1000;
                queryEnd = todayEnd - 3600 * 24 * 1000;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 3:
                //一周内
                pageIndex = 0;
                queryStart = todayStart - 3600 * 24 * 7 * 1000;
                queryEnd = todayEnd;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 4:
                //一个月内
                pageIndex = 0;
                // The 30-day span is 2,592,000,000 ms, which exceeds the int maximum, so the long
                // literal keeps the product from wrapping; the 7-day span of 604,800,000 ms still
                // fits in an int.
                queryStart = todayStart - 3600L * 24 * 30 * 1000;
                queryEnd = todayEnd;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 5:
                //自定义
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 sends an empty flag (all), 1 sends "1" (signed up) and 2 sends "0" (not signed up),
     * each reloading from page 0.
     */
    private void onSelectionChanged(int index) {
        switch (index) {
            case 0:
                //全部
                activityStoreFilter = "";
                pageIndex = 0;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 1:
                //已报名
                activityStoreFilter = "1";
                pageIndex = 0;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            case 2:
                //未报名
                activityStoreFilter = "0";
                pageIndex = 0;
                loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new bottom dialog each time it is called, always starting on the begin-date step.
     */
    private void showDatePicker() {
        selectingBeginDate = true;
        final Context context = getContext();
        datePickerDialog = new Dialog(hostContext, R.style.pop_window_dialog);
        View view = View.inflate(hostContext, R.layout.year_month_day_and_title_layout, null);
        View datePickerView = view.findViewById(R.id.timer_picker);
        // The year wheel starts at the current year, so a year is startYear plus the year wheel's
        // current item.
        final WheelDatePicker dateWheel = new WheelDatePicker(datePickerView, false);
        dateWheel.screenHeight = ScreenUtils.getScreenHeight(hostContext);
        Calendar now = Calendar.getInstance();
        final int nowYear = now.get(Calendar.YEAR);
        final int nowMonth = now.get(Calendar.MONTH);
        final int nowDay = now.get(Calendar.DATE);
        int beginYear;
        int beginMonth;
        int beginDay;
        // On first use the begin date is set to today; on later openings the wheels return to the
        // stored begin date.
        if (beginDate == null) {
            beginYear = nowYear;
            beginMonth = nowMonth;
            beginDay = nowDay;
            beginDate = new WheelDateVo();
            beginDate.setYear(beginYear);
            beginDate.setMonth(beginMonth);
            beginDate.setDay(beginDay);
        } else {
            beginYear = beginDate.getYear();
            beginMonth = beginDate.getMonth();
            // The stored day is a zero-based wheel item, so +1 turns it into the day value setDate
            // is given.
            beginDay = beginDate.getDay() + 1;
        }
        dateWheel.setStartYear(now.get(Calendar.YEAR));
        dateWheel.setDate(beginYear, beginMonth, beginDay);
        final TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        final TextView rightTv = (TextView) view.findViewById(R.id.right_tv);
        final TextView leftTv = (TextView) view.findViewById(R.id.left_tv);
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectingBeginDate) {
                    leftTv.setText(R.string.cancel);
                    titleTv.setText(R.string.begin_date_select_hint);
                    rightTv.setText(R.string.next);
                    // Going back from the end step puts the wheels on the stored begin date, with
                    // a negative year offset clamped to 0.
                    int yearPos = beginDate.getYear() - dateWheel.getStartYear();
                    if (yearPos < 0) {
                        yearPos = 0;
                    }
                    dateWheel.getYearWheel().setCurrentItem(yearPos);
                    dateWheel.getMonthWheel().setCurrentItem(beginDate.getMonth());
                    dateWheel.getDayWheel().setCurrentItem(beginDate.getDay(), true);
                    selectingBeginDate = true;
                } else if (selectingBeginDate) {
                    datePickerDialog.dismiss();
                }
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begin step: store the wheel values as the begin date, reject a date after today,
                // then switch the dialog to the end step.
                if (selectingBeginDate) {
                    int year = dateWheel.getStartYear() + dateWheel.getYearWheel().getCurrentItem();
                    int month = dateWheel.getMonthWheel().getCurrentItem();
                    int day = dateWheel.getDayWheel().getCurrentItem();
                    beginDate.setYear(year);
                    beginDate.setMonth(month);
                    beginDate.setDay(day);
                    // Day is zero-based, so day > nowDay - 1 means a calendar day after today; for
                    // example, on the 10th, item 9 (the 10th) passes and item 10 is rejected.
                    if (year >= nowYear) {
                        if (year != nowYear || (month >= nowMonth && (month != nowMonth || day > nowDay - 1))) {
                            ToastUtils.show(context, "开始时间不能大于今天!");
                            return;
                        }
                    }
                    leftTv.setText(R.string.previous);
                    titleTv.setText(R.string.end_date_select_hint);
                    rightTv.setText(R.string.done);
                    if (endDate != null) {
                        //设置初始显示位置
                        int yearPos = endDate.getYear() - dateWheel.getStartYear();
                        if (yearPos < 0) {
                            yearPos = 0;
                        }
                        if (yearPos > 0) {
                            dateWheel.getYearWheel().setCurrentItem(yearPos);
                            dateWheel.getMonthWheel().setCurrentItem(endDate.getMonth());
                            dateWheel.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    // End step: the end must not be before the begin date, must not be after
                    // today, and must span at most 62 days.
                    int year = dateWheel.getStartYear() + dateWheel.getYearWheel().getCurrentItem();
                    int month = dateWheel.getMonthWheel().getCurrentItem();
                    int day = dateWheel.getDayWheel().getCurrentItem();
                    int beginYear = beginDate.getYear();
                    int beginMonth = beginDate.getMonth();
                    int beginDay = beginDate.getDay();
                    if (year < beginYear) {//结束年小于开始年
                        ToastUtils.show(context, "结束时间不能早于开始时间!");
                        return;
                    } else if (year == beginYear) {// 结束年等于开始年
                        if (month < beginMonth) {
                            ToastUtils.show(context, "结束时间不能早于开始时间!");
                            return;
                        } else if (month == beginMonth) {
                            if (day < beginDay) {
                                ToastUtils.show(context, "结束时间不能早于开始时间!");
                                return;
                            }
                        }
                    }
                    if (year >= nowYear) {
                        if (year != nowYear || (month >= nowMonth && (month != nowMonth || day > nowDay - 1))) {
                            ToastUtils.show(context, "结束时间不能大于今天!");
                            return;
                        }
                    }
                    endDate.setYear(year);
                    endDate.setMonth(month);
                    endDate.setDay(day);
                    // Built as "yyyy-M-d" without zero padding, the same form as the format below,
                    // so an end date of today matches the string for now.
                    String input = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day + 1);
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    // When the end date is today, the range ends at the current time instead of
                    // 23:59:59.
                    String now = sDateFormat.format(new Date(System.currentTimeMillis()));
                    String nowTime = formatter.format(new Date(System.currentTimeMillis()));
                    long start = 0;
                    long end = 0;
                    try {
                        start = DateUtils.parseDateTime(String.valueOf(beginYear) + "-" + String.valueOf(beginMonth + 1) + "-" + String.valueOf(beginDay + 1) + " " + "00:00:00");
                        if (input.equals(now)) {
                            end = DateUtils.parseDateTime(input + " " + nowTime);
                        } else {
                            end = DateUtils.parseDateTime(input + " " + "23:59:59");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Whole days between start and end, truncated; for example, 1 Jan 00:00:00 to
                    // 4 Mar 23:59:59 in a non-leap year gives 62 and passes, while 5 Mar gives 63
                    // and is rejected.
                    long diffTime = end - start;
                    int result = (int) (diffTime / (3600 * 24 * 1000));
                    if (result > 62) {
                        ToastUtils.show(context, "请缩短时间跨度在2个月以内");
                        return;
                    }
                    // Only a range that passes every check replaces the query range and reloads
                    // from page 0.
                    queryStart = start;
                    queryEnd = end;
                    pageIndex = 0;
                    loadDiscounts(activityStoreFilter, queryStart, queryEnd, regionFilter, vehicleTypeFilter);
                    datePickerDialog.dismiss();
                }
                // Reached after a successful begin step, and after the done step; any rejected
                // step returns earlier and keeps the current step.
                selectingBeginDate = false;
            }
        });
        rightTv.setText(R.string.next);
        titleTv.setText(R.string.begin_date_select_hint);
        // The end step writes into endDate without a null check, so it must exist before the
        // dialog is shown.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }
        datePickerDialog.setContentView(view);
        // The dialog spans the screen width and sits at the bottom with its own window animation.
        Window window = datePickerDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ScreenUtils.getScreenWidth(hostContext);
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        datePickerDialog.show();
    }

    /**
     * Called before each request; a new dialog is built each time and the field keeps the latest
     * one.
     */
    public void showLoadingDialog() {
        loadingDialog = new MaterialDialog.Builder(hostContext).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Handles every HTTP response; the base class gets the first chance and, if it reports the
     * event as handled, nothing else here runs except closing the loading dialog.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        boolean parentResult = super.onReceiveHttpResponseEvent(eventMessage);
        dismissLoadingDialog();
        // Results for the list and sign-up actions are processed only when the base class did not
        // handle them.
        if (!parentResult) {
            if (OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST.equals(eventMessage.actionEnum)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The body is a JSON string; a missing "marketingDiscountVoList" gives a null
                    // list and a missing "count" gives 0.
                    JSONObject jsonObject = JSONObject.parseObject((String) eventMessage.obj);
                    Message message = handler.obtainMessage(WHAT_LOAD_LIST);
                    message.obj = jsonObject.containsKey("marketingDiscountVoList")
                            ? JSONObject.parseArray(jsonObject.getString("marketingDiscountVoList"), MarketingDiscountVo.class) : null;
                    message.arg1 = jsonObject.containsKey("count") ? jsonObject.getIntValue("count") : 0;
                    message.sendToTarget();
                } else {
                    // On failure an empty message is still sent, so paging and auto-load state are
                    // updated as for an empty page.
                    CommonUtils.showHttpError(hostContext, eventMessage);
                    Message message = handler.obtainMessage(WHAT_LOAD_LIST);
                    handler.sendMessage(message);
                }
            } else if (OrderHttpAction.ACTIVITY_UPDATE_MARKETING_RELEASE.equals(eventMessage.actionEnum)) {
                if (eventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // pendingDiscountId is the item tapped last. Its button was disabled on tap;
                    // rows are rebound from the data, so it is re-enabled only if the request fails.
                    signedDiscountIds.add(pendingDiscountId);
                    adapter.notifyDataSetChanged();
                } else {
                    // Rebinding after a failure restores the button from the data, which enables
                    // it again for items not yet signed up.
                    adapter.notifyDataSetChanged();
                    CommonUtils.showHttpError(hostContext, eventMessage);
                }
            }
        }
        // Always reports the event as consumed.
        return true;
    }

    /**
     * Applies one page: page 0 replaces the list and later pages append; an empty or null result
     * on page 0 clears it, and on later pages leaves it as is.
     */
    private void onListLoaded(Message message) {
        boolean loadUsable = false;
        @SuppressWarnings("unchecked")
        List<MarketingDiscountVo> discountVoList = (List<MarketingDiscountVo>) message.obj;
        if (discountVoList != null && discountVoList.size() > 0) {
            if (pageIndex == 0) {
                discountList.clear();
                discountList.addAll(discountVoList);
                adapter.notifyDataSetChanged();
            } else {
                discountList.addAll(discountVoList);
                adapter.notifyDataSetChanged();
            }
            // pageIndex grows only when a non-empty page arrives, so a failed or empty load is
            // tried again at the same offset.
            pageIndex++;
            // Auto-load stays on while fewer items are shown than the total; for example, with a
            // count of 40, 36 items after two pages keep it on, and 40 after three turn it off.
            loadUsable = discountList.size() < message.arg1;
        } else {
            if (pageIndex == 0) {
                discountList.clear();
                adapter.notifyDataSetChanged();
            }
        }
        // The list footer is shown only once the list holds at least three items.
        if (discountList.size() >= 3) {
            adapter.setFooterVisible(true);
        } else {
            adapter.setFooterVisible(false);
        }
        // The loading footer is closed only if an auto-load is running, and it is told whether
        // more pages remain.
        refreshLayout.setAutoLoadUsable(loadUsable);
        if (refreshLayout.isAutoLoading()) {
            refreshLayout.onAutoLoadingComplete(loadUsable);
        }
    }

    /**
     * Holds the fragment only through a weak reference, so queued messages do not keep it alive
     * after it is gone.
     */
    private static class ListHandler extends Handler {

        protected WeakReference<ActivitiesCenterFragment> activityRef;

        public ListHandler(ActivitiesCenterFragment activity) {
            activityRef = new WeakReference<ActivitiesCenterFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivitiesCenterFragment activity = activityRef.get();
            // Messages are dropped if the fragment was collected or its views are not set up.
            if (activity != null && activity.refreshLayout != null) {
                switch (msg.what) {
                    case WHAT_LOAD_LIST:
                        activity.onListLoaded(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
