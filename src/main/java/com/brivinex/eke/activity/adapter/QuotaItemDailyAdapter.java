/*
 * Renders a RecyclerView of daily quota items whose own type field picks the row: 1 for a core row
 * with title and total, 2 for a data-board row with name and total plus unit, and any other value
 * for a blank spacer row built in code. onBindViewHolder formats the completed value once per
 * position, as a truncated integer when the scale is 0 or a decimal floored to the scale
 * otherwise, then writes it into the holder matching the type. Two dimension resources fix the
 * spacer's height and its inner band.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.QuotaItemDailyVo;
import com.cyvemex.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class QuotaItemDailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;

	private List<QuotaItemDailyVo> items;
	private int imageWidth;
	private int contentWidth;

	public QuotaItemDailyAdapter(Context context, List<QuotaItemDailyVo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.items = items;

		imageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.goods_share_image_width);
		// Spacer band height: imageWidth minus large_space_size, so 300 px and 20 px give 280 px.
		contentWidth = imageWidth -
				this.context.getResources().getDimensionPixelSize(R.dimen.large_space_size);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == 1) {
			View view = inflater.inflate(R.layout.target_detail_item_view_of_core, parent, false);
			holder = new CoreViewHolder(view);
		} else if (viewType == 2) {
			View view = inflater.inflate(R.layout.target_detail_item_view_of_data_board, parent, false);
			holder = new DataBoardViewHolder(view);
		} else {
			// The spacer is imageWidth tall on white and holds a band contentWidth tall, pushed
			// down by the difference as a top margin so it ends flush with the bottom; with 300
			// and 280 the margin is 20.
			LinearLayout scrollContainerLayout = new LinearLayout(context);
			scrollContainerLayout.setLayoutParams(new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					imageWidth));
			scrollContainerLayout.setBackgroundResource(R.color.white);

			View view = new View(context);
			view.setBackgroundResource(R.color.dominant_background_color);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					contentWidth);
			layoutParams.setMargins(0, imageWidth - contentWidth, 0, 0);
			view.setLayoutParams(layoutParams);
			scrollContainerLayout.addView(view);

			holder = new EmptyViewHolder(scrollContainerLayout);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		QuotaItemDailyVo vo = items.get(position);

		String formatValue = null;
		// Type 3 rows display no value, so no formatting is done for them.
		if(getItemViewType(position) != 3) {
			if (vo.getScale() == 0) {
				// The int cast drops the fraction toward zero, so 12.9 shows "12" and -12.9 shows
				// "-12".
				formatValue = Integer.toString((int) vo.getComplete());
			} else {
				// BigDecimal.valueOf uses the double's shortest decimal form, so 0.29 at scale 2
				// gives "0.29". FLOOR rounds toward negative infinity, so -1.234 gives "-1.24".
				BigDecimal b = BigDecimal.valueOf(vo.getComplete());
				formatValue = String.valueOf(b.setScale(vo.getScale(), RoundingMode.FLOOR));
			}
		}

		if (getItemViewType(position) == 1) {
			CoreViewHolder coreViewHolder = (CoreViewHolder) holder;
			// For example, name "Sales" and unit "pcs" give "Sales(pcs)".
			String title = vo.getItemName() + "(" + vo.getUnit() + ")";
			coreViewHolder.titleText.setText(title);
			coreViewHolder.totalText.setText(formatValue);
		} else if (getItemViewType(position) == 2) {
			DataBoardViewHolder dataBoardViewHolder = (DataBoardViewHolder) holder;
			String nameText = vo.getItemName() + "：";
			dataBoardViewHolder.nameText.setText(nameText);
			// The unit is appended with no space, so "12.5" and "kg" give "12.5kg".
			String totalText = formatValue + vo.getUnit();
			dataBoardViewHolder.totalText.setText(totalText);
		}
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own type is the view type, so it must be 1, 2, or a value meant for a spacer
		// row; a null item here would throw.
		return items.get(position).getType();
	}

	public static class CoreViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout container;
		private View line;
		private TextView totalText;
		private TextView titleText;

		public CoreViewHolder(View view) {
			super(view);

			container = (RelativeLayout) view.findViewById(R.id.container_relative_layout);
			line = view.findViewById(R.id.line_view);
			totalText = (TextView) view.findViewById(R.id.total_text_view);
			titleText = (TextView) view.findViewById(R.id.title_text_view);
		}
	}

	public static class DataBoardViewHolder extends RecyclerView.ViewHolder {

		private TextView nameText;
		private TextView totalText;

		public DataBoardViewHolder(View view) {
			super(view);

			nameText = (TextView) view.findViewById(R.id.name_text_view);
			totalText = (TextView) view.findViewById(R.id.total_text_view);
		}
	}

	public static class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View view) {
			super(view);
		}
	}
}
