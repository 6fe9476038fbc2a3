/*
 * Hosts the store's sales management screen: a tab strip linked to a two-page ViewPager that shows
 * a sales list fragment and a schedule fragment. setupViews wires the adapter, the tabs and the
 * title-bar buttons. The two right-hand buttons open a filter activity and ManageSalesActivity,
 * which gets a "data_type" extra of 0.
 */
package com.brivinex.eke.activity.controller.manage;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.view.fragment.salesManage.SalesListFragment;
import com.brivinex.eke.activity.view.fragment.salesManage.SalesScheduleFragment;
import com.fennonix.lib.manager.activity.BaseHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchFragment;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopSalesActivity extends BaseHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private ImageView filterButton;
    private ImageView manageButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_sales;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        backButton = (ImageView) findViewById(R.id.back_image_view);
        titleText = (TextView) findViewById(R.id.title_text_view);
        filterButton = (ImageView) findViewById(R.id.right_first_image_view);
        manageButton = (ImageView) findViewById(R.id.right_second_image_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_page_indicator);
        viewPager = (ViewPager) findViewById(R.id.salesList_View_pager);
    }

    @Override
    protected void setupViews() {
        titleText.setText(R.string.store_sales_manage);
        SalesPagerAdapter adapter = new SalesPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's page titles and keeps swipes and
        // tab taps in sync.
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage event) {
        return super.onReceiveHttpResponseEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_first_image_view:
                startActivity(new Intent(ShopSalesActivity.this, SalesDataFilterActivity.class));
                break;
            case R.id.right_second_image_view:
                Intent intent = new Intent(ShopSalesActivity.this, ManageSalesActivity.class);
                intent.putExtra("data_type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * The page count comes from the length of the shop_sales_content_title array, but getItem
     * returns a fragment only for positions 0 and 1 and returns null for any other position. The
     * array and the switch therefore need to stay in step.
     */
    private class SalesPagerAdapter extends FragmentPagerAdapter {
        private String[] pageTitles;

        public SalesPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            pageTitles = context.getResources().getStringArray(R.array.shop_sales_content_title);
        }

        @Override
        public Fragment getItem(int position) {
            BaseHttpEventDispatchFragment<GuideAppLike> fragment = null;
            switch (position) {
                case 0:
                    fragment = new SalesListFragment();
                    break;
                case 1:
                    fragment = new SalesScheduleFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read from the array loaded in the constructor, so position indexes must
            // stay below getCount().
            return pageTitles[position];
        }
    }

}
