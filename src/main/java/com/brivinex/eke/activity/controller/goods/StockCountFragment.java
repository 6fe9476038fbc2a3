/*
 * Shows a product's stock counts, split into a physical-stock tab and an applicable-stock tab when
 * both apply. initView reads the ProductSkuListPack from the activity intent's "data" extra and
 * derives stockMode from the supplier settings. Only then does it build the pager, because the
 * adapter's page count and each StockListFragment page depend on that mode. With a single mode the
 * tabs and hint are hidden and one page is shown; in mixed mode a hint spells out which stock
 * serves pickup and which serves delivery. Back, by button or key, may hand the intent back as
 * RESULT_OK before the activity finishes.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Supplier;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 库存仓库Fragment
 *
 */
public class StockCountFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView stockUseHintView;
    private StockPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    /**
     * Loaded from stock_count_list_title; index 0 is used for physical stock and index 1 for
     * applicable stock, matching the hint below and StockListFragment's tab order.
     */
    private String[] tabTitles = null;
    //库存模式 1=库存；(仓储)；2=适用库存（终端创建的库存）；3=混合库存
    private short stockMode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_count;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        viewPager = (ViewPager) rootView.findViewById(R.id.stock_vp);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        rootView.findViewById(R.id.back_image_view).setOnClickListener(this);
        stockUseHintView = (TextView) rootView.findViewById(R.id.stock_count_use_hint_tv);
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.view_stock_count);

        // Stays null when the intent has no "data" extra; stockMode then stays 0, below 3, so one
        // page is shown and the tabs are hidden.
        ProductSkuListPack productSkuListPack = null;
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("data")) {
            productSkuListPack = (ProductSkuListPack) intent.getSerializableExtra("data");
            if (productSkuListPack.getSupplier() != null) {
                Supplier supplier = productSkuListPack.getSupplier();
                ProductSupplier productSupplier = productSkuListPack.getProductSupplier();
                // stockMode is built with OR, so bit 1 means physical stock, bit 2 applicable
                // stock and 3 both. A product with supplyType 2 uses applicable stock only,
                // whatever the supplier's own settings.
                if (productSupplier != null && productSupplier.getSupplyType() == 2) {
                    stockMode |= 2;
                } else if (supplier.getUseStoreStock() == 0) {//不使用门店自己库存
                    if (supplier.getDeliveryStockType() == 1 && supplier.getPickupStockType() == 1) {//自提/发货只有适用库存
                        stockMode |= 2;
                    } else if (supplier.getDeliveryStockType() == 2 && supplier.getPickupStockType() == 2) {//自提/发货只有实体库存
                        stockMode |= 1;
                    } else {//自提/发货有实体库存也有适用库存
                        // Example: delivery type 1 with pickup type 2 mixes the two kinds, so
                        // stockMode becomes 3 and both tabs appear.
                        stockMode = 3;
                    }
                } else if (supplier.getUseStoreStock() == 1) {//使用门店自己库存
                    stockMode |= 2;
                }
            }
        }
        //库存模式 1=实体库存；2=适用库存；3=混合库存
        tabTitles = getResources().getStringArray(R.array.stock_count_list_title);
        // The indicator uses the dominant color; divider color 0 is a fully transparent color int,
        // so no dividers show.
        SlidingTabLayout.TabStripColorizer colorizer = new SlidingTabLayout.TabStripColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.dominant_color);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        };
        tabLayout.setCustomTabColorizer(colorizer);
        tabLayout.setTabViewIds(R.layout.normal_list_tab_view, R.id.order_tab_content);
        // Must run after stockMode is settled, because the adapter's getCount reads it.
        setupViewPager();
        if (stockMode < 3) {
            stockUseHintView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            // Example: pickup type 2 and delivery type 1 give pickup hint + tabTitles[0] + "/" +
            // delivery hint + tabTitles[1]. A type other than 1 or 2 appends no title.
            if (productSkuListPack != null && productSkuListPack.getSupplier() != null) {
                Supplier supplier = productSkuListPack.getSupplier();
                stockUseHintView.setVisibility(View.VISIBLE);
                Resources resources = getResources();
                StringBuilder builder = new StringBuilder(48);
                builder.append(resources.getString(R.string.pickup_stock_use_hint));
                if (supplier.getPickupStockType() == 1) {
                    builder.append(tabTitles[1]).append("/");
                } else if (supplier.getPickupStockType() == 2) {
                    builder.append(tabTitles[0]).append("/");
                }

                builder.append(resources.getString(R.string.delivery_stock_use_hint));
                if (supplier.getDeliveryStockType() == 1) {
                    builder.append(tabTitles[1]);
                } else if (supplier.getDeliveryStockType() == 2) {
                    builder.append(tabTitles[0]);
                }
                stockUseHintView.setText(builder.toString());
            }
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                // finishWithResult must come before finish, because a result set after finishing
                // is not delivered.
                finishWithResult();
                getActivity().finish();
                break;

        }
    }

    private void setupViewPager() {
        // Uses the child fragment manager because the pages live inside this fragment, not
        // directly in the activity.
        pagerAdapter = new StockPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }


    public class StockPagerAdapter extends FragmentPagerAdapter {

        public StockPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same stockMode plus its position; StockListFragment picks the
            // physical or applicable list from the pair.
            StockListFragment stockListFragment = null;
            if (position == 0) {
                stockListFragment = StockListFragment.newInstance(stockMode, position);
            } else {
                stockListFragment = StockListFragment.newInstance(stockMode, position);
            }
            return stockListFragment;
        }

        @Override
        public int getCount() {
            // One page unless the mode is 3; in mixed mode the page count follows the length of
            // the title array.
            return stockMode < 3 ? 1 : tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Returns the intent as RESULT_OK only after StockModifyCountFragment has saved a count, which
     * puts data_type 1 and the updated "data" pack into this same intent; otherwise no result is
     * set.
     */
    private void finishWithResult() {
        Intent intent = getActivity().getIntent();
        int dataType = intent.hasExtra("data_type") ? intent.getIntExtra("data_type", 0x0) : 0x0;
        if (dataType == 1 && intent.hasExtra("data")) {//修改
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events. The listener catches
        // the back key on release, sets any result, finishes the activity and returns true so the
        // key is consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finishWithResult();
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        return false;
    }


}
