/*
 * Feeds an ExpandableListView with category families as groups and, under each family, the
 * categories stored in a SparseArray keyed by family id. Each child lookup goes from the group
 * position to the family at that index, then to the list stored under that family's id, so the two
 * collections must stay in step. Group and child ids come from family and category ids. Rows reuse
 * views through holders kept in the view tags.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.Category;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.cyvemex.activity.R;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final SparseArray<List<Category>> categoriesByFamily;
    private final List<CategoryFamily> families;
    private final int greyColor;

    public CategoryExpandableAdapter(Context context, SparseArray<List<Category>> categoriesByFamily, List<CategoryFamily> families) {
        this.inflater = LayoutInflater.from(context);
        this.categoriesByFamily = categoriesByFamily;
        this.families = families;
        // Resolved once here, and every child row is painted with it on each bind.
        this.greyColor = context.getResources().getColor(R.color.category_grey);
    }

    @Override
    public int getGroupCount() {
        return families == null ? 0 : families.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map is null, the family has no entry, or the entry is null.
        int result = 0;
        if (categoriesByFamily != null) {
            CategoryFamily family = families.get(groupPosition);
            if (categoriesByFamily.get(family.getId()) != null) {
                List<Category> categoryList = categoriesByFamily.get(family.getId());
                result = categoryList == null ? 0 : categoryList.size();
            }
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return families.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        CategoryFamily family = families.get(groupPosition);
        if (categoriesByFamily.get(family.getId()) != null) {
            List<Category> categoryList = categoriesByFamily.get(family.getId());
            // A missing or empty list yields null, which getChildView tolerates by skipping
            // setText.
            if (categoryList != null && !categoryList.isEmpty()) {
                return categoryList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its family id.
        return families.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long result = 0;
        CategoryFamily family = families.get(groupPosition);
        if (categoriesByFamily.get(family.getId()) != null) {
            // A family with no list gives child id 0.
            result = categoriesByFamily.get(family.getId()).get(childPosition).getId();
        }
        return result;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids rely on family and category ids staying with the same entries when the data
        // changes.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CategoryGroupHolder holder;
        // A recycled view already carries its holder in its tag, so findViewById runs only on
        // first inflation.
        if (convertView != null) {
            holder = (CategoryGroupHolder) convertView.getTag();
        } else {
            holder = new CategoryGroupHolder();
            // Passing the parent with attachToRoot false gives the row layout params from the list
            // without adding the row to it.
            convertView = inflater.inflate(R.layout.item_category_group_view, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_name_text_view);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_image_view);
            convertView.setTag(holder);
        }
        CategoryFamily family = families.get(groupPosition);
        holder.nameView.setText(family.getFamilyName());
        // The indicator is set on every bind because a recycled view may come from a group in the
        // other state.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.drawable.menu_on);
        } else {
            holder.indicatorView.setImageResource(R.drawable.menu_off);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryChildHolder holder;
        if (convertView != null) {
            holder = (CategoryChildHolder) convertView.getTag();
        } else {
            holder = new CategoryChildHolder();
            convertView = inflater.inflate(R.layout.item_category_detail_view, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_text_view);
            convertView.setTag(holder);
        }
        Category category = (Category) getChild(groupPosition, childPosition);
        if (category != null) {
            holder.nameView.setText(category.getName());
        }
        // Applied outside the null check, so every bound row gets the grey color.
        holder.nameView.setTextColor(greyColor);

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class CategoryGroupHolder {
        TextView nameView;
        ImageView indicatorView;
    }

    class CategoryChildHolder {
        TextView nameView;
    }
}
