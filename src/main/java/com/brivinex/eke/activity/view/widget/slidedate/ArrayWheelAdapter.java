/*
 * Serves array elements to a wheel as strings. Indexes out of range give null and null elements
 * give an empty string. The maximum length is returned as given, or -1 with the one-argument
 * constructor.
 */
package com.brivinex.eke.activity.view.widget.slidedate;

/**
 * 数组滚轮适配器
 *
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private T[] items;
    private int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index] == null ? "" : items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
