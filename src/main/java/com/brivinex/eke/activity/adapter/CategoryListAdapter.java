/*
 * Feeds an ExpandableListView of filter choices. The children of group 0 come from the brand list,
 * and each later group's children are the category list of the family at that index. Each group
 * header shows the family name with an open or closed arrow. getChild returns either a BrandListVo
 * or a CategoryListVo, and getChildView picks the label by checking the type. The caller marks a
 * selection with setSelectPosition and setSelectCategoryInfo. A child is drawn in the accent
 * colour only when both have been set and its positions match; otherwise it is grey.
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

import com.brivinex.eke.activity.model.vo.BrandListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.brivinex.eke.activity.model.vo.SelectCategoryInfo;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 商品列表的分类筛选：第 0 组为品牌（子项取自 brands），其余各组为分类家族及其分类。
 * 上次选中的子项以主题色显示。
 */
public class CategoryListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<CategoryFamilyListVo> families;
    private final List<BrandListVo> brands;
    /**
     * Both colours are resolved once in the constructor rather than on every bind.
     */
    private final int greyColor;
    private final int selectedColor;

    /**
     * -1 matches no row, so nothing is highlighted until setSelectPosition is called.
     */
    private int childSelectPosition = -1;
    private int groupSelectPosition = -1;
    /**
     * This is only checked for null in getChildView; while it is null, no child is highlighted
     * even if positions are set.
     */
    private SelectCategoryInfo selectCategoryInfo;

    public CategoryListAdapter(Context context, List<CategoryFamilyListVo> families, List<BrandListVo> brands) {
        this.inflater = LayoutInflater.from(context);
        this.families = families;
        this.brands = brands;
        Resources resources = context.getResources();
        this.greyColor = resources.getColor(R.color.category_grey);
        this.selectedColor = resources.getColor(R.color.dominant_color);
    }

    public void setSelectPosition(int childSelectPosition, int groupSelectPosition) {
        this.childSelectPosition = childSelectPosition;
        this.groupSelectPosition = groupSelectPosition;
    }

    public void setSelectCategoryInfo(SelectCategoryInfo selectCategoryInfo) {
        this.selectCategoryInfo = selectCategoryInfo;
    }

    @Override
    public int getGroupCount() {
        // The group count follows families alone; brands only supply the children of group 0.
        return families == null ? 0 : families.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 takes its child count from brands, and a null brand list gives an empty group.
        if (groupPosition == 0) {
            return brands == null ? 0 : brands.size();
        }
        CategoryFamilyListVo family = families.get(groupPosition);
        // A null family entry or a null category list gives zero children instead of failing.
        if (family == null || family.getCategoryVoList() == null) {
            return 0;
        }
        return family.getCategoryVoList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return families.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return brands.get(childPosition);
        }
        CategoryFamilyListVo family = families.get(groupPosition);
        // Returns null for a missing family or list, which getChildView renders as an empty name.
        return family == null || family.getCategoryVoList() == null ? null
                : family.getCategoryVoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are the child index within its group, so they repeat across groups; hasStableIds
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_group_view, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.group_name_text_view);
        ImageView menuImage = (ImageView) convertView.findViewById(R.id.group_image_view);
        CategoryFamilyListVo group = families.get(groupPosition);
        CategoryFamily family = group == null ? null : group.getCategoryFamily();
        // A null entry or null family shows an empty header instead of throwing.
        nameText.setText(family == null ? "" : family.getFamilyName());
        menuImage.setImageResource(isExpanded ? R.drawable.menu_on : R.drawable.menu_off);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_detail_view, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text_view);
        String name = "";
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof BrandListVo) {
            name = ((BrandListVo) child).getBrandName();
        } else if (child instanceof CategoryListVo && ((CategoryListVo) child).getCategory() != null) {
            name = ((CategoryListVo) child).getCategory().getName();
        }
        nameText.setText(name);
        boolean selected = selectCategoryInfo != null
                && groupPosition == groupSelectPosition && childPosition == childSelectPosition;
        // The colour is set on every bind so a recycled row does not keep an earlier highlight.
        nameText.setTextColor(selected ? selectedColor : greyColor);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
