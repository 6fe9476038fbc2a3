/*
 * Shows one tab per ViewPager page inside a horizontal scroll view and keeps the selected tab in
 * step with the pager. refresh rebuilds the tabs from the adapter's titles. A tab click sets the
 * pager's current item. The pager's onPageSelected then calls setCurrentItem, which recolours the
 * tabs, scrolls the chosen tab toward the centre and redraws the underline. The indicator adds
 * itself as a page listener on the pager and forwards page events to the listener set through
 * setOnPageChangeListener. setViewPager must bind a pager before refresh or setCurrentItem is
 * called.
 */
package com.brivinex.eke.activity.view.widget.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签式页面指示器: 每页一个标签(标题取自 PagerAdapter.getPageTitle), 点击标签切换页面,
 * 当前页的标签为选中状态并滚动到可见位置, 下方画一条选中指示线.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private static final CharSequence EMPTY_TITLE = "";
    private static final int SELECTED_COLOR = 0xFFFF5A5F;
    private static final int NORMAL_COLOR = 0xFF666666;

    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the underlined tab, kept across refresh.
     */
    private int selectedTabIndex;
    /**
     * Scroll waiting to run, or null when none is pending.
     */
    private Runnable tabSelector;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the page index that addTab stored.
            int newSelected = (Integer) view.getTag();
            viewPager.setCurrentItem(newSelected);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        setWillNotDraw(false);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void animateToTab(final int position) {
        // A position with no tab view (outside the current tab count) does nothing.
        final View tabView = tabLayout.getChildAt(position);
        if (tabView == null) {
            return;
        }
        // Drops an older pending scroll so only the latest one runs.
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
        tabSelector = new Runnable() {
            public void run() {
                // Centres the tab. Example: tab left 300 and width 100 in a 360px view give 300 -
                // 130 = 170.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                tabSelector = null;
            }
        };
        // Posted so the scroll uses the tab's position after layout.
        post(tabSelector);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll still pending when the view was detached is queued again on attach; a finished
        // one has cleared the field.
        if (tabSelector != null) {
            post(tabSelector);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
    }

    private void addTab(int index, CharSequence text) {
        TextView tabView = new TextView(getContext());
        tabView.setTag(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        tabView.setGravity(Gravity.CENTER);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabView.setPadding(dp(16), 0, dp(16), 0);
        // Zero width with weight 1 splits the layout's width evenly among the tabs.
        tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = tabLayout.getChildAt(selectedTabIndex);
        if (selected != null) {
            int height = dp(2);
            // A 2dp strip at the bottom edge, spanning the selected tab from its left to its
            // right.
            canvas.drawRect(selected.getLeft(), getHeight() - height, selected.getRight(), getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (listener != null) {
            listener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (listener != null) {
            listener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        // The tab state is updated before the page event is forwarded.
        setCurrentItem(arg0);
        if (listener != null) {
            listener.onPageSelected(arg0);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so the indicator is never added twice as its
        // listener.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Stops listening to the pager bound before.
            viewPager.removeOnPageChangeListener(this);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            // Checked before any field changes, so a failed call leaves the old binding in place.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        refresh();
    }

    @Override
    public void bindViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void refresh() {
        // Rebuilt from scratch so the count and titles match the adapter. Null titles are shown as
        // empty text.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        // An index above count becomes the last tab. Example: 7 with 5 pages gives 4.
        if (selectedTabIndex > count) {
            selectedTabIndex = count - 1;
        }
        // Applies the selection to the new tab views and to the pager.
        setCurrentItem(selectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedTabIndex = item;
        // Also moves the pager, so calling this directly changes the page.
        viewPager.setCurrentItem(item);
        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(isSelected ? SELECTED_COLOR : NORMAL_COLOR);
            }
            // Only the selected tab triggers a scroll.
            if (isSelected) {
                animateToTab(item);
            }
        }
        // Redraws so dispatchDraw moves the underline.
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}
