/*
 * Runs a coupon-selection step of checkout. initData loads the saved login bean, the tab titles
 * and any fitting-room items passed in the launching intent. initViews builds a tabbed pager of
 * discount and coupon fragments, and bindListeners shows the salesperson's name and attaches click
 * handling. Clicks open a guide switcher or a customer picker, and their results come back through
 * onActivityResult under request codes 100 and 1031. commitOrder reads customerId, the sales field
 * and the "cashier_store_sales" entry of enabledFeatures to choose between prompting for a
 * customer, prompting for a salesperson, or disabling the commit button.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.adapter.CustomerFilterAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.view.fragment.CouponListFragment;
import com.brivinex.eke.activity.view.fragment.SaleDiscountFragment;
import com.brivinex.eke.activity.view.fragment.SalesCouponListFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.widget.ClearableEditText;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmBillingOrderActivity
        extends BaseTitleHttpEventDispatchActivity<GuideAppLike> implements View.OnClickListener {

    /**
     * Request code for the guide switcher, matched in onActivityResult to refresh the displayed
     * salesperson name.
     */
    private static final int REQUEST_SWITCH_GUIDE = 100;

    /**
     * Holds the activity only through a WeakReference, so a message still queued after the
     * activity is gone does not keep it in memory.
     */
    protected static class ActivityHandler extends Handler{

        private WeakReference<ConfirmBillingOrderActivity> activityRef;

        public ActivityHandler(ConfirmBillingOrderActivity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The referent is cleared once the activity has been collected; any message arriving
            // after that is dropped here.
            ConfirmBillingOrderActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what){
                default:
                    break;
            }
        }
    }

    /**
     * Maps pager positions to fragments: 0 gives the discount page, 1 the customer coupon list,
     * and every higher position the sales coupon list.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter{
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
           // Fragments are built from the field values current when getItem runs.
           // FragmentPagerAdapter calls getItem only for a position that has no fragment yet, so a
           // later change to customerId does not reach a coupon page that was already created.
           return position == 0 ? SaleDiscountFragment.newInstance(accessToken,sessionToken,saleDiscountId):
                   1 == position ? CouponListFragment.newInstance(accessToken,sessionToken,customerId,couponListId):
                           SalesCouponListFragment.newInstance(accessToken,sessionToken,couponSalesId);
        }
        @Override
        public int getCount() {
            // The page count comes from the title array, so tabTitles must be loaded in initData
            // before setupViewPager attaches this adapter, or this line throws.
            return tabTitles.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private List<FittingRoomDetail> fittingRoomDetails;

    private ImageView backImageView;
    private TextView nameTextView;
    private TextView switchTextView;
    private ViewPager contentViewPager;
    private SlidingTabLayout slidingTabs;

    private CustomerFilterAdapter guideSelector;
    private ListView memberListView;
    private TextView addMemberTextView;
    private TextView memberListTextView;
    private TextView commitOrderTextView;
    private TextView couponPriceTextView;
    private SalesBean salesBean;

    private MaterialDialog confirmDialog;
    private MaterialDialog tipDialog;
    private MaterialDialog customerDialog;
    private Set<String> enabledFeatures = new HashSet<>();
    /**
     * Reset to -1 whenever a new customer is picked in onActivityResult.
     */
    private int selectedIndex = -1;
    private Sales sales;
    private StoreSales storeSales;
    private CustomerVo customer;
    private SalesCouponVo salesCoupon;
    private long couponSalesId;
    /**
     * Zero means no customer has been chosen; commitOrder tests this value to decide whether to
     * ask for one.
     */
    private long customerId;
    /**
     * Passed unchanged to the discount fragment; it stays -1 because no shown code assigns it.
     */
    private long saleDiscountId = -1;
    private long couponListId = -1;
    private String[] tabTitles;
    private String accessToken;
    private String sessionToken;
    private TabPagerAdapter pagerAdapter;
    private TextView priceTextView;
    private ClearableEditText phoneEditText;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.switch_text_view:
                Intent switchIntent = new Intent(mContext,SelectDefaultGuideActivity.class);
                // Sends the salesperson from the login bean read in initData; the picked guide
                // comes back under REQUEST_SWITCH_GUIDE.
                switchIntent.putExtra("data",salesBean.getSales());
                startActivityForResult(switchIntent,REQUEST_SWITCH_GUIDE);
                break;
            case R.id.member_list_text_view:
                // With this feature the customer list is scoped to the selected salesperson
                // (status 1, sales id). Without it, the list is scoped to the store login's
                // salesId (status 0).
                if (enabledFeatures.contains("cashier_store_sales")) {
                    if (sales == null) {
                        new MaterialDialog.Builder(mContext)
                                .content(R.string.tip_add_sale_for_order)
                                .cancelable(true)
                                .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                                .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        Intent salesListIntent = new Intent(mContext, SalesListActivity.class);
                                        // Opens the salesperson list for a result under request
                                        // code 12248.
                                        startActivityForResult(salesListIntent,12248);
                                    }
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .build()
                                .show();
                    } else{
                        long id = sales.getId();
                        Intent customerIntent = new Intent(this, ConfirmOrderSelectCustomerActivity.class);
                        customerIntent.putExtra("salesId",id);
                        customerIntent.putExtra("status", 1);
                        startActivityForResult(customerIntent, 1031);
                    }
                } else {
                    Intent customerIntent = new Intent(this, ConfirmOrderSelectCustomerActivity.class);
                    // storeSales is set only when initData found a login bean, so this branch
                    // needs that bean to be present.
                    customerIntent.putExtra("salesId", storeSales.getSalesId());
                    customerIntent.putExtra("status", 0);
                    startActivityForResult(customerIntent, 1031);
                }
                break;
            case R.id.commit_order_text_view:
                commitOrder();
                break;

        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_perfect_order_info;
    }

    @Override
    protected void initData() {
        // Kept in a field because the guide switch click and bindListeners both read it.
        salesBean = CommonUtils.getSalesBean(mContext);
        tabTitles = getResources().getStringArray(R.array.coupon_list_tab_title);

        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            if(intent.hasExtra("fitting_room_detail")){
                // Unchecked cast of the serialized extra; when the extra is absent the list stays
                // null, and buildSkuParams would then fail on iteration.
                fittingRoomDetails = (List<FittingRoomDetail>) intent.getSerializableExtra("fitting_room_detail");
            }
        }

        //获取登录信息
        SalesBean salesBean = CommonUtils.getSalesBean(mContext);
        if (null != salesBean) {
            storeSales = salesBean.getStoreSales();
        }
    }

    @Override
    protected void initViews() {

        backImageView = (ImageView) findViewById(R.id.back_image_view);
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

        // Draws a red indicator under the selected tab. A divider colour of 0 is a fully
        // transparent ARGB value, so no divider shows.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.RED;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        // Each tab inflates this layout and puts its title into the given text view id.
        slidingTabs.setTabViewIds(R.layout.coupon_list_tab_view, R.id.coupon_tab_content);

        titleTextView.setText(R.string.use_coupon);

        // Runs last because it needs contentViewPager and slidingTabs already found and tabTitles
        // already loaded.
        setupViewPager();
    }

    private void setupViewPager() {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        contentViewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(contentViewPager);
    }

    @Override
    protected void bindListeners() {
        // showSalesName ignores a null Sales, but a null salesBean would throw here before any
        // listener is attached.
        showSalesName(salesBean.getSales());
        backImageView.setOnClickListener(this);
        switchTextView.setOnClickListener(this);
        addMemberTextView.setOnClickListener(this);
        memberListTextView.setOnClickListener(this);
        commitOrderTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // A successful switch changes only the displayed name; salesBean is untouched, so the next
        // switch click still sends the salesperson saved at login.
        if(requestCode == REQUEST_SWITCH_GUIDE){
            if(resultCode == Activity.RESULT_OK){
                // Unlike the customer branch below, this branch reads the result intent without a
                // null check.
                Sales sales = (Sales) data.getSerializableExtra("data");
                if(null != sales){
                    showSalesName(sales);
                }
            }
        }else if (requestCode == 1031
                && resultCode == Activity.RESULT_OK) {
            if (null != data && null != data.getExtras() && data.getExtras().containsKey("data")) {
                customer = (CustomerVo)data.getExtras().getSerializable("data");
                // A returned customer without an id is ignored, and the earlier customerId and
                // label stay in place.
                if(null != customer && null != customer.getId()){
                    String name = CommonUtils.getCustomerDisplayName(customer);
                    // The chosen customer's display name replaces the commit button's text.
                    commitOrderTextView.setText(name);
                    customerId =customer.getId();
                    selectedIndex = -1;
                }
            }
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {

        // The base handler runs first, and true is returned whatever it reports.
        if (super.onReceiveHttpResponseEvent(event)) {
        }

        return true;
    }

    private void showSalesName(Sales sales){
        if(null != sales){
            // A null or empty name is shown as an empty string, so no literal "null" appears.
            nameTextView.setText(TextUtils.isEmpty(sales.getName())?"":sales.getName());
        }
    }

    /**
     * Turns each fitting-room item into a map with keys shoppingCount, skuId and stockId, keeping
     * list order. For example, two items give two maps, and an empty list gives an empty result.
     */
    private List<Map<String,Object>> buildSkuParams(){
        List<Map<String,Object>> params = new ArrayList<>();
        for(FittingRoomDetail detail:fittingRoomDetails){
            Map<String, Object> param = new HashMap<>();
            param.put("shoppingCount", detail.getShoppingCount());
            param.put("skuId", detail.getSkuId());
            param.put("stockId", detail.getStockId());
            params.add(param);
        }

        return params;
    }

    private void commitOrder() {

        // Decision order: with the feature off and no customer, prompt for a customer scoped to
        // the store. With the feature on, prompt for a salesperson if none is set, then for a
        // customer scoped to that salesperson, and otherwise disable the button. With the feature
        // off and a customer already chosen, the final else disables the button.
        if (customerId == 0&& (!enabledFeatures.contains("cashier_store_sales"))) {

            // Stored in the field so onStop can dismiss it if the activity stops while it is
            // showing.
            customerDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.tip_add_customer_for_order)
                    .cancelable(true)
                    .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                    .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, ConfirmOrderSelectCustomerActivity.class);
                            intent.putExtra("status", 0);
                            // Uses the store login's salesId with status 0, the same scope as the
                            // member list click when the feature is off.
                            intent.putExtra("salesId", storeSales.getSalesId());
                            startActivityForResult(intent, 1031);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            customerDialog.show();

        } else if (enabledFeatures.contains("cashier_store_sales")) {

            if (sales == null) {
                // This salesperson prompt is not stored in customerDialog, so onStop does not
                // dismiss it.
                new MaterialDialog.Builder(mContext)
                        .content(R.string.tip_add_sale_for_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(mContext, SalesListActivity.class);
                                startActivityForResult(intent,12248);
                            }

                        })
                        .build()
                        .show();
            } else if (customerId == 0) {
                // Reassigning the field replaces any earlier dialog reference; onStop then
                // dismisses only this latest one.
                customerDialog = new MaterialDialog.Builder(mContext)
                        .content(R.string.tip_add_customer_for_order)
                        .cancelable(true)
                        .positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm)
                        .negativeColorRes(R.color.grey_text).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                Intent customerIntent = new Intent(mContext, ConfirmOrderSelectCustomerActivity.class);
                                // sales is non-null here because the enclosing branch already
                                // handled the null case.
                                customerIntent.putExtra("salesId",sales.getId());
                                customerIntent.putExtra("status", 1);
                                startActivityForResult(customerIntent, 1031);
                            }

                        })
                        .build();
                customerDialog.show();

            } else {
                // Disabling the button blocks further taps; nothing else is sent or built in this
                // branch.
                commitOrderTextView.setEnabled(false);
            }
        } else {
            commitOrderTextView.setEnabled(false);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses and clears the customer prompt when the activity stops, so a later commitOrder
        // call always builds a fresh dialog.
        if (null != customerDialog) {
            customerDialog.dismiss();
            customerDialog = null;
        }
    }
}
