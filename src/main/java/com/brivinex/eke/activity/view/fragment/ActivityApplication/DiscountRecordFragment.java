/*
 * Shows a store's marketing discount records in a paged, pull-to-refresh list that is filtered by
 * a payment-status type and a time range. Taps on the two headers open inline pickers inside
 * selectFrameLayout, and the custom time row opens a bottom dialog for a begin and end date. Every
 * filter change resets pageIndex and calls loadDiscountRecords. Replies arrive in
 * onReceiveHttpResponseEvent, which passes list results to DiscountRecordHandler as MSG_LOAD_LIST,
 * and the list, pageIndex and auto-load state are updated there. The fields discountType,
 * startTime, endTime and pageIndex are shared by every path, so refresh and auto-load reuse the
 * last chosen filter.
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
import com.brivinex.eke.activity.adapter.MarketingDiscountAdapter;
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

/*******************************************************************************
 * 营销折扣记录
 ******************************************************************************/
public class DiscountRecordFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements
		View.OnClickListener, MarketingDiscountAdapter.OnItemActionListener {

	public static DiscountRecordFragment newInstance()
	{
		return new DiscountRecordFragment();
	}

	/**
	 * The what value that onReceiveHttpResponseEvent posts and DiscountRecordHandler matches for
	 * list results.
	 */
	private static final int MSG_LOAD_LIST = 1;

	private DiscountRecordHandler handler;

	/**
	 * Today's date, captured once in initData; month is zero-based, as Calendar.MONTH returns it.
	 */
	private int year, month, day;

	private Calendar calendar;

	/**
	 * Stays null when onCreate finds no SalesBean. loadDiscountRecords reads its store id, so it
	 * must be set before the first load.
	 */
	private StoreSales storeSales;

	private LinearLayout statusSelectLayout, timeSelectLayout;

	private TextView statusTextView, timeTextView;

	private RefreshNestedRecyclerViewLayout refreshLayout;

	private FrameLayout selectFrameLayout;

	private Dialog timePickerDialog;

	/**
	 * Kept across dialog openings so that reopening the custom picker starts from the last chosen
	 * days; endDate is created lazily in showCustomDatePicker.
	 */
	private WheelDateVo beginDate, endDate;

	/**
	 * True while the custom date dialog is on its begin-date step and false on its end-date step.
	 */
	private boolean selectingBeginDate;

	/**
	 * -1 is all time, 0 today, 1 yesterday, 2 seven days, 3 thirty days and 4 custom; it picks the
	 * highlighted row in the time popup.
	 */
	private int timeSelectIndex = -1;

	/**
	 * 0 is all; 1, 2 and 3 go with discountType "0", "1" and "2" and pick the highlighted row in
	 * the status popup.
	 */
	private int statusIndex = 0;

	private MarketingDiscountAdapter adapter;

	private l<MarketingDiscountAdapter> wrapperAdapter;

	/**
	 * Backing list shared with the adapter; only DiscountRecordHandler changes it, and the item
	 * callbacks read it by position.
	 */
	private List<MarketingDiscountVo> discountList;

	/**
	 * Number of pages already loaded. With a page size of 18, the next request starts at offset
	 * pageIndex * 18.
	 */
	private int pageIndex = 0;

	/**
	 * An empty value sends no type filter, which gives all records.
	 */
	private String discountType = "";

	private MaterialDialog loadingDialog;

	/**
	 * Epoch milliseconds. startTime 0 means no lower bound; startTime and endTime hold the range
	 * currently queried.
	 */
	private long todayStartTime = 0L, todayEndTime = 0L, startTime = 0L, endTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SalesBean salesBean = CommonUtils.getSalesBean(hostContext);
		// When no SalesBean exists, storeSales keeps its null value.
		if(salesBean != null)
		{
			storeSales = salesBean.getStoreSales();
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_activity_record;
	}

	@Override
	protected void initViews(LayoutInflater inflater)
	{
		statusSelectLayout = (LinearLayout) findView(R.id.order_status_select);
		timeSelectLayout = (LinearLayout) findView(R.id.order_time_select);
		statusTextView = (TextView) findView(R.id.order_status_tv);
		timeTextView = (TextView) findView(R.id.order_time_tv);
		refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);
		selectFrameLayout = (FrameLayout) findView(R.id.select_type_frame_layout);
		discountList = new ArrayList<>();
		adapter = new MarketingDiscountAdapter(hostContext, discountList);
		adapter.setOnItemActionListener(this);
		// Later changes to discountList are followed by calls on wrapperAdapter, not on adapter.
		wrapperAdapter = new l<>(adapter);
		refreshLayout.setAdapter(wrapperAdapter);
		// A click on the refresh layout reaches onClick, falls into its default branch and does
		// nothing.
		refreshLayout.setOnClickListener(this);
		statusSelectLayout.setOnClickListener(this);
		// A down arrow marks a closed picker, so both headers start down.
		setStatusArrow(true);
		timeSelectLayout.setOnClickListener(this);
		setTimeArrow(true);
	}
	@Override
	protected void initData()
	{
		// The handler binds to the looper of the thread running initData, and that is where
		// MSG_LOAD_LIST results change the list.
		handler = new DiscountRecordHandler(this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		try
		{
			// Adding 1 turns the zero-based Calendar month into a calendar month; the parts are
			// unpadded, so month index 2 and day 5 end in "-3-5".
			String todayStr = year + "-" + (month + 1) + "-" + day;
			todayStartTime = DateUtils.parseDateTime(todayStr + " 00:00:00");
			// The first query covers all time, from 0 up to the end of today.
			startTime = 0L;
			todayEndTime = DateUtils.parseDateTime(todayStr + " 23:59:59");
			endTime = todayEndTime;
		}
		catch(ParseException e)
		{
			// If parsing fails, the bounds not yet assigned stay 0, and so do the today-based
			// presets that derive from them.
			e.printStackTrace();
		}
		refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
			@Override
			public void a()
			{
				// Pull-to-refresh restarts from page one with the current filter.
				pageIndex = 0;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});
		refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a_2() {
			@Override
			public void a()
			{
				// Auto-load keeps pageIndex, which the handler advanced after the last page, so it
				// requests the next offset.
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});
		discountType = "";
		pageIndex = 0;
		loadDiscountRecords(discountType, startTime, endTime);
	}

	/**
	 * Down draws the closed state in black; up draws the open state in the dominant color.
	 * setCompoundDrawables does not size the drawable, so its bounds are set first.
	 */
	private void setStatusArrow(boolean isDown)
	{
		int res = R.drawable.ic_arrow_drop_down_black;
		statusTextView.setTextColor(getResources().getColor(R.color.black_g));
		if(!isDown)
		{
			statusTextView.setTextColor(getResources().getColor(R.color.dominant_color));
			res = R.drawable.ic_arrow_drop_up_yellow;
		}
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		statusTextView.setCompoundDrawables(null, null, drawable, null);
	}

	private void setTimeArrow(boolean isDown)
	{
		int res = R.drawable.ic_arrow_drop_down_black;
		timeTextView.setTextColor(getResources().getColor(R.color.black_g));
		if(!isDown)
		{
			timeTextView.setTextColor(getResources().getColor(R.color.dominant_color));
			res = R.drawable.ic_arrow_drop_up_yellow;
		}
		Drawable drawable = getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		timeTextView.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.order_status_select:
			// With any popup open, either header only closes it and resets both arrows. Tapping
			// the time header while the status list is open needs a second tap to open the time
			// list.
			if(selectFrameLayout.getChildCount() > 0)
			{
				selectFrameLayout.removeAllViews();
				setStatusArrow(true);
				setTimeArrow(true);
			}
			else
			{
				showStatusPopup();
			}
			break;

		case R.id.order_time_select:
			if(selectFrameLayout.getChildCount() > 0)
			{
				selectFrameLayout.removeAllViews();
				setStatusArrow(true);
				setTimeArrow(true);
			}
			else
			{
				showTimePopup();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Inflates the status list into selectFrameLayout, resets every row to unselected and
	 * highlights the row for statusIndex. Any index above 2 highlights the receivable row. Each
	 * row closes the list, stores its label, index and discountType, resets pageIndex and reloads
	 * with the current time range.
	 */
	private void showStatusPopup()
	{
		View view = View.inflate(hostContext, R.layout.item_discount_record_status_select_window, null);
		selectFrameLayout.addView(view);

		ImageView allIv = (ImageView) view.findViewById(R.id.all_record_iv);
		TextView allTv = (TextView) view.findViewById(R.id.all_record_tv);
		ImageView waitPayIv = (ImageView) view.findViewById(R.id.wait_pay_record_iv);
		TextView waitPayTv = (TextView) view.findViewById(R.id.wait_pay_record_tv);
		ImageView merchantPaidIv = (ImageView) view.findViewById(R.id.merchant_paid_record_iv);
		TextView merchantPaidTv = (TextView) view.findViewById(R.id.merchant_paid_record_tv);
		ImageView receivableIv = (ImageView) view.findViewById(R.id.receivable_record_iv);
		TextView receivableTv = (TextView) view.findViewById(R.id.receivable_record_tv);

		allIv.setVisibility(View.GONE);
		waitPayIv.setVisibility(View.GONE);
		merchantPaidIv.setVisibility(View.GONE);
		receivableIv.setVisibility(View.GONE);
		allTv.setTextColor(getResources().getColor(R.color.black_a));
		waitPayTv.setTextColor(getResources().getColor(R.color.black_a));
		merchantPaidTv.setTextColor(getResources().getColor(R.color.black_a));
		receivableTv.setTextColor(getResources().getColor(R.color.black_a));

		if(statusIndex == 0)
		{
			allIv.setVisibility(View.VISIBLE);
			allTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(statusIndex == 1)
		{
			waitPayIv.setVisibility(View.VISIBLE);
			waitPayTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(statusIndex == 2)
		{
			merchantPaidIv.setVisibility(View.VISIBLE);
			merchantPaidTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else
		{
			receivableIv.setVisibility(View.VISIBLE);
			receivableTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}

		view.findViewById(R.id.all_record_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				statusTextView.setText(getString(R.string.all_record));
				statusIndex = 0;
				setStatusArrow(true);
				discountType = "";
				pageIndex = 0;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		//待打款
		view.findViewById(R.id.wait_pay_record_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				statusTextView.setText(getString(R.string.wait_pay));
				statusIndex = 1;
				setStatusArrow(true);
				discountType = "0";
				pageIndex = 0;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		//已打款
		view.findViewById(R.id.merchant_paid_record_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				statusTextView.setText(getString(R.string.merchant_paid));
				statusIndex = 2;
				setStatusArrow(true);
				discountType = "1";
				pageIndex = 0;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		//可收款
		view.findViewById(R.id.receivable_record_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				statusTextView.setText(getString(R.string.receivable_record));
				statusIndex = 3;
				setStatusArrow(true);
				discountType = "2";
				pageIndex = 0;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		// Tapping the shaded area closes the list and leaves the filter unchanged.
		view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				setStatusArrow(true);
				setTimeArrow(true);
			}
		});

		// The arrow flips only after the popup view is added, so the header shows the open state.
		setStatusArrow(false);
	}

	/**
	 * Inflates the time list and highlights the row for timeSelectIndex. Any value outside 0 to 4,
	 * including -1, highlights all time. Each preset row sets startTime and endTime from today's
	 * bounds, resets pageIndex and reloads with the current discountType.
	 */
	private void showTimePopup()
	{
		View view = View.inflate(hostContext, R.layout.order_time_select_window, null);
		selectFrameLayout.addView(view);

		ImageView allTimeIv = (ImageView) view.findViewById(R.id.all_time_iv);
		TextView allTimeTv = (TextView) view.findViewById(R.id.all_time_tv);
		ImageView todayIv = (ImageView) view.findViewById(R.id.today_iv);
		TextView todayTv = (TextView) view.findViewById(R.id.today_tv);
		ImageView yesterdayIv = (ImageView) view.findViewById(R.id.yesterday_iv);
		TextView yesterdayTv = (TextView) view.findViewById(R.id.yesterday_tv);
		ImageView sevenDayIv = (ImageView) view.findViewById(R.id.sevenDay_iv);
		TextView sevenDayTv = (TextView) view.findViewById(R.id.sevenDay_tv);
		ImageView monthIv = (ImageView) view.findViewById(R.id.month_iv);
		TextView monthTv = (TextView) view.findViewById(R.id.month_tv);
		ImageView customTimeIv = (ImageView) view.findViewById(R.id.customTime_iv);
		TextView customTimeTv = (TextView) view.findViewById(R.id.customTime_tv);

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

		if(timeSelectIndex == 0)
		{
			todayIv.setVisibility(View.VISIBLE);
			todayTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(timeSelectIndex == 1)
		{
			yesterdayIv.setVisibility(View.VISIBLE);
			yesterdayTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(timeSelectIndex == 2)
		{
			sevenDayIv.setVisibility(View.VISIBLE);
			sevenDayTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(timeSelectIndex == 3)
		{
			monthIv.setVisibility(View.VISIBLE);
			monthTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else if(timeSelectIndex == 4)
		{
			customTimeIv.setVisibility(View.VISIBLE);
			customTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}
		else
		{
			allTimeIv.setVisibility(View.VISIBLE);
			allTimeTv.setTextColor(getResources().getColor(R.color.dominant_color));
		}

		view.findViewById(R.id.all_time_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.all_time));
				timeSelectIndex = -1;
				pageIndex = 0;
				setTimeArrow(true);
				startTime = 0;
				endTime = todayEndTime;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		view.findViewById(R.id.today_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.today));
				timeSelectIndex = 0;
				setTimeArrow(true);
				pageIndex = 0;
				startTime = todayStartTime;
				endTime = todayEndTime;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		view.findViewById(R.id.yesterday_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.yesterday));
				timeSelectIndex = 1;
				pageIndex = 0;
				setTimeArrow(true);
				// 86400000 ms is one day, so both of today's bounds move back one day and cover
				// exactly yesterday.
				startTime = todayStartTime - 86400000L;
				endTime = todayEndTime - 86400000L;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		view.findViewById(R.id.sevenDay_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.nearly_seven_day));
				timeSelectIndex = 2;
				pageIndex = 0;
				setTimeArrow(true);
				// 604800000 ms is seven days. The range runs from midnight seven days ago to the
				// end of today, which is today plus the seven days before it.
				startTime = todayStartTime - 604800000L;
				endTime = todayEndTime;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		view.findViewById(R.id.month_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.nearly_thirty_day));
				timeSelectIndex = 3;
				pageIndex = 0;
				setTimeArrow(true);
				// 2592000000 ms is thirty days; the range runs from midnight thirty days ago to
				// the end of today.
				startTime = todayStartTime - 2592000000L;
				endTime = todayEndTime;
				loadDiscountRecords(discountType, startTime, endTime);
			}
		});

		view.findViewById(R.id.customTime_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				timeTextView.setText(getString(R.string.customize));
				// The label and index switch to custom before the dialog runs. A cancelled dialog
				// leaves them set while the old range stays in force, because only the dialog's
				// final step reloads.
				timeSelectIndex = 4;
				setTimeArrow(true);
				showCustomDatePicker();
			}
		});

		view.findViewById(R.id.shadow_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				selectFrameLayout.removeAllViews();
				setStatusArrow(true);
				setTimeArrow(true);
			}
		});

		setTimeArrow(false);
	}

	/**
	 * Two-step dialog in which the right button first accepts a begin date and then an end date,
	 * and the left button goes back a step or cancels. Only a valid end step commits startTime and
	 * endTime and reloads page one.
	 */
	private void showCustomDatePicker()
	{
		selectingBeginDate = true;
		final Context context = getContext();
		timePickerDialog = new Dialog(hostContext, R.style.pop_window_dialog);
		LayoutInflater factory = LayoutInflater.from(hostContext);
		View view = factory.inflate(R.layout.year_month_day_and_title_layout, null);
		View timePickerView = view.findViewById(R.id.timer_picker);

		final WheelDatePicker wheelDatePicker = new WheelDatePicker(timePickerView, false);
		wheelDatePicker.textSize = AndroidUtils.getScreenHeight(hostContext);
		int currentYear, currentMonth, currentDay, beginYear, beginMonth, beginDay;
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The first opening seeds beginDate with today. Later openings reuse the stored begin date
		// and add 1 to the day, since a stored day is a wheel index that is turned into a calendar
		// day with +1.
		if(beginDate == null)
		{
			beginDate = new WheelDateVo();
			beginDate.setYear(currentYear);
			beginDate.setMonth(currentMonth);
			beginDate.setDay(currentDay);
			beginYear = currentYear;
			beginMonth = currentMonth;
			beginDay = currentDay;
		}
		else
		{
			beginYear = beginDate.getYear();
			beginMonth = beginDate.getMonth();
			beginDay = beginDate.getDay() + 1;

		}

		// The year wheel starts at the current year, so a year wheel index is year minus
		// getStartYear(), and earlier years are clamped to index 0 below.
		wheelDatePicker.setStartYear(calendar.get(Calendar.YEAR));
		wheelDatePicker.setDate(beginYear, beginMonth, beginDay);

		final TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		final TextView right_tv = (TextView) view.findViewById(R.id.right_tv);
		final TextView left_tv = (TextView) view.findViewById(R.id.left_tv);
		left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// On the end step, the dialog returns to the begin step and the wheels are reset
				// from beginDate; on the begin step, the dialog is dismissed.
				if(!selectingBeginDate)
				{
					left_tv.setText(R.string.cancel);
					title_tv.setText(R.string.begin_date_select_hint);
					right_tv.setText(R.string.next);

					int year = beginDate.getYear() - wheelDatePicker.getStartYear();
					if(year < 0) year = 0;

					wheelDatePicker.getYearWheel().setCurrentItem(year);
					wheelDatePicker.getMonthWheel().setCurrentItem(beginDate.getMonth());
					wheelDatePicker.getDayWheel().selectItem(beginDate.getDay(), true);

					selectingBeginDate = true;
				}
				else if(selectingBeginDate)
				{
					timePickerDialog.dismiss();
				}
			}
		});

		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The wheel values are written into beginDate before the check, so a rejected date
				// still replaces the stored begin date.
				if(selectingBeginDate)
				{
					int endYear;
					endYear = wheelDatePicker.getStartYear() + wheelDatePicker.getYearWheel().getCurrentItem();
					int endMonth = wheelDatePicker.getMonthWheel().getCurrentItem();
					int endDay = wheelDatePicker.getDayWheel().getCurrentItem();
					beginDate.setYear(endYear);
					beginDate.setMonth(endMonth);
					beginDate.setDay(endDay);
					// The begin date must be strictly before today's date. Today or a later date
					// shows a toast, and the return keeps the dialog on the begin step.
					if(endYear < currentYear || (endYear == currentYear && endMonth < currentMonth)
							|| (endYear == currentYear && endMonth == currentMonth && endDay < currentDay))
					{
						left_tv.setText(R.string.previous);
						title_tv.setText(R.string.end_date_select_hint);
						right_tv.setText(R.string.done);
						if(endDate != null)
						{
							int year = endDate.getYear() - wheelDatePicker.getStartYear();
							if(year < 0)
							{
								year = 0;
							}
							// The stored end date is put back on the wheels only when its year
							// index is above 0.
							if(year > 0)
							{
								wheelDatePicker.getYearWheel().setCurrentItem(year);
								wheelDatePicker.getMonthWheel().setCurrentItem(endDate.getMonth());
								wheelDatePicker.getDayWheel().selectItem(endDate.getDay(), true);
							}
						}
					}
					else
					{
						ToastUtils.showToast(context, "开始时间不能大于今天!");
						return;
					}
				}
				else
				{
					// The end step checks that the end is not before the begin, and then that the
					// end is strictly before today.
					int endYear = wheelDatePicker.getStartYear() + wheelDatePicker.getYearWheel().getCurrentItem();
					int endMonth = wheelDatePicker.getMonthWheel().getCurrentItem();
					int endDay = wheelDatePicker.getDayWheel().getCurrentItem();
					int beginYear = beginDate.getYear();
					int beginMonth = beginDate.getMonth();
					int beginDay = beginDate.getDay();
					if(endYear < beginYear || (endYear == beginYear && endMonth < beginMonth)
							|| (endYear == beginYear && endMonth == beginMonth && endDay < beginDay))
					{
						ToastUtils.showToast(context, "结束时间不能早于开始时间!");
						return;
					}

					if(endYear < currentYear || (endYear == currentYear && endMonth < currentMonth)
							|| (endYear == currentYear && endMonth == currentMonth && endDay < currentDay))
					{
						endDate.setYear(endYear);
						endDate.setMonth(endMonth);
						endDate.setDay(endDay);
						// Day and month are wheel indexes, so each gets +1 to form the unpadded
						// date text that is parsed below.
						String endStr = endYear + "-" + (endMonth + 1) + "-" + (endDay + 1);
						long beginTime = 0, endTime = 0;
						// The "yyyy-M-d" format is unpadded like endStr, so the equals check
						// compares like for like; an end on today uses the current clock time.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
						SimpleDateFormat dateformatHM = new SimpleDateFormat("HH:mm:ss");
						String today = simpleDateFormat.format(new Date(System.currentTimeMillis()));
						String now = dateformatHM.format(new Date(System.currentTimeMillis()));
						try
						{
							beginTime = DateUtils.parseDateTime(beginYear + "-" + (beginMonth + 1) + "-" + (beginDay + 1)
									+ " 00:00:00");
							if(endStr.equals(today))
							{
								endTime = DateUtils.parseDateTime(endStr + " " + now);
							}
							else
							{
								endTime = DateUtils.parseDateTime(endStr + " 23:59:59");
							}
						}
						catch(ParseException e)
						{
							e.printStackTrace();
						}

						// The span is cut to whole days. A span of 62 days and 23:59:59 gives 62
						// and passes, while 63 days and 23:59:59 gives 63 and shows the toast.
						if((int) ((endTime - beginTime) / 86400000L) > 62)
						{
							ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
							return;
						}
						startTime = beginTime;
						// The local endTime hides the field, so the field is written through
						// DiscountRecordFragment.this.
						DiscountRecordFragment.this.endTime = endTime;
						pageIndex = 0;
						loadDiscountRecords(discountType, startTime, endTime);
						timePickerDialog.dismiss();
					}
					else
					{
						ToastUtils.showToast(context, "结束时间不能大于今天!");
						return;
					}
				}
				// Reached after a valid begin step, which moves the dialog to the end step. Every
				// rejected input returns before this line.
				selectingBeginDate = false;
			}
		});
		right_tv.setText(R.string.next);
		title_tv.setText(R.string.begin_date_select_hint);
		// endDate must exist before the end step writes the chosen day into it.
		if(endDate == null) endDate = new WheelDateVo();

		timePickerDialog.setContentView(view);
		Window window = timePickerDialog.getWindow();
		window.setWindowAnimations(R.style.window_animation);
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog spans the screen width and sits at the bottom.
		params.width = AndroidUtils.getScreenWidth(hostContext);
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		timePickerDialog.show();
	}

	/**
	 * Callers always pass the shared filter fields. The offset is pageIndex * 18, so pageIndex 2
	 * asks for rows from index 36 with length 18. The loading dialog opened here is dismissed by
	 * the next response event.
	 */
	public void loadDiscountRecords(String discountType, long startTime, long endTime)
	{
		showLoading(); //营销折扣记录
		int index = pageIndex * 18;
		Map<String, String> request = new HashMap<>();
		request.put("token", app.getToken());
		request.put("discountStartTime", String.valueOf(startTime));
		request.put("discountEndTime", String.valueOf(endTime));
		request.put("index", String.valueOf(index));
		request.put("length", String.valueOf(18));
		request.put("isDiscountAmount", "1");
		request.put("isRidingRelease", "0");
		request.put("storeId", String.valueOf(storeSales.getStoreId()));
		request.put("discountType", discountType);
		sendHttpRequest(request, OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST);
	}

	/**
	 * 更新营销折扣记录
	 */
	private void updateMarketingDiscount(String discountId)
	{
		// discountRecordType is fixed at "1"; the reply is handled in the
		// ACTIVITY_UPDATE_MARKETING_DISCOUNT branch of onReceiveHttpResponseEvent.
		showLoading();
		Map<String, String> data = new HashMap<>();
		data.put("token", app.getToken());
		data.put("discountId", discountId);
		data.put("discountRecordType", "1");
		sendHttpRequest(data, OrderHttpAction.ACTIVITY_UPDATE_MARKETING_DISCOUNT);
	}

	/**
	 * 显示加载对话框
	 */
	public void showLoading()
	{
		// Each call builds a new indeterminate progress dialog and stores it for dismissLoading.
		loadingDialog = new MaterialDialog.Builder(hostContext).content(R.string.loading_data).progress(true, 0).progressIndeterminateStyle(false).build();
		loadingDialog.show();
	}

	public void dismissLoading()
	{
		// The null check and reset make repeated calls harmless, since every response event calls
		// this.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
	@Override
	public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event)
	{
		// Runs for every event, including those the base class consumes.
		dismissLoading();
		// The actions here are matched only when the base class returns false; the method returns
		// true either way.
		if(!super.onReceiveHttpResponseEvent(event))
		{
			if(OrderHttpAction.ACTIVITY_MARKETING_DISCOUNT_LIST.equals(event.actionEnum))
			{
				Message msg;
				if(event.eventType == EventStatusEnum.SUCCESS.ordinal())
				{
					// The body is a JSON string. A missing list key leaves obj null, and a missing
					// count leaves arg1 at 0.
					JSONObject result = JSONObject.parseObject((String) event.obj);
					msg = handler.obtainMessage(MSG_LOAD_LIST);
					List<MarketingDiscountVo> objList = null;
					if(result.containsKey("marketingDiscountVoList"))
					{
						objList = JSONObject.parseArray(result.getString("marketingDiscountVoList"),
								MarketingDiscountVo.class);
					}
					msg.obj = objList;
					if(result.containsKey("count"))
					{
						int count = result.getIntValue("count");
						msg.arg1 = count;
					}
					msg.sendToTarget();
				}
				else
				{
					CommonUtils.showHttpResponseToast(hostContext, event);
					// A failure still posts MSG_LOAD_LIST with a null obj, so the handler treats
					// it as an empty page: it settles the refresh layout and clears the list on
					// page one.
					msg = handler.obtainMessage(MSG_LOAD_LIST);
					handler.sendMessage(msg);
				}
			}
			else if(OrderHttpAction.ACTIVITY_UPDATE_MARKETING_DISCOUNT.equals(event.actionEnum))
			{
				if(event.eventType == EventStatusEnum.SUCCESS.ordinal())
				{
					// After a successful update page one is reloaded with the currently selected
					// type and time range.
					pageIndex = 0;
					loadDiscountRecords(discountType, startTime, endTime);
				}
				else
				{
					CommonUtils.showHttpResponseToast(hostContext, event);
				}
			}

		}
		return true;
	}

	/**
	 * Static, and holding the fragment only weakly, so pending messages do not keep a destroyed
	 * fragment alive.
	 */
	private static class DiscountRecordHandler extends Handler {
		protected WeakReference<DiscountRecordFragment> fragmentRef;

		public DiscountRecordHandler(DiscountRecordFragment aty)
		{
			fragmentRef = new WeakReference<>(aty);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			DiscountRecordFragment fragment = fragmentRef.get();
			// Messages are dropped once the fragment is gone or before its views exist.
			if(fragment == null || fragment.refreshLayout == null) return;
			switch(msg.what)
			{
			case MSG_LOAD_LIST: //营销折扣列表
				List<MarketingDiscountVo> objList = (List<MarketingDiscountVo>) msg.obj;
				boolean isAutoLoadUsable = false;

				if(objList != null && objList.size() > 0)
				{
					// Page one replaces the rows and later pages append them. pageIndex advances
					// only after a non-empty page, so an empty or failed reply does not move the
					// offset.
					if(fragment.pageIndex == 0)
					{
						fragment.discountList.clear();
						fragment.discountList.addAll(objList);
						fragment.wrapperAdapter.p();
					}
					else
					{
						fragment.discountList.addAll(objList);
						// The start position is the first appended row, so with 18 rows already
						// shown and 18 new ones the notify covers positions 18 to 35 of the
						// wrapping adapter.
						fragment.wrapperAdapter.a(fragment.discountList.size() - objList.size(), objList.size());
					}
					fragment.pageIndex++;
					// Auto-load stays on while fewer rows are held than the server count. With
					// count 40, pages of 18 and 18 give 36 < 40, so it stays on; a third page of 4
					// reaches 40 and turns it off. A missing count gives 0, which turns it off.
					if(fragment.discountList.size() >= msg.arg1)
					{
						isAutoLoadUsable = false;
					}
					else
					{
						isAutoLoadUsable = true;
					}
				}
				else
				{
					// An empty page one clears stale rows. An empty later page keeps the rows and
					// only stops auto-load.
					if(fragment.pageIndex == 0)
					{
						fragment.discountList.clear();
						fragment.wrapperAdapter.p();
					}
					isAutoLoadUsable = false;
				}

				if(fragment.discountList.size() >= 3)
				{
					fragment.wrapperAdapter.h(true);
				}
				else
				{
					fragment.wrapperAdapter.h(false);
				}

				// The same flag sets auto-load and is passed to exactly one of b, c or a, chosen
				// by g() and i().
				fragment.refreshLayout.setAutoLoadUsable(isAutoLoadUsable);
				if(fragment.refreshLayout.g())
				{
					fragment.refreshLayout.b(isAutoLoadUsable);
				}
				else if(fragment.refreshLayout.i())
				{
					fragment.refreshLayout.c(isAutoLoadUsable);
				}
				else
				{
					fragment.refreshLayout.a(isAutoLoadUsable);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(View view, int position)
	{
		// Guards against a tap on a row the adapter no longer places.
		if(position == RecyclerView.NO_POSITION)
		{
			return;
		}
		Intent intent = new Intent(hostContext, ActivityRecordDetailActivity.class);
		Bundle bundle = new Bundle();
		// The whole list and the tapped position are sent with type 1; discountList is an
		// ArrayList, so the cast to Serializable holds.
		bundle.putSerializable("data", (Serializable) discountList);
		bundle.putSerializable("position", position);
		bundle.putSerializable("type", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onItemUpdate(int position)
	{
		// The position indexes discountList directly. On success, the response handler reloads
		// page one with the current filter.
		updateMarketingDiscount(String.valueOf(discountList.get(position).getMarketingDiscount().getDiscountId()));
	}
}
