/*
 * Fills a ListView with category families, each row showing the family name and, when the count is
 * positive, a count badge. getView reuses recycled rows through a holder kept in the view tag and
 * resets visibility on every bind, so a recycled row does not keep the previous item's state.
 * getItemAt gives bounds-checked access for callers, while getView indexes the list directly with
 * the position the ListView supplies.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.CategoryFamilyCountListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.cyvemex.activity.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private OnCategorySelectedListener listener;
    private List<CategoryFamilyCountListVo> items;

    private final LayoutInflater inflater;
    private final Context context;

    public CategoryAdapter(Context context, List<CategoryFamilyCountListVo> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEmpty() {
        // Always reporting non-empty means a ListView's empty view is never shown for this
        // adapter, even with zero items.
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null instead of throwing for a null list or a position outside 0 to size-1, for
     * example -1 or size.
     */
    public CategoryFamilyCountListVo getItemAt(int position) {
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public android.view.View getView(final int position, View convertView, ViewGroup parent) {
        CategoryCountViewHolder holder;
        // A recycled row already carries its holder in the tag set below, so findViewById runs
        // only once per inflated row.
        if (convertView != null) {
            holder = (CategoryCountViewHolder) convertView.getTag();
        } else {
            holder = new CategoryCountViewHolder();
            convertView = inflater.inflate(R.layout.item_top_level_goods_list, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.category_name);
            holder.countText= (TextView) convertView.findViewById(R.id.selected_num);
            convertView.setTag(holder);
        }
        CategoryFamilyCountListVo item = items.get(position);

        // Hidden first so a recycled row whose item or family is null does not show the previous
        // item's name.
        holder.nameText.setVisibility(View.GONE);
        if (item!=null && item.getCategoryFamily() != null) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.getCategoryFamily().getFamilyName());
            // The badge is shown only for a count above zero. Otherwise it is hidden.
            if(item.getCount() > 0){
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(String.valueOf(item.getCount()));
            } else {
                holder.countText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(CategoryFamilyListVo category, int position);
    }

    static class CategoryCountViewHolder {

        private TextView nameText;
        private TextView countText;
    }
}
