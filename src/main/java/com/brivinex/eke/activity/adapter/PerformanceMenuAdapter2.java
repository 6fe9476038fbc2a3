/*
 * Fills a grid of performance menu cells. Titles come from the performance_menu_title string
 * array, and each cell can show a total taken from the extras list at the same index. The title
 * array fixes the cell count; an extras list shorter than it leaves the later cells without a new
 * total.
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

public class PerformanceMenuAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private String[] titles;
    private List<String> extras;

    public PerformanceMenuAdapter2(Context context, List<String> extras) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = context.getResources().getStringArray(R.array.performance_menu_title);
        this.extras = extras;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers work with positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a ViewHolder tag is replaced by a freshly inflated one.
        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.performance_grid_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleText.setText(titles[position]);
        // The total is set only when extras has an entry at this position. For example, with four
        // titles and two extras, cells 2 and 3 keep whatever total text the layout or a recycled
        // cell already had.
        if (extras != null && extras.size() != 0 && extras.size() > position) {
            holder.totalText.setText(extras.get(position));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView totalText;
        TextView titleText;

        public ViewHolder(View rootView) {
            totalText = (TextView) rootView.findViewById(R.id.menu_total_tv);
            titleText = (TextView) rootView.findViewById(R.id.menu_title_tv);
        }

    }
}
