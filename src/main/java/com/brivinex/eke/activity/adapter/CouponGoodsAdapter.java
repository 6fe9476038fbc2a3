/*
 * Lists the product SKUs picked for a coupon, one row each, showing image, name, colour and size,
 * price and quantity. getView reuses a row through the holder stored in its tag and takes the pack
 * at that position. It reads the pack's Stock for the image and name, and the first StockSkuVo for
 * the price and SKU attributes. Images load through the shared ImageLoader, using display options
 * and a pixel size computed once in the constructor.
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
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;

import java.util.List;

public class CouponGoodsAdapter extends BaseAdapter {
	private Context context;
	private List<ProductSkuListPack> packs;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private int imageSize = 0;

	public CouponGoodsAdapter(Context context, List<ProductSkuListPack> packs) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.packs = packs;
		imageLoader = ImageLoader.getInstance();
		// Target size passed to CommonUtils.toResizedImageUrl for every row's image.
		imageSize = context.getResources().getDimensionPixelSize(R.dimen.small_product_image_size);
		// Placeholders cover an empty URI, a failed load and loading in progress. RGB_565 uses two
		// bytes per pixel, and results are cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}

	@Override
	public int getCount() {
		return packs == null ? 0 : packs.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; an out-of-range position throws from the list itself.
		return packs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		GoodsViewHolder holder;
		// A recycled view with no tag is treated as new and inflated again.
		if (convertView != null && convertView.getTag() != null) {
			holder = (GoodsViewHolder) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.coupon_goods_item, parent, false);
			holder = new GoodsViewHolder(convertView);
			convertView.setTag(holder);
		}
		ProductSkuListPack pack = packs.get(position);
		// Only the first SKU entry of a pack is shown; price, colour and size all come from it.
		StockSkuVo stock = pack.getStockSkuVoList().get(0);

		if(pack != null){
			Stock s = pack.getStock();

			if(s != null){
				if(!TextUtils.isEmpty(s.getProductPicUrl())){
					// The picture field holds comma-separated URLs and only the first is used;
					// "a.jpg,b.jpg" shows "a.jpg".
					String urls[] = s.getProductPicUrl().split(",");
					String imageUrl = urls[0];

					imageLoader.displayImage(CommonUtils.toResizedImageUrl(imageUrl, imageSize), holder.imageView, displayOptions);
				}else{
					imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);
				}

				holder.nameText.setText(s.getProductName());
			}else{
				imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);
			}
		}else{
			imageLoader.displayImage("drawable://2130838071", holder.imageView, displayOptions);
		}
		CommonUtils.setPriceText(holder.priceText, stock.getStockSku().getSkuPrice());
		ProductSku sku = stock.getProductSku();
		holder.sizeText.setText(sku.getColor() + " / " + sku.getSize());
		// The quantity shows as "x" followed by the selected count, e.g. "x3".
		holder.numberText.setText("x" + pack.getSelectCount());



		return convertView;
	}

	private static class GoodsViewHolder{
		private ImageView imageView;
		private TextView nameText;
		private TextView sizeText;
		private TextView priceText;
		private TextView numberText;

		public GoodsViewHolder(View v){
			imageView = (ImageView) v.findViewById(R.id.product_img);
			nameText = (TextView) v.findViewById(R.id.product_name);
			sizeText = (TextView) v.findViewById(R.id.product_size_text);
			priceText = (TextView) v.findViewById(R.id.product_price);
			numberText = (TextView) v.findViewById(R.id.product_number);
		}
	}
}
