/*
 * Describes one side-menu entry by an image id, a title id, an unread count and a big-badge flag.
 * The only constructor takes all four values, so every instance starts fully set, and the setters
 * change them afterwards.
 */
package com.brivinex.eke.activity.model.vo;

/** 侧边栏主菜单子项
 */

public class MainCenterMenuItemInfo
{
    private int menuImgId;
    private int menuTitleId;
    /**
     * No range check, so a negative or zero unread count is stored as given.
     */
    private int noReadno;
    private boolean isBigNonRead;

    /**
     * @param menuImgId 菜单图标
     * @param menuTitleId 菜单名称
     * @param noReadno 未读消息数
     * @param isBigNonRead 是否大提示
     */
    public MainCenterMenuItemInfo(int menuImgId, int menuTitleId, int noReadno,boolean isBigNonRead)
    {
        this.menuImgId = menuImgId;
        this.menuTitleId = menuTitleId;
        this.noReadno = noReadno;
        this.isBigNonRead=isBigNonRead;
    }

    public int getMenuImgId()
    {
        return menuImgId;
    }

    public void setMenuImgId(int menuImgId)
    {
        this.menuImgId = menuImgId;
    }

    public int getMenuTitleId()
    {
        return menuTitleId;
    }

    public void setMenuTitleId(int menuTitleId)
    {
        this.menuTitleId = menuTitleId;
    }

    public int getNoReadno()
    {
        return noReadno;
    }

    public void setNoReadno(int noReadno)
    {
        this.noReadno = noReadno;
    }

    public boolean isBigNonRead()
    {
        return isBigNonRead;
    }

    /**
     * The setter is named setIsBigNonRead while the getter is isBigNonRead, so reflection tools
     * pairing them by JavaBeans naming derive different property names.
     */
    public void setIsBigNonRead(boolean isBigNonRead)
    {
        this.isBigNonRead = isBigNonRead;
    }
}
