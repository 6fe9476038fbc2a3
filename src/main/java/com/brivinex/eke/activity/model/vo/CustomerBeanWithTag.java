/*
 * Extends CustomerBean with one flag that says whether the customer has a given tag; it defaults
 * to false.
 */
package com.brivinex.eke.activity.model.vo;

import com.brivinex.eke.activity.db.dao.CustomerBean;

/**
 * 包含标签信息的用户信息对象
 */
public class CustomerBeanWithTag extends CustomerBean{
	private boolean hasThisTag;//false：没有  true：有
	

	public boolean isHasThisTag() {
		return hasThisTag;
	}

	public void setHasThisTag(boolean hasThisTag) {
		this.hasThisTag = hasThisTag;
	}
}
