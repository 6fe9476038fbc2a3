/*
 * Lists the values of one specification as selectable chips and greys out values with no stock.
 * specIndexMap maps each value, in insertion order, to a map from combination key to an index into
 * skuList. With no selectedSpec, every row is enabled and only selectedPosition is highlighted.
 * Otherwise, a row is enabled only when its map has that key and the SKU at that index has a count
 * above zero. The owner sets the selection fields and then refreshes the list.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.StockSku;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SpecificationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 记录选中的项，刷新列表的选中项
	 */
	private int selectedPosition = -1;
	/**
	 * 对应公式组合的 key
	 */
	private String selectedSpec = null;

	private Context context;
	private LinkedHashMap<String,HashMap<String,Integer>> specIndexMap;
	private List<StockSkuVo> skuList;
	private String[] specNames;
	private boolean inStockOnly;
	private Resources resources;
	
	public  SpecificationAdapter(Context context, boolean inStockOnly, LinkedHashMap<String,HashMap<String,Integer>> specIndexMap, List<StockSkuVo> skuList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.specIndexMap = specIndexMap;
		this.skuList = skuList;
		// Row order follows the LinkedHashMap's insertion order; the array is fixed here, so later
		// changes to the map do not reach getItem.
		specNames = specIndexMap.keySet().toArray(new String[specIndexMap.size()]);
		this.inStockOnly = inStockOnly;
		this.resources = this.context.getResources();
	}
	
	public  String[] getSpecNames() {
		return specNames;
	}
	
	@Override
	public int getCount() {
		return specIndexMap == null ? 0 : specIndexMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Row values are the map keys themselves, which getView also shows as the chip text.
		return specNames[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	/**
	 * With no selected key every value is enabled; otherwise the value needs an entry for that key
	 * whose SKU is non-null with a stock count above zero.
	 */
	public boolean isSpecEnabled(int position){
		String spec = (String) getItem(position);
		boolean enabled = true;
		if (!TextUtils.isEmpty(selectedSpec)) {
			HashMap<String,Integer> indexMap = specIndexMap.get(spec);
			// The spec always comes from the map's own keys, so indexMap is found; only the
			// combination key may be missing.
			if (indexMap.containsKey(selectedSpec)) {
				int index = indexMap.get(selectedSpec);
				StockSkuVo skuVo = skuList.get(index);
				StockSku stockSku = skuVo.getStockSku();
				enabled = (stockSku != null && stockSku.getSkuCount() != null && stockSku.getSkuCount() > 0);
			} else {
				enabled = false;
			}
		}
		return enabled;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpecificationViewHolder holder = null;
		// A recycled view without a holder tag is re-inflated rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.send_goods_specificaion_item, parent, false);
			holder = new SpecificationViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SpecificationViewHolder) convertView.getTag();
		}   

		String spec = (String) getItem(position);
		if (TextUtils.isEmpty(selectedSpec)) {
			if (position == selectedPosition) {
				// These calls set the enabled state of this row only.
				convertView.setEnabled(true);
				convertView.setBackgroundResource(R.drawable.red_item_cicle_bg);
				holder.specTextView.setTextColor(resources.getColor(
						R.color.send_specification_item_text_color));
			} else {
				convertView.setEnabled(true);
				convertView.setBackgroundResource(R.drawable.white_item_cicle_bg);
				holder.specTextView.setTextColor(resources.getColor(
						R.color.choice_specification_primary_text));
			} 
		} else {
			HashMap<String,Integer> indexMap = specIndexMap.get(spec);
			// The combination index picks the SKU. For example, with selectedSpec "red" and this
			// row's map {"red"=2}, skuList item 2 decides: a count of 0 or null greys the row out,
			// and a count of 5 keeps it enabled.
			if (indexMap.containsKey(selectedSpec)) {
				int index = indexMap.get(selectedSpec);
				StockSku stockSku = skuList.get(index).getStockSku();
				if (stockSku == null || stockSku.getSkuCount() == null || stockSku.getSkuCount() <= 0) {
					convertView.setEnabled(false);
					convertView.setBackgroundResource(R.drawable.grey_disable_cicle_bg);
					holder.specTextView.setTextColor(resources.getColor(
							R.color.choice_specification_primary_text));
				} else { 
					// An in-stock row is highlighted red only when it is also the selected
					// position.
					if (position == selectedPosition) {
						convertView.setEnabled(true);
						convertView.setBackgroundResource(R.drawable.red_item_cicle_bg);
						holder.specTextView.setTextColor(resources.getColor(
								R.color.send_specification_item_text_color));
					} else {
						convertView.setEnabled(true);
						convertView.setBackgroundResource(R.drawable.white_item_cicle_bg);
						holder.specTextView.setTextColor(resources.getColor(
								R.color.choice_specification_primary_text));
					}
				}
			} else {
				// No SKU index exists for this value under the selected key, so the row is
				// disabled.
				convertView.setEnabled(false);
				convertView.setBackgroundResource(R.drawable.grey_disable_cicle_bg);
				holder.specTextView.setTextColor(resources.getColor(
						R.color.choice_specification_primary_text));
			}

		}

		holder.specTextView.setText(spec);
		
		// The final text color depends only on selection: white for the selected row and the
		// primary color otherwise, whatever the branches above set.
		int specTextColor = position == selectedPosition ? android.R.color.white : R.color.choice_specification_primary_text;
		holder.specTextView.setTextColor(resources.getColor(specTextColor));
		
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		// The setters do not refresh; rows change only after the owner calls notifyDataSetChanged.
		this.selectedPosition = selectedPosition;
	}
	
	public String getSelectedSpec() {
		return selectedSpec;
	}

	public void setSelectedSpec(String selectedSpec) {
		this.selectedSpec = selectedSpec;
	}

	/**
	 * Holds the chip's text view, looked up once per inflated row.
	 */
	private static class SpecificationViewHolder {

		TextView specTextView;
		
		public SpecificationViewHolder(View v) {
			specTextView = (TextView) v.findViewById(R.id.goods_type_tv);
		}

	}
	
	

}
