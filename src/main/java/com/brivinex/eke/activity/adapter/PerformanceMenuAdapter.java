/*
 * Fills a grid of performance menu cells: the titles come from a string-array resource and set the
 * cell count, and the optional values list gives each cell's total by matching index. Cell views
 * are reused through a tag-stored holder.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvemex.activity.R;

import java.util.List;

public class PerformanceMenuAdapter extends BaseAdapter {
    private Context context;
    private String[] menuTitles;
    private List<String> values;
    private LayoutInflater inflater;

    public PerformanceMenuAdapter(Context context, List<String> values) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The array length fixes getCount, whatever the size of values.
        this.menuTitles = this.context.getResources().getStringArray(R.array.my_performance_menu_title);
        this.values = values;
    }

    @Override
    public int getCount() {
        return menuTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // Every position reports a null item and an id of 0, so callers work from the position
        // alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // A recycled view without a holder tag is replaced by a fresh inflation rather than
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_my_performance_grid, parent, false);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        holder.titleView.setText(menuTitles[position]);
        // A total is set only when values has an entry at this index. Example: four titles and two
        // values set totals on cells 0 and 1 only, and this bind does not touch the total on cells
        // 2 and 3.
        if(values != null && values.size() != 0 && values.size() > position)
            holder.totalView.setText(values.get(position));
        return convertView;
    }

    private static class MenuViewHolder {
        TextView totalView;
        TextView titleView;

        public MenuViewHolder(View view) {
            totalView = (TextView) view.findViewById(R.id.menu_total_tv);
            titleView = (TextView) view.findViewById(R.id.menu_title_tv);
        }
    }
}
