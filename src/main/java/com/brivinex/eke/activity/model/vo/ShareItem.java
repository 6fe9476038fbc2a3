package com.brivinex.eke.activity.model.vo;

import com.brivinex.eke.activity.common.Enum.ShareActionEnum;

import java.io.Serializable;

/**
 * One entry of a share panel: the text resource shown under the icon, the icon resource and, for
 * panels that mix share targets with other actions, the action the entry stands for.
 */
public class ShareItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int desc;
    private int icon;
    private ShareActionEnum action;

    /**
     * Leaves action null, for panels that only list share targets. Anyone calling getAction must
     * handle null.
     */
    public ShareItem(int desc, int icon) {
        this.desc = desc;
        this.icon = icon;
    }

    public ShareItem(int desc, int icon, ShareActionEnum action) {
        this.desc = desc;
        this.icon = icon;
        this.action = action;
    }

    public int getDesc() {
        return desc;
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public ShareActionEnum getAction() {
        return action;
    }

    public void setAction(ShareActionEnum action) {
        this.action = action;
    }
}
