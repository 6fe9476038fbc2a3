/*
 * Bundles the caption, total price, placed tags, a map of dynamic tags keyed by string, and
 * location data for one designer photo, so that all of it is written out whenever the enclosing
 * DesignImage is serialized.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 设计师照片数据bean类
 */
public class DesignImageBean implements Serializable {


	private static final long serialVersionUID = -8663679355393093112L;

	/**
	 * 图片说明
	 */
	private String content;
	
	/**
	 * 图片总价格
	 */
	private float totalPrice;
	
	/**
	 * 图片上的标签
	 */
	private List<DesignImageTag> designImageTag;
	
	/**
	 * 动态标签
	 */
	private Map<String,DesignTag> designTag;
	
	/**
	 * 图片的经纬度信息
	 */
	private DesignImageInfo designImageInfo;
	
	
	

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * bean.
	 */
	public List<DesignImageTag> getDesignImageTag() {
		return designImageTag;
	}

	public void setDesignImageTag(List<DesignImageTag> designImageTag) {
		this.designImageTag = designImageTag;
	}

	public DesignImageInfo getDesignImageInfo() {
		return designImageInfo;
	}

	public void setDesignImageInfo(DesignImageInfo designImageInfo) {
		this.designImageInfo = designImageInfo;
	}

	/**
	 * The map implementation, its DesignTag values and DesignImageInfo must all be serializable,
	 * or writing the bean throws NotSerializableException.
	 */
	public Map<String, DesignTag> getDesignTag() {
		return designTag;
	}

	public void setDesignTag(Map<String, DesignTag> designTag) {
		this.designTag = designTag;
	}

}
