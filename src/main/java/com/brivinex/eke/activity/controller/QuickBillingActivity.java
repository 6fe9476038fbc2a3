/*
 * Shows quick-billing pages in a tabbed pager above a shopping-cart bar whose contents come from
 * local FittingRoomDetail rows. The rows are filtered by the sales id and store id cached in
 * initView. initData finds the views and attaches the pager adapter. initListener then sizes the
 * cart detail view, loads the cart, updates the icon and badge, and passes the same cartItems list
 * to ShopCartDetailView. The cart list is shared state: the detail view reports changes back
 * through CartListener, and settling hands the list to ConfirmBillingOrderActivity. The switch
 * action opens guide selection, and the shown sales name is refreshed when that screen returns
 * RESULT_OK.
 */
package com.brivinex.eke.activity.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.QuickBillingPagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesStatus;
import com.brivinex.eke.activity.view.widget.ShopCartDetailView;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 快速开单
public class QuickBillingActivity extends BaseTitleActivity<GuideAppLike> implements View.OnClickListener {


    /**
     * Request code passed to startActivityForResult for guide selection and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_GUIDE = 100;

    private ImageView backImageView3;// 返回
    private TextView nameTextView, switchTextView;// 标题，切换

    private ViewPager viewPager = null;// 滚动视图

    private RelativeLayout shoppingCartLayout = null;// 购物车
    private ShopCartDetailView shopCartDetailView;
    private ImageView shopCartImageView;
    private TextView priceTextView, settleAccountsTextView, unreadCountTextView;// 总价，结算,未读标记

    private QuickBillingPagerAdapter pagerAdapter = null;// 视图适配
    private SlidingTabLayout slidingTabLayout = null;// 目录

    /**
     * Tracks whether the cart detail is open. The cart icon toggles it, and onCartClosed resets
     * it.
     */
    private boolean cartVisible = false;// 购物车是否显示明细

    //缓存购物车中的时装
    private List<FittingRoomDetail> cartItems;

    /**
     * Cached once in initView and used only by getShoppingCarData. refreshSalesName instead reads
     * the sales id from mApp each time.
     */
    private long salesId, storeId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_quick_billing;
    }

    @Override
    protected void initView() {
        salesId = mApp.getSalesId();
        storeId = mApp.getStoreId();
    }

    @Override
    protected void initData() {

        backImageView3 = (ImageView) findViewById(R.id.back_image_view);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        switchTextView = (TextView) findViewById(R.id.switch_text_view);

        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // Every tab gets the same indicator color. A divider color of 0 is a fully transparent
        // ARGB value.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return (getResources().getColor(R.color.dominant_color));
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

        // Each tab uses a layout with a label and a badge text view, given by these ids.
        slidingTabLayout.setTabViewIdsWithBadge(R.layout.tab_view_with_index_tag, R.id.tab_label_text_view, R.id.index_tag_text_view);

        viewPager = (ViewPager) findViewById(R.id.main_pager);

        shoppingCartLayout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);
        shopCartImageView =(ImageView) findViewById(R.id.shopping_car_image_view);
        priceTextView = (TextView) findViewById(R.id.price_text_view);
        settleAccountsTextView = (TextView) findViewById(R.id.settle_accounts_text_view);
        unreadCountTextView = (TextView)findViewById(R.id.unread_text_count);
        shopCartDetailView  = (ShopCartDetailView)findViewById(R.id.shopping_cart_detail);
        setupPagerAdapter();
    }

    private void setupPagerAdapter() {
        pagerAdapter = new QuickBillingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager must already have its adapter here, since the tab strip builds its tabs from
        // it.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initListener() {
        // Measuring with UNSPECIFIED specs gives the cart bar's natural height before any layout
        // pass. The detail view then fills the rest of the screen: a 1920 px screen and a 150 px
        // bar give 1770 px.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shoppingCartLayout.measure(widthMeasureSpec, heightMeasureSpec);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shopCartDetailView.getLayoutParams();
    layoutParams.height = AndroidUtils.getScreenHeight(this) - shoppingCartLayout.getMeasuredHeight();
        shopCartDetailView.setLayoutParams(layoutParams);

        refreshSalesName();
        backImageView3.setOnClickListener(this);
        switchTextView.setOnClickListener(this);
        shopCartImageView.setOnClickListener(this);
        settleAccountsTextView.setOnClickListener(this);

        // Loaded before updateShoppingCartUI and setData, because both read cartItems.
        getShoppingCarData();

        updateShoppingCartUI();

        // Closing the detail hides it and clears cartVisible; any cart change recomputes the icon
        // and badge from cartItems.
        shopCartDetailView.setListener(new CartListener() {
            @Override
            public void onCartClosed() {
                shopCartDetailView.setVisibility(View.GONE);
                cartVisible = false;
            }

            @Override
            public void onCartChanged() {
                updateShoppingCartUI();
            }
        });
        // The list object passed here is the one that getShoppingCarData clears and refills in
        // place rather than replacing.
        shopCartDetailView.setData(cartItems,mImageLoader,mDaoSession);
        shopCartDetailView.bindAdapter();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from guide selection refreshes the name; cancelling leaves it
        // unchanged.
        if (requestCode == REQUEST_SELECT_GUIDE) {
            if (resultCode == RESULT_OK) {
                refreshSalesName();
            }
        }
    }

    /**
     * Uses the default sales status for the current sales id and falls back to the stored
     * SalesBean. An empty name shows as "", and if both sources are null the text is left as it
     * was.
     */
    private void refreshSalesName() {
        SalesStatus salesStatus = CommonUtils.getDefaultSalesStatus(mContext, mApp.getSalesId());
        if (salesStatus != null) {
            nameTextView.setText(TextUtils.isEmpty(salesStatus.getName())? "":salesStatus.getName());
        } else {
            SalesBean salesBean = CommonUtils.getSalesBean(mContext);
            if (salesBean != null && salesBean.getSales() != null) {
                nameTextView.setText(TextUtils.isEmpty(salesBean.getSales().getName())? "":salesBean.getSales().getName());

            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.switch_text_view://切换
                Intent intent = new Intent(mContext, SelectDefaultGuideActivity.class);
                startActivityForResult(intent,REQUEST_SELECT_GUIDE);
                break;
            case R.id.settle_accounts_text_view://结算
                // Settling needs a non-empty cart. The cast works because cartItems is always
                // created as an ArrayList, which is Serializable.
                if (cartItems != null && cartItems.size() > 0) {
                    intent = new Intent(mContext,ConfirmBillingOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fitting_room_detail",(Serializable) cartItems);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.shopping_car_image_view:

                // The detail only toggles when the cart has items, and its shadow is shown or
                // hidden together with it.
                if (cartItems != null && cartItems.size() > 0) {
                    if (cartVisible) {
                        shopCartDetailView.setVisibility(View.GONE);
                        shopCartDetailView.hideShadow();
                        cartVisible = false;
                    } else {
                        shopCartDetailView.setVisibility(View.VISIBLE);
                        shopCartDetailView.showShadow();
                        cartVisible = true;
                    }

                }


                break;
        }
    }


    /**
     * Implemented in initListener so ShopCartDetailView can report closing and content changes
     * back to this activity.
     */
    public interface CartListener {
        void onCartClosed();
        void onCartChanged();
    }


    //获取当前销售当前门店的购物车中的时装
    public void getShoppingCarData() {
        // Clears and refills the existing list instead of assigning a new one, so holders of the
        // same reference see the new contents.
        if (cartItems != null){
            cartItems.clear();
        }else {
            cartItems = new ArrayList<>();
        }

        mDaoSession = null;
        // Opens a new DAO session on every load, replacing mDaoSession, then selects rows that
        // match both the cached sales id and store id.
        mDaoSession = mDaoMaster.newSession();


        List<FittingRoomDetail> fittingRoomDetails =  mDaoSession.queryBuilder(FittingRoomDetail.class)
                .where(FittingRoomDetailDao.Properties.SalesId.eq(salesId),
                        FittingRoomDetailDao.Properties.StoreId.eq(storeId))
                .list();
        // Treats a null query result as an empty cart.
        if (fittingRoomDetails == null){
            fittingRoomDetails = new ArrayList<>();
        }

        cartItems.addAll(fittingRoomDetails);
    }

    /*
   *
   * 更新购物车上边的提示信息
   *
   * */
    public void updateShoppingCartUI() {

        // An empty or null cart disables the icon and hides the badge. Otherwise the badge shows
        // the item count, so 3 rows display "3".
        if (cartItems == null || cartItems.size() <= 0) {
            shopCartImageView.setEnabled(false);
            shopCartImageView.setImageResource(R.drawable.icon_shopping_cart_1);
            unreadCountTextView.setText("");
            unreadCountTextView.setVisibility(View.GONE);

        } else {
            shopCartImageView.setEnabled(true);
            shopCartImageView.setImageResource(R.drawable.icon_shopping_cart);
            unreadCountTextView.setText(String.valueOf(cartItems.size()));
            unreadCountTextView.setVisibility(View.VISIBLE);

        }
    }

    // 静态内部类，防止内存泄露
    protected static class WeakHandler extends Handler {

        /**
         * Holds the activity weakly so a pending message does not keep it alive.
         */
        private WeakReference<QuickBillingActivity> activityRef;

        public WeakHandler(QuickBillingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QuickBillingActivity innerActivity = activityRef.get();

            // Drops the message once the activity has been collected.
            if (innerActivity == null) return;

            switch (msg.what) {
                default:
                    break;
            }
        }

    }

}
