/*
 * Wraps a list of comment views with a count and an all flag, each set by whoever builds it.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;
import java.util.List;

public class SharePhotoCommentBean implements Serializable {
	private static final long serialVersionUID = 4157312316249114048L;

	/**
	 * Defaults to false; nothing here links it to the list or the count.
	 */
	private boolean all;

	private List<SharePhotoCommentVo> sharePhotoCommentVoList;

	/**
	 * Held apart from the list and not derived from its size.
	 */
	private int count;

	public void setAll(boolean all) {
		this.all = all;
	}

	public void setSharePhotoCommentVoList(
			List<SharePhotoCommentVo> sharePhotoCommentVoList) {
		this.sharePhotoCommentVoList = sharePhotoCommentVoList;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isAll() {
		return all;
	}

	public List<SharePhotoCommentVo> getSharePhotoCommentVoList() {
		return sharePhotoCommentVoList;
	}

	public int getCount() {
		return count;
	}

}
