/*
 * Lists categories in a ListView, showing each category's name in a row inflated from the category
 * detail layout and recycled through convertView.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.cyvemex.activity.R;

import java.util.List;

/**
 * 快速开单分类弹窗中的二级分类列表，每行显示分类名。
 */
public class SubCategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<CategoryListVo> categories;

    public SubCategoryAdapter(Context context, List<CategoryListVo> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_detail_view, parent, false);
            nameView = (TextView) convertView.findViewById(R.id.name_text_view);
            // The tag holds the name TextView itself, since it is the only view the row needs.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        CategoryListVo vo = categories.get(position);
        // A null entry or null category clears the text, so a recycled row never shows an older
        // name.
        if (vo != null && vo.getCategory() != null) {
            nameView.setText(vo.getCategory().getName());
        } else {
            nameView.setText("");
        }
        return convertView;
    }
}
