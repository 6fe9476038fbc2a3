/*
 * Hosts three pages in a pager below a row of three tab layouts, with a screen title that follows
 * the selected tab. initData reads the "type" extra into pageType. initView loads the tab titles,
 * finds the views and builds the pager. initViewData then highlights the tab and title that match
 * pageType. Tapping a tab calls resetTabs to clear every highlight, highlights the tapped tab,
 * retitles the screen and moves the pager without animation, while FragmentAdapter builds pages on
 * demand through createFragment.
 */
package com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivitiesCenterFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.MyActivitiesFragment;
import com.brivinex.eke.activity.view.fragment.ActivityApplication.NewActivityApplicationFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyActivitiesActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike>{
    /**
     * Shared title view: both initViewData and each tab tap rewrite its text so that it names the
     * page being shown.
     */
    private TextView pageTitleText;
    private LinearLayout myActivitiesLayout,activitiesCenterLayout,applyActivityLayout;
    private TextView myActivitiesText,activitiesCenterText,applyActivityText;
    private View myActivitiesView,activitiesCenterView,applyActivityView;
    private NoScrollViewPager viewPager;
    /**
     * Titles come from the my_activities_title array, and getCount returns their length, so the
     * pager has as many pages as the array has entries.
     */
    private String[] tabTitles = null;
    private FragmentAdapter pagerAdapter;
    /**
     * Pager position to open on, taken from the "type" extra. 0 means the first page, and
     * initViewData highlights the tab and title of the page opened.
     */
    private int pageType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_activities;
    }

    @Override
    protected void initData() {
        // A missing intent, extras bundle or "type" key keeps the default, so callers may launch
        // the screen without the extra; for example, an extra of 1 stores pageType 1.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            pageType = intent.getExtras().getInt("type");
        }
    }

    /** 初始化翻页控件 */
    private void initViewPager() {
        /** 设置翻页fragment管理 */
        FragmentManager fm = this.getSupportFragmentManager();
        pagerAdapter = new FragmentAdapter(fm);
        viewPager.setAdapter(pagerAdapter);
        // Only a positive type moves the pager, because position 0 is already its starting item;
        // for example, type 1 opens the activities-centre page.
        if (pageType > 0) {
            viewPager.setCurrentItem(pageType);
        }
    }

    @Override
    protected void initView() {
        // Loaded before initViewPager runs below, because attaching the adapter makes the pager
        // call getCount, which reads this array.
        tabTitles = getResources().getStringArray(R.array.my_activities_title);
        myActivitiesLayout = (LinearLayout) findViewById(R.id.my_activities_ll);
        activitiesCenterLayout = (LinearLayout) findViewById(R.id.activities_center_ll);
        applyActivityLayout = (LinearLayout) findViewById(R.id.apply_activity_ll);
        myActivitiesText = (TextView) findViewById(R.id.my_activities_tv);
        activitiesCenterText = (TextView) findViewById(R.id.activities_center_tv);
        applyActivityText = (TextView) findViewById(R.id.apply_activity_tv);
        myActivitiesView = findViewById(R.id.my_activities_view);
        activitiesCenterView = findViewById(R.id.activities_center_view);
        applyActivityView = findViewById(R.id.apply_activity_view);
        viewPager = (NoScrollViewPager) findViewById(R.id.content_view_pager);

        /** 初始化翻页控件 */
        initViewPager();

        // backImageView is a base-class field; this screen routes it and the three tab layouts to
        // its own onClick.
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        pageTitleText = (TextView) findViewById(R.id.title_text_view);
        myActivitiesLayout.setOnClickListener(this);
        activitiesCenterLayout.setOnClickListener(this);
        applyActivityLayout.setOnClickListener(this);
    }

    @Override
    protected void initViewData() {
        // Type 2 highlights the application tab and type 1 the activities-centre tab. Every other
        // value, including the default 0, highlights the my-activities tab and title.
        if(pageType == 2){
            // dominant_color marks the selected tab here and in onClick, while resetTabs paints
            // unselected tabs black_g.
            applyActivityText.setTextColor(getResources().getColor(R.color.dominant_color));
            applyActivityView.setVisibility(View.VISIBLE);
            pageTitleText.setText(getString(R.string.activity_application));
        }else if(pageType == 1){
            activitiesCenterText.setTextColor(getResources().getColor(R.color.dominant_color));
            activitiesCenterView.setVisibility(View.VISIBLE);
            pageTitleText.setText(getString(R.string.activities_center));
        }else {
            myActivitiesText.setTextColor(getResources().getColor(R.color.dominant_color));
            myActivitiesView.setVisibility(View.VISIBLE);
            pageTitleText.setText(getString(R.string.my_activities));
        }
    }

    /**
     * Each tab branch follows the same order: retitle, clear all highlights through resetTabs,
     * highlight the tapped tab, then jump the pager with smoothScroll false so the pages in
     * between are not animated through. The back button just finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.my_activities_ll:
                pageTitleText.setText(getString(R.string.my_activities));
                resetTabs();
                myActivitiesText.setTextColor(getResources().getColor(R.color.dominant_color));
                myActivitiesView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.activities_center_ll:
                pageTitleText.setText(getString(R.string.activities_center));
                resetTabs();
                activitiesCenterText.setTextColor(getResources().getColor(R.color.dominant_color));
                activitiesCenterView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.apply_activity_ll:
                pageTitleText.setText(getString(R.string.activity_application));
                resetTabs();
                applyActivityText.setTextColor(getResources().getColor(R.color.dominant_color));
                applyActivityView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * Turns every tab text black_g and hides every indicator view, leaving the caller to highlight
     * exactly one tab afterwards.
     */
    private void resetTabs(){
        myActivitiesText.setTextColor(getResources().getColor(R.color.black_g));
        activitiesCenterText.setTextColor(getResources().getColor(R.color.black_g));
        applyActivityText.setTextColor(getResources().getColor(R.color.black_g));
        myActivitiesView.setVisibility(View.GONE);
        activitiesCenterView.setVisibility(View.GONE);
        applyActivityView.setVisibility(View.GONE);
    }

    /**
     * Returns true without consulting the base-class handler; nothing in this screen sends
     * requests of its own.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return true;
    }

    /** fragment翻页适配器 */
    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
         * that position yet, so createFragment is not called again for a page that is already
         * attached.
         */
        @Override
        public Fragment getItem(int position) {
            //返回fragment的实例
            return createFragment(position);
        }

        @Override
        public int getCount() {
            //返回tabitem的个数
            return tabTitles.length;
        }

        /**
         * Indexes tabTitles directly; the pager only asks for positions below getCount, which is
         * the array length.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            //获得对应的tab名字
            return tabTitles[position];
        }
    }

    /** 根据位置创建fragment */
    private Fragment createFragment(int position) {
        // Positions 0, 1 and 2 map to the my-activities, activities-centre and new-application
        // fragments, in the same order as the three tab layouts.
        NpcBaseHttpEventDispatchFragment fragment = null;
        switch (position) {
            case 0:
                fragment = MyActivitiesFragment.newInstance();
                break;
            case 1:
                fragment = ActivitiesCenterFragment.newInstance();
                break;
            case 2:
                fragment = NewActivityApplicationFragment.newInstance();
                break;
        }
        return fragment;
    }
}
