/*
 * Shows a full-width bottom sheet for a single product. showMenu inflates the layout and positions
 * the window, then bindGoodsInfo fills the image, tagged name, price and supplier notes, and
 * bindActions wires the buttons. bindActions also shows or hides each button according to store
 * ownership, source type, supply type, the permission set and manage mode. Every wired view
 * dismisses the sheet and passes the clicked view to the OnMenuClickListener, which tells the
 * actions apart by view. A null skuListPack is tolerated and shows a placeholder image.
 */
package com.brivinex.eke.activity.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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

public class GoodsPopMenuDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * May be null. Both bind methods check it before reading from it.
     */
    private ProductSkuListPack skuListPack;

    /**
     * When null, a click only dismisses the sheet.
     */
    private OnMenuClickListener clickListener;
    
    /**
     * Looked up only with contains. It is reached only for stock from the same store, so it must
     * be non-null whenever that case can occur.
     */
    private Set<String> permissions;

    public GoodsPopMenuDialog(Context context, int themeResId, ProductSkuListPack skuListPack, Set<String> permissions) {
        super(context, themeResId);
        this.context = context;
        this.skuListPack = skuListPack;
        this.permissions = permissions;
    }

    /**
     * 显示底部弹出的menu
     * @param isManage 是否为管理模式（控制更多按钮、下载图片和加入收银台的显示）
     */
    public void showMenu(boolean isManage) {
        // A new view is inflated on each call, and both bind methods then read from this same
        // layout.
        View layout = LayoutInflater.from(context).inflate(R.layout.goods_pop_menu_layout, null);
        setContentView(layout);
        Window dialogWindow = getWindow();
        //动画效果
        dialogWindow.setWindowAnimations(R.style.window_animation);
        //设置窗口显示区域
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);

        //显示底部
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        // The goods info is bound first, then the actions. Both read the layout just inflated, and
        // show() comes last.
        bindGoodsInfo(layout, isManage);
        bindActions(layout, isManage);
        show();
    }

    /**
     * If the pack is null, only a placeholder image is shown and the price, name and supplier
     * notes keep their inflated state. If the stock is null, the price is still set.
     */
    private void bindGoodsInfo(View layout, boolean isManage) {
        ImageView bigImgView = (ImageView) layout.findViewById(R.id.goods_image_view);
        TextView nameTextView = (TextView) layout.findViewById(R.id.goods_name_text_view);
        TextView priceTv = (TextView) layout.findViewById(R.id.goods_now_price);
        TextView tvOldPrice = (TextView) layout.findViewById(R.id.goods_old_price);
        TextView tvDelivery = (TextView) layout.findViewById(R.id.only_delivery_status_tv);
        TextView tvShoppingLimitCount = (TextView) layout.findViewById(R.id.shopping_limit_count_tv);
        TextView tvEcoupon = (TextView) layout.findViewById(R.id.not_support_coupon_tv);
        ImageView goodsMore = (ImageView) layout.findViewById(R.id.goods_more_iv);
        goodsMore.setVisibility(isManage ? View.VISIBLE : View.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The options set placeholders for empty, failed and loading images, cache in memory and
        // on disk, and use RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888).
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        int imageWidth = CommonUtils.dimenPixels(context, R.dimen.large_image_height);
        if (null != skuListPack){
            ProductSupplier productSupplier = skuListPack.getProductSupplier();
            if(null!=productSupplier){
                //提货方式
                if (productSupplier.getLimitDelivery() == 0) {//无限制，不展示
                    tvDelivery.setVisibility(View.GONE);
                } else if(productSupplier.getLimitDelivery()==1){//只能线下提货
                    tvDelivery.setText(R.string.only_delivery_by_offline);
                    tvDelivery.setVisibility(View.VISIBLE);
                } else if (productSupplier.getLimitDelivery() == 2) {//只能邮寄
                    tvDelivery.setText(R.string.only_delivery_by_express);
                    tvDelivery.setVisibility(View.VISIBLE);
                }
                //限购数量
                if (productSupplier.getLimitCount() == 0) {//无限制
                    tvShoppingLimitCount.setVisibility(View.GONE);
                } else {//有限制
                    tvShoppingLimitCount.setVisibility(View.VISIBLE);
                    // The limit count is passed as the format argument of the string resource. For
                    // example, a limit of 3 goes in as 3.
                    tvShoppingLimitCount.setText(String.format(context.getString(R.string.shopping_limit_count), productSupplier.getLimitCount()));
                }
                //优惠券
                if (productSupplier.getCouponDisable() == 1) {//不可用
                    tvEcoupon.setVisibility(View.VISIBLE);
                } else {//可用
                    tvEcoupon.setVisibility(View.GONE);
                }
            }
            
            // tvOldPrice ends up GONE in both branches. Its commission text is set only when a
            // deduct string exists.
            if (!TextUtils.isEmpty(skuListPack.getDeductString())) {
                tvOldPrice.setVisibility(View.GONE);
                tvOldPrice.setText(String.format(context.getString(R.string.goods_commission), skuListPack.getDeductString()));
            }else{
                tvOldPrice.setVisibility(View.GONE);
            }
            Stock stock = skuListPack.getStock();
            if (null != stock) {
                if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                    // productPicUrl may hold several comma-separated URLs, and only the first is
                    // used. For example, "a.jpg,b.jpg" loads "a.jpg", resized by imageWidth
                    // through CommonUtils.
                    imageLoader.displayImage(CommonUtils.toResizedImageUrl(stock.getProductPicUrl().split(",")[0], imageWidth), bigImgView, options);
                } else {
                    imageLoader.displayImage("drawable://2130838071", bigImgView, options);
                }
                // An item counts as new when its create time is present and DateUtils.daysSince
                // returns less than 1. Self-built means supplyType 2, and productSupplier may be
                // null here.
                boolean isNew = null != stock.getGmtCreate() && DateUtils.daysSince(stock.getGmtCreate()) < 1;
                boolean selfBulid = null != productSupplier && productSupplier.getSupplyType() == 2;
                if (isNew || selfBulid || stock.getSourceType() == 1) {
                    // Each label is padded to a fixed length, which the span offsets below depend
                    // on: "  new   " has 8 chars, and the two Chinese labels have 7 chars each.
                    StringBuilder csb = new StringBuilder();
                    if (isNew) {
                        csb.append("  new   ");
                    }
                    if (selfBulid) {
                        csb.append("  自建   ");
                    }
                    if (stock.getSourceType() == 1) {
                        csb.append("  分销   ");
                    }
                    csb.append(stock.getProductName());
                    int start = 0;
                    // Each background span stops one character short of its label, leaving a blank
                    // gap, and afterwards start points at the next label or at the name. For
                    // example, with new and self-built, the spans are 0–7 and 8–14, start is 15,
                    // and white text covers 0–15. Changing any label text requires changing these
                    // numbers.
                    SpannableString ss = new SpannableString(csb.toString());
                    if (isNew) {
                        start = 8;
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.dominant_color)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (selfBulid) {
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_myself_add)), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += 7;
                    }
                    if (stock.getSourceType() == 1) {  //分销标签
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_other_supplier)), start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start += 7;
                    }
                    //标签文字颜色
                    ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameTextView.setText(ss);
                } else {
                    nameTextView.setText(stock.getProductName());
                }
            } else {
                imageLoader.displayImage("drawable://2130838071", bigImgView, options);
            }
            // Set whenever the pack exists, even with no stock.
            CommonUtils.setPriceText(priceTv, skuListPack.getMinSkuPrice());
        } else {
            imageLoader.displayImage("drawable://2130838071", bigImgView, options);
        }
    }

    /**
     * Wires every action view to this dialog, then decides visibility. Any view whose visibility
     * is not set here keeps its inflated state.
     */
    private void bindActions(View layout, boolean isManage) {
        layout.findViewById(R.id.goods_content_rl).setOnClickListener(this);
        layout.findViewById(R.id.share_tv).setOnClickListener(this);

        View addIntoCashierView = layout.findViewById(R.id.add_into_casher_tv);
        addIntoCashierView.setOnClickListener(this);

        TextView viewStoreCount = (TextView) layout.findViewById(R.id.view_store_count_tv);
        viewStoreCount.setOnClickListener(this);
        layout.findViewById(R.id.cancel_tv).setOnClickListener(this);
        View deleteStock = layout.findViewById(R.id.delete_tv);
        deleteStock.setOnClickListener(this);

        TextView editStockInfo = (TextView) layout.findViewById(R.id.edit_tv);
        editStockInfo.setOnClickListener(this);

        View downloadImage = layout.findViewById(R.id.download_image_tv);
        // In manage mode the download view gets no listener and keeps its inflated visibility.
        if (!isManage) {
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setOnClickListener(this);
        }

        // Like bindGoodsInfo, a null skuListPack or productSupplier is tolerated here.
        ProductSupplier productSupplier = null != skuListPack ? skuListPack.getProductSupplier() : null;

        // Stays -1 when there is no pack or stock, so neither the sourceType 0 edit branch nor the
        // cashier entry can apply.
        int sourceType = -1;

        if (null != skuListPack && null != skuListPack.getStock()) sourceType = skuListPack.getStock().getSourceType();

        if (!CommonUtils.isSameStoreStock(context, null != skuListPack ? skuListPack.getStock() : null)) { //和当前店铺不同的商品，不能添加到收银台，也不能有删除、编辑、查看门店添加数量
            addIntoCashierView.setVisibility(View.GONE);
            deleteStock.setVisibility(View.GONE);
            editStockInfo.setVisibility(View.GONE);
            viewStoreCount.setVisibility(View.GONE);
        } else {
            // Only sourceType 0 stock can get edit or delete. Without the matching permission,
            // these views keep their inflated visibility.
            if (sourceType == 0) {
                if (null != productSupplier && productSupplier.getSupplyType() == 2) {//自建商品
                    if (permissions.contains("add_store_product")) {
                        editStockInfo.setText(R.string.edit);
                        editStockInfo.setVisibility(View.VISIBLE);
                        deleteStock.setVisibility(View.VISIBLE);
                    }
                } else {//非自建商品
                    // Non-self-built stock can only have its picture edited. Delete is hidden and
                    // the edit view gets a different background.
                    if (permissions.contains("modify_product_picture")) {
                        editStockInfo.setText(R.string.edit_goods_picture);
                        editStockInfo.setBackgroundResource(R.drawable.circle_item_bottom_bg);
                        deleteStock.setVisibility(View.GONE);
                        editStockInfo.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The cashier entry needs manage mode, the cashier permission key, sourceType 0 and a
            // nonzero total SKU count. For example, a count of 0 hides it.
            if (isManage) {
                if (permissions.contains("new_fennonix_cashier") && sourceType == 0) {
                    // skuListPack is non-null here, because sourceType can only be 0 after it was
                    // read from a non-null pack.
                    if (skuListPack.getStockTotalSkuCount() == 0) {
                        addIntoCashierView.setVisibility(View.GONE);
                    } else {
                        addIntoCashierView.setVisibility(View.VISIBLE);
                    }
                } else {
                    addIntoCashierView.setVisibility(View.GONE);
                }
            } else {
                addIntoCashierView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses before forwarding, so every wired view, including cancel, both closes the
        // sheet and reaches the listener.
        dismiss();
        if (null != clickListener) {
            clickListener.onMenuItemClick(v);
        }
    }

    /**
     * Receives the clicked view, so implementers tell the actions apart by its id.
     */
    public interface OnMenuClickListener {

        void onMenuItemClick(View v);
    }

    public OnMenuClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
