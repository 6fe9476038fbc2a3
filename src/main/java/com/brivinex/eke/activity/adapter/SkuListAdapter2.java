/*
 * Shows product/vehicle SKU packs in a list. Each row has an image, a name with coloured tag
 * prefixes, a brand/stock-type/date line, a price, a sold-out flag, an optional more icon and one
 * action button. pageType, set with setPageType and 0 until then, picks between two modes. With 1,
 * the row uses the pack's stock: its count, product name and tag price, plus a join button when
 * the pack is not off. Any other value uses pack totals: the total SKU count, the nick, a min~max
 * price, and an off-shelf button when the pack is off. listMode, fixed at construction, decides
 * whether the more icon is wired. Taps go out through SkuActionListener.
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

public class SkuListAdapter2 extends BaseAdapter {

    /**
     * Callbacks for the three row actions; each receives the pack and the row position it was
     * bound with.
     */
    public interface SkuActionListener {
        void onMoreClicked(ProductSkuListPack sku, int position, View v);
        void onOffShelfClicked(ProductSkuListPack sku, int position);
        void onJoinClicked(ProductSkuListPack sku, int position);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private List<ProductSkuListPack> skuPacks;
    /**
     * Shared image options: placeholders for an empty URI, a failed load and loading; memory and
     * disk caching; RGB_565 bitmaps at half the memory of ARGB_8888; and images stretched to the
     * view.
     */
    private final DisplayImageOptions displayOptions;
    private final ImageLoader imageLoader;

    /**
     * Pixel size from the large image height dimension, passed to getSizedImageUrl when requesting
     * the first picture.
     */
    private int imageSize = 0;
    //当前的页面类型
    private int pageType;
    //列表模式: 0显示菜单按钮
    private int listMode;
    public SkuListAdapter2(Context context, List<ProductSkuListPack> skuPacks,
                           ImageLoader imageLoader, int listMode) {
        this.skuPacks = skuPacks;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        this.imageSize = CommonUtils.dimenPixels(context, R.dimen.large_image_height);
        this.context = context;
        this.listMode = listMode;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so an AdapterView never switches to its empty view through this adapter,
        // even with zero rows.
        return false;
    }

    @Override
    public int getCount() {
        return skuPacks != null ? skuPacks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPack(position);
    }

    /**
     * Bounds-checked access: returns null for a null list or an out-of-range position instead of
     * throwing.
     */
    public ProductSkuListPack getPack(int position) {
        return skuPacks != null && position >= 0 && position < skuPacks.size() ?
                skuPacks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SkuViewHolder holder;
        // Rows are recycled, so a view's text, visibility or click listener keeps the earlier
        // row's value unless this call sets it again. Any branch below that sets a view has to
        // cover the other cases as well.
        if (convertView == null) {
            holder = new SkuViewHolder();
            convertView = inflater.inflate(R.layout.item_vehicle_list_view, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.goods_image_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.goods_name_text_view);
            holder.vehicleInfoView = (TextView) convertView.findViewById(R.id.vehicle_info_text);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_now_price);
            holder.vehicleNumberView = (TextView) convertView.findViewById(R.id.vehicle_number_info);
            holder.moreIconView = (ImageView) convertView.findViewById(R.id.goods_more_iv);
            holder.soldOutView = (TextView) convertView.findViewById(R.id.sold_out_flag_tv);
            holder.joinButtonView = (TextView) convertView.findViewById(R.id.join_my_vehicle_tv);
            convertView.setTag(holder);
        } else {
            holder = (SkuViewHolder) convertView.getTag();
        }

        // Final copy of the row view, for the more-icon listener, which passes it as the view
        // argument of onMoreClicked.
        final View rootView= convertView;
        ProductSkuListPack pack = skuPacks.get(position);
        if(pack!=null){
            ProductSupplier productSupplier = pack.getProductSupplier();
            Stock stock = pack.getStock();
            /******************************售完******************************/
            if(pageType==1) {
                // With pageType 1, the flag shows only when the stock count is exactly 0; with a
                // null stock the flag is left as it was.
                if(stock!=null) {
                    if (stock.getCount() == 0) {
                        holder.soldOutView.setVisibility(View.VISIBLE);
                    } else {
                        holder.soldOutView.setVisibility(View.GONE);
                    }
                }
            }else{
                // Other page types use the pack's total SKU stock count instead of the single
                // stock.
                if (pack.getStockTotalSkuCount() == 0){
                    holder.soldOutView.setVisibility(View.VISIBLE);
                }else{
                    holder.soldOutView.setVisibility(View.GONE);
                }
            }

            if(stock!=null) {
                /******************************图片******************************/
                if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                    // The picture field is a comma-separated list, and only the first entry is
                    // shown. For example, "a.jpg,b.jpg" loads "a.jpg" at imageSize.
                    String[] pics = stock.getProductPicUrl().split(",");
                    imageLoader.displayImage(CommonUtils.getSizedImageUrl(pics[0], imageSize),
                            holder.imageView, displayOptions);
                } else {
                    imageLoader.displayImage("drawable://" + R.drawable.car_img_monble_small, holder.imageView, displayOptions);
                }

                /******************************new自建和分销******************************/
                boolean isNew = stock.getGmtCreate() != null &&
                        DateUtils.getDaysFromNow(stock.getGmtCreate()) < 1;
                // Self-made means the supplier's supply type is 2. Together with isNew and a
                // source type of 1, this decides whether any tag prefix is drawn.
                boolean isSelfMade = (productSupplier != null && productSupplier.getSupplyType() == 2);
                // No tag applies, so the plain name is shown: product name with pageType 1, nick
                // otherwise.
                if (!isNew && !isSelfMade && stock.getSourceType() != 1) {
                    if(pageType==1){
                        holder.nameView.setText(stock.getProductName());
                    }else{
                        holder.nameView.setText(stock.getProductNick());
                    }

                } else {
                    // Each tag is a fixed padded string: the new tag is 8 characters, and each of
                    // the other two is 7. The span offsets below are hard-coded to those lengths,
                    // so changing a tag's text means changing its offsets too.
                    StringBuilder title = new StringBuilder();
                    if (isNew) {
                        title.append("  new   ");
                    }

                    if (isSelfMade) {
                        title.append("  自建   ");
                    }

                    if (stock.getSourceType() == 1) {
                        title.append("  分销   ");
                    }
                    int start=0;
                    int lentgth=0;

                    if(pageType==1){
                        title.append(stock.getProductName());
                    }else{
                        title.append(stock.getProductNick());
                    }

                    SpannableString ss = new SpannableString(title.toString());

                    if (isNew) {
                        // The new tag gets a background over characters 0 to 7, and later tags
                        // start after its 8 characters.
                        start=8;
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.dominant_color)),0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (isSelfMade) {
                        // Background over the 6 characters from start, then start moves past this
                        // 7-character tag. With the new tag present this gives 8 to 14 and start
                        // 15; without it, 0 to 6 and start 7.
                        lentgth=start+6;
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.goods_tag_by_myself_add)),start,lentgth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start=start+7;
                    }

                    if (stock.getSourceType() == 1) {
                        // Same pattern for the distribution tag. With all three tags the spans are
                        // 0 to 7, 8 to 14 and 15 to 21, and start ends at 22.
                        lentgth=start+6;
                        ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(
                                R.color.goods_tag_by_other_supplier)),start,lentgth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start=start+7;
                    }

                    // start now equals the total length of the tag prefix, so white text covers
                    // every tag and none of the name.
                    ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(ss);
                }
                // The brand/stock-type/listed-date line is filled in for every row with a stock.
                StringBuilder countText = new StringBuilder(96);
                // Builds brand, then stock type name, then listed date, joined by "/". For
                // example, a brand, a stock type and a listed time give "brand/type/date", while a
                // null brand makes the line begin with the type name.
                if(pack.getBrandName()!=null){
                    countText.append(pack.getBrandName());
                    countText.append("/"+ CommonUtils.getStockTypeName(stock.getStockType()));
                }else{
                    countText.append(CommonUtils.getStockTypeName(stock.getStockType()));
                }

                if (stock.getListedTime() != null) {
                    countText.append("/" + DateUtils.formatDate(stock.getListedTime()));
                }

                holder.vehicleInfoView.setText(countText.toString());
            }else{
                // No stock, so only the default image is set for this row.
                imageLoader.displayImage("drawable://" + R.drawable.car_img_monble_small, holder.imageView, displayOptions);
            }
            /******************************更多******************************/
            if(listMode== 0){
                // Only list mode 0 shows and wires the more icon; the callback gets the whole row
                // view rather than the icon.
                holder.moreIconView.setVisibility(View.VISIBLE);
                holder.moreIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClicked(pack, position, rootView);
                        }
                    }
                });
            }

            /******************************添加我的车型******************************/
            if(pageType==1){
                // The price is shown only when the pack has a stock.
                if (stock != null) {
                    // pageType 1 shows the stock's tag price, or blank text when there is no
                    // stock.
                    CommonUtils.showPrice(holder.priceView, stock.getTagPrice());
                } else {
                    holder.priceView.setText("");
                }
                // The join button is shown only for a pack that is not off and only when
                // CommonUtils.canEditVehicle allows it; an off pack hides the button.
                if(!pack.isOff()) {
                    if (CommonUtils.canEditVehicle(context)) {
                        holder.joinButtonView.setText("加入我的车型");
                        holder.joinButtonView.setVisibility(View.VISIBLE);
                        holder.joinButtonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onJoinClicked(pack, position);
                                }
                            }
                        });
                    }
                }else{
                    holder.joinButtonView.setVisibility(View.GONE);
                }

            }else{
                // Price text is the formatted minimum, extended to "min ~ max" when the two prices
                // differ.
                StringBuilder priceBuilder = new StringBuilder();
                priceBuilder.append(CommonUtils.formatPrice(pack
                        .getMinSkuPrice()));
                if (pack.getMinSkuPrice() != pack.getMaxSkuPrice()) {
                    priceBuilder.append(" ~ ").append(
                            CommonUtils.formatPrice(pack
                                    .getMaxSkuPrice()));
                }
                holder.priceView.setText(priceBuilder);

                /******************************下架车型******************************/
                if(pack.isOff()) {
                    // Outside pageType 1, the button becomes the off-shelf action and is shown
                    // only for an off pack when editing is allowed; a pack that is not off hides
                    // it.
                    if (CommonUtils.canEditVehicle(context)) {
                        holder.joinButtonView.setText("下架车型");
                        holder.joinButtonView.setVisibility(View.VISIBLE);
                        holder.joinButtonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onOffShelfClicked(pack, position);
                                }
                            }
                        });
                    }
                }else {
                    holder.joinButtonView.setVisibility(View.GONE);
                }
            }
        }else{
            // A null pack gets only the default image.
            imageLoader.displayImage("drawable://" + R.drawable.car_img_monble_small, holder.imageView, displayOptions);
        }

        return convertView;
    }

    /**
     * Child views looked up once per inflated row and kept in the row's tag.
     */
    static class SkuViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView vehicleInfoView;
        private TextView priceView;
        private TextView vehicleNumberView;
        private ImageView moreIconView;
        private TextView soldOutView;
        private TextView joinButtonView;
    }

    /**
     * Optional; while it is null, the more, join and off-shelf taps do nothing.
     */
    private SkuActionListener listener;

    public SkuActionListener getListener() {
        return listener;
    }

    public void setListener(SkuActionListener listener) {
        this.listener = listener;
    }

    /**
     * Affects rows bound after the call; rows already on screen change only when the list binds
     * them again, for example after notifyDataSetChanged.
     */
    public void setPageType(int pageType){
        this.pageType = pageType;
    }
}
