/*
 * Lists fitting room items in a ListView, each row with a thumbnail, name, norms description,
 * price and count. getView reuses rows through a tagged holder, fetches the item through the
 * bounds-checked getDetail, builds the thumbnail URL from the product picture URL and imageSize,
 * and hands it to the shared ImageLoader with the goods thumbnail options. describeNorms turns the
 * size and colour norms into text. When getDetail returns null the reused row's views are left as
 * they were.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvemex.activity.R;

import java.util.List;

public class FittingRoomAdapter extends BaseAdapter {

	private List<FittingRoomDetail> details;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Pixel height from large_image_height, passed with each picture URL to
	 * CommonUtils.toJpgThumbnailUrl.
	 */
	private int imageSize = 0;

	public FittingRoomAdapter(Context context,List<FittingRoomDetail> details) {
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.details = details;
		Resources resources = context.getResources();
		imageSize = resources.getDimensionPixelSize(R.dimen.large_image_height);
	}

	@Override
	public int getCount() {
		return details == null ? 0 : details.size();
	}

	@Override
	public Object getItem(int position) {
		return getDetail(position);
	}

	public FittingRoomDetail getDetail(int position) {
		// Null for a null list or a position outside 0 to size-1, for example -1 or size.
		if (details != null && position >= 0 && position < details.size()) {
			return details.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public class FittingRoomViewHolder {
		ImageView image;
		TextView name;
		TextView extra;
		TextView price;
		TextView count;
		View line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FittingRoomViewHolder holder = null;
		if (convertView == null) {
			holder = new FittingRoomViewHolder();
			convertView = inflater.inflate(R.layout.item_submit_order_list_view, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.goods_image_view);
			holder.name = (TextView) convertView.findViewById(R.id.goods_name_text_view);
			holder.extra = (TextView) convertView.findViewById(R.id.goods_extra_text_view);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price_text_view);
			holder.count = (TextView) convertView.findViewById(R.id.goods_count_text_view);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (FittingRoomViewHolder) convertView.getTag();
		}
		final FittingRoomDetail detail = getDetail(position);
		if (detail != null) {
			String imagePath = CommonUtils.toJpgThumbnailUrl(detail.getProductPicUrl(), imageSize);
			// The loader fills the holder's ImageView asynchronously, using the display options of
			// the GOODS_THUMBNAIL entry.
			imageLoader.displayImage(imagePath, holder.image, ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());
			holder.name.setText(detail.getProductName());
			holder.extra.setText(describeNorms(detail));
			holder.price.setText(CommonUtils.formatYuanDouble(detail.getMarketPrice()));
			// The count gets an "x" prefix, so 3 shows as "x3".
			holder.count.setText("x" + detail.getShoppingCount());
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Builds up to two parts: the norms2 name with the size, then the norms1 name with the colour,
	 * each joined by a full-width colon. A part is added only when both its name and value are
	 * non-empty and not the literal text "null", so that string is treated as missing. For
	 * example, "Size" with "M" and "Color" with "Red" give "Size：M", a line separator, then
	 * "Color：Red"; with no colour the result is "Size：M" plus a trailing separator; with neither
	 * it is "".
	 */
	public String describeNorms(FittingRoomDetail detail) {
		String retString = "";
		if (!TextUtils.isEmpty(detail.getSize()) && !detail.getSize().equals("null")
				&& !TextUtils.isEmpty(detail.getNorms2Name()) && !detail.getNorms2Name().equals("null")
				) {
			retString += detail.getNorms2Name() + "：" + detail.getSize() + System.getProperty("line.separator");
		}
		if (!TextUtils.isEmpty(detail.getColor()) && !detail.getColor().equals("null")
				&& !TextUtils.isEmpty(detail.getNorms1Name()) && !detail.getNorms1Name().equals("null")) {
			retString += detail.getNorms1Name() + "：" + detail.getColor();
		}
		return retString;
	}
}
