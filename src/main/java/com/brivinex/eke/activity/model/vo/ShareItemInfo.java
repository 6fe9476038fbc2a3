/*
 * Pairs an image resource id with a title resource id for one share entry.
 */
package com.brivinex.eke.activity.model.vo;

public class ShareItemInfo {
	// 图片
	public int imgResId;
	// 标题
	public int titleResId;
}
