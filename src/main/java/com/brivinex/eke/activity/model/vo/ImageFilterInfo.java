/*
 * Pairs a filter name with an int filter type; the no-argument constructor leaves the name null
 * and the type 0.
 */
package com.brivinex.eke.activity.model.vo;

public class ImageFilterInfo {
	public String name;
	public int filterType;

	public ImageFilterInfo() {
	}

	public ImageFilterInfo(String name, int filterType) {
		this.name = name;
		this.filterType = filterType;
	}
}
