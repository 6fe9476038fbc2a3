/*
 * Keeps a horizontally scrollable row of tabs in step with a ViewPager. setViewPager rebuilds one
 * tab per adapter page and registers an internal page listener. That listener moves the indicator
 * strip, scrolls the row so the active tab stays near the left, marks the selected tab and then
 * forwards each event to the caller's listener. Tab layout ids must be set before setViewPager,
 * because populateTabStrip reads them when it builds the tabs; setTabTitle and setBadgeCount work
 * on the built tabs afterwards.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与 ViewPager 联动的标签栏: 每页一个标签, 点击标签切换页面, 滑动页面时下方指示条跟随移动.
 * 标签可用自定义布局({@link #setTabViewIds(int, int)}), 也可带角标({@link #setTabViewIdsWithBadge(int, int, int)}).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 指示条与分割线的颜色
     */
    public interface TabStripColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * 与 {@link TabStripColorizer} 相同
     */
    public interface TabColorizer extends TabStripColorizer {
    }

    /**
     * Gap in dp left before the active tab when scrolling, so part of the previous tab stays
     * visible.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * TITLE_OFFSET_DIPS in pixels, truncated; 24dp at density 3.0 is 72.
     */
    private final int titleOffset;
    /**
     * Zero means no custom layout was set, and each tab is the default bold TextView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    /**
     * Zero disables badge handling in both populateTabStrip and setBadgeCount.
     */
    private int tabViewBadgeViewId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * A single instance, so setViewPager can remove it from the previous pager before attaching it
     * to a new one.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();
    private final SlidingTabIndicator tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // 标签不够宽时铺满整行
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabIndicator(context);
        // The strip is the only child, as HorizontalScrollView requires, and holds every tab view.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabStripColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Stored rather than added to the pager; the internal listener forwards each callback to it
     * after its own work.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * 标签使用的布局及其中显示标题的 TextView
     */
    public void setTabViewIds(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        setTabViewIds(layoutResId, textViewId);
    }

    /**
     * 标签使用的布局、显示标题的 TextView 及显示角标数字的 TextView
     */
    public void setTabViewIdsWithBadge(int layoutResId, int textViewId, int badgeViewId) {
        setTabViewIds(layoutResId, textViewId);
        tabViewBadgeViewId = badgeViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs are cleared first, so passing null leaves an empty strip with no listener attached.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    /**
     * 修改某个标签的标题
     */
    public void setTabTitle(int position, String title) {
        TextView textView = getTabTextView(position);
        if (textView != null) {
            textView.setText(title);
        }
    }

    /**
     * 设置某个标签的角标数字, 不大于 0 时隐藏角标
     */
    public void setBadgeCount(int position, int count) {
        // Out-of-range positions or an unset badge id make this a no-op; e.g. count 150 shows 99+,
        // and count 0 hides the badge.
        if (position < 0 || position >= tabStrip.getChildCount() || tabViewBadgeViewId == 0) {
            return;
        }
        View badge = tabStrip.getChildAt(position).findViewById(tabViewBadgeViewId);
        if (badge == null) {
            return;
        }
        if (count > 0) {
            if (badge instanceof TextView) {
                ((TextView) badge).setText(count > 99 ? "99+" : String.valueOf(count));
            }
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private TextView getTabTextView(int position) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return null;
        }
        View tabView = tabStrip.getChildAt(position);
        // With a custom layout, the title is looked up inside it; otherwise the tab itself is
        // expected to be the default TextView.
        if (tabViewLayoutId != 0 && tabViewTextViewId != 0) {
            View textView = tabView.findViewById(tabViewTextViewId);
            return textView instanceof TextView ? (TextView) textView : null;
        }
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    /**
     * Fallback tab: centered 12sp bold text with 16dp padding on all sides; subclasses may
     * override it.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // One tab per page, in adapter order, so a tab's index in the strip equals its page
        // position.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                View title = tabView.findViewById(tabViewTextViewId);
                if (title instanceof TextView) {
                    tabTitleView = (TextView) title;
                }
                // Badges start hidden until setBadgeCount gives a positive count.
                if (tabViewBadgeViewId != 0) {
                    View badge = tabView.findViewById(tabViewBadgeViewId);
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                }
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // Covers both the default tab and a custom layout whose root is itself a TextView when
            // the id lookup found nothing.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // Captured per iteration so each tab's click selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with WRAP_CONTENT spreads leftover width evenly when fillViewport stretches
            // the strip wider than the tabs.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabStrip.addView(tabView, lp);
            tabView.setSelected(i == viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab's left edge plus the in-page offset sits titleOffset from the row's
     * start, while the first tab at rest stays at 0; e.g. tab left 300, offset 50 and titleOffset
     * 48 give scrollX 302.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged, used by onPageSelected to tell a selection at
         * rest from one made during a swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // The swipe fraction becomes pixels across the current tab; 0.5 of a 200px tab adds
            // 100 to the scroll target.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the strip and row, so they are
            // jumped here only when the pager is idle.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab ends up selected, letting state-list drawables in tab layouts show
            // the active page.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
