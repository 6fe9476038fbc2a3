/*
 * Records a picked category by id and name with its top-level position; group and child positions
 * start at -1 until something sets them.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class SelectCategoryInfo implements Serializable{
	public SelectCategoryInfo() {
	}

	public SelectCategoryInfo(String name, int id, int categoryPosition) {
		this.id = id;
		this.name = name;
		this.categoryPosition = categoryPosition;
	}

	// category_id
	public int id;
	public String name;
	// 哪个大分类
	public int categoryPosition;
	// 哪个二级分类
	public int groupSelectPosition = -1;
	// 三级分类
	public int childSelectPosition = -1;
}
