/*
 * Shows two tabbed pages, grabbed orders and grabbed consultations, and each tab carries a badge
 * with a stored count. initView builds the sliding tab strip and the ViewPager, then opens the tab
 * index given by the "data" extra. A local broadcast receiver is registered in onCreate and
 * removed in onDestroy. It refreshes both badges whenever an order, consult or clear-count action
 * arrives, and setupView refreshes them once at start. Counters and the new-grab flag are read and
 * written through CommonUtils, keyed by the current sales id.
 */
package com.brivinex.eke.activity.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.fragment.grab.GrabConsultFragment;
import com.brivinex.eke.activity.view.fragment.grab.GrabOrderFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrabPerformanceActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private ViewPager viewPager = null;
    private GrabPerformancePagerAdapter pagerAdapter = null;
    private String[] tabTitles = null;
    private SlidingTabLayout tabLayout = null;
    /**
     * Page index to open first, taken from the "data" extra; 0 leaves the pager on its first page.
     */
    private int initialTab = 0;
    private LocalBroadcastManager broadcastManager = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grab_performance;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("data")) {
            this.initialTab = intent.getIntExtra("data", 0);
        }
    }

    @Override
    protected void initView() {
        // Loaded before setupViewPager runs, since the adapter's getCount and getPageTitle read
        // this array.
        this.tabTitles = getResources().getStringArray(R.array.grab_performance_tab_title);
        this.tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        this.tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return GrabPerformanceActivity.this.getResources().getColor(R.color.dominant_color);
            }

            @Override
            public int getDividerColor(int position) {
                // A divider colour of 0 is, as an ARGB int, fully transparent.
                return 0;
            }
        });
        // The last two ids are looked up inside the given tab layout: one for the label text and
        // one for the index tag that carries the badge.
        this.tabLayout.setTabViewIdsWithBadge(R.layout.tab_view_with_index_tag, R.id.tab_label_text_view, R.id.index_tag_text_view);
        this.viewPager = (ViewPager) findViewById(R.id.content_view_pager);
        setupViewPager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before registerIndicatorReceiver, which registers through it, and
        // before onDestroy, which unregisters through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this.mContext);
        registerIndicatorReceiver();
        // Writes false under the "new_grab_index" key for this sales id and passes the
        // minus_my_new_indicator action along with it, so that opening this screen clears the
        // new-grab flag.
        CommonUtils.saveBooleanAndBroadcast(this.mContext, this.mApp.getSalesId(), "new_grab_index", false, "com.fennonix.guide.minus_my_new_indicator");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that onCreate registered, so that broadcasts stop
        // touching the tab strip of a destroyed activity.
        if (null != this.broadcastManager && null != this.indicatorReceiver) {
            this.broadcastManager.unregisterReceiver(this.indicatorReceiver);
        }
    }

    private void registerIndicatorReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fennonix.guide.new_robed_order");
        filter.addAction("com.fennonix.guide.new_robed_consult");
        filter.addAction("com.fennonix.guide.clear_grab_count");

        // The receiver field is initialized when the activity object is built, before onCreate
        // runs, so it is already non-null here.
        this.broadcastManager.registerReceiver(this.indicatorReceiver, filter);
    }

    private BroadcastReceiver indicatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This repeats the filter's three actions, and each of them triggers the same refresh
            // of both badges.
            if ("com.fennonix.guide.new_robed_order".equals(intent.getAction())
                || "com.fennonix.guide.new_robed_consult".equals(intent.getAction())
                || "com.fennonix.guide.clear_grab_count".equals(intent.getAction())) {
                refreshTabCounts();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupView() {
        this.titleTextView.setText(getText(R.string.grab_order_right_now_txt));

        this.rightImageView.setImageResource(R.drawable.ic_workspace_interact_24dp);
        // Both image views route to onClick, but only the back view has a case there; other clicks
        // fall to default and do nothing.
        this.rightImageView.setOnClickListener(this);
        this.backImageView.setOnClickListener(this);
        refreshTabCounts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Passes each response event straight to the base class and returns its result.
        return super.onReceiveHttpResponseEvent(event);
    }

    private void setupViewPager() {
        this.pagerAdapter = new GrabPerformancePagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setViewPager(this.viewPager);

        // Only positive indices move the pager, since page 0 is already shown after setAdapter; a
        // negative value is ignored.
        if (0 < this.initialTab) {
            this.viewPager.setCurrentItem(this.initialTab);
        }
    }

    private void refreshTabCounts() {
        // Badge 0 belongs to the order tab and badge 1 to the consult tab, matching the page order
        // in getItem.
        this.tabLayout.setBadgeCount(0, CommonUtils.getCounter(this.mContext, this.mApp.getSalesId(), "robed_order_count"));
        this.tabLayout.setBadgeCount(1, CommonUtils.getCounter(this.mContext, this.mApp.getSalesId(), "robed_consult_count"));
    }

    public class GrabPerformancePagerAdapter extends FragmentPagerAdapter {

        public GrabPerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 leave fragment null, so the title array that drives
            // getCount must hold no more than two entries.
            NpcBaseHttpEventDispatchFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = GrabOrderFragment.newInstance();
                    break;
                case 1:
                    fragment = GrabConsultFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the number of tab titles, which keeps each title paired by
            // index with its page.
            return GrabPerformanceActivity.this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GrabPerformanceActivity.this.tabTitles[position];
        }
    }
}
