/*
 * Shows one vehicle product, its image pager, prices and specification fields, from a
 * ProductSkuListPack passed in the launching intent, and opens a SKU selection dialog for adding
 * to the cashier or opening an order. initViews reads the "data" and "type" extras and looks up
 * the views. setupViews then wires the listeners and calls bindData, which fills the texts from
 * the pack's stock, supplier and first SKU. A pageType of 1 shows the stock name and tag price and
 * hides the purchase menu. Any other value shows the nickname, a SKU price range and the purchase
 * buttons. The page listener keeps currentImageIndex up to date, so a confirmed single tap opens
 * ImagePagerActivity at the image being viewed.
 */
package com.brivinex.eke.activity.controller.goods;

import android.content.Intent;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.ProductImagePagerAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.GoodsSkuSelectDialog;
import com.brivinex.eke.activity.view.widget.SlidingTabLayout;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehicleDetailFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements
        View.OnClickListener {
    private ViewPager productImagePager;
    private TextView soldOutFlagTv;
    private SlidingTabLayout slidingTabs;
    private ImageView backIv;

    private TextView productDescriptionTv;
    private TextView deductLabelTv;
    private TextView productDetailTv;
    private TextView vehicleBrandInfo;
    private TextView vehicleTypeInfo;
    private TextView vehicleModelInfo;
    private TextView vehiclePriceInfo;
    private TextView vehicleTimeInfo;
    private TextView vehicleSizeInfo;
    private TextView vehicleColorInfo;
    private TextView vehicleLogisticsInfo;
    private TextView vehicleSumInfo;
    private TextView vehicleCouponInfo;
    private TextView vehicleMemberDiscountInfo;
    private TextView vehicleOrderInfo;
    private TextView vehicleSaleRoyaltyInfo;
    private TextView vehicleShiftTypeInfo;
    private TextView vehicleOilSupplyTypeInfo;
    private TextView vehicleBrakingTypeInfo;
    private TextView vehicleAbsInfo;
    private TextView vehicleQualityInfo;
    private TextView vehicleDisplacementInfo;
    private TextView vehicleMaxPowerInfo;
    private TextView vehicleMaxTorqueInfo;
    private TextView vehicleEmissionStandardInfo;
    private TextView vehicleCylinderNumberInfo;

    private View bottomMenu;
    private TextView addToCashierTv;
    private TextView openOrderTv;

    private ProductImagePagerAdapter imagePagerAdapter;
    /**
     * Stays null when the intent has no "data" extra; bindData then shows nothing and the purchase
     * buttons do nothing.
     */
    private ProductSkuListPack skuListPack;
    /**
     * Set only when the supplier has a preview list; the tap listener checks it before opening the
     * full-screen viewer.
     */
    private ArrayList<String> imageUrls;
    /**
     * Updated by the page change listener and passed as "image_index", so the viewer opens on the
     * page the user is looking at.
     */
    private int currentImageIndex;
    /**
     * Defaults to 0, the purchase layout, when the intent carries no "type" extra.
     */
    private int pageType = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_vehicle_detail;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        // The extras are read before any view is bound, because bindData relies on skuListPack and
        // pageType.
        Intent intent = activity.getIntent();
        if (null != intent) {
            if (null != intent.getExtras()) {
                if (intent.getExtras().containsKey("data"))
                    skuListPack = (ProductSkuListPack) intent.getSerializableExtra("data");
                if (intent.getExtras().containsKey("type"))
                    pageType = (Integer) intent.getSerializableExtra("type");
            }
        }

        productImagePager = (ViewPager) findView(R.id.product_image_pager);
        soldOutFlagTv = (TextView) findView(R.id.sold_out_flag_tv);
        slidingTabs = (SlidingTabLayout) findView(R.id.sliding_tabs);
        // Returning 0, the transparent color int, for both the indicator and the divider hides
        // them, leaving only the custom tab views.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        slidingTabs.setCustomTabView(R.layout.sale_workspace_store_bottom_tab_view,
                R.id.order_tab_content);

        backIv = (ImageView) findView(R.id.back_iv);
        backIv.setOnClickListener(this);

        productDescriptionTv = (TextView) findView(R.id.product_description_text_view);
        deductLabelTv = (TextView) findView(R.id.deduct_label_tv);
        productDetailTv = (TextView) findView(R.id.product_detail_text_view);
        vehicleBrandInfo = (TextView) findView(R.id.vehicle_brand_info);
        vehicleTypeInfo = (TextView) findView(R.id.vehicle_type_info);
        vehicleModelInfo = (TextView) findView(R.id.vehicle_model_info);
        vehiclePriceInfo = (TextView) findView(R.id.vehicle_price_info);
        vehicleTimeInfo = (TextView) findView(R.id.vehicle_time_info);
        vehicleSizeInfo = (TextView) findView(R.id.vehicle_size_info);
        vehicleColorInfo = (TextView) findView(R.id.vehicle_color_info);
        vehicleLogisticsInfo = (TextView) findView(R.id.vehicle_logistics_info);
        vehicleSumInfo = (TextView) findView(R.id.vehicle_sum_info);
        vehicleCouponInfo = (TextView) findView(R.id.vehicle_coupon_info);
        vehicleMemberDiscountInfo = (TextView) findView(R.id.vehicle_member_discount_info);
        vehicleOrderInfo = (TextView) findView(R.id.vehicle_order_info);
        vehicleSaleRoyaltyInfo = (TextView) findView(R.id.vehicle_sale_royalty_info);

        vehicleShiftTypeInfo = (TextView)findView(R.id.vehicle_shift_type_info);
        vehicleOilSupplyTypeInfo = (TextView)findView(R.id.vehicle_oil_supply_type_info);
        vehicleBrakingTypeInfo = (TextView)findView(R.id.vehicle_braking_type_info);
        vehicleAbsInfo = (TextView)findView(R.id.vehicle_abs_info);
        vehicleQualityInfo = (TextView)findView(R.id.vehicle_quality_info);
        vehicleDisplacementInfo = (TextView)findView(R.id.vehicle_displacement_info);
        vehicleMaxPowerInfo = (TextView)findView(R.id.vehicle_max_power_info);
        vehicleMaxTorqueInfo = (TextView)findView(R.id.vehicle_max_torque_info);
        vehicleEmissionStandardInfo = (TextView)findView(R.id.vehicle_emission_standard_info);
        vehicleCylinderNumberInfo = (TextView)findView(R.id.vehicle_cylinder_number_info);

        bottomMenu = findView(R.id.bottom_menu);
        addToCashierTv = (TextView) findView(R.id.add_to_cashier_text_view);
        openOrderTv = (TextView) findView(R.id.open_order_text_view);
    }

    @Override
    protected void setupViews() {
        addToCashierTv.setOnClickListener(this);
        openOrderTv.setOnClickListener(this);

        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity,
                new ImageTapListener());
        // Touches are fed to the gesture detector but not consumed (false), so the pager still
        // handles swipes itself.
        productImagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return false;
            }
        });

        productImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentImageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called last, once the views and listeners are ready, so the data lands on fully set-up
        // views.
        bindData();
    }

    protected void bindData() {
        if (null != skuListPack) {
            // Images are bound only when the pack carries a supplier with a preview list.
            if (null != skuListPack.getProductSupplier()
                    && !TextUtils.isEmpty(skuListPack.getProductSupplier().getPreviewJson())) {
                // The preview field is treated as comma-separated URLs: "a.jpg,b.jpg" gives two
                // pages with tabs shown, while a single URL gives one page and the tabs are
                // hidden.
                String[] imgUrls = skuListPack.getProductSupplier().getPreviewJson().split(",");
                imageUrls = new ArrayList<String>(Arrays.asList(imgUrls));

                imagePagerAdapter = new ProductImagePagerAdapter(getChildFragmentManager(), imageUrls);
                productImagePager.setAdapter(imagePagerAdapter);
                slidingTabs.setViewPager(productImagePager);

                if (imageUrls.isEmpty() || imageUrls.size() < 2)
                    slidingTabs.setVisibility(View.GONE);
                else
                    slidingTabs.setVisibility(View.VISIBLE);
            }

            // All text fields are filled only when the pack has a stock entry; otherwise they keep
            // their layout defaults.
            Stock stock = skuListPack.getStock();
            if (null != stock) {
                if (pageType == 1) {
                    productDescriptionTv.setText(CommonUtils.nullToEmpty(stock.getProductName()));
                } else {
                    productDescriptionTv.setText(CommonUtils.nullToEmpty(stock.getProductNick()));
                }
                // With pageType 1, both price views show the tag price. Otherwise they show the
                // minimum SKU price, and when the minimum and maximum differ they show a range
                // such as min 1000 and max 1200 rendered as "1000 ~ 1200" after yuan formatting.
                if (pageType == 1) {
                    CommonUtils.setPriceText(deductLabelTv,
                            skuListPack.getStock().getTagPrice());
                    CommonUtils.setPriceText(vehiclePriceInfo, skuListPack.getStock().getTagPrice());
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(CommonUtils.formatYuanValue(skuListPack.getMinSkuPrice()));
                    if (skuListPack.getMinSkuPrice() != skuListPack.getMaxSkuPrice()) {
                        sb.append(" ~ ").append(CommonUtils.formatYuanValue(skuListPack.getMaxSkuPrice()));
                    }
                    deductLabelTv.setText(sb);
                    vehiclePriceInfo.setText(sb);
                }
                vehicleBrandInfo.setText(CommonUtils.nullToEmpty(skuListPack.getBrandName()));
                vehicleTypeInfo.setText(CommonUtils.nullToEmpty(stock.getStockType()));
                vehicleModelInfo.setText(CommonUtils.nullToEmpty(stock.getModelType()));
                if (stock.getListedTime() != null) {
                    vehicleTimeInfo.setText(DateUtils.formatDateTime(stock.getListedTime()));
                }
                if (stock.getLwh() != null) {
                    vehicleSizeInfo.setText(CommonUtils.nullToEmpty(stock.getLwh()));
                }

                // The pack's stock SKU list must hold at least one entry; only the first entry's
                // color is shown.
                ProductSku productSku = skuListPack.getStockSkuVoList().get(0).getProductSku();
                if (productSku != null) {
                    vehicleColorInfo.setText(CommonUtils.nullToEmpty(productSku.getColor()));
                }

                ProductSupplier productSupplier = skuListPack.getProductSupplier();
                if (productSupplier != null) {
                    // 0 allows both delivery types, 1 allows offline only and 2 allows express
                    // only; any other value leaves the text unchanged.
                    if (productSupplier.getLimitDelivery() == 0) {
                        vehicleLogisticsInfo.setText(R.string.both_delivery_type);
                    } else if (productSupplier.getLimitDelivery() == 1) {
                        vehicleLogisticsInfo.setText(R.string.only_delivery_by_offline);
                    } else if (productSupplier.getLimitDelivery() == 2) {
                        vehicleLogisticsInfo.setText(R.string.only_delivery_by_express);
                    }
                    // A limit of 0 means no purchase limit; any other count is put into the
                    // limit-count format string.
                    if (productSupplier.getLimitCount() == 0) {
                        vehicleSumInfo.setText(R.string.no_limit);
                    } else {
                        vehicleSumInfo.setText(String.format(context.getString(R.string.goods_detail_shopping_limit_count),
                                productSupplier.getLimitCount()));
                    }

                    // For the coupon, member-discount and appointment flags, 0 shows the usable or
                    // supported label and any other value shows the negative label.
                    if (productSupplier.getCouponDisable() == 0){
                        vehicleCouponInfo.setText("可使用");
                    } else {
                        vehicleCouponInfo.setText("不可使用");
                    }

                    if (productSupplier.getMemberDiscountDisable() == 0){
                        vehicleMemberDiscountInfo.setText("支持");
                    } else {
                        vehicleMemberDiscountInfo.setText("不支持");
                    }

                    if (productSupplier.getSupportAppointment() == 0){
                        vehicleOrderInfo.setText("支持");
                    } else {
                        vehicleOrderInfo.setText("不支持");
                    }
                }

                vehicleSaleRoyaltyInfo.setText(CommonUtils.nullToEmpty(skuListPack.getDeductString()));
                vehicleShiftTypeInfo.setText(CommonUtils.nullToEmpty(stock.getShiftForm()));
                vehicleOilSupplyTypeInfo.setText(CommonUtils.nullToEmpty(stock.getFuelSupplyForm()));
                vehicleBrakingTypeInfo.setText(CommonUtils.nullToEmpty(stock.getBrakeMode()));
                // 0 shows "none", 1 shows "present" and any other value shows "unknown".
                if (stock.getAbs() == 0){
                    vehicleAbsInfo.setText("无");
                } else if (stock.getAbs() == 1){
                    vehicleAbsInfo.setText("有");
                } else {
                    vehicleAbsInfo.setText("未知");
                }

                // Curb weight and displacement are numeric values, so they are shown through
                // String.valueOf and not null-checked.
                vehicleQualityInfo.setText(String.valueOf(stock.getCurbWeight()));
                vehicleDisplacementInfo.setText(String.valueOf(stock.getDisplacement()));
                vehicleMaxPowerInfo.setText(CommonUtils.nullToEmpty(stock.getMaxPower()));
                vehicleMaxTorqueInfo.setText(CommonUtils.nullToEmpty(stock.getMaxTorque()));
                vehicleEmissionStandardInfo.setText(CommonUtils.nullToEmpty(stock.getEps()));
                vehicleCylinderNumberInfo.setText(CommonUtils.nullToEmpty(stock.getCylinders()));

                // With pageType 1 the purchase menu is hidden and sold-out status comes from the
                // stock count. In the other layout it comes from the pack's total SKU count, which
                // also switches the buttons to sold-out colors.
                if (pageType == 1) {
                    bottomMenu.setVisibility(View.GONE);
                    if(stock.getCount() == 0){
                        soldOutFlagTv.setVisibility(View.VISIBLE);
                    }else {
                        soldOutFlagTv.setVisibility(View.GONE);
                    }
                } else {
                    bottomMenu.setVisibility(View.VISIBLE);
                    int colorId;
                    if (skuListPack.getStockTotalSkuCount() == 0) {
                        soldOutFlagTv.setVisibility(View.VISIBLE);
                        colorId = R.color.sold_out_bt_text_color;
                        addToCashierTv.setBackgroundResource(R.color.sold_out_bg_text_color);
                        openOrderTv.setBackgroundResource(R.color.sold_out_bg_text_color);
                    } else {
                        soldOutFlagTv.setVisibility(View.GONE);
                        colorId = R.color.white;
                        addToCashierTv.setBackgroundResource(R.color.yellow);
                        openOrderTv.setBackgroundResource(R.color.dominant_color);
                    }

                    // Both buttons share one text color, picked in the branch above.
                    addToCashierTv.setTextColor(getResources()
                            .getColor(colorId));
                    openOrderTv.setTextColor(getResources()
                            .getColor(colorId));
                }
            }
        }
    }

    /**
     * The purchase buttons act only when the total SKU count is non-zero, matching the sold-out
     * styling that bindData applied.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finishActivity();
                break;
            case R.id.add_to_cashier_text_view:
                if (null != skuListPack) {
                    if (0 != skuListPack.getStockTotalSkuCount()) {
                        showPurchasePopup(0);
                    }
                }
                break;
            case R.id.open_order_text_view:
                if (null != skuListPack) {
                    if (0 != skuListPack.getStockTotalSkuCount()) {
                        showPurchasePopup(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flag 0 opens the dialog for adding to the cashier and 1 for opening an order; the dialog is
     * built from the current skuListPack.
     */
    private void showPurchasePopup(int orderPurchaseFlag) {
        GoodsSkuSelectDialog dialog = new GoodsSkuSelectDialog(context, R.style.pop_window_dialog, skuListPack, callback);
        dialog.showSelection(orderPurchaseFlag, false);
    }

    @SuppressWarnings("Unused")
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMsg) {
        // Every response event is consumed without calling the base handler; this fragment sends
        // no request of its own.
        return true;
    }

    /**
     * An inner class, so it can read imageUrls and currentImageIndex at tap time.
     */
    class ImageTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean result = false;

            // Without images the tap is left unhandled (false) and nothing opens.
            if (imageUrls != null && imageUrls.size() > 0) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("image_urls", imageUrls);
                intent.putExtra("image_index", currentImageIndex);
                startActivity(intent);
                result = true;
            }

            return result;
        }

    }
}
