/*
 * Hosts a tab pager for choosing a discount or a coupon to apply to an order. initData loads the
 * tab titles and reads from the extras the shopping list JSON, the payment, the sales and customer
 * ids, and any discount or coupon id already chosen. initView then builds the pager from those
 * fields, so the extras must be read first. Each page is a fragment built from these values. The
 * number of pages comes from the title array, not from the fragment choices.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.CouponListFragment;
import com.brivinex.eke.activity.view.fragment.SaleDiscountFragment;
import com.brivinex.eke.activity.view.fragment.SalesCouponListFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 优惠券列表界面
 */
public class CouponListOfOrderActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CouponPagerAdapter pagerAdapter;
    private String[] tabTitles;

    private String payment;
    private String shoppingListJson;
    private long salesId;
    private long customerId;
    /**
     * Stays -1 when no discountPromotionId extra is passed; salesId and customerId stay 0 when
     * their extras are missing.
     */
    private long discountPromotionId = -1;
    /**
     * Stays -1 when no coupon_id extra is passed.
     */
    private long  couponId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_list_of_order;
    }

    @Override
    protected void initData() {
        tabTitles = getResources().getStringArray(R.array.coupon_list_tab_title);
        Intent intent = getIntent();
        // Each value is read only if its key is present, so missing keys keep the field defaults
        // above.
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("shoppingListJson")) {
                shoppingListJson = intent.getExtras().getString("shoppingListJson");
            }

            if (intent.getExtras().containsKey("payment")) {
                payment = intent.getExtras().getString("payment");
            }
            if (intent.getExtras().containsKey("salesId")) {
                salesId = intent.getExtras().getLong("salesId");
            }
            if (intent.getExtras().containsKey("customerId")) {
                customerId = intent.getExtras().getLong("customerId");
            }
            if (intent.getExtras().containsKey("discountPromotionId")) {
                discountPromotionId = intent.getExtras().getLong("discountPromotionId");
            }
            if (intent.getExtras().containsKey("coupon_id")) {
                couponId = intent.getExtras().getLong("coupon_id");
            }
        }
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.content_view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Gives the selected tab a red indicator and draws no divider between tabs.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
        tabLayout.setTabViewIds(R.layout.coupon_list_tab_view, R.id.coupon_tab_content);
        titleTextView.setText(R.string.use_coupon);
        // Called from initView, so tabTitles and the extras read in initData must already be set
        // when the adapter asks for its count and pages.
        setupViewPager();
    }

    @Override
    protected void setupView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view://返回
                finish();
                break;
        }
    }

    private void setupViewPager() {
        pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = false, priority = 0)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMessage) {
        return super.onReceiveHttpResponseEvent(eventMessage);
    }

    public class CouponPagerAdapter extends FragmentPagerAdapter {
        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            if (0 == index) {
                return SaleDiscountFragment.newInstance(shoppingListJson, payment, discountPromotionId);
            } else if (1 == index) {
                return CouponListFragment.newInstance(shoppingListJson, payment, customerId, couponId);
            }
            return SalesCouponListFragment.newInstance(shoppingListJson, payment, salesId);
        }

        @Override
        public int getCount() {
            // The page count follows the title array, so the array's length decides how many pages
            // exist and which titles getPageTitle can index.
            return CouponListOfOrderActivity.this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CouponListOfOrderActivity.this.tabTitles[position];
        }
    }

}
