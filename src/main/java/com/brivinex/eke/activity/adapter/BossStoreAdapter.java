/*
 * Shows a list of stores in a RecyclerView, one text row per store, and hands a tapped store to a
 * listener. onCreateViewHolder inflates each row and attaches a click handler that reads the
 * holder's current adapter position at tap time, so a row that was rebound or moved still reports
 * the right store. onBindViewHolder then writes the store name through bindStore. The listener can
 * be set or replaced at any time, since the handler reads the field on every tap.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.BossStoreVo;
import com.cyvemex.activity.R;

import java.util.List;

public class BossStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<BossStoreVo> stores;
	private LayoutInflater inflater;
	private OnStoreItemClickListener listener;

	public BossStoreAdapter( Context context,List<BossStoreVo> stores) {
		this.stores = stores;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 0, the only type onCreateViewHolder and onBindViewHolder
		// handle; any other type would leave the created holder null.
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if(viewType == 0) {
			View view = inflater.inflate(R.layout.item_store_list_selector, parent, false);
			final RecyclerView.ViewHolder clickedHolder = holder = new StoreViewHolder(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = clickedHolder.getAdapterPosition();
					// NO_POSITION is reported while a row is being removed or before layout, so
					// this check keeps the list from being indexed with -1.
					if(listener != null && position != RecyclerView.NO_POSITION) {
						listener.onStoreItemClicked(v, stores.get(position));
					}
				}
			});
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(getItemViewType(position) == 0){
			BossStoreVo store = stores.get(position);
			bindStore((StoreViewHolder) holder, store);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows rather than throwing.
		return stores == null ? 0 : stores.size();
	}


	public void setOnStoreItemClickListener(OnStoreItemClickListener listener) {
		this.listener = listener;
	}

	private void bindStore(StoreViewHolder holder, BossStoreVo store) {
		holder.nameText.setText(store.getStoreName());
	}


	public static class StoreViewHolder extends RecyclerView.ViewHolder {
		private TextView nameText;

		public StoreViewHolder(View view) {
			super(view);
			nameText = (TextView) view.findViewById(R.id.name_text_view);
		}
	}

	public interface OnStoreItemClickListener {
		void onStoreItemClicked(View view, BossStoreVo store);
	}
}
