/*
 * A bottom-anchored dialog that shows a product's header (image, name tags, price, delivery and
 * limit notes) from a ProductSkuListPack, lets the user pick a SKU through one or two spec grids
 * or a single default entry, and confirms a buy count. showSelection must run first: it inflates
 * the layout, then bindViews fills the header, bindButtons wires clicks by mode and picks the
 * stock list, and bindSpecs builds the grids and assigns buyCountInput. Grid taps call selectSku,
 * which stores selectedSku and, for modes 0 to 2, reads the count already saved locally into
 * addedCount. On confirm, onClick checks stock and counts, then confirmSelection either repacks
 * the pack (mode 6) or writes a FittingRoomDetail row through saveToFittingRoom, which may open
 * another activity; the listener then gets the current pack.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SpecificationAdapter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.StockSku;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.model.vo.Supplier;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles clicks for the close, confirm, send-size and content-area views; the int mode set in
 * showSelection decides which of these are visible and what confirming does.
 */
public class GoodsSkuSelectDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Session used to look up, insert and replace FittingRoomDetail rows keyed by sales id, store
     * id and SKU id.
     */
    private AbstractDaoSession daoSession = null;
    /**
     * Both fields are stored by showSelection before any binding, because bindButtons, bindSpecs
     * and the click handlers read them later.
     */
    private boolean showMore;
    private int mode;

    private Context context;
    /**
     * Titles for the spec dimensions; a product's norms ids are 1-based indexes into this array.
     */
    private String[] specTitles;
    /**
     * Assigned in bindSpecs, so it is null until showSelection has run; confirm reads it for the
     * buy count.
     */
    private NumberInputEditText buyCountInput;
    /**
     * Set only by selectSku or cleared to null when a grid selection is removed; confirm shows a
     * failure toast while it is null.
     */
    private StockSkuVo selectedSku;
    private SkuConfirmListener listener;

    /**
     * Set only when the matching norms id falls inside specTitles, otherwise left as before; both
     * names are copied into the saved JSON.
     */
    private String norms1Name;
    private String norms2Name;

    /**
     * True only when the product has a first spec id but no second, so the first grid alone
     * identifies a SKU through singleSpecMap.
     */
    private boolean singleSpec = false;


    /**
     * 当前添加的商品数量
     */
    private int addedCount;

    /**
     * Replaced in mode 6 by a new pack that holds just the chosen SKU; the listener receives
     * whichever pack is current.
     */
    @android.support.annotation.NonNull
    private ProductSkuListPack pack;

    /**
     * The spec titles are loaded once here from resources and reused on every showSelection call.
     */
    public GoodsSkuSelectDialog(Context context, int themeResId,
                                @android.support.annotation.NonNull ProductSkuListPack pack, AbstractDaoSession daoSession) {
        super(context, themeResId);
        this.context = context;
        this.pack = pack;
        this.daoSession = daoSession;
        specTitles = context.getResources().getStringArray(
                R.array.goods_specification_size_title);
    }

    /**
     * Takes effect on the next showSelection, since views are bound only there.
     */
    public void setPack(@android.support.annotation.NonNull ProductSkuListPack pack) {
        this.pack = pack;
    }

    /**
     * 显示商品的购买信息选择对话框
     *
     * @param mode     状态，决定显示的界面及显示的消息
     * @param showMore 决定是否显示更多按钮
     */
    public void showSelection(int mode, boolean showMore) {
        // Stored first because bindButtons and bindSpecs read the fields, not the parameters, for
        // mode.
        this.showMore = showMore;
        this.mode = mode;

        // The layout is inflated fresh on each call, so earlier grid and count state from a
        // previous show is discarded.
        View selectGoodsSkuView = LayoutInflater.from(context).inflate(
                R.layout.new_goods_sku_select_info, null);
        setContentView(selectGoodsSkuView);
        Window window = getWindow();
        window.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full screen width with bottom gravity makes the dialog sit along the bottom edge.
        layoutParams.width = AndroidUtils.getScreenWidth(context);
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        bindViews(selectGoodsSkuView, showMore);
        bindButtons(selectGoodsSkuView, showMore);

        show();
    }

    // 显示商品的基本信息
    private void bindViews(View view, boolean showMore) {
        ImageView goodsImageView = (ImageView) view
                .findViewById(R.id.goods_image_view);

        TextView goodsNameTv = (TextView) view
                .findViewById(R.id.goods_name_text_view);
        TextView nowPriceTv = (TextView) view
                .findViewById(R.id.goods_now_price);
        TextView oldPriceTv = (TextView) view
                .findViewById(R.id.goods_old_price);
        TextView deliveryStatusTv = (TextView) view
                .findViewById(R.id.only_delivery_status_tv);
        TextView limitCountTv = (TextView) view
                .findViewById(R.id.shopping_limit_count_tv);
        TextView couponDisableTv = (TextView) view
                .findViewById(R.id.not_support_coupon_tv);

        // The "more" indicator in the header follows showMore; the click target for it is wired
        // separately in bindButtons.
        View moreView = view.findViewById(R.id.goods_more_iv);
        moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Shows placeholder drawables for an empty url, a failed load and while loading; RGB_565
        // uses two bytes per pixel to save memory.
        DisplayImageOptions imageLoadOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Pixel size passed to the url resizer so the server image matches the header image
        // height.
        int imageSize = CommonUtils.dimenPixels(context, R.dimen.large_image_height);

        // With no pack, only the placeholder image is shown and the text views keep their layout
        // defaults.
        if (this.pack != null) {

            ProductSupplier productSupplier = this.pack.getProductSupplier();
            if (productSupplier != null) {
                // limitDelivery 0 hides the note, 1 shows offline-only, 2 shows express-only; any
                // other value leaves the view as the layout defines it.
                if (productSupplier.getLimitDelivery() == 0) {
                    deliveryStatusTv.setVisibility(View.GONE);
                } else if (productSupplier.getLimitDelivery() == 1) {
                    deliveryStatusTv.setText(R.string.only_delivery_by_offline);
                    deliveryStatusTv.setVisibility(View.VISIBLE);
                } else if (productSupplier.getLimitDelivery() == 2) {
                    deliveryStatusTv.setText(R.string.only_delivery_by_express);
                    deliveryStatusTv.setVisibility(View.VISIBLE);
                }

                // A limit of 0 means no purchase limit; otherwise the number is formatted into the
                // limit string, e.g. 3 fills the placeholder with 3.
                if (productSupplier.getLimitCount() == 0) {
                    limitCountTv.setVisibility(View.GONE);
                } else {
                    limitCountTv.setVisibility(View.VISIBLE);
                    limitCountTv.setText(String.format(
                            context.getString(R.string.shopping_limit_count),
                            productSupplier.getLimitCount()));
                }

                // Only couponDisable == 1 shows the no-coupon note; every other value hides it.
                if (productSupplier.getCouponDisable() == 1) {
                    couponDisableTv.setVisibility(View.VISIBLE);
                } else {
                    couponDisableTv.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(this.pack.getDeductString())) {
                oldPriceTv.setVisibility(View.GONE);
                oldPriceTv.setText(String.format(
                        context.getString(R.string.goods_commission),
                        this.pack.getDeductString()));
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }

            Stock stock = this.pack.getStock();
            if (stock != null) {
                if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                    // The picture field can hold several comma-separated urls; only the first is
                    // shown, e.g. "a.jpg,b.jpg" loads a resized "a.jpg".
                    String imageUrl = CommonUtils.toResizedImageUrl(stock.getProductPicUrl().split(",")[0], imageSize);
                    imageLoader.displayImage(imageUrl,
                            goodsImageView, imageLoadOptions);
                } else {
                    imageLoader
                            .displayImage("drawable://" + R.drawable.img_list_whitecape,
                                    goodsImageView, imageLoadOptions);
                }

                // A product counts as new when its create time is less than one month old by
                // DateUtils.monthsSince; a null time is never new.
                boolean isNew = stock.getGmtCreate() != null
                        && DateUtils.monthsSince(stock
                        .getGmtCreate()) < 1;
                // supplyType 2 marks a self-built product, which gets its own tag.
                boolean isCustomized = productSupplier != null
                        && productSupplier.getSupplyType() == 2;
                if (isNew || isCustomized || stock.getSourceType() == 1) {//来源类型为1表示分销商品
                    StringBuilder sb = new StringBuilder();
                    if (isNew) {
                        sb.append("  new   ");
                    }
                    if (isCustomized) {
                        sb.append("  自建   ");
                    }
                    if (stock.getSourceType() == 1) {
                        sb.append("  分销   ");
                    }
                    sb.append(stock.getProductName());

                    SpannableString nameSpan = new SpannableString(
                            sb.toString());

                    // index is the start of the next tag. Each tag text is padded: "  new   " is 8
                    // chars and its background covers 0..7, so index becomes 8; the two-char tags
                    // are 7 chars with a 6-char background, adding 7. With new plus self-built,
                    // backgrounds cover 0..7 and 8..14, index ends at 15, and the white text span
                    // covers 0..15. The spaces in the appended strings and these offsets must
                    // change together.
                    int index = 0;

                    if (isNew) {
                        nameSpan.setSpan(new BackgroundColorSpan(context
                                        .getResources().getColor(
                                                R.color.dominant_color)), index, index + 7,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        index += 8;
                    }

                    if (isCustomized) {
                        nameSpan.setSpan(new BackgroundColorSpan(context
                                        .getResources().getColor(
                                                R.color.goods_tag_by_myself_add)), index, index + 6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        index += 7;
                    }

                    if (stock.getSourceType() == 1) {
                        nameSpan.setSpan(new BackgroundColorSpan(context
                                .getResources().getColor(
                                        R.color.goods_tag_by_other_supplier)), index, index + 6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        index += 7;
                    }

                    // White text covers only the tag region ending at index, so the product name
                    // after it keeps the view's normal color.
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                            Color.WHITE);
                    nameSpan.setSpan(colorSpan, 0, index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    goodsNameTv.setText(nameSpan);
                } else {
                    goodsNameTv.setText(stock.getProductName());
                }
            } else {
                imageLoader.displayImage("drawable://" + R.drawable.img_list_whitecape,
                        goodsImageView, imageLoadOptions);
            }
            // The header starts with the lowest SKU price; selecting a SKU later overwrites this
            // view with that SKU's price.
            CommonUtils.setPriceText(nowPriceTv, this.pack.getMinSkuPrice());
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.img_list_whitecape,
                    goodsImageView, imageLoadOptions);
        }
    }

    /**
     * Mode 3 shows only the send-size button and hides confirm and buy count; every other mode
     * shows confirm and the count.
     */
    private void bindButtons(View sizeSelectView, boolean showMore) {
        View confirmButton = sizeSelectView
                .findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        View closeButton = sizeSelectView
                .findViewById(R.id.close_image_view);
        closeButton.setOnClickListener(this);

        View sendGoodsSizeButton = sizeSelectView.findViewById(R.id.send_goods_size_bt);
        sendGoodsSizeButton.setOnClickListener(this);

        View buyCountView = sizeSelectView.findViewById(R.id.buy_count_text_view);

        if (mode == 3) {
            sendGoodsSizeButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            buyCountView.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            buyCountView.setVisibility(View.VISIBLE);
            sendGoodsSizeButton.setVisibility(View.GONE);
        }


        // The whole content area opens the listener only when showMore is set and the mode is
        // not 1.
        if (showMore && mode != 1) {
            // Clicks on this area are handled in onClick, which dismisses and passes the unchanged
            // pack to the listener.
            View moreView = sizeSelectView.findViewById(R.id.goods_content_rl);
            moreView.setOnClickListener(this);
        }

        //门店库存控制
        Supplier supplier = this.pack.getSupplier();
        // The native stock list is used only when both supplier objects exist, the product is not
        // self-built (supplyType 2), the supplier does not use store stock (0) and its pickup
        // stock type is 2; otherwise the general list is used.
        boolean useNativeStock = this.pack.getProductSupplier() != null && supplier != null
                && this.pack.getProductSupplier().getSupplyType() != 2
                && supplier.getUseStoreStock() == 0
                && supplier.getPickupStockType() == 2;
        bindSpecs(sizeSelectView, pack, useNativeStock);
    }

    /**
     * Builds the spec grids from the chosen stock list and keeps the stock and price labels in
     * step with the selection; list positions stored in the maps index into stockSkus.
     */
    private void bindSpecs(final View view, ProductSkuListPack pack, boolean useNativeStock) {
        final TextView stockCountTv = (TextView) view
                .findViewById(R.id.goods_sku_stock_count_tv);
        final TextView nowPriceTv = (TextView) view
                .findViewById(R.id.goods_now_price);

        final TextView norms1Tv = (TextView) view
                .findViewById(R.id.specification1_tv);
        final TextView norms2Tv = (TextView) view
                .findViewById(R.id.specification2_tv);

        final GridView norms1Grid = (GridView) view.findViewById(R.id.specification1_gv);
        final GridView norms2Grid = (GridView) view.findViewById(R.id.specification2_gv);

        final TextView defaultTypeTv = (TextView) view.findViewById(R.id.default_goods_type_tv);

        // The stock label has no number until a SKU is chosen.
        stockCountTv.setText("库存: ");

        buyCountInput = (NumberInputEditText) view
                .findViewById(R.id.buy_count_edit_text);
        // The count starts at 0 and is set to 1 whenever a SKU gets selected.
        buyCountInput.setValue(0);

        //需要显示分类的地方隐藏购买数量 增减view和grid
        if (mode == 3) {
            // Mode 3 only sends the size, so the count and both spec grids with their titles are
            // hidden and no count watcher is added.
            buyCountInput.setVisibility(View.GONE);
            norms1Grid.setVisibility(View.GONE);
            norms2Grid.setVisibility(View.GONE);
            norms1Tv.setVisibility(View.GONE);
            norms2Tv.setVisibility(View.GONE);
        } else {
            // The watcher only warns with a toast when the typed count exceeds the selected SKU's
            // stock; it does not change the value, so confirm repeats the check.
            buyCountInput.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (selectedSku != null
                            && buyCountInput.getValue() > selectedSku
                            .getStockSku().getSkuCount()) {
                        ToastUtils.showToast(context, R.string.beyond_stock_count);

                    }
                }
            });
        }

        // Cleared before rebuilding so a SKU from an earlier show cannot survive into the new
        // grids.
        selectedSku = null;
        final List<StockSkuVo> stockSkus = useNativeStock
                ? pack.getNativeStockSkuVoList()
                : pack.getStockSkuVoList();
        if (pack.getProductSupplier() != null) {
            ProductSupplier productSupplier = pack.getProductSupplier();

            // When neither spec id is set, the product has a single default SKU. The first list
            // entry is selected straight away and no grids are built. With an empty or missing SKU
            // list, nothing is selected.
            if (TextUtils.isEmpty(productSupplier.getNorms1Id())
                    && TextUtils.isEmpty(productSupplier.getNorms2Id())) {// 都没有默认商品
                // This branch returns before any grid is built, so singleSpec is not used here;
                // the default entry toggles selection of list entry 0 instead.
                singleSpec = false;
                norms1Grid.setVisibility(View.GONE);
                norms1Tv.setVisibility(View.GONE);
                norms2Tv.setVisibility(View.GONE);
                norms2Grid.setVisibility(View.GONE);
                defaultTypeTv.setVisibility(View.VISIBLE);

                defaultTypeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the selected default entry undoes the choice: count 0, labels
                        // cleared and selectedSku null.
                        if (v.isSelected()) {
                            stockCountTv.setText("库存: ");
                            nowPriceTv.setText("");
                            v.setSelected(false);
                            buyCountInput.setValue(0);
                            selectedSku = null;
                        } else if (stockSkus != null && !stockSkus.isEmpty()) {
                            stockCountTv.setText("库存: "
                                    + stockSkus.get(0).getStockSku().getSkuCount());
                            nowPriceTv.setText("价格: "
                                    + CommonUtils.formatYuan(stockSkus.get(0).getStockSku()
                                    .getSkuPrice()));
                            buyCountInput.setValue(1);
                            selectSku(stockSkus.get(0), mode);
                            v.setSelected(true);
                        }
                    }
                });
                // Preselects the default entry on open, the same way a tap would.
                if (stockSkus != null && !stockSkus.isEmpty()) {
                    defaultTypeTv.setSelected(true);
                    stockCountTv.setText("库存: "
                            + stockSkus.get(0).getStockSku().getSkuCount());
                    nowPriceTv.setText("价格: "
                            + CommonUtils.formatYuan(stockSkus.get(0).getStockSku()
                            .getSkuPrice()));
                    buyCountInput.setValue(1);
                    selectSku(stockSkus.get(0), mode);
                }
                return;
            }

            if (!TextUtils.isEmpty(productSupplier.getNorms1Id())) {
                // The id is a 1-based index into specTitles, e.g. "2" picks specTitles[1]; a
                // non-numeric id throws NumberFormatException, and an out-of-range one shows the
                // default label without setting norms1Name.
                int norms1Index = Integer
                        .parseInt(productSupplier.getNorms1Id()) - 1;
                if (norms1Index >= 0 && norms1Index < specTitles.length) {
                    norms1Tv.setText(specTitles[norms1Index]);
                    norms1Name = specTitles[norms1Index];
                } else {
                    norms1Tv.setText("默认");
                }
            }
            if (!TextUtils.isEmpty(productSupplier.getNorms2Id())) {
                singleSpec = false;
                int norms2Index = Integer
                        .parseInt(productSupplier.getNorms2Id()) - 1;
                if (norms2Index >= 0 && norms2Index < specTitles.length) {
                    norms2Tv.setText(specTitles[norms2Index]);
                    norms2Name = specTitles[norms2Index];
                } else {
                    norms2Tv.setText("默认");
                }
            } else {
                // Without a second spec id the second grid and its title are hidden and singleSpec
                // tells the first grid's listener to resolve the SKU directly.
                norms2Tv.setVisibility(View.GONE);
                norms2Grid.setVisibility(View.GONE);
                defaultTypeTv.setVisibility(View.GONE);
                singleSpec = true;
            }
        }

        // specs1 maps first key (color) to a map of second key (size) to list position, and specs2
        // is the reverse; LinkedHashMap keeps first-seen order for the grids. Example: [Red/S,
        // Red/M, Blue/S] gives specs1 {Red:{S:0, M:1}, Blue:{S:2}} and specs2 {S:{Red:0, Blue:2},
        // M:{Red:1}}; a repeated pair keeps the later position.
        final LinkedHashMap<String, HashMap<String, Integer>> specs1 = new LinkedHashMap<String, HashMap<String, Integer>>();
        LinkedHashMap<String, HashMap<String, Integer>> specs2 = new LinkedHashMap<String, HashMap<String, Integer>>();
        // Maps each first key to a list position for single-spec products; a repeated first key
        // keeps the last position.
        final LinkedHashMap<String, Integer> singleSpecMap = new LinkedHashMap<String, Integer>();
        StockSkuVo defaultSku = null;
        if (stockSkus != null) {
            int len = stockSkus.size();
            for (int i = 0; i < len; i++) {
                StockSkuVo skuVo = stockSkus.get(i);
                ProductSku productSku = skuVo.getProductSku();
                // Entries without a ProductSku are skipped, so they never appear in any grid.
                if (productSku != null) {
                    String firstKey = productSku.getColor();
                    String secondKey = productSku.getSize();

                    if (specs1.containsKey(firstKey)) {
                        HashMap<String, Integer> secondMap = specs1.get(firstKey);
                        secondMap.put(secondKey, i);
                    } else {
                        HashMap<String, Integer> secondMap = new LinkedHashMap<String, Integer>();
                        secondMap.put(secondKey, i);
                        specs1.put(firstKey, secondMap);
                    }

                    if (specs2.containsKey(secondKey)) {
                        HashMap<String, Integer> firstMap = specs2.get(secondKey);
                        firstMap.put(firstKey, i);
                    } else {
                        HashMap<String, Integer> firstMap = new LinkedHashMap<String, Integer>();
                        firstMap.put(firstKey, i);
                        specs2.put(secondKey, firstMap);
                    }
                    // The default is the first entry in list order with a positive stock count;
                    // null counts and zero counts are passed over.
                    if (defaultSku == null
                            && skuVo.getStockSku() != null
                            && skuVo.getStockSku().getSkuCount() != null
                            && skuVo.getStockSku().getSkuCount() > 0) {
                        defaultSku = skuVo;
                    }
                    if (singleSpec) {
                    	singleSpecMap.put(firstKey,i);
                    }
                }
            }
        }
        // Each adapter gets its own map plus the full list; grid height is computed from the
        // number of specs, and an empty map keeps the layout's height.
        final SpecificationAdapter norms1Adapter = new SpecificationAdapter(context, true, specs1, stockSkus);
        if (specs1.size() > 0)
            norms1Grid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.calcGridHeight(context, specs1.size())));
        norms1Grid.setAdapter(norms1Adapter);

        final SpecificationAdapter norms2Adapter = new SpecificationAdapter(context, false, specs2, stockSkus);
        if (specs2.size() > 0)
            norms2Grid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.calcGridHeight(context, specs2.size())));
        norms2Grid.setAdapter(norms2Adapter);

        norms1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AdapterView<?> parent, View baseView, int position, long id) {
                // Tapping a new spec selects it only when the adapter reports it enabled, and
                // narrows the other grid to that spec; tapping the already selected spec clears
                // both grids and selectedSku. Either way both adapters are refreshed below.
                if (position != norms1Adapter.getSelectedPosition()) {
                    if (norms1Adapter.isSpecEnabled(position)) {
                        norms1Adapter.setSelectedPosition(position);
                        norms2Adapter.setSelectedSpec(((String) norms1Adapter.getItem(position)));
                    }
                } else {
                    // clearChoices exists only above API 10, hence the version check and the
                    // TargetApi annotation.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        norms1Grid.clearChoices();
                    }
                    selectedSku = null;
                    norms1Adapter.setSelectedPosition(-1);
                    norms2Adapter.setSelectedSpec(null);
                }
                norms1Adapter.notifyDataSetChanged();
                norms2Adapter.notifyDataSetChanged();

                if (singleSpec) {
                	// singleSpecMap holds the same first keys as specs1, from which the adapter
                	// takes its items, so the lookup finds a position for any selectable spec.
                	int selectPos = norms1Adapter.getSelectedPosition();
                	if (selectPos >= 0) {
                		String specName = (String) norms1Adapter.getItem(selectPos);
                		int index = singleSpecMap.get(specName);
                		StockSkuVo skuVo = stockSkus.get(index);
                		selectSku(skuVo, mode);
                        if (skuVo != null
                                && skuVo.getStockSku() != null) {
                            // The count resets to 1 on each selection, even when the SKU has no
                            // stock; then the label shows 0 stock and no price.
                            buyCountInput.setValue(1);
                            if (skuVo.getStockSku().getSkuCount() != null && skuVo.getStockSku()
                                    .getSkuCount() > 0) {
                            	stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                                nowPriceTv.setText("价格: " + CommonUtils
                                        .formatYuan(skuVo.getStockSku().getSkuPrice()));
                            } else {
                            	stockCountTv.setText("库存: 0");
                                nowPriceTv.setText("");
                            }
                        }
                	} else {
                		// With nothing selected the stock label loses its number and the price is
                		// blanked.
                		stockCountTv.setText("库存: ");
                        nowPriceTv.setText("");
                	}
                } else {
                	// In the two-spec case a SKU is looked up and selected only when both grids
                	// have a selected spec; with either missing, the labels are cleared.
                	String firstKey = norms1Adapter.getSelectedSpec();
                    String secondKey = norms2Adapter.getSelectedSpec();
                    //根据色号，颜色，条件显示库存，价格
                    if (!TextUtils.isEmpty(firstKey) && !TextUtils.isEmpty(secondKey)) {
                        int selectedId = specs1.get(secondKey).get(firstKey);
                        StockSkuVo skuVo = stockSkus.get(selectedId);
                        selectSku(skuVo, mode);
                        if (skuVo != null
                                && skuVo.getStockSku() != null) {
                            buyCountInput.setValue(1);
                            if (skuVo.getStockSku().getSkuCount() != null && skuVo.getStockSku()
                                    .getSkuCount() > 0) {
                                stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                                nowPriceTv.setText("价格: " + CommonUtils
                                        .formatYuan(skuVo.getStockSku().getSkuPrice()));
                            } else {
                                stockCountTv.setText("库存: 0");
                                nowPriceTv.setText("");
                            }
                        }
                    } else {
                        stockCountTv.setText("库存: ");
                        nowPriceTv.setText("");
                    }
                }
            }
        });

        norms2Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AdapterView<?> parent, View baseView, int position, long id) {
                // Mirror of the first grid's listener for the second dimension; it always uses the
                // two-spec lookup because this grid is hidden for single-spec products.
                if (position != norms2Adapter.getSelectedPosition()) {
                    if (norms2Adapter.isSpecEnabled(position)) {
                        norms2Adapter.setSelectedPosition(position);
                        norms1Adapter.setSelectedSpec(((String) norms2Adapter.getItem(position)));
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        norms2Grid.clearChoices();
                    }
                    selectedSku = null;
                    norms2Adapter.setSelectedPosition(-1);
                    norms1Adapter.setSelectedSpec(null);
                }
                norms1Adapter.notifyDataSetChanged();
                norms2Adapter.notifyDataSetChanged();

                // Both keys are read after the adapters update, so the pair reflects this tap and
                // any narrowing it caused.
                String firstKey = norms1Adapter.getSelectedSpec();
                String secondKey = norms2Adapter.getSelectedSpec();
                //根据色号，颜色，条件显示库存，价格
                if (!TextUtils.isEmpty(firstKey) && !TextUtils.isEmpty(secondKey)) {
                    int selectedId = specs1.get(secondKey).get(firstKey);
                    StockSkuVo skuVo = stockSkus.get(selectedId);
                    selectSku(skuVo, mode);
                    if (skuVo != null
                            && skuVo.getStockSku() != null) {
                        buyCountInput.setValue(1);
                        if (skuVo.getStockSku().getSkuCount() != null && skuVo.getStockSku()
                                .getSkuCount() > 0) {
                            stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                            nowPriceTv.setText("价格: " + CommonUtils
                                    .formatYuan(skuVo.getStockSku().getSkuPrice()));
                        } else {
                            stockCountTv.setText("库存: 0");
                            nowPriceTv.setText("");
                        }
                    }
                } else {
                    stockCountTv.setText("库存: ");
                    nowPriceTv.setText("");
                }
            }
        });


        // Preselects the default SKU by simulating taps, which run the listeners above; when no
        // entry has positive stock nothing is preselected and the count stays 0.
        if (defaultSku != null) {
            String[] color = norms1Adapter.getSpecNames();
            for (int i = 0; i < color.length; i++) {
            	// defaultSku was only taken from entries with a non-null ProductSku, so this color
            	// read has a ProductSku to use.
            	String color2 = defaultSku.getProductSku().getColor();
                if (color[i].equals(color2)) {
                    norms1Grid.performItemClick(norms1Grid.getChildAt(i),
                            i, norms1Grid.getItemIdAtPosition(i));
                    break;
                }
            }
            // The first grid is tapped before the second so the second grid is already narrowed to
            // the default color when its spec is tapped and the pair completes.
            if (!singleSpec) {
                String[] size = norms2Adapter.getSpecNames();
                for (int i = 0; i < size.length; i++) {
                    String size2 = defaultSku.getProductSku().getSize();
                    if (size[i].equals(size2)) {
                        norms2Grid.performItemClick(norms2Grid.getChildAt(i),
                                i, norms2Grid.getItemIdAtPosition(i));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mode 6 builds a new pack holding the chosen count and only the selected SKU, copying the max
     * price, stock and both supplier objects, and stores it as this.pack for the listener. Other
     * modes serialize the selection to JSON, which parseDetail turns into a FittingRoomDetail for
     * saveToFittingRoom.
     */
    private void confirmSelection(int mode) {
        if (mode == 6) {
            ProductSkuListPack pack = new ProductSkuListPack();
            pack.setMaxSkuPrice(this.pack.getMaxSkuPrice());
            pack.setSelectCount(buyCountInput.getValue());
            pack.setProductSupplier(this.pack.getProductSupplier());
            pack.setStock(this.pack.getStock());
            pack.setSupplier(this.pack.getSupplier());
            List<StockSkuVo> skus = new ArrayList<StockSkuVo>();
            skus.add(selectedSku);
            pack.setStockSkuVoList(skus);
            this.pack = pack;
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stockId", selectedSku.getStockSku().getStockId());
            jsonObject.put("skuId", selectedSku.getStockSku().getSkuId());
            jsonObject.put("marketPrice",
                    selectedSku.getStockSku().getSkuPrice());
            jsonObject.put("productName", this.pack.getStock().getProductName());
            jsonObject.put("productPicUrl", this.pack.getStock().getProductPicUrl());
            jsonObject.put("color", selectedSku.getProductSku().getColor());
            jsonObject.put("size", selectedSku.getProductSku().getSize());
            jsonObject.put("norms1Name", norms1Name);
            jsonObject.put("norms2Name", norms2Name);

            // When the stored count already reaches the stock, 0 is saved so the merge adds
            // nothing; e.g. stock 5, already 5, gives 0, while already 3 with input 2 gives 2.
            if (addedCount >= selectedSku.getStockSku().getSkuCount()) {
                jsonObject.put("shoppingCount", 0);
            } else {
                jsonObject.put("shoppingCount", buyCountInput.getValue());
            }
            jsonObject.put("limitCount", 0);
            jsonObject.put("status", true);
            saveToFittingRoom(mode, JSONObject.toJSONString(jsonObject));
        }
    }

    /**
     * Keeps one row per sales id, store id and SKU: an existing row is set active and its count
     * raised by the new count, e.g. 2 stored plus 1 gives 3; otherwise the new row is inserted.
     * Any exception from the lookup falls back to inserting the new row.
     */
    private void saveToFittingRoom(int mode, String jsonContent) {
        FittingRoomDetail newDetail = parseDetail(context, jsonContent);
        try {
            FittingRoomDetail detail = daoSession.queryBuilder(FittingRoomDetail.class)
                    .where(FittingRoomDetailDao.Properties.SalesId.eq(CommonUtils.getSalesId(context)),
                            FittingRoomDetailDao.Properties.StoreId.eq(CommonUtils.getStoreId(context)),
                            FittingRoomDetailDao.Properties.SkuId.eq(newDetail.getSkuId())).unique();
            if (detail != null) {
                detail.setStatus(true);
                detail.setShoppingCount(detail.getShoppingCount() + newDetail.getShoppingCount());
                daoSession.insertOrReplace(detail);
            } else {
                daoSession.insert(newDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            daoSession.insert(newDetail);
        }

        // Mode 2 only saves. Mode 0 opens the fitting room list; every other mode opens the orders
        // screen with the confirm-order fragment named in the extra. The list passed on holds the
        // new detail with this call's count, not the merged row.
        if (mode != 2) {
            Intent intent;
            if (mode == 0) {
                //进入试衣间的商品列表
                intent = new Intent(context, FittingRoomActivity.class);
            } else {
                //进去订单确认界面
                intent = new Intent(context, OrdersActivity.class);
                intent.putExtra("name", ConfirmOrderFragment.class.getSimpleName());
            }
            Bundle bundle = new Bundle();
            List<FittingRoomDetail> detailList = new ArrayList<FittingRoomDetail>();
            detailList.add(newDetail);
            bundle.putSerializable("fitting_room_detail", (Serializable) detailList);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Modes 0, 1 and 2 refresh addedCount from the database; other modes leave addedCount as it
     * was.
     */
    private void selectSku(StockSkuVo stockSkuVo, int mode) {
        selectedSku = stockSkuVo;

        if (mode == 0
                || mode == 1
                || mode == 2) {
            addedCount = queryAddedCount(selectedSku);
        }
    }

    /**
     * Returns the count already stored for this SKU under the current sales and store ids, or 0
     * for a null SKU, no row, or any exception during the lookup.
     */
    private int queryAddedCount(StockSkuVo stockSkuVo) {
        if (stockSkuVo != null) {
            StockSku stockSku = stockSkuVo.getStockSku();
            try {
                FittingRoomDetail detail = daoSession.queryBuilder(FittingRoomDetail.class)
                        .where(FittingRoomDetailDao.Properties.SalesId.eq(CommonUtils.getSalesId(context)),
                                FittingRoomDetailDao.Properties.StoreId.eq(CommonUtils.getStoreId(context)),
                                FittingRoomDetailDao.Properties.SkuId.eq(stockSku.getSkuId())).unique();
                if (detail != null) {
                    return detail.getShoppingCount();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close just dismisses; nothing is saved and the listener is not called.
            case R.id.close_image_view: {
                dismiss();
                break;
            }
            // The content area dismisses and passes the current pack unchanged to the listener.
            case R.id.goods_content_rl: {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(v, pack);
                }
                break;
            }
            // Checks run in order: same-store stock, a complete selection, non-zero stock, count
            // already added, count within stock; then the dialog closes, mode 6 checks coupon
            // support, the selection is confirmed and the listener is called.
            case R.id.confirm_button: {
                //代理验证
                if(!CommonUtils.isSameStoreStock(context, this.pack.getStock())){
                    ToastUtils.showToast(context, R.string.can_not_order_goods_hint);
                    break;
                }

                if (selectedSku != null
                        && selectedSku.getProductSku() != null
                        && selectedSku.getStockSku() != null) {
                    // A SKU whose stock count is null is treated as having no stock.
                    if (selectedSku.getStockSku().getSkuCount() == null
                            || selectedSku.getStockSku().getSkuCount() == 0) {//库存数量为0,不能下单
                        ToastUtils.showToast(context, R.string.zero_stock_count);
                        break;
                    }
                    // When the fitting room already holds the whole stock, modes 0 and 2 do not
                    // add more. Without showMore they show a toast and stay open, and with
                    // showMore they just close. Other modes still go through confirmSelection,
                    // where the count is forced to 0.
                    if (addedCount >= 0
                            && addedCount >= selectedSku.getStockSku().getSkuCount()) {
                        // Guarding on addedCount alone keeps modes 0 and 2 from adding past the
                        // stock.
                        if (mode == 2
                                || mode == 0) {

                            if (!showMore) {
                                if (addedCount >= selectedSku.getStockSku().getSkuCount()) {
                                    ToastUtils.showToast(context, "商品已经添加过在收银台了");
                                }
                                break;
                            }
                            dismiss();
                        } else {
                            confirmSelection(mode);
                        }
                        break;
                    }

                    // The dialog stays open here so the user can lower the count.
                    if (buyCountInput.getValue() > selectedSku.getStockSku()
                            .getSkuCount()) {
                        ToastUtils.showToast(context, R.string.beyond_stock_count);
                        break;
                    }

                    // The dialog is dismissed before the mode 6 coupon check, so a product with
                    // coupons disabled closes the dialog with only a toast and no confirmation.
                    dismiss();

                    if (mode == 6) {
                        ProductSupplier productSupplier = pack.getProductSupplier();
                        if (productSupplier != null && productSupplier.getCouponDisable() == 1) {
                            ToastUtils.showToast(context, R.string.coupon_not_suppot_hint);
                            break;
                        }
                    }

                    // confirmSelection runs before the listener so in mode 6 the listener receives
                    // the repacked single-SKU pack.
                    confirmSelection(mode);
                    if (listener != null && pack != null) {
                        listener.onConfirm(v, pack);
                    }
                    break;
                }
                // Reached when no SKU is selected or the selection lacks its ProductSku or
                // StockSku.
                ToastUtils.showToast(context,
                        R.string.add_good_to_casher_fail_hint);
                break;
            }
            // The send-size button is visible only in mode 3; it dismisses and passes the current
            // pack to the listener without saving anything.
            case R.id.send_goods_size_bt: {
                dismiss();
                if (listener != null && pack != null) {
                    listener.onConfirm(v, pack);
                }
            }
        }
    }

    /**
     * The JSON has no sales or store ids, so both are filled in from CommonUtils;
     * saveToFittingRoom uses them, with the SKU id, to find an existing row.
     */
    private FittingRoomDetail parseDetail(Context context, String jsonContent) {
        FittingRoomDetail detail = JSONObject.parseObject(jsonContent,
                FittingRoomDetail.class);
        detail.setSalesId(CommonUtils.getSalesId(context));
        detail.setStoreId(CommonUtils.getStoreId(context));
        return detail;
    }

    public SkuConfirmListener getListener() {
        return listener;
    }

    public void setListener(SkuConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the pack from the content-area, confirm and send-size paths; after a mode 6 confirm
     * it is the repacked pack.
     */
    public interface SkuConfirmListener {
        /**
         * 商品单击事件回调接口
         *
         * @param view 事件来源视图
         * @param pack 商品全部信息
         */
        void onConfirm(View view, ProductSkuListPack pack);
    }
}
