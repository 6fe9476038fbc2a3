/*
 * Shows a full-width bottom sheet for one product. Its top half shows the image, name tags, price
 * and purchase limits from the ProductSkuListPack. Its bottom half holds action entries whose
 * visibility depends on the store, the user's permission strings, the showCheckBox flag and
 * sceneType. Nothing is built until showWithMenu or showDialog is called; it inflates the layout,
 * sizes the window, fills both halves and shows the dialog. Every action entry shares one click
 * handler that dismisses the dialog and passes the clicked view to the SkuPopupListener, which
 * tells the actions apart by view id.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Stock;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;

import java.util.Set;

public class ProductSkuPopupDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private ProductSkuListPack productSkuPack;

    /**
     * Permission codes checked with contains in bindActionButtons; this set must be non-null
     * whenever a same-store stock reaches those checks.
     */
    private Set<String> permissions;

    /**
     * 1代表点单场景
     */
    private int sceneType;

    public ProductSkuPopupDialog(Context context, int theme, ProductSkuListPack productSkuPack, Set<String> permissions, int sceneType){
        super(context, theme);
        this.context = context;
        this.productSkuPack = productSkuPack;
        this.permissions = permissions;
        this.sceneType = sceneType;
    }

    /**
     * Each call inflates a fresh layout and replaces the content view, so the sheet always
     * reflects the current pack. The window is set to the full screen width and anchored to the
     * bottom using the window_animation style.
     */
    public void showWithMenu(boolean showCheckBox) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_vehicle_pop_menu, null);
        setContentView(rootView);

        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.window_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        bindGoodsInfo(rootView, showCheckBox);
        bindActionButtons(rootView, showCheckBox);

        show();
    }

    /**
     * 商品信息
     * @param showCheckBox 是否为点单场景
     */
    private void bindGoodsInfo(View rootView, boolean showCheckBox) {
        ImageView goodsImageView = (ImageView) rootView.findViewById(R.id.goods_image_view);
        TextView goodsNameTextView = (TextView) rootView.findViewById(R.id.goods_name_text_view);
        TextView goodsNowPrice = (TextView) rootView.findViewById(R.id.goods_now_price);
        TextView goodsOldPrice = (TextView) rootView.findViewById(R.id.goods_old_price);

        // 配送限制、限购数量、不支持优惠券
        TextView onlyDeliveryStatusTv = (TextView) rootView
                .findViewById(R.id.only_delivery_status_tv);
        TextView shoppingLimitCountTv = (TextView) rootView
                .findViewById(R.id.shopping_limit_count_tv);
        TextView notSupportCouponTv = (TextView) rootView.findViewById(R.id.not_support_coupon_tv);

        // 菜单item
        ImageView goodsMoreIv = (ImageView) rootView.findViewById(R.id.goods_more_iv);
        goodsMoreIv.setVisibility(showCheckBox? View.VISIBLE : View.GONE);

        goodsMoreIv.setVisibility(View.INVISIBLE);

        // 创建商品图片加载配置
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageLoaderOptions = new
                DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // The target pixel width passed to the image URL resizer comes from the large_image_height
        // dimension.
        int imageWidth = CommonUtils.dimenPixels(context, R.dimen.large_image_height);

        // With no pack, only the placeholder image is shown and every other view keeps its layout
        // defaults.
        if (productSkuPack != null) {
            ProductSupplier productSupplier = productSkuPack.getProductSupplier();
            // A limitDelivery of 0 hides the delivery note, 1 and 2 pick the offline or express
            // text, and any other value leaves the view as inflated. A limitCount of zero hides
            // the limit note, and a couponDisable of 1 shows the no-coupon note.
            if (productSupplier != null) {
                // 配送限制、限购数量、不支持优惠券
                if(productSupplier.getLimitDelivery() == 0){
                    onlyDeliveryStatusTv.setVisibility(View.GONE);
                } else if(productSupplier.getLimitDelivery() == 1){
                    onlyDeliveryStatusTv.setText(R.string.only_delivery_by_offline);
                    onlyDeliveryStatusTv.setVisibility(View.VISIBLE);
                } else if(productSupplier.getLimitDelivery() == 2){
                    onlyDeliveryStatusTv.setText(R.string.only_delivery_by_express);
                    onlyDeliveryStatusTv.setVisibility(View.VISIBLE);
                }

                if (productSupplier.getLimitCount() == 0) {
                    shoppingLimitCountTv.setVisibility(View.GONE);
                } else {
                    shoppingLimitCountTv.setVisibility(View.VISIBLE);
                    shoppingLimitCountTv.setText(String.format(context
                            .getString(R.string.shopping_limit_count), productSupplier
                            .getLimitCount()));
                }

                if (productSupplier.getCouponDisable() == 1) {
                    notSupportCouponTv.setVisibility(View.VISIBLE);
                } else {
                    notSupportCouponTv.setVisibility(View.GONE);
                }
            }

            // 佣金
            if (!TextUtils.isEmpty(productSkuPack.getDeductString())) {
                goodsOldPrice.setVisibility(View.GONE);
                goodsOldPrice.setText(String.format(context.getString(R.string.goods_commission),
                        productSkuPack.getDeductString()));

            } else {
                goodsOldPrice.setVisibility(View.GONE);
            }

            Stock stock = productSkuPack.getStock();
            if (stock != null) {
                // 商品图片
                if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                    // The picture field can hold several URLs separated by commas; only the first
                    // is used, rewritten by toResizedImageUrl for the requested width.
                    String imageUrl = CommonUtils.toResizedImageUrl(stock.getProductPicUrl().split
                            (",")[0], imageWidth);
                    imageLoader.displayImage(imageUrl, goodsImageView, imageLoaderOptions);
                } else {
                    // Without a picture URL, a bundled drawable is shown through the same loader
                    // and options, just as when the stock or the whole pack is missing.
                    imageLoader.displayImage("drawable://2130838071", goodsImageView, imageLoaderOptions);
                }

                // 是否新品
                boolean isNew = stock.getGmtCreate() != null
                        && DateUtils.getDaysBetweenNow(stock.getGmtCreate().longValue()) < 1;
                // 是否自建
                boolean isSelfBuilt =
                        productSupplier != null && productSupplier.getSupplyType() == 2;

                // 显示商品信息
                if (isNew || isSelfBuilt || stock.getSourceType() == 1) {
                    // Tags come first in a fixed order (new, self-built, then distribution), each
                    // padded with spaces so a coloured background can sit behind it, and the
                    // product name follows. A product counts as new when gmtCreate is set and
                    // getDaysBetweenNow gives less than one day. It counts as self-built when the
                    // supplier's supplyType is 2.
                    StringBuilder nameBuilder = new StringBuilder();
                    if (isNew) {
                        nameBuilder.append("  new   ");
                    }
                    if (isSelfBuilt) {
                        nameBuilder.append("  自建   ");
                    }
                    if (stock.getSourceType() == 1) {
                        nameBuilder.append("  分销   ");
                    }
                    nameBuilder.append(stock.getProductName());

                    SpannableString ss = new SpannableString(nameBuilder.toString());
                    // start walks through the prefix: each background span covers a tag minus its
                    // last space, and each step skips the whole tag. The new tag is 8 characters,
                    // so its span runs from 0 to 7 and start becomes 8; the other tags are 7
                    // characters, spanning 6 and stepping 7. With new and distribution both set,
                    // the backgrounds cover 0 to 7 and 8 to 14, and start ends at 15, where the
                    // name begins.
                    int start = 0;
                    if (isNew) {
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.dominant_color)), start, start + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += 8;
                    }

                    if (isSelfBuilt) {
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_myself_add)), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += 7;
                    }

                    if (stock.getSourceType() == 1) {
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_other_supplier)), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += 7;
                    }

                    // One white foreground span, from 0 to the final start, makes all the tag text
                    // white while the product name keeps the view's own colour.
                    ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    goodsNameTextView.setText(ss);

                } else {
                    goodsNameTextView.setText(stock.getProductName());
                }
            } else {
                imageLoader.displayImage("drawable://2130838071", goodsImageView, imageLoaderOptions);
            }

            // 最小价格
            CommonUtils.setPriceText(goodsNowPrice, productSkuPack.getMinSkuPrice());

        } else {
            imageLoader.displayImage("drawable://2130838071", goodsImageView, imageLoaderOptions);
        }
    }

    /**
     * 底部操作按钮信息
     * @param showCheckBox 是否为点单场景
     */
    private void bindActionButtons(View rootView, boolean showCheckBox) {
        // The goods header and all action entries share onClick, and the listener separates them
        // by view id.
        rootView.findViewById(R.id.goods_content_rl).setOnClickListener(this);
        rootView.findViewById(R.id.share_tv).setOnClickListener(this);
        View addIntoCasherTv = rootView.findViewById(R.id.add_into_casher_tv);
        addIntoCasherTv.setOnClickListener(this);
        TextView viewStoreCountTv = (TextView) rootView.findViewById(R.id.view_store_count_tv);
        viewStoreCountTv.setOnClickListener(this);
        rootView.findViewById(R.id.cancel_tv).setOnClickListener(this);
        View deleteTv = rootView.findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(this);
        TextView editTv = (TextView) rootView.findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);
        View downloadImageTv = rootView.findViewById(R.id.download_image_tv);
        // The download entry is made visible and clickable only outside the ordering case;
        // otherwise it keeps the layout's visibility and gets no click handler.
        if (!showCheckBox) {
            downloadImageTv.setVisibility(View.VISIBLE);
            downloadImageTv.setOnClickListener(this);
        }

        ProductSupplier productSupplier = productSkuPack.getProductSupplier();
        // sourceType stays -1 when there is no stock, so none of the sourceType 0 branches below
        // apply.
        int sourceType = -1;
        if (productSkuPack.getStock() != null) {
            sourceType = productSkuPack.getStock().getSourceType();
        }

        // 本店商品
        if (CommonUtils.isSameStoreStock(context, productSkuPack.getStock())) {
            if (sourceType == 0) { // 本店商品
                if (productSupplier.getSupplyType() == 2) {
                    if (permissions.contains("add_store_product")) {
                        editTv.setText(R.string.edit);
                        editTv.setVisibility(View.GONE);
                        deleteTv.setVisibility(View.GONE);
                    }
                } else {
                    if (permissions.contains("modify_product_picture")) {
                        editTv.setText(R.string.edit_goods_picture);
                        editTv.setBackgroundResource(R.drawable.circle_item_bottom_bg);
                        deleteTv.setVisibility(View.GONE);
                        editTv.setVisibility(View.GONE);
                    }
                }
            }

            // The add-to-cashier entry becomes visible only when all of these hold: showCheckBox
            // is true, the user has new_fennonix_cashier, sourceType is 0, the total SKU count is
            // not zero and sceneType is not 1. Every other path hides it.
            if (showCheckBox) {
                // 点单商品
                if (permissions.contains("new_fennonix_cashier") && sourceType == 0) {
                    if (productSkuPack.getStockTotalSkuCount() == 0) { // 没有可点单的SKU时，隐藏加入收银台的按钮
                        addIntoCasherTv.setVisibility(View.GONE);
                    } else {// 可点单商品
                        if (sceneType == 1) { // 点单场景下隐藏
                            addIntoCasherTv.setVisibility(View.GONE);
                        } else {
                            addIntoCasherTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {// 不可点单商品
                    addIntoCasherTv.setVisibility(View.GONE);
                }
            } else {
                addIntoCasherTv.setVisibility(View.GONE);
            }
        } else {//非本店商品
            // Stock from another store gets no add, delete, edit or store-count entries; share,
            // cancel and the header stay as inflated.
            addIntoCasherTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
            editTv.setVisibility(View.GONE);

            viewStoreCountTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 先关闭弹出框，再触发点击事件
        dismiss();
        // With no listener set, a click only closes the sheet.
        if (listener != null) {
            listener.onAction(v);
        }
    }

    private SkuPopupListener listener;
    /**
     * showDialog and setOnActionListener are aliases of showWithMenu and setListener.
     */
    public void showDialog(boolean showCheckBox) {
        showWithMenu(showCheckBox);
    }

    public void setOnActionListener(SkuPopupListener listener) {
        setListener(listener);
    }

    public SkuPopupListener getListener() {
        return listener;
    }

    public void setListener(SkuPopupListener listener) {
        this.listener = listener;
    }

    public interface SkuPopupListener {
        void onAction(View v);
    }
}
