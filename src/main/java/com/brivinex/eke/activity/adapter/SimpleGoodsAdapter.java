/*
 * Lists product packs, each row showing the first product picture, the product name, the minimum
 * SKU price and an add button that hands the pack to OnAddClickListener. Image display options are
 * built once in the constructor: placeholders for empty, failed and loading images, memory and
 * disk caching, RGB_565 bitmaps and exact stretched scaling. Pictures are resized to
 * large_image_height. A pack with no stock, or a stock with no picture, gets a fixed drawable URI
 * instead. getPack checks bounds, while getView reads the list directly.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.Stock;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;

import java.util.List;

public class SimpleGoodsAdapter extends BaseAdapter {

    private int imageHeight = 0;
    private List<ProductSkuListPack> packs;
    private final LayoutInflater inflater;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;
    private final Context context;

    private OnAddClickListener listener;
    private int spacing;

    public static interface OnAddClickListener {

        /**
         * invoked when the add image was clicked.
         *
         * @param pack
         *         the selected pack
         */
        void onAddClicked(ProductSkuListPack pack);

    }

    @Override
    public Object getItem(int position) {
        return getPack(position);
    }

    public SimpleGoodsAdapter(Context context, List<ProductSkuListPack> packs, ImageLoader imageLoader) {
        this.packs = packs;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        displayOptions =
                new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
                        .showImageOnFail(R.drawable.ic_error)
                        .showImageOnLoading(R.drawable.ic_loading)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .build();
        // Used as the target size when each picture URL is resized in getView.
        imageHeight = CommonUtils.dimenPixels(context, R.dimen.large_image_height);
        this.context = context;
    }

    @Override
    public boolean isEmpty() {
        // Always false, even with no packs, so an AdapterView's empty view is never shown for this
        // adapter.
        return false;
    }

    @Override
    public int getCount() {
        return (packs != null) ? packs.size() : 0;
    }

    public ProductSkuListPack getPack(int position) {
        // Returns null for a null list or an out-of-range position; for example, position 3 in a
        // list of 3 gives null.
        return (packs != null && position >= 0 && position < packs.size()) ? packs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read without the checks getPack does, so a null list or a bad position throws here.
        // Final so the add handler can capture it.
        final ProductSkuListPack pack = packs.get(position);
        GoodsHolder holder = null;
        if (convertView != null) {
            holder = (GoodsHolder)convertView.getTag();
        } else {
            holder = new GoodsHolder();
            convertView = inflater.inflate(R.layout.item_simple_goods_list_view, parent, false);
            holder.imageView = (ImageView)convertView.findViewById(R.id.goods_image_view);
            holder.nameView = (TextView)convertView.findViewById(R.id.goods_name_text_view);
            holder.priceView = (TextView)convertView.findViewById(R.id.now_goods_price);
            holder.addView = (ImageView)convertView.findViewById(R.id.add_image_view);
            convertView.setTag(holder);
        }
        // Replaced on every call so a recycled row reports its current pack. A null pack is passed
        // to the listener as is.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener != null) {
                    listener.onAddClicked(pack);
                }
            }
        });

        if (pack != null) {
            Stock stock = pack.getStock();
            if (stock != null) {
                if (!TextUtils.isEmpty(stock.getProductPicUrl())) {
                    // Only the first comma-separated URL is used; "a.jpg,b.jpg" gives "a.jpg".
                    String path = stock.getProductPicUrl().split(",")[0];
                    imageLoader.displayImage(CommonUtils.toResizedImageUrl(path, imageHeight), holder.imageView, displayOptions);
                } else {
                    imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);
                }
                // Set only when stock exists, so a row without stock keeps the name from its
                // previous use.
                holder.nameView.setText(stock.getProductName());
            } else {
                imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);

            }
            // The price is set whenever the pack is non-null, even without stock.
            CommonUtils.setPriceText(holder.priceView, pack.getMinSkuPrice());
        } else {
            imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);

        }

        return convertView;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    static class GoodsHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;
        private ImageView addView;
    }

}
