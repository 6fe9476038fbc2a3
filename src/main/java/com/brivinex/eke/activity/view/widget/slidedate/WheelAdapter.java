package com.brivinex.eke.activity.view.widget.slidedate;

public interface WheelAdapter {
    /**
     * get the item count
     * @return Returns the number of wheel items
     */
    public int getItemsCount();

    /**
     * Returns the wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);


    /**
     * 获取最大值length value
     * @return the maximum length of the item value
     */
    public int getMaximumLength();
}
