/*
 * Declares no members beyond a constructor that passes the context and family list straight to
 * CategoryExpandableAdapter2, so all behaviour comes from that parent.
 */
package com.brivinex.eke.activity.adapter;

import android.content.Context;

import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;

import java.util.List;

/**
 * 门店商品分类：每个 CategoryFamilyListVo 为一组，其分类列表为子项（行样式同 CategoryExpandableAdapter2）。
 */
public class CategoryFamilyAdapter extends CategoryExpandableAdapter2 {

    public CategoryFamilyAdapter(Context context, List<CategoryFamilyListVo> categoryFamilies) {
        super(context, categoryFamilies);
    }
}
