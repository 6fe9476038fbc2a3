/*
 * Drives a performance header where the user picks a day, week or month period and steps back and
 * forward through earlier periods. It shows either the user's own total and rank or the
 * first-place figures of a rank list. Three CheckBoxes act as exclusive tabs: the checked tab is
 * disabled so it cannot be tapped again, and onClick checks which tab is checked to decide how the
 * arrows step. Each period change from onClick is reported as a start and end in milliseconds
 * through PerformanceListener.onDateRangeChanged. The host then fills the figures with
 * updateSalesPerformance or updateRankPerformance, and can restore a saved period with
 * updateDateRange.
 */
package com.brivinex.eke.activity.view.widget.headerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.userInformation.PerformanceRankInfoVo;
import com.brivinex.eke.activity.model.vo.userInformation.SalesPerformanceVo;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

public class PerformanceHeaderView extends FrameLayout implements View.OnClickListener {
	private CheckBox todayCheck;
	private CheckBox weekCheck;
	private CheckBox monthCheck;
	private ImageView leftArrow;
	private TextView dateText;
	private ImageView rightArrow;
	private LinearLayout myPerformanceHeaderLayout;
	private TextView sumPerformanceText;
	private TextView sumPerformanceUnit;
	private TextView performanceContentText;
	private View viewLine;
	private LinearLayout enterRankLayout;
	private TextView salesRankText;
	private TextView sumSalesText;
	private TextView salesRankLinkText;
	private TextView performanceNoRankText;
	private RelativeLayout rankListHeaderLayout;
	private TextView salesNoRankText;
	private TextView salesRankListText;
	private TextView sumSalesRankListText;
	private TextView salesRankListContentText;
	private TextView sumPerformanceRankListText;
	private TextView rankListPerformanceUnit;
	private TextView performanceContentRankListText;

	private long currentDay = 0L;//今天选中的时间

	private long weekStart = 0L;//周选中的时间开始
	private long weekEnd = 0L;//周选中的时间结束

	private long monthStart = 0L;//月选中的时间开始
	private long monthEnd = 0L;//月选中的时间结束

	/**
	 * Both limits are read once in initView as the current week start and month start. When a
	 * stepped period is at or after its limit, the right arrow is hidden, so forward steps stop at
	 * the current period.
	 */
	private long weekLimit = 0L;//周时间上限
	private long monthLimit = 0L;//月时间上限

	/**
	 * Counts month steps from the month chosen by the month tab: 0 there, minus one for each left
	 * tap, plus one for each right tap. getSelectMonth returns it, and updateDateRange takes one
	 * back.
	 */
	private int selectedMonthOffset = 0;//月选中的下标

	private Context context;
	private PerformanceListener listener;

	public PerformanceHeaderView(@NonNull Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PerformanceHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PerformanceHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext())
				 .inflate(R.layout.header_performance, this);
		todayCheck = (CheckBox) view.findViewById(R.id.today_tv);
		weekCheck = (CheckBox) view.findViewById(R.id.week_tv);
		monthCheck = (CheckBox) view.findViewById(R.id.month_tv);
		leftArrow = (ImageView) view.findViewById(R.id.left_select_btn);
		dateText = (TextView) view.findViewById(R.id.select_date_tv);
		rightArrow = (ImageView) view.findViewById(R.id.right_select_btn);
		myPerformanceHeaderLayout = (LinearLayout) view.findViewById(R.id.my_performance_header_rl);
		sumPerformanceText = (TextView) view.findViewById(R.id.sum_performance_tv);
		sumPerformanceUnit = (TextView) view.findViewById(R.id.sum_performance_unit);
		performanceContentText = (TextView) view.findViewById(R.id.performance_content_tv);
		viewLine = view.findViewById(R.id.view_line);
		enterRankLayout = (LinearLayout) view.findViewById(R.id.enter_rank_list_rl);
		salesRankText = (TextView) view.findViewById(R.id.sales_rank_tv);
		sumSalesText = (TextView) view.findViewById(R.id.sum_sales_tv);
		salesRankLinkText = (TextView) view.findViewById(R.id.sales_rank_content_tv);
		enterRankLayout.setOnClickListener(this);
		performanceNoRankText = (TextView) view.findViewById(R.id.performance_no_rank_tv);
		rankListHeaderLayout = (RelativeLayout) view.findViewById(R.id.rank_list_header_rl);
		salesNoRankText = (TextView) view.findViewById(R.id.sales_no_rank_tv);
		salesRankListText = (TextView) view.findViewById(R.id.sales_rank_list_tv);
		sumSalesRankListText = (TextView) view.findViewById(R.id.sum_sales_rank_list_tv);
		salesRankListContentText = (TextView) view.findViewById(R.id.sales_rank_list_content_tv);
		sumPerformanceRankListText = (TextView) view.findViewById(R.id.sum_performance_rank_list_tv);
		rankListPerformanceUnit = (TextView) view.findViewById(R.id.sum_performance_rank_list_unit);
		performanceContentRankListText = (TextView) view.findViewById(R.id.performance_content_rank_list_tv);

		todayCheck.setOnClickListener(this);
		weekCheck.setOnClickListener(this);
		monthCheck.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);


		// Starts on the day tab, checked and disabled, with today's date shown and both arrows
		// hidden. This matches the today_tv branch of onClick, except that no colors are set and
		// no range is reported.
		todayCheck.setChecked(true);
		todayCheck.setEnabled(false);
		weekCheck.setChecked(false);
		monthCheck.setChecked(false);
		currentDay = DateUtils.getCurrentDay();
		dateText.setText(DateUtils.formatDate(currentDay));
		leftArrow.setVisibility(INVISIBLE);
		rightArrow.setVisibility(INVISIBLE);
		weekLimit = DateUtils.getWeekStart();
		monthLimit = DateUtils.getMonthStart();
	}

	@Override
	public void onClick(View view) {
		// Each tab branch sets the color, checked and enabled flags of all three tabs together, so
		// exactly one tab is checked and that one is disabled.
		switch (view.getId()) {
			case R.id.today_tv:
				todayCheck.setTextColor(context.getResources().getColor(R.color.white));
				weekCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				monthCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				weekCheck.setChecked(false);
				monthCheck.setChecked(false);
				todayCheck.setEnabled(false);
				weekCheck.setEnabled(true);
				monthCheck.setEnabled(true);
				// The day tab always resets to today and reports today's start and end; both
				// arrows are hidden in day mode.
				currentDay = DateUtils.getCurrentDay();
				dateText.setText(DateUtils.formatDate(currentDay));
				leftArrow.setVisibility(INVISIBLE);
				rightArrow.setVisibility(INVISIBLE);
				listener.onDateRangeChanged(DateUtils.getTodayStart(), DateUtils.getTodayEnd());
				break;
			case R.id.week_tv:
				todayCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				weekCheck.setTextColor(context.getResources().getColor(R.color.white));
				monthCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				todayCheck.setChecked(false);
				monthCheck.setChecked(false);
				todayCheck.setEnabled(true);
				weekCheck.setEnabled(false);
				monthCheck.setEnabled(true);

				// The week tab always returns to the current week, so weekStart equals weekLimit
				// here and only the left arrow is shown.
				weekStart = DateUtils.getWeekStart();
				weekEnd = DateUtils.getWeekEnd();
				dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(weekStart), DateUtils.formatDate(weekEnd)));
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(INVISIBLE);
				listener.onDateRangeChanged(weekStart, weekEnd);
				break;
			case R.id.month_tv:
				todayCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				weekCheck.setTextColor(context.getResources().getColor(R.color.black_g));
				monthCheck.setTextColor(context.getResources().getColor(R.color.white));
				weekCheck.setChecked(false);
				todayCheck.setChecked(false);
				todayCheck.setEnabled(true);
				weekCheck.setEnabled(true);
				monthCheck.setEnabled(false);

				// Resetting the offset keeps later arrow steps relative to the current month,
				// whose range is set just below.
				selectedMonthOffset = 0;
				monthStart = DateUtils.getMonthStart();
				monthEnd = DateUtils.getMonthEnd();
				dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(monthStart), DateUtils.formatDate(monthEnd)));
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(INVISIBLE);
				listener.onDateRangeChanged(monthStart, monthEnd);
				break;
			case R.id.left_select_btn:
				// The checked tab picks the unit to step; anything that is neither day nor week is
				// treated as month.
				if (todayCheck.isChecked()) {
					currentDay -= 24 * 60 * 60 * 1000L;
					dateText.setText(DateUtils.formatDate(currentDay));
					listener.onDateRangeChanged(DateUtils.getTodayStart() - 24 * 60 * 60 * 1000L, DateUtils.getTodayEnd() - 24 * 60 * 60 * 1000L);
				} else if (weekCheck.isChecked()) {
					// Steps back one week, 604800000 ms. Example: from the current week, weekStart
					// becomes weekLimit minus 604800000, which is below weekLimit, so the right
					// arrow appears.
					weekStart -= 7 * 24 * 60 * 60 * 1000L;
					if (weekStart < weekLimit) {
						rightArrow.setVisibility(VISIBLE);
					}
					weekEnd -= 7 * 24 * 60 * 60 * 1000L;
					dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(weekStart), DateUtils.formatDate(weekEnd)));
					listener.onDateRangeChanged(weekStart, weekEnd);
				} else {
					// Months differ in length, so instead of subtracting a fixed span, the offset
					// is moved and both bounds are recomputed from it.
					selectedMonthOffset--;
					monthStart = DateUtils.getMonthStartByOffset(selectedMonthOffset);
					if (monthStart < monthLimit) {
						rightArrow.setVisibility(VISIBLE);
					}
					monthEnd = DateUtils.getMonthEndByOffset(selectedMonthOffset);
					dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(monthStart), DateUtils.formatDate(monthEnd)));
					listener.onDateRangeChanged(monthStart, monthEnd);
				}
				break;
			case R.id.right_select_btn:
				if (todayCheck.isChecked()) {
					currentDay += 24 * 60 * 60 * 1000L;
					dateText.setText(DateUtils.formatDate(currentDay));
					listener.onDateRangeChanged(DateUtils.getTodayStart() + 24 * 60 * 60 * 1000L, DateUtils.getTodayEnd() + 24 * 60 * 60 * 1000L);
				} else if (weekCheck.isChecked()) {
					// Mirrors the left step. Example: one left tap and then one right tap bring
					// weekStart back to exactly weekLimit, so weekStart >= weekLimit holds and the
					// right arrow hides again.
					weekStart += 7 * 24 * 60 * 60 * 1000L;
					if (weekStart >= weekLimit) {
						rightArrow.setVisibility(INVISIBLE);
					}
					weekEnd += 7 * 24 * 60 * 60 * 1000L;
					dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(weekStart), DateUtils.formatDate(weekEnd)));
					listener.onDateRangeChanged(weekStart, weekEnd);
				} else {
					selectedMonthOffset++;
					monthStart = DateUtils.getMonthStartByOffset(selectedMonthOffset);
					// Same rule for months: once the recomputed start reaches monthLimit, the
					// right arrow is hidden.
					if (monthStart >= monthLimit) {
						rightArrow.setVisibility(INVISIBLE);
					}
					monthEnd = DateUtils.getMonthEndByOffset(selectedMonthOffset);
					dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(monthStart), DateUtils.formatDate(monthEnd)));
					listener.onDateRangeChanged(monthStart, monthEnd);
				}
				break;
			case R.id.enter_rank_list_rl:
				// Not reached while enterRankLayout is disabled, which updateSalesPerformance does
				// for an unranked user.
				if (listener != null) {
					listener.onRankEntryClick();
				}
				break;
		}
	}

	public void setListener(PerformanceListener listener) {
		this.listener = listener;
	}

	/**
	 * The two header layouts are exclusive: the user's own total with a rank entry, or the
	 * first-place figures of the rank list.
	 */
	public void setIsMyPerformance(boolean isMyPerformance) {
		if (isMyPerformance) {
			myPerformanceHeaderLayout.setVisibility(VISIBLE);
			rankListHeaderLayout.setVisibility(GONE);
		} else {
			myPerformanceHeaderLayout.setVisibility(GONE);
			rankListHeaderLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * showSalesView and showMemberView relabel the own-performance header; sumPerformanceUnit is
	 * hidden for sales and shown for member counts.
	 */
	public void showSalesView() {
		sumPerformanceUnit.setVisibility(GONE);
		performanceContentText.setText("销售总金额");
		salesRankLinkText.setText("销售排行 >");
	}

	public void showMemberView() {
		sumPerformanceUnit.setVisibility(VISIBLE);
		performanceContentText.setText("招募会员总数");
		salesRankLinkText.setText("会员招募排行 >");
	}

	/**
	 * showSalesRankView and showMemberRankView set the rank list labels and toggle
	 * sumPerformanceUnit the same way as the two methods above.
	 */
	public void showSalesRankView() {
		sumPerformanceUnit.setVisibility(GONE);
		performanceContentRankListText.setText("第1名销售");
		salesRankListContentText.setText("销售排行");
	}

	public void showMemberRankView() {
		sumPerformanceUnit.setVisibility(VISIBLE);
		performanceContentRankListText.setText("第1名会员招募");
		salesRankListContentText.setText("会员招募排行");
	}

	public void hideRankEntry() {
		enterRankLayout.setVisibility(GONE);
		viewLine.setVisibility(GONE);
	}

	public void showRankEntry() {
		enterRankLayout.setVisibility(VISIBLE);
		viewLine.setVisibility(VISIBLE);
	}

	// the length of the range decides whether the day, week or month tab is selected
	public void updateDateRange(long start, long end, int monthOffset) {
		// Example: a week from Monday 00:00 to Sunday 23:59:59.999 is one millisecond under 7
		// days, so it takes the first branch. A 30-day month is over 8 days and takes the second.
		// A span of 24 hours or less, or of exactly 8 days, takes the last branch.
		long displayRange = end - start;
		if (displayRange > 24 * 60 * 60 * 1000L && displayRange < 8 * 24 * 60 * 60 * 1000L) {
			todayCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			weekCheck.setTextColor(context.getResources().getColor(R.color.white));
			monthCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			todayCheck.setChecked(false);
			weekCheck.setChecked(true);
			monthCheck.setChecked(false);
			todayCheck.setEnabled(true);
			weekCheck.setEnabled(false);
			monthCheck.setEnabled(true);

			dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(start), DateUtils.formatDate(end)));
			leftArrow.setVisibility(VISIBLE);
			// The right arrow is shown when the restored week starts before the current week;
			// otherwise its visibility stays as it was.
			if (DateUtils.getWeekStart() > start) {
				rightArrow.setVisibility(VISIBLE);
			}
			// Stored so later arrow taps step from the restored week.
			weekStart = start;
			weekEnd = end;

		} else if (displayRange > 8 * 24 * 60 * 60 * 1000L) {
			todayCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			weekCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			monthCheck.setTextColor(context.getResources().getColor(R.color.white));
			weekCheck.setChecked(false);
			todayCheck.setChecked(false);
			monthCheck.setChecked(true);
			todayCheck.setEnabled(true);
			weekCheck.setEnabled(true);
			monthCheck.setEnabled(false);

			dateText.setText(context.getString(R.string.my_performance_date, DateUtils.formatDate(start), DateUtils.formatDate(end)));
			leftArrow.setVisibility(VISIBLE);
			// The right arrow shows only when the range starts before the current month;
			// monthStart and monthEnd are not updated in this branch.
			rightArrow.setVisibility(DateUtils.getMonthStart() > start ? VISIBLE : INVISIBLE);
			// Taking the offset from the caller lets later arrow taps continue from the restored
			// month, since monthStart and monthEnd are recomputed from the offset on each tap.
			selectedMonthOffset = monthOffset;
		} else {
			todayCheck.setTextColor(context.getResources().getColor(R.color.white));
			weekCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			monthCheck.setTextColor(context.getResources().getColor(R.color.black_g));
			todayCheck.setChecked(true);
			weekCheck.setChecked(false);
			monthCheck.setChecked(false);
			todayCheck.setEnabled(false);
			weekCheck.setEnabled(true);
			monthCheck.setEnabled(true);

			// Only the start is shown; currentDay is not changed in this case.
			dateText.setText(DateUtils.formatDate(start));
			leftArrow.setVisibility(INVISIBLE);
			rightArrow.setVisibility(INVISIBLE);
		}
	}

	public int getSelectMonth() {
		return selectedMonthOffset;
	}

	/**
	 * salesType 0 shows the payment total, and any other value shows the increased count. A null
	 * argument leaves every view unchanged.
	 */
	public void updateSalesPerformance(SalesPerformanceVo salesPerformance, int salesType) {
		if (salesPerformance != null) {
			if (salesType == 0) {
				sumPerformanceText.setText(CommonUtils.formatYuanUnit(salesPerformance.getAllPayment()));
			} else {
				sumPerformanceText.setText(String.valueOf(CommonUtils.formatQuantity(salesPerformance.getIncreasedCount())));
			}
			// A self rank of -1 marks an unranked user. Only the no-rank text shows, and the entry
			// layout is disabled, so taps on it no longer reach onRankEntryClick.
			if (salesPerformance.getSelfRank() == -1) {
				performanceNoRankText.setVisibility(View.VISIBLE);
				salesRankText.setVisibility(View.GONE);
				sumSalesText.setVisibility(View.GONE);
				salesRankLinkText.setVisibility(View.GONE);
				enterRankLayout.setEnabled(false);
			} else {
				performanceNoRankText.setVisibility(View.GONE);
				salesRankText.setVisibility(View.VISIBLE);
				sumSalesText.setVisibility(View.VISIBLE);
				salesRankLinkText.setVisibility(View.VISIBLE);
				enterRankLayout.setEnabled(true);
				salesRankText.setText(String.valueOf(salesPerformance.getSelfRank()));
				sumSalesText.setText(String.format(context.getString(R.string.performance_sales_count), salesPerformance.getSalesCount()));
			}
		}
	}

	public void updateRankPerformance(PerformanceRankInfoVo rankPerformance, int salesType) {

		// Same salesType rule as updateSalesPerformance, applied to the first-place figures; here
		// the rank list's own unit label is toggled.
		if (salesType == 0) {
			sumPerformanceRankListText.setText(CommonUtils.formatYuanUnit(rankPerformance.getFirstPayment()));
			rankListPerformanceUnit.setVisibility(View.GONE);
		} else {
			sumPerformanceRankListText.setText(String.valueOf(CommonUtils.formatQuantity(rankPerformance.getFirstCount())));
			rankListPerformanceUnit.setVisibility(View.VISIBLE);
		}
		// -1 again marks an unranked user: the rank number, the count and the rank list label are
		// hidden and the no-rank text is shown.
		if (rankPerformance.getSelfRank() == -1) {
			salesNoRankText.setVisibility(VISIBLE);
			sumSalesRankListText.setVisibility(GONE);
			salesRankListText.setVisibility(GONE);
			salesRankListContentText.setVisibility(GONE);
		} else {
			salesNoRankText.setVisibility(View.GONE);
			salesRankListContentText.setVisibility(View.VISIBLE);
			sumSalesRankListText.setVisibility(View.VISIBLE);
			salesRankListText.setVisibility(View.VISIBLE);

			salesRankListText.setText(String.valueOf(rankPerformance.getSelfRank()));
			sumSalesRankListText.setText(String.format(context.getString(R.string.performance_sales_count), rankPerformance.getSalesCount()));
		}
	}

	/**
	 * onDateRangeChanged gets start and end in milliseconds, from DateUtils or from the fixed day
	 * and week steps in onClick; onRankEntryClick fires from the rank entry layout.
	 */
	public interface PerformanceListener {

		void onRankEntryClick();

		void onDateRangeChanged(long start, long end);
	}
}
