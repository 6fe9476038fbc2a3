/*
 * Binds store records to RecyclerView rows that show each store's name. Each row's click listener
 * is attached once when its ViewHolder is created. At tap time it resolves the row's current
 * adapter position and passes the tapped view and that BossStoreVo to OnStoreItemClickListener.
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

/**
 * 老板选择门店页的门店列表，每行显示门店名，点击回调 OnStoreItemClickListener。
 */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

    private final List<BossStoreVo> stores;
    private final LayoutInflater inflater;
    /**
     * Read at tap time, so it may be set after rows are created; while it is null, taps are
     * ignored.
     */
    private OnStoreItemClickListener listener;

    public StoreListAdapter(Context context, List<BossStoreVo> stores) {
        this.stores = stores;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnStoreItemClickListener(OnStoreItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_store_list_selector, parent, false);
        final StoreViewHolder holder = new StoreViewHolder(view);
        // The whole row, not just the name, receives the click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 (row being removed or laid out) or one beyond the list end is
                // skipped instead of indexing the list.
                int position = holder.getAdapterPosition();
                if (listener != null && position >= 0 && position < stores.size()) {
                    listener.onStoreItemClicked(v, stores.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        holder.nameText.setText(stores.get(position).getStoreName());
    }

    @Override
    public int getItemCount() {
        // A null store list gives zero rows.
        return stores == null ? 0 : stores.size();
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;

        public StoreViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name_text_view);
        }
    }

    public interface OnStoreItemClickListener {
        void onStoreItemClicked(View view, BossStoreVo store);
    }
}
