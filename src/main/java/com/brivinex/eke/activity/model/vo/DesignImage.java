/*
 * Groups the file paths of one designer photo in its original, saved and filtered forms with the
 * data bean that describes it, as a Serializable value.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 设计师照片
 */
public class DesignImage implements Serializable {

	private static final long serialVersionUID = 8381387190834566352L;

	/**
	 * 上图并保存的原始照片
	 */
	private String originalPath;
	
	/**
	 * APP保存的照片，带有tag标签，文字等
	 */
	private String savePath;
	
	/**
	 * 滤镜效果的照片
	 */
	private String filterPath;
	
	/**
	 * 照片对应的数据
	 */
	private DesignImageBean designImageBean;

	/**
	 * The filter position is kept as a plain int and is 0 when never set.
	 */
	private int fileterIndex;

	public int getFileterIndex() {
		return fileterIndex;
	}

	public void setFileterIndex(int fileterIndex) {
		this.fileterIndex = fileterIndex;
	}

	/**
	 * Serializing a DesignImage also serializes this bean and everything it references, so those
	 * objects must be Serializable too.
	 */
	public DesignImageBean getDesignImageBean() {
		return designImageBean;
	}

	public void setDesignImageBean(DesignImageBean designImageBean) {
		this.designImageBean = designImageBean;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFilterPath() {
		return filterPath;
	}

	public void setFilterPath(String filterPath) {
		this.filterPath = filterPath;
	}
	
}
