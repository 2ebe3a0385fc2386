/*
 * Wheel adapter over an array that reports the element count and each element's text, treating a
 * null array as empty.
 */
package com.raltetec.globalcard.common.views.citywheelView.widget.adapter;

import android.content.Context;

/**
 * 数组数据的滚轮适配器。
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // An index outside 0..count-1 gives null; String.valueOf turns a null element into the
        // text "null".
        return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : null;
    }
}
