/*
 * Shows a list of plain strings in a ListView, one text row each, reusing rows through a holder
 * kept in the view tag. The list must be non-null, since getCount and getItemText index it
 * directly.
 */
package com.brivinex.eke.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvemex.activity.R;

import java.util.List;

public class StoreDataAdapter extends BaseAdapter {

	private List<String> items;
	private LayoutInflater inflater;

	public StoreDataAdapter(Context context, List<String> items) {
		super();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	public String getItemText(int position) {
		// An out-of-range position throws from the list instead of returning null.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreDataViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (StoreDataViewHolder) convertView.getTag();
		} else {
			viewHolder = new StoreDataViewHolder();
			// Inflated with a null parent, so the item root's layout params are not applied; the
			// annotation above silences the lint warning for this.
			convertView = inflater.inflate(R.layout.item_storedata_layout, null);
			viewHolder.storeDataText = (TextView) convertView.findViewById(R.id.store_data);
			convertView.setTag(viewHolder);
		}
		viewHolder.storeDataText.setText(getItemText(position));
		return convertView;
	}

	class StoreDataViewHolder {
		TextView storeDataText;
	}

}
