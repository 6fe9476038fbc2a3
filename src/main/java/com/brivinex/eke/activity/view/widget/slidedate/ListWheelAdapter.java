/*
 * Serves list elements to a wheel as strings. Indexes out of range give null and null elements
 * give an empty string. The stored list is read on each call, so its current size counts. The
 * maximum length is returned as given, or -1 by default.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

import java.util.List;

/**
 * 列表滚轮适配器
 *
 * @param <T> 元素类型
 */
public class ListWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private List<T> items;
    private int length;

    public ListWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    public ListWheelAdapter(List<T> items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
