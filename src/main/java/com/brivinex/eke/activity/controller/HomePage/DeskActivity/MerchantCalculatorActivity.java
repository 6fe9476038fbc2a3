/*
 * Hosts a two-page merchant calculator screen: a tab bar above a NoScrollViewPager whose pages are
 * fragments built by position, with page 0 as the calculator form and page 1 as its record list.
 * initData loads the page titles, initView binds the views and attaches the adapter, and
 * initViewData paints the first tab as selected. Each tab click recolours both tab labels, swaps
 * the indicators and jumps the pager to the matching page, so the highlighted tab and the shown
 * page change together.
 */
package com.brivinex.eke.activity.controller.HomePage.DeskActivity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.MerchantCalculatorFragment;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.MerchantCalculatorRecordFragment;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.NoScrollViewPager;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 商户计算器
 */
public class MerchantCalculatorActivity extends BaseTitleHttpEventDispatchActivity<GuideAppLike> {

    private LinearLayout calculatorTab;//商户计算器
    private LinearLayout recordTab;//计算器记录
    private TextView calculatorTabText;//计算器
    private TextView recordTabText;//记录

    private View calculatorIndicator;//指示器（计算器）
    private View recordIndicator;//指示器（记录）
    private NoScrollViewPager viewPager;

    /**
     * Page titles from a string array. The adapter's page count is this array's length, so it must
     * be loaded in initData before the pager first queries the adapter.
     */
    private String[] titles = null;

    /**
     * 默认显示的页
     */
    private int currentPage = -1;
    private CalculatorPagerAdapter pagerAdapter;
    private ImageView backImageView;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_calculator;

    }

    @Override
    protected void initData() {
        titles = getResources().getStringArray(R.array.mechant_calculator_title);

    }

    @Override
    protected void initView() {
        //计算器tab
        calculatorTab = (LinearLayout) findViewById(R.id.ll_merchant_calculator);
        //记录tab
        recordTab = (LinearLayout) findViewById(R.id.ll_record);
        //计算器tab文字
        calculatorTabText = (TextView) findViewById(R.id.tv_merchant_calculator);
        //记录tab文字
        recordTabText = (TextView) findViewById(R.id.tv_record);
        //计算器tab指示器
        calculatorIndicator = findViewById(R.id.v_show_1);
        //记录tab指示器
        recordIndicator = findViewById(R.id.v_show_2);
        //滑动切换的viewpager
        viewPager = (NoScrollViewPager) findViewById(R.id.content_view_pager);
        setupViewPager();
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_text_view);
        titleView.setText("商户计算器");
        calculatorTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
    }

    private void setupViewPager() {
        pagerAdapter = new CalculatorPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // currentPage starts at -1, so this jump is skipped and the pager stays on page 0. A value
        // of 0 is also skipped, since page 0 is already where the pager starts.
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    protected void initViewData() {
        // Starts with the calculator tab highlighted and the record indicator hidden, which
        // matches page 0 shown first. The calculator branch of onClick repeats the same four
        // calls.
        calculatorTabText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
        calculatorIndicator.setVisibility(View.VISIBLE);
        recordTabText.setTextColor(Color.parseColor("#333333"));
        recordIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.ll_merchant_calculator:
                calculatorTabText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                calculatorIndicator.setVisibility(View.VISIBLE);
                recordTabText.setTextColor(Color.parseColor("#333333"));
                recordIndicator.setVisibility(View.GONE);
                // Passing false jumps straight to the page without the scroll animation. The tab
                // styling above is applied whether or not the page changes.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.ll_record:
                recordTabText.setTextColor(mContext.getResources().getColor(R.color.dominant_color));
                recordIndicator.setVisibility(View.VISIBLE);
                calculatorTabText.setTextColor(Color.parseColor("#333333"));
                calculatorIndicator.setVisibility(View.GONE);
                // Mirrors the calculator branch with the roles swapped, then shows page 1.
                viewPager.setCurrentItem(1, false);
                break;
        }

    }

    /**
     * 商户计算器适配器
     */
    public class CalculatorPagerAdapter extends FragmentPagerAdapter {

        public CalculatorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter keeps created fragments in the FragmentManager and calls
            // getItem only for a position it has not built yet. In that case createFragment
            // supplies a new instance.
            return createFragment(position);
        }


        @Override
        public int getCount() {
            // The number of pages follows the titles array, not the number of cases in
            // createFragment.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Maps a pager position to a new fragment: 0 gives MerchantCalculatorFragment and 1 gives
     * MerchantCalculatorRecordFragment. Any other position returns null.
     */
    private Fragment createFragment(int position) {
        NpcBaseHttpEventDispatchFragment fragment = null;
        switch (position) {
            case 0:
                fragment = MerchantCalculatorFragment.newInstance();
                break;
            case 1:
                fragment = MerchantCalculatorRecordFragment.newInstance();
                break;
        }
        return fragment;
    }


    /**
     * Runs on the posting thread. The base handler is called first, its result is not acted on,
     * and true is returned in every case.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0, sticky = false)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (super.onReceiveHttpResponseEvent(message)) {

        }
        return true;
    }
}
