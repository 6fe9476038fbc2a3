/*
 * Fills one list with one of several kinds of shareable content, chosen by itemType. The kinds are
 * a single store row, goods, activities, nothing, or coupons. getCount, getItem and getView all
 * branch on the same itemType, so a call to setItemType switches which of the three lists, or the
 * SalesBean, backs the rows. Each call to getView inflates a fresh layout and fills a new holder.
 * Taps on share, more, preview and detail controls go to the OnItemActionListener set through
 * setListener.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ActivityBean;
import com.brivinex.eke.activity.model.vo.Coupon;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.model.vo.Stock;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.cyvemex.activity.R;

import java.util.List;

public class ShareItemAdapter2 extends BaseAdapter {

    /**
     * Values for itemType. Any value other than the first four falls into the final else branches,
     * which handle coupons.
     */
    private static final int TYPE_STORE = 0;

    private static final int TYPE_GOODS = 1;

    private static final int TYPE_ACTIVITY = 2;

    private static final int TYPE_NONE = 3;

    private static final int TYPE_COUPON = 4;

    private final Context context;

    private final LayoutInflater inflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    /**
     * Target pixel size passed to CommonUtils.getResizedImageUrl for the store logo and the goods
     * pictures.
     */
    private int largeImageHeight = 0;

    /**
     * Loaded once in the constructor. Store mode reads its store logo, name and address from it.
     */
    private SalesBean salesBean;

    /**
     * Starts in store mode, so a new adapter shows exactly one row until setItemType changes the
     * mode.
     */
    private int itemType = TYPE_STORE;

    private List<ProductSkuListPack> goodsList;

    private List<ActivityBean> activityList;

    private List<SalesCouponVo> couponList;

    /**
     * Receives all row clicks. It may be null: the store, goods and coupon buttons check for null,
     * but the preview and share buttons in activity rows call it directly.
     */
    private OnItemActionListener listener;

    public ShareItemAdapter2(Context context, List<ProductSkuListPack> goodsList, List<ActivityBean> activityList,
        List<SalesCouponVo> couponList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        this.goodsList = goodsList;

        salesBean = CommonUtils.getSalesBean(this.context);
            // Placeholder images cover empty URIs, failed loads and loads in progress. Images are
            // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
            displayOptions =
                    new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.ic_empty)
                            .showImageOnFail(R.drawable.ic_error)
                            .showImageOnLoading(R.drawable.ic_loading)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .build();

            largeImageHeight = CommonUtils.getDimensionPixelSize(context, R.dimen.large_image_height);

            this.activityList = activityList;

        this.couponList = couponList;
        }

    /**
     * Store mode always has one row and the none mode has zero. The list modes return their list
     * size, or zero when the list is null.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (itemType == TYPE_STORE) {
            count = 1;
        } else if (itemType == TYPE_GOODS) {
            if (goodsList != null) {
                count = goodsList.size();
            }
        } else if (itemType == TYPE_ACTIVITY) {
            if (activityList != null) {
                count = activityList.size();
            }
        } else if (itemType == TYPE_NONE) {
            count = 0;
        } else {
            if (couponList != null) {
                count = couponList.size();
            }
        }

        return count;
    }

    /**
     * Positions outside a list's range return null instead of throwing. Store mode returns the
     * SalesBean for any position.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (itemType == TYPE_STORE) {
            item = salesBean;
        } else if (itemType == TYPE_GOODS) {
            if (goodsList != null && position >= 0 && position < goodsList.size()) {
                item = goodsList.get(position);
            }
        } else if (itemType == TYPE_ACTIVITY) {
            if (activityList != null && position >= 0 && position < activityList.size()) {
                item = activityList.get(position);
            }
        } else if (itemType == TYPE_NONE) {
            item = null;
        } else {
            if (couponList != null && position >= 0 && position < couponList.size()) {
                item = couponList.get(position);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only changes the field. Counts and views follow the new mode the next time the list asks the
     * adapter.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * In the none mode, no branch runs and the given convertView is returned unchanged. The other
     * modes ignore convertView and build a new row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemType == TYPE_STORE) {
            final StoreViewHolder holder = new StoreViewHolder();
            itemView = inflater.inflate(R.layout.item_store_list_view, parent, false);
            holder.image = (ImageView) itemView.findViewById(R.id.store_image_view);
            holder.nameText = (TextView) itemView.findViewById(R.id.store_name_text_view);
            holder.addressText = (TextView) itemView.findViewById(R.id.store_address_tv);
            holder.shareImage = (ImageView) itemView.findViewById(R.id.store_share_iv);

            // Reads the store through salesBean without null checks, so store mode expects
            // CommonUtils.getSalesBean to have returned a bean that has a store.
            imageLoader.displayImage(CommonUtils.getResizedImageUrl(salesBean.getStore().getLogo(), largeImageHeight),
                holder.image, displayOptions);
            holder.nameText.setText(salesBean.getStore().getName());
            holder.addressText.setText(CommonUtils.formatAddress(salesBean.getStore().getAddress()));

            holder.shareImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareStore();
                    }
                }
            });
        } else if (itemType == TYPE_GOODS) {
            final GoodsViewHolder holder = new GoodsViewHolder();
            itemView = inflater.inflate(R.layout.item_goods_list_view, parent, false);
            holder.image = (ImageView) itemView.findViewById(R.id.goods_image_view);
            holder.nameText = (TextView) itemView.findViewById(R.id.goods_name_text_view);
            holder.nowPriceText = (TextView) itemView.findViewById(R.id.goods_now_price);
            holder.oldPriceText = (TextView) itemView.findViewById(R.id.goods_old_price);
            holder.moreImage = (ImageView) itemView.findViewById(R.id.goods_more_iv);
            holder.deliveryText = (TextView) itemView.findViewById(R.id.only_delivery_status_tv);
            holder.limitCountText = (TextView) itemView.findViewById(R.id.shopping_limit_count_tv);
            holder.couponDisableText = (TextView) itemView.findViewById(R.id.not_support_coupon_tv);
            holder.soldOutText = (TextView) itemView.findViewById(R.id.sold_out_flag_tv);

            // Captured as final so the more button's click handler passes this exact item back to
            // the listener.
            final ProductSkuListPack goods = goodsList.get(position);
            if (goods != null) {
                ProductSupplier productSupplier = goods.getProductSupplier();
                if (productSupplier != null) {
                    // Any limitDelivery value other than 0, 1 or 2 leaves the delivery label as
                    // the layout inflated it.
                    if (productSupplier.getLimitDelivery() == 0) { // 不限制
                        holder.deliveryText.setVisibility(View.GONE);
                    } else if (productSupplier.getLimitDelivery() == 1) { // 限制线下配送
                        holder.deliveryText.setText(R.string.only_delivery_by_offline);
                        holder.deliveryText.setVisibility(View.VISIBLE);
                    } else if (productSupplier.getLimitDelivery() == 2) { // 限制快递配送
                        holder.deliveryText.setText(R.string.only_delivery_by_express);
                        holder.deliveryText.setVisibility(View.VISIBLE);
                    }

                    if (productSupplier.getLimitCount() == 0) { // 不限制
                        holder.limitCountText.setVisibility(View.GONE);
                    } else {
                        holder.limitCountText.setVisibility(View.VISIBLE);
                        // A non-zero purchase limit is shown with the shopping_limit_count format
                        // string.
                        holder.limitCountText.setText(String.format(context.getString(R.string.shopping_limit_count),
                            productSupplier.getLimitCount()));
                    }
                    if (productSupplier.getCouponDisable() == 1) { // 不支持优惠券
                        holder.couponDisableText.setVisibility(View.VISIBLE);
                    } else {
                        holder.couponDisableText.setVisibility(View.GONE);
                    }
                }

                if (!TextUtils.isEmpty(goods.getDeductString())) {
                    holder.oldPriceText.setVisibility(View.GONE);
                    String commission = context.getString(R.string.goods_commission);
                    String deductString = String.format(commission, goods.getDeductString());
                    holder.oldPriceText.setText(deductString);
                } else {
                    holder.oldPriceText.setVisibility(View.GONE);
                }

                // Marked sold out only when the total SKU stock count is exactly zero.
                if (goods.getStockTotalSkuCount() == 0) {
                    holder.soldOutText.setVisibility(View.VISIBLE);
                } else {
                    holder.soldOutText.setVisibility(View.GONE);
                }

                Stock stock = goods.getStock();
                if (stock != null) {
                    if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                        // The picture field can hold several comma-separated URLs, and only the
                        // first is loaded. For example, a value of "a.jpg,b.jpg" loads "a.jpg".
                        String[] imageList = stock.getProductPicUrl().split(",");
                        String imageUrl = imageList[0];
                        imageLoader.displayImage(CommonUtils.getResizedImageUrl(imageUrl, largeImageHeight),
                            holder.image, displayOptions);
                    } else {
                        // A fixed drawable URI is shown when the stock has no picture. The same
                        // URI is used below when the stock or the goods is null.
                        imageLoader.displayImage("drawable://2130838071", holder.image, displayOptions);
                    }

                    boolean isNew = false;
                    // Counts as new when DateUtils.daysSince reports under one day since creation.
                    // A null creation time is never new.
                    if (stock.getGmtCreate() != null && DateUtils.daysSince(stock.getGmtCreate()) < 1) {
                        isNew = true;
                    }
                    boolean isBySelf = false;
                    // A supply type of 2 adds the self-built tag. A source type of 1 below adds
                    // the distribution tag.
                    if (productSupplier != null && productSupplier.getSupplyType() == 2) {
                        isBySelf = true;
                    }
                    if (isNew || isBySelf || stock.getSourceType() == 1) {
                        // tag prefixes get a colored background, followed by white text over all tags
                        int index = 0;
                        StringBuilder goodsStr = new StringBuilder();
                        if (isNew) {
                            goodsStr.append("  new   ");
                        }
                        if (isBySelf) {
                            goodsStr.append("  自建   ");
                        }
                        if (stock.getSourceType() == 1) {
                            goodsStr.append("  分销   ");
                        }
                        goodsStr.append(stock.getProductName());
                        SpannableString spannableString = new SpannableString(goodsStr.toString());

                        // The tag "  new   " is eight characters long. Its background covers
                        // characters 0 to 6, and the next tag starts at 8.
                        if (isNew) {
                            index = 8;
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.dominant_color)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Each later tag is seven characters long: two spaces, two characters and
                        // three spaces. Its background covers six of them, and index moves seven
                        // places on. For example, with the new and self-built tags, the self-built
                        // background covers 8 to 13 and index becomes 15.
                        if (isBySelf) {
                            int selfStart = index;
                            int selfEnd = selfStart + 6;
                            spannableString.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.goods_tag_by_myself_add)), selfStart, selfEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index = selfEnd + 1;
                        }

                        if (stock.getSourceType() == 1) {
                            int otherStart = index;
                            int otherEnd = otherStart + 6;
                            spannableString
                                .setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                    R.color.goods_tag_by_other_supplier)), otherStart, otherEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index = otherEnd + 1;
                        }
                        // index now marks where the product name starts, so white text covers only
                        // the tag prefixes. In the example above, that range is 0 to 15.
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        holder.nameText.setText(spannableString);
                    } else {
                        holder.nameText.setText(stock.getProductName());
                    }
                } else {
                    imageLoader.displayImage("drawable://2130838071", holder.image, displayOptions);
                }

                // The current price always comes from the lowest SKU price, whatever the stock or
                // tags.
                CommonUtils.setPriceText(holder.nowPriceText, goods.getMinSkuPrice());
            } else {
                imageLoader.displayImage("drawable://2130838071", holder.image, displayOptions);
            }

            holder.moreImage.setVisibility(View.VISIBLE);
            // Held as a final copy so the click handler can give the listener the row view as an
            // anchor.
            final View view = itemView;
            holder.moreImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGoodsMore(goods, position, view);
                    }
                }
            });
        } else if (itemType == TYPE_ACTIVITY) {
            final ActivityViewHolder holder = new ActivityViewHolder();
            itemView = inflater.inflate(R.layout.item_share_activity, parent, false);
            holder.typeText = (TextView) itemView.findViewById(R.id.activity_type_text_view);
            holder.flagText = (TextView) itemView.findViewById(R.id.activity_flag_text_view);
            holder.titleText = (TextView) itemView.findViewById(R.id.activity_title_text_view);
            holder.rangeText = (TextView) itemView.findViewById(R.id.activity_time_text_view);
            holder.bannerImage = (ImageView) itemView.findViewById(R.id.banner_image_view);
            holder.previewText = (TextView) itemView.findViewById(R.id.preview_text_view);
            holder.shareText = (TextView) itemView.findViewById(R.id.share_text_view);

            // Reads activityList without checking for null, so activity mode needs a non-null
            // list. getCount returns zero for a null list, though, so no rows are asked for in
            // that case.
            ActivityBean activity = activityList.get(position);
            String activityTypeName = "";
            // An activity type outside 1 to 8 leaves the type label empty.
            switch (activity.getType()) {
                case 1:
                    activityTypeName = "满减活动";
                    break;
                case 2:
                    activityTypeName = "满折活动";
                    break;
                case 3:
                    activityTypeName = "限时折扣";
                    break;
                case 4:
                    activityTypeName = "商品专题";
                    break;
                case 5:
                    activityTypeName = "砍价活动";
                    break;
                case 6:
                    activityTypeName = "预售活动";
                    break;
                case 7:
                    activityTypeName = "满送活动";
                    break;
                case 8:
                    activityTypeName = "老客带新客";
                    break;
            }
            holder.typeText.setText(activityTypeName);
            // The "new" flag shows only when DateUtils.daysSince reports less than one day since
            // the activity was created.
            if (DateUtils.daysSince(activity.getGmtCreate()) >= 1) {
                holder.flagText.setVisibility(View.GONE);
            } else {
                holder.flagText.setVisibility(View.VISIBLE);
            }
            holder.titleText.setText(activity.getTitle());
            // A zero start or end time hides the range line, and the line shows only when both
            // times are set.
            if (activity.getStartTime() != 0 && activity.getEndTime() != 0) {
                String range = DateUtils.formatDate(activity.getStartTime(), 0) + " -- "
                    + DateUtils.formatDate(activity.getEndTime(), 0);
                holder.rangeText.setText(range);
                holder.rangeText.setVisibility(View.VISIBLE);
            } else {
                holder.rangeText.setVisibility(View.GONE);
            }

            String url = activity.getUrl();
            // The preview URL is the activity URL with a type=preview parameter added. It is
            // stored in the view's tag so the click handler can read it from there.
            url = url + "&type=preview";

            holder.previewText.setTag(url);
            holder.previewText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onPreviewClick(position, (String) v.getTag());
                }
            });

            // The activity is kept as the tag, and the click handler casts it back before passing
            // it to the listener.
            holder.shareText.setTag(activity);
            holder.shareText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityBean activity = (ActivityBean) v.getTag();
                    listener.onActivityShare(position, activity);
                }
            });

            ImageView bannerImage = holder.bannerImage;
            // The banner reloads only when its tag differs from the banner URL. No display options
            // are passed here, so the loader's defaults apply.
            if (bannerImage.getTag() == null || !bannerImage.getTag().equals(activity.getBanner())) {
                imageLoader.displayImage(activity.getBanner(), bannerImage);
                bannerImage.setTag(activity.getBanner());
            }
        } else if (itemType == TYPE_NONE) {

        } else {
            final CouponViewHolder holder = new CouponViewHolder();
            itemView = inflater.inflate(R.layout.item_list_coupon, parent, false);

            holder.discountText = (TextView) itemView.findViewById(R.id.tv_coupon_discount);
            holder.conditionText = (TextView) itemView.findViewById(R.id.tv_discount_condition);
            holder.presentIcon = (ImageView) itemView.findViewById(R.id.iv_present_icon);
            holder.amountLayout = (LinearLayout) itemView.findViewById(R.id.discount_amount);
            holder.typeText = (TextView) itemView.findViewById(R.id.discount_type);
            holder.nameText = (TextView) itemView.findViewById(R.id.discount_name);
            holder.timeText = (TextView) itemView.findViewById(R.id.discount_time_limit);
            holder.residueText = (TextView) itemView.findViewById(R.id.tv_coupon_residue);
            holder.detailText = (TextView) itemView.findViewById(R.id.tv_view_details);

            // Reads couponList and the coupon without null checks, so coupon mode expects each
            // SalesCouponVo to hold a coupon.
            Coupon coupon = couponList.get(position).getCoupon();
            String condition = "";
            // Both values are cut to the integer part of their text form. For example, 100.5 gives
            // 100.
            int orderLimitValue = Integer.parseInt(String.valueOf(coupon.getOrderLimitValue()).split("\\.")[0]);
            int couponValue = Integer.parseInt(String.valueOf(coupon.getCouponValue()).split("\\.")[0]);
            // A coupon needs a positive threshold to get a threshold text. Otherwise the condition
            // is the coupon_unlimited string.
            if (orderLimitValue > 0 && !(coupon.getOrderLimitValue() <= 0)) {
                // If either value has a fractional part, the full threshold goes through
                // coupon_desc_full. For example, a threshold of 100.0 and a face value of 10.0
                // give "满100" instead.
                if (orderLimitValue < coupon.getOrderLimitValue() || couponValue < coupon.getCouponValue()) {
                    condition += String.format(context.getResources().getString(R.string.coupon_desc_full),
                        coupon.getOrderLimitValue());
                } else {
                    condition += "满" + String.valueOf(orderLimitValue);
                }
            } else {
                condition += context.getResources().getString(R.string.coupon_unlimited);
            }

            holder.discountText.setText(String.valueOf(coupon.getCouponValue()));

            // A coupon type outside 0 to 2 leaves the type, amount, icon and condition views as
            // inflated.
            switch (coupon.getCouponType()) {
                case 0: // 折扣(折)
                    holder.typeText.setText(R.string.coupon_discount);
                    holder.typeText.setBackgroundColor(context.getResources().getColor(R.color.dominant_color));
                    holder.amountLayout.setVisibility(View.VISIBLE);
                    // A suffix is added only to a threshold condition. The unlimited text is found
                    // by comparing it with the resource string, so it stays as it is.
                    if (!condition.equals(context.getResources().getString(R.string.coupon_unlimited))) {
                        condition += "使用";
                    }
                    holder.presentIcon.setVisibility(View.INVISIBLE);
                    holder.conditionText.setText(condition);
                    break;
                case 1: // 立减(元)
                    holder.typeText.setText(R.string.coupon_cash);
                    holder.typeText.setBackgroundColor(context.getResources().getColor(R.color.dominant_color));
                    holder.amountLayout.setVisibility(View.VISIBLE);
                    if (!condition.equals(context.getResources().getString(R.string.coupon_unlimited))) {
                        condition += "使用";
                    }
                    holder.presentIcon.setVisibility(View.INVISIBLE);
                    holder.conditionText.setText(condition);
                    break;
                case 2: // 礼品券
                    holder.typeText.setText(R.string.coupon_present);
                    holder.typeText.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                    holder.amountLayout.setVisibility(View.INVISIBLE);
                    if (!condition.equals(context.getResources().getString(R.string.coupon_unlimited))) {
                        condition += "兑换";
                    }
                    holder.presentIcon.setVisibility(View.VISIBLE);
                    holder.presentIcon.setImageResource(R.drawable.ic_gift);
                    holder.conditionText.setText(condition);
                    break;
            }

            holder.nameText.setText(coupon.getCouponName());

            // The validity period is shown as start day and end day joined by a hyphen.
            String dateStartString = DateUtils.formatDay(coupon.getStartTime());
            String dateEndString = DateUtils.formatDay(coupon.getEndTime());

            holder.timeText.setText(dateStartString + "-" + dateEndString);

            // 显示优惠券张数
            holder.residueText.setText(String.format(context.getResources().getString(R.string.coupon_count),
                couponList.get(position).getAmount()));

            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(R.string.view_detail);
            holder.detailText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The coupon is looked up again at click time, so the listener gets
                        // whatever sits at that position in couponList at that moment.
                        SalesCouponVo salesCoupon = couponList.get(position);
                        listener.onCouponDetail(position, salesCoupon);
                    }
                }
            });
        }
        return itemView;
    }

    /**
     * The holders here are filled only inside the getView call that creates them. None is set as a
     * view tag or reused.
     */
    static class StoreViewHolder {

        private ImageView image;

        private TextView nameText;

        private TextView addressText;

        private ImageView shareImage;
    }

    static class GoodsViewHolder {

        private ImageView image;

        private ImageView moreImage;

        private TextView nameText;

        private TextView nowPriceText;

        private TextView oldPriceText;

        private TextView deliveryText;

        private TextView limitCountText;

        private TextView couponDisableText;

        private TextView soldOutText;
    }

    class ActivityViewHolder {

        private TextView typeText;

        private TextView flagText;

        private TextView titleText;

        private TextView rangeText;

        private ImageView bannerImage;

        private TextView previewText;

        private TextView shareText;
    }

    class CouponViewHolder {

        private TextView discountText;// 优惠券面额

        private TextView conditionText;// 优惠券使用条件

        private LinearLayout amountLayout;// 优惠券面额容器

        private ImageView presentIcon;// 礼品券显示图标

        private TextView typeText;// 优惠券类型

        private TextView nameText;// 优惠券名称

        private TextView timeText;// 优惠券有效期

        private TextView residueText;// 优惠券剩余张数

        private TextView detailText;// 查看详情
    }

    /**
     * Returns whatever listener was last set, which may be null.
     */
    public OnItemActionListener getListener() {
        return listener;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the action controls on each kind of row. Each callback receives the row's
     * position and the item the adapter read for that row.
     */
    public interface OnItemActionListener {

        void onShareStore();

        /**
         * anchor is the whole row view, so a popup can be placed next to that goods row.
         */
        void onGoodsMore(ProductSkuListPack goods, int position, View anchor);

        void onActivityShare(int position, ActivityBean active);

        void onCouponDetail(int position, SalesCouponVo coupon);

        void onPreviewClick(int position, String url);
    }
}
