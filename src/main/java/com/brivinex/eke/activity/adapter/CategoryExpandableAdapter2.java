/*
 * Drives an ExpandableListView of category families as groups and their categories as children.
 * Group and child counts come from the family list and each family's category list, with a null
 * list or entry counting as zero children. getGroupView shows the family name and swaps the menu
 * icon by expansion state; getChildView shows a category name in the grey colour read once in the
 * constructor. Rows are reused through holders kept in view tags. getGroup and getChild return
 * null and every id is 0, so the adapter exposes no item objects or usable ids.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.Category;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.cyvemex.activity.R;

import java.util.List;

public class CategoryExpandableAdapter2 extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final int greyColor;
    private List<CategoryFamilyListVo> categories;

    public CategoryExpandableAdapter2(Context context, List<CategoryFamilyListVo> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        Resources resources = context.getResources();
        // Resolved once here and applied to every child row, so no resource lookup happens per
        // bind.
        greyColor = resources.getColor(R.color.category_grey);
    }

    @Override
    public int getGroupCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, family or category list each leave the count at 0; a groupPosition outside
        // the list still throws from get.
        int result = 0;
        if (categories != null) {
            CategoryFamilyListVo group = categories.get(groupPosition);
            if (group != null) {
                List<CategoryListVo> categoryVoList = group.getCategoryVoList();
                if (categoryVoList != null) {
                    result = categoryVoList.size();
                }
            }
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids cannot be stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView != null) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_category_group_view, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.group_name_text_view);
            holder.menuImage = (ImageView) convertView.findViewById(R.id.group_image_view);
            convertView.setTag(holder);
        }
        // categories is not null-checked here; this is reached only for positions below
        // getGroupCount, which is 0 for a null list.
        CategoryFamilyListVo group = categories.get(groupPosition);
        if (group != null) {
            CategoryFamily categoryFamily = group.getCategoryFamily();
            if (categoryFamily != null) {
                // When the group or its family is null the text is not touched, so a reused row
                // keeps whatever name it showed before.
                holder.nameText.setText(categoryFamily.getFamilyName());
            }
        }
        // The icon is set on both branches because a reused row may come from a group in the other
        // expansion state.
        if (isExpanded) {
            holder.menuImage.setImageResource(R.drawable.menu_on);
        } else {
            holder.menuImage.setImageResource(R.drawable.menu_off);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView != null) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_category_detail_view, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text_view);
            convertView.setTag(holder);
        }
        CategoryFamilyListVo group = categories.get(groupPosition);
        if (group != null) {
            List<CategoryListVo> categoryVoList = group.getCategoryVoList();
            if (categoryVoList != null) {
                CategoryListVo child = categoryVoList.get(childPosition);
                if (child != null) {
                    Category category = child.getCategory();
                    if (category != null) {
                        holder.nameText.setText(category.getName());
                        // Every child row gets the same grey, set on each bind along with the
                        // name.
                        holder.nameText.setTextColor(greyColor);

                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row be clicked and selected.
        return true;
    }

    class GroupViewHolder {

        TextView nameText;
        ImageView menuImage;

    }

    class ChildViewHolder {

        TextView nameText;

    }
}
