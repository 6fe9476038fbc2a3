/*
 * Describes one grid cell: an icon reference, a label, a ChatMoreActionEnum value and an arbitrary
 * payload, all stored as given.
 */
package com.brivinex.eke.activity.model.vo;

import com.brivinex.eke.activity.common.Enum.ChatMoreActionEnum;

public class ChatMoreGridItem {
	private String iconResUrl;
	private String labelName;
	private ChatMoreActionEnum action;
	private Object object;
	
	public String getIconResUrl() {
		return iconResUrl;
	}
	public void setIconResUrl(String iconResUrl) {
		this.iconResUrl = iconResUrl;
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public ChatMoreActionEnum getAction() {
		return action;
	}
	public void setAction(ChatMoreActionEnum action) {
		this.action = action;
	}
	/**
	 * The payload is typed as Object, so readers must check its type and cast it themselves; it is
	 * null until set.
	 */
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	
}
