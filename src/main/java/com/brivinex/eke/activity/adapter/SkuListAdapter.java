/*
 * Renders product SKU packs for an AdapterView in one of two row styles: viewType 0 builds a goods
 * row with delivery, purchase-limit, coupon and sold-out labels, and any other value builds a
 * vehicle row. Both styles show the first picture URL, put colored tag labels in front of the
 * product name, and show a price or a price range. When displayMode is 0, a more icon reports the
 * pack, its position and the row view to the GoodsActionListener, which is looked up at tap time.
 * getView builds a new row on each call rather than reusing convertView.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Stock;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class SkuListAdapter extends BaseAdapter {

    /**
     * Used as given: getCount and getSku treat null as empty, while getView indexes it directly.
     */
    private List<ProductSkuListPack> skus;

    private final LayoutInflater inflater;

    private final ImageLoader imageLoader;

    /**
     * Built once and shared by all rows: placeholder images for an empty URI, a failure and
     * loading, memory and disk caching, and RGB_565 decoding, which uses 2 bytes per pixel instead
     * of the 4 of ARGB_8888.
     */
    private final DisplayImageOptions displayOptions;

    /**
     * Pixel height from the large_image_height dimension, passed to CommonUtils.toResizedImageUrl
     * so pictures are requested at the row's size.
     */
    private int largeImageHeight = 0;

    private GoodsActionListener listener;

    private final Context context;

    /**
     * Receives taps on the more icon, with the bound pack, its list position and the whole row
     * view.
     */
    public static interface GoodsActionListener {

        public void onAction(ProductSkuListPack stock, int position, View view);
    }

    /**
     * Read on each getView call, so a change affects rows built afterwards; rows already on screen
     * keep their style until the list redraws them.
     */
    private int viewType = 0;

    /**
     * 0代表普通商城样式（图文样式），1代表爱车商城样式（文字为主）
     */
    public void setViewType(int viewType) {
        // Any value other than 0 selects the vehicle style, not just 1.
        this.viewType = viewType;
    }

    @Override
    public Object getItem(int position) {
        // Goes through getSku, so an out-of-range position or a null list yields null here instead
        // of an exception.
        return getSku(position);
    }

    /**
     * 显示样式，0 时显示更多操作按钮
     */
    private int displayMode;

    public SkuListAdapter(Context context, List<ProductSkuListPack> skus, ImageLoader imageLoader, int displayMode) {
        this.skus = skus;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .showImageOnLoading(R.drawable.ic_loading)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        this.largeImageHeight = CommonUtils.dimenPixels(context, R.dimen.large_image_height);

        this.context = context;
        this.displayMode = displayMode;

    }


    @Override
    public boolean isEmpty() {
        // Always false, so an AdapterView never switches to its empty view for this adapter, even
        // when getCount is 0.
        return false;
    }

    @Override
    public int getCount() {
        return skus != null ? skus.size() : 0;
    }

    /**
     * Bounds-checked lookup that returns null for a null list, a negative position, or a position
     * at or past the size.
     */
    public ProductSkuListPack getSku(int position) {
        if (skus != null && position >= 0 && position < skus.size()) {
            return skus.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //普通商城样式
        if (viewType == 0) {
            // Goods style: inflates a new row and looks up its views on each call.
            GoodsItemHolder holder = new GoodsItemHolder();
            final View itemView = inflater.inflate(R.layout.item_goods_list_view, parent, false);
            holder.goodsImage = (ImageView) itemView.findViewById(R.id.goods_image_view);
            holder.goodsName = (TextView) itemView.findViewById(R.id.goods_name_text_view);
            holder.nowPrice = (TextView) itemView.findViewById(R.id.goods_now_price);
            holder.oldPrice = (TextView) itemView.findViewById(R.id.goods_old_price);
            holder.moreIcon = (ImageView) itemView.findViewById(R.id.goods_more_iv);
            holder.onlyDeliveryText = (TextView) itemView.findViewById(R.id.only_delivery_status_tv);
            holder.limitCountText = (TextView) itemView.findViewById(R.id.shopping_limit_count_tv);
            holder.noCouponText = (TextView) itemView.findViewById(R.id.not_support_coupon_tv);
            holder.soldOutText = (TextView) itemView.findViewById(R.id.sold_out_flag_tv);
            itemView.setTag(holder);
            // Indexes the list directly, unlike getSku. A null entry still gets the fallback image
            // but no text.
            final ProductSkuListPack sku = skus.get(position);
            if (sku != null) {
                ProductSupplier productSupplier = sku.getProductSupplier();
                if (productSupplier != null) {
                    //限制配送方式
                    if (productSupplier.getLimitDelivery() == 0) {
                        holder.onlyDeliveryText.setVisibility(View.GONE);
                    } else if (productSupplier.getLimitDelivery() == 1) {
                        holder.onlyDeliveryText.setText(R.string.only_delivery_by_offline);
                        holder.onlyDeliveryText.setVisibility(View.VISIBLE);
                    } else if (productSupplier.getLimitDelivery() == 2) {
                        holder.onlyDeliveryText.setText(R.string.only_delivery_by_express);
                        holder.onlyDeliveryText.setVisibility(View.VISIBLE);
                    }
                    //限制采购数量
                    if (productSupplier.getLimitCount() == 0) {
                        holder.limitCountText.setVisibility(View.GONE);
                    } else {
                        holder.limitCountText.setVisibility(View.VISIBLE);
                        holder.limitCountText.setText(String.format(context.getString(R.string.shopping_limit_count), productSupplier.getLimitCount()));
                    }
                    //coupondisable标志，是否允许商品参加优惠券的促销
                    if (productSupplier.getCouponDisable() == 1) {
                        holder.noCouponText.setVisibility(View.VISIBLE);
                    } else {
                        holder.noCouponText.setVisibility(View.GONE);
                    }
                }
                if (!TextUtils.isEmpty(sku.getDeductString())) {
                    holder.oldPrice.setVisibility(View.GONE);
                    String deductStr = String.format(context.getString(R.string.goods_commission), sku.getDeductString());
                    holder.oldPrice.setText(deductStr);
                } else {
                    holder.oldPrice.setVisibility(View.GONE);
                }
                // A total SKU stock of 0 shows the sold-out flag.
                if (sku.getStockTotalSkuCount() == 0) {
                    holder.soldOutText.setVisibility(View.VISIBLE);
                } else {
                    holder.soldOutText.setVisibility(View.GONE);
                }
                Stock stock = sku.getStock();
                if (stock != null) {
                    if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                        // The picture field holds comma-separated URLs and only the first is
                        // shown, e.g. a.jpg,b.jpg gives a.jpg, resized to largeImageHeight.
                        String showUrl = stock.getProductPicUrl().split(",")[0];
                        imageLoader.displayImage(CommonUtils.toResizedImageUrl(showUrl, largeImageHeight), holder.goodsImage, displayOptions);
                    } else {
                        imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
                    }
                    // A missing create time gives -1, but isNew also requires a create time, so
                    // such stock is never new; otherwise new means DateUtils.daysSince returned
                    // less than 1.
                    int historyDay = stock.getGmtCreate() != null ? DateUtils.daysSince(stock.getGmtCreate()) : -1;
                    boolean isNew = stock.getGmtCreate() != null && historyDay < 1;
                    // The second tag requires supplier supply type 2 and the third requires stock
                    // source type 1. The three flags are independent, so any mix can apply.
                    boolean isSelfBuild = productSupplier != null && (productSupplier.getSupplyType() == 2);
                    boolean isclassificationDepot = stock.getSourceType() == 1;
                    if (isNew || isSelfBuild || isclassificationDepot) {
                        // Tags come first, in a fixed order, followed by the product name, so each
                        // tag's span can be placed by counting lengths from 0.
                        StringBuilder sb = new StringBuilder();
                        if (isNew) {
                            sb.append("  new   ");
                        }
                        if (isSelfBuild) {
                            sb.append("  自建   ");
                        }
                        if (isclassificationDepot) {
                            sb.append("  分销   ");
                        }
                        sb.append(stock.getProductName());
                        SpannableString spannableString = new SpannableString(sb.toString());

                        // Span offsets are tied to the tag strings. The first tag is 8 chars and
                        // gets a background over 0–7; each other tag is 7 chars and gets a
                        // background over its first 6, leaving the trailing space uncolored as a
                        // gap. Example with the first and third tags: background 0–7 and startPos
                        // 8, then 8–14 and startPos 15, then white text over 0–15. Changing a tag
                        // string means changing these numbers.
                        int startPos = 0;
                        if (isNew) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.dominant_color)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 8;
                        }
                        if (isSelfBuild) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_myself_add)), startPos, startPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 7;
                        }
                        if (isclassificationDepot) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_other_supplier)), startPos, startPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 7;
                        }
                        // White foreground over all tag characters so the labels read on their
                        // colored backgrounds; the name after startPos keeps the view's own color.
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.goodsName.setText(spannableString);
                    } else {
                        holder.goodsName.setText(stock.getProductName());
                    }
                } else {
                    imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
                }
                // Shows the minimum price, plus " ~ " and the maximum when the two differ; e.g.
                // min 10 and max 25 give formatted 10, then " ~ ", then formatted 25.
                StringBuilder priceSb = new StringBuilder();
                priceSb.append(CommonUtils.formatYuanValue(sku.getMinSkuPrice()));
                if (sku.getMinSkuPrice() != sku.getMaxSkuPrice()) {
                    priceSb.append(" ~ ").append(CommonUtils.formatYuanValue(sku.getMaxSkuPrice()));
                }
                holder.nowPrice.setText(priceSb);
            } else {
                imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
            }
            // Only display mode 0 shows and wires the more icon; in other modes the icon keeps its
            // layout visibility.
            if (displayMode == 0) {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // position, sku and itemView are final captures, so the callback
                            // reports the row this view was built for.
                            listener.onAction(sku, position, itemView);
                        }
                    }
                });
            }
            return itemView;
        }
        //爱车商城样式
        else {
            // Vehicle style: the same image, tag and price logic as the goods branch, without the
            // delivery, limit and coupon labels.
            VehicleItemHolder holder = new VehicleItemHolder();
            final View itemView = inflater.inflate(R.layout.item_vehicle_list_view, parent, false);
            holder.goodsImage = (ImageView) itemView.findViewById(R.id.goods_image_view);
            holder.goodsName = (TextView) itemView.findViewById(R.id.goods_name_text_view);
            holder.vehicleInfo = (TextView) itemView.findViewById(R.id.vehicle_info_text);
            holder.nowPrice = (TextView) itemView.findViewById(R.id.goods_now_price);
            holder.vehicleNumber = (TextView) itemView.findViewById(R.id.vehicle_number_info);
            holder.moreIcon = (ImageView) itemView.findViewById(R.id.goods_more_iv);
            holder.soldOutFlag = (TextView) itemView.findViewById(R.id.sold_out_flag_tv);
            holder.joinVehicleButton = (TextView) itemView.findViewById(R.id.join_my_vehicle_tv);
            itemView.setTag(holder);
            final ProductSkuListPack sku = skus.get(position);
            if (sku != null) {
                ProductSupplier productSupplier = sku.getProductSupplier();
                Stock stock = sku.getStock();
                // The sold-out flag follows the same zero-stock rule as the goods style.
                if (sku.getStockTotalSkuCount() == 0) {
                    holder.soldOutFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.soldOutFlag.setVisibility(View.GONE);
                }
                if (stock != null) {
                    if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                        String showUrl = stock.getProductPicUrl().split(",")[0];
                        imageLoader.displayImage(CommonUtils.toResizedImageUrl(showUrl, largeImageHeight), holder.goodsImage, displayOptions);
                    } else {
                        imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
                    }
                    int historyDay = stock.getGmtCreate() != null ? DateUtils.daysSince(stock.getGmtCreate()) : -1;
                    boolean isNew = stock.getGmtCreate() != null && historyDay < 1;
                    boolean isSelfBuild = productSupplier != null && (productSupplier.getSupplyType() == 2);
                    boolean isclassificationDepot = stock.getSourceType() == 1;
                    // Same tag layout and span offsets as the goods branch; the two copies must
                    // change together.
                    if (isNew || isSelfBuild || isclassificationDepot) {
                        StringBuilder sb = new StringBuilder();
                        if (isNew) {
                            sb.append("  new   ");
                        }
                        if (isSelfBuild) {
                            sb.append("  自建   ");
                        }
                        if (isclassificationDepot) {
                            sb.append("  分销   ");
                        }
                        sb.append(stock.getProductName());
                        SpannableString spannableString = new SpannableString(sb.toString());

                        int startPos = 0;
                        if (isNew) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.dominant_color)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 8;
                        }
                        if (isSelfBuild) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_myself_add)), startPos, startPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 7;
                        }
                        if (isclassificationDepot) {
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.goods_tag_by_other_supplier)), startPos, startPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            startPos += 7;
                        }
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.goodsName.setText(spannableString);
                    } else {
                        holder.goodsName.setText(stock.getProductName());
                    }
                } else {
                    imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
                }
                // Unlike the goods branch, the more icon is wired only when the pack is non-null.
                if (displayMode == 0) {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAction(sku, position, itemView);
                            }
                        }
                    });
                }
                StringBuilder priceSb = new StringBuilder();
                priceSb.append(CommonUtils.formatYuanValue(sku.getMinSkuPrice()));
                if (sku.getMinSkuPrice() != sku.getMaxSkuPrice()) {
                    priceSb.append(" ~ ").append(CommonUtils.formatYuanValue(sku.getMaxSkuPrice()));
                }
                holder.nowPrice.setText(priceSb);

                // The join button is hidden for every non-null pack.
                holder.joinVehicleButton.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage("drawable://2130838071", holder.goodsImage, displayOptions);
            }
            return itemView;
        }
    }

    /**
     * Views of a goods-style row, filled once in getView.
     */
    static class GoodsItemHolder {

        private ImageView goodsImage;

        private TextView goodsName;

        private TextView onlyDeliveryText;

        private TextView limitCountText;

        private TextView noCouponText;

        private TextView nowPrice;

        private TextView oldPrice;

        private TextView soldOutText;

        private ImageView moreIcon;

    }

    static class VehicleItemHolder {

        private ImageView goodsImage;

        private TextView goodsName;

        private TextView vehicleInfo;

        private TextView nowPrice;

        private TextView vehicleNumber;

        private ImageView moreIcon;

        private TextView soldOutFlag;

        private TextView joinVehicleButton;

    }

    public GoodsActionListener getListener() {
        return listener;
    }

    /**
     * The listener is read when the more icon is tapped, so setting it after rows exist still
     * takes effect; while it is null, taps do nothing.
     */
    public void setListener(GoodsActionListener listener) {
        this.listener = listener;
    }

}
