/*
 * Lets the user pick a discount or coupon for an order and shows which sales guide the order is
 * linked to. initData reads the order data and the ids of any preselected discount or coupon from
 * the launching Intent, and it loads the default guide and the tab titles. initView builds a
 * three-tab pager whose fragments get those values, and initListener shows the guide's name.
 * Tapping the switch text opens SelectDefaultGuideActivity, and a guide sent back through
 * onActivityResult replaces the shown name. The pager adapter reads tabTitles and initListener
 * reads salesBean, so initData must have run before either is used.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.CustomerFilterAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.CouponListFragment;
import com.brivinex.eke.activity.view.fragment.SaleDiscountFragment;
import com.brivinex.eke.activity.view.fragment.SalesCouponListFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.view.widget.ClearableEditText;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;

/**
 * @class desc: 完善订单信息
 */
@Deprecated
public class PerfectOrderInfoActivity extends BaseTitleActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * onActivityResult matches this code so it only handles results from the guide-selection
     * screen started in onClick.
     */
    private static final int SELECT_GUIDE_REQUEST_CODE = 100;

    private ImageView backImageView2;
    private TextView nameTextView;
    private TextView switchTextView;
    private TextView priceTextView;
    private ClearableEditText phoneEditText;
    private TextView addMemberTextView;
    private TextView memberListTextView;
    private TextView commitOrderTextView;
    private ListView memberListView;
    private CustomerFilterAdapter memberAdapter;
    private SalesBean salesBean;

    //优惠券
    private String shoppingListJson;
    private OrderPagerAdapter pagerAdapter;
    private String payment;
    private ViewPager contentViewPager;
    private SlidingTabLayout slidingTabs;
    private String[] tabTitles;
    private TextView couponPriceTextView;

    /**
     * Stays 0 when the launching Intent has no "salesId" extra, and is then passed to the third
     * tab's fragment.
     */
    private long salesId;
    private long customerId;
    /**
     * Stays -1 when no "discountPromotionId" extra is given, and couponId stays -1 when no
     * "coupon_id" extra is given. Each is passed to its tab's fragment.
     */
    private long discountPromotionId = -1;
    private long couponId = -1;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity reachable. handleMessage does nothing once the activity has been
     * collected.
     */
    protected static class WeakActivityHandler extends Handler {
        private WeakReference<PerfectOrderInfoActivity> activityRef;

        public WeakActivityHandler(PerfectOrderInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PerfectOrderInfoActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.switch_text_view:
                // Sends the guide currently shown as the "data" extra. The chosen guide comes back
                // as a Sales under the same key and request code.
                Intent intent = new Intent(mContext, SelectDefaultGuideActivity.class);
                intent.putExtra("data", salesBean.getSales());
                startActivityForResult(intent, SELECT_GUIDE_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_order_info;
    }

    @Override
    protected void initData() {
        // 默认关联的导购信息
        salesBean = CommonUtils.getSalesBean(mContext);
        //设置优惠券tab的文本
        tabTitles = getResources().getStringArray(R.array.coupon_list_tab_title);
        // Each extra is read only when its key is present, so an absent key keeps the field's
        // default (null for the strings, 0 or -1 for the ids).
        Intent intent = getIntent();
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
        backImageView2 = (ImageView) findViewById(R.id.back_image_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        switchTextView = (TextView) findViewById(R.id.switch_text_view);
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        phoneEditText = (ClearableEditText) findViewById(R.id.phone_edit_text);
        addMemberTextView = (TextView) findViewById(R.id.add_member_text_view);
        memberListTextView = (TextView) findViewById(R.id.member_list_text_view);
        commitOrderTextView = (TextView) findViewById(R.id.commit_order_text_view);
        couponPriceTextView = (TextView) findViewById(R.id.coupon_price);
        memberListView = (ListView) findViewById(R.id.member_list_view);
        contentViewPager = (ViewPager) findViewById(R.id.content_view_pager);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        // Every tab gets the same fixed indicator colour, and the divider colour is 0 for every
        // position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0xFFFF0000;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        // Each tab is inflated from this layout, and its title is placed in the view with the
        // given id.
        slidingTabs.setTabViewIds(R.layout.coupon_list_tab_view, R.id.coupon_tab_content);
        titleTextView.setText(R.string.use_coupon);
        // Runs after slidingTabs and contentViewPager are found, because initViewPager attaches
        // the tabs to the pager.
        initViewPager();
    }

    private void initViewPager() {
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        contentViewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(contentViewPager);
    }

    @Override
    protected void initListener() {
        // 显示默认关联的导购信息
        showSales(salesBean.getSales());
        backImageView2.setOnClickListener(this);
        switchTextView.setOnClickListener(this);
        addMemberTextView.setOnClickListener(this);
        memberListTextView.setOnClickListener(this);
        commitOrderTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for the guide request. A result without a Sales extra leaves
        // the shown name unchanged.
        if (requestCode == SELECT_GUIDE_REQUEST_CODE && resultCode == RESULT_OK) {
            Sales selectdGuide = (Sales) data.getSerializableExtra("data");
            if (selectdGuide != null) {
                showSales(selectdGuide);
            }
        }
    }

    /**
     * 显示关联的导购信息
     *
     * @param selectedSales 关联的导购信息
     */
    private void showSales(Sales selectedSales) {
        // A null guide changes nothing. A guide with an empty or null name clears the name view.
        if (selectedSales != null) {
            // 姓名
            nameTextView.setText(TextUtils.isEmpty(selectedSales.getName()) ? "" : selectedSales.getName());
        }
    }

    /**
     * Pager whose page count and page titles come from tabTitles. Each page's fragment is built
     * from the order data and ids read in initData.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {


        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the discount fragment with discountPromotionId, and position 1 the
            // coupon fragment with customerId and couponId. Any other position, e.g. 2, gives the
            // sales-coupon fragment with salesId.
            return 0 == position ? SaleDiscountFragment.newInstance(shoppingListJson, payment, discountPromotionId) :
                    1 == position ? CouponListFragment.newInstance(shoppingListJson, payment, customerId, couponId) : SalesCouponListFragment.newInstance(shoppingListJson, payment, salesId);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
