/*
 * Shows fitting-room cart lines, each with a product image, name, spec summary, price and count.
 * Taps on add, minus and change go to an optional listener by position. The adapter changes no
 * data on these taps. The image is the first of a comma-separated list of URLs, resized to a
 * dimension-resource height; when there is no URL, a built-in drawable is used instead.
 * describeSpecs builds the spec text from two name–value pairs.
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
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cyvemex.activity.R;

import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {

	private List<FittingRoomDetail> details;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;
	private int imageHeight = 0;
	private OnCartItemActionListener listener;
	private int pendingPosition;
	private final Context context;


	public ShoppingCartAdapter(Context context, List<FittingRoomDetail> details,
			ImageLoader imageLoader) {
		this.details = details;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
		.showImageOnLoading(R.drawable.ic_loading).cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		this.imageHeight = CommonUtils.dimenPixels(context,
				R.dimen.large_image_height);
		this.context = context;
	}

	public List<FittingRoomDetail> getDetails() {
		// An empty list is reported as null, so a single null check tells callers there are no
		// lines.
		return details != null && details.size() > 0 ? details : null;
	}

	@Override
	public boolean isEmpty() {
		// Always non-empty, so a list's empty view never appears.
		return false;
	}

	@Override
	public int getCount() {
		return details != null ? details.size() : 0;
	}

	@Override
	public Object getItem(int location) {
		return getDetailAt(location);
	}

	public FittingRoomDetail getDetailAt(int location) {
		return details != null && location >= 0 && location < details.size() ? details
				.get(location) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CartItemViewHolder holder = null;
		if (convertView != null) {
			holder = (CartItemViewHolder) convertView.getTag();
		} else {
			holder = new CartItemViewHolder();
			convertView = inflater.inflate(
					R.layout.item_shopping_cart_list_view, parent, false);
			holder.goodsImage = (ImageView) convertView
					.findViewById(R.id.goods_image_view);
			holder.goodsNameText = (TextView) convertView
					.findViewById(R.id.goods_name_text_view);
			holder.specText = (TextView) convertView
					.findViewById(R.id.goods_specification_text_view);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.price_text_view);
			holder.changeText = (TextView) convertView.findViewById(R.id.change_text_view);
			holder.minusImage = (ImageView) convertView
					.findViewById(R.id.minus_image_view);
			holder.addImage = (ImageView) convertView
					.findViewById(R.id.add_image_view);
			holder.countText = (TextView) convertView
					.findViewById(R.id.selected_count_text_view);
			convertView.setTag(holder);
		}

		// A null entry skips all binding, leaving the recycled row's earlier content and click
		// listeners unchanged.
		FittingRoomDetail detail = details.get(position);
		if (detail != null) {
			if (!TextUtils.isEmpty(detail.getProductPicUrl())) {
				// Only the first URL is used; for example "a.jpg,b.jpg" loads a.jpg, rewritten for
				// the imageHeight pixel size.
				String imageUrl = detail.getProductPicUrl().split(",")[0];
				imageUrl = CommonUtils.toResizedImageUrl(imageUrl, imageHeight);
				imageLoader.displayImage(imageUrl, holder.goodsImage, this.displayOptions);
			} else {
				// With no URL, a built-in drawable is loaded, which also replaces any image left
				// in a recycled row.
				imageLoader.displayImage("drawable://2130838071",
						holder.goodsImage, this.displayOptions);
			}
			holder.goodsNameText.setText(detail.getProductName());
			holder.specText.setText(describeSpecs(detail));
			holder.countText.setText(String.valueOf(detail.getShoppingCount()));
			// getMarketPrice must be non-null; its double value is formatted into the view by the
			// helper.
			CommonUtils.setDoublePriceText(holder.priceText,
					detail.getMarketPrice().doubleValue());
			// Listeners are reattached on every bind so that the captured position matches the
			// row's current item after recycling.
			holder.addImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAddClick(position);
					}
				}

			});
			holder.minusImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMinusClick(position);
					}
				}

			});
			holder.changeText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onChangeClick(position);
					}
				}
				
			});
		}

		return convertView;
	}

	public String describeSpecs(FittingRoomDetail detail) {
		String specs = "";

		// Each part appears only when both its value and its spec name are non-empty and are not
		// the literal text "null".
		if (!TextUtils.isEmpty(detail.getSize())
                && !detail.getSize().equals("null")
                && !TextUtils.isEmpty(detail.getNorms2Name())
                && !detail.getNorms2Name().equals("null")) {
			// For the name "Size" and the value "M", this adds "Size：M" followed by the system
			// line separator; the color part below has the same form without the trailing break.
			specs += detail.getNorms2Name() + "："
					+ detail.getSize()
					+ System.getProperty("line.separator");
		}

        if (!TextUtils.isEmpty(detail.getColor())
                && !detail.getColor().equals("null")
                && !TextUtils.isEmpty(detail.getNorms1Name())
                && !detail.getNorms1Name().equals("null")) {
			specs += detail.getNorms1Name() + "：" + detail.getColor();
		}

		// Empty when neither pair qualifies, for example when the size is "null" and there is no
		// color.
		return specs;
	}

	static class CartItemViewHolder {
		private ImageView goodsImage;
		private TextView goodsNameText;
		private TextView specText;
		private TextView priceText;
		private TextView changeText;
		private ImageView minusImage;
		private ImageView addImage;
		private TextView countText;
	}

	public OnCartItemActionListener getListener() {
		return listener;
	}

	public void setListener(OnCartItemActionListener listener) {
		this.listener = listener;
	}

	public interface OnCartItemActionListener {
		void onMinusClick(int position);

		void onAddClick(int position);
		
		void onChangeClick(int position);
	}
}
