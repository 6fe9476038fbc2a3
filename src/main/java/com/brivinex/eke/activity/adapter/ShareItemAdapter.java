/*
 * Lists share targets for an AdapterView, drawing each row from a ShareItemInfo's title string
 * resource and icon drawable resource. Rows use a grid or a list layout, chosen once at
 * construction, and are recycled through a holder stored in the view tag.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ShareItemInfo;
import com.cyvemex.activity.R;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter {

    private List<ShareItemInfo> items;

    private LayoutInflater inflater;

    /**
     * Fixed for the adapter's lifetime, so every recycled convertView comes from the same layout
     * and its tagged holder fits it.
     */
    private boolean gridMode;

    public ShareItemAdapter(Context context, boolean gridMode, List<ShareItemInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.gridMode = gridMode;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so position must be below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ShareItemHolder holder;

        // For a new row, inflate it and cache its two child views in a holder on the tag; a reused
        // row reads that holder back instead of searching again.
        if (v == null) {

            if (gridMode) {
                v = inflater.inflate(R.layout.item_social_share_grid, parent, false);
            } else {
                v = inflater.inflate(R.layout.item_social_share_list, parent, false);
            }

            holder = new ShareItemHolder();
            holder.titleView = (TextView) v.findViewById(R.id.text_view);
            holder.imageView = (ImageView) v.findViewById(R.id.image_view);
            v.setTag(holder);

        } else {
            holder = (ShareItemHolder) v.getTag();
        }

        ShareItemInfo item = (ShareItemInfo) getItem(position);
        // Both values are resource ids, so setText and setImageResource resolve them from
        // resources rather than showing the numbers.
        holder.titleView.setText(item.titleResId);
        holder.imageView.setImageResource(item.imgResId);

        return v;
    }

    static class ShareItemHolder {

        TextView titleView;

        ImageView imageView;
    }

}
