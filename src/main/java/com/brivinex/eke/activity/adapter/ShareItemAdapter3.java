/*
 * Lists share targets, each a string resource for the label and a drawable resource for the icon,
 * in either a grid or a list item layout chosen at construction. Rows are reused through a
 * ShareItemHolder stored as the view tag.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ShareItem;
import com.cyvemex.activity.R;

import java.util.List;

public class ShareItemAdapter3 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ShareItem> items;
    /**
     * Fixed for the adapter's life. Both item layouts must provide text_view and image_view.
     */
    private boolean gridMode;
    private boolean unusedFlag;

    public ShareItemAdapter3(Context context, List<ShareItem> items, boolean gridMode, boolean unusedFlag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.gridMode = gridMode;
        this.unusedFlag = unusedFlag;
    }

    @Override public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override public Object getItem(int position) {
        // Returns the position itself as an Integer, not the ShareItem, so callers look the item
        // up by index.
        return position;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder = null;
        ShareItem item = items.get(position);
        if(convertView == null) {
            if(gridMode) {
                convertView = inflater.inflate(R.layout.item_social_share_grid, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_social_share_list, parent, false);
            }

            holder = new ShareItemHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder)convertView.getTag();
        }

        // getDesc is resolved with getString and getIcon with setImageResource, so both must be
        // resource ids.
        holder.textView.setText(context.getString(item.getDesc()));
        holder.imageView.setImageResource(item.getIcon());

        return convertView;
    }

    static class ShareItemHolder {
        TextView textView;
        ImageView imageView;
    }

}
